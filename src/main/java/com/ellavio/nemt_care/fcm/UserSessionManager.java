package com.ellavio.nemt_care.fcm;

import android.content.Context;

/**
 * The app's session store: short texts kept in the app's shared preferences, such as the push
 * messages waiting to be shown ("gcmmsg") and what the login answer and the driver gave.
 */
public class UserSessionManager {
    /**
     * A file of its own, apart from UserDataSingleton's preferences.
     */
    private static final String PREFERENCES = "com.ellavio.nemt_care.session";

    public void setmsg(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk when setmsg returns.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getmsg(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }
}
