package com.ellavio.nemt_care.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;

/**
 * Keeps a logged-in driver's app running in the background: "Start" puts it in the foreground with
 * an ongoing notification, "Stop" takes it out of the foreground and stops it.
 */
public class TestServices extends Service {
    private static final String CHANNEL_ID = "driver_session";
    /**
     * startForeground does not accept an id of 0.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Starts the service again while the driver is logged in; does nothing once logged out.
     */
    public static void startWhileLoggedIn(Context context) {
        if (UserDataSingleton.getInstance(context).isLoggedIn) {
            // startForegroundService requires the service to call startForeground soon after;
            // onStartCommand does so for every action but "Stop".
            ContextCompat.startForegroundService(context, new Intent(context, TestServices.class).setAction("Start"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent; that falls through and goes to
        // the foreground again.
        if (intent != null && "Stop".equals(intent.getAction())) {
            // true also removes the ongoing notification.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Channels exist from API 26. Creating one that already exists keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.clock_in)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("You are logged in")
                .setOngoing(true)
                .build());
        // START_STICKY: if the process is killed, the system restarts the service with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
