package com.ellavio.nemt_care.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellavio.nemt_care.Services.TestServices;

/**
 * The repeating alarm of MainFragmentActivity.start(): it starts TestServices again while the
 * driver is logged in.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every alarm; after logout, startWhileLoggedIn does nothing.
        TestServices.startWhileLoggedIn(context);
    }
}
