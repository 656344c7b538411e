package com.ellavio.nemt_care.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The driver who logged in, as LoginActivity.updateUserLogin stores them in the
 * "com.ellavio.nemt_disptach_hospic.user" preferences. One instance is shared by every screen.
 */
public class UserDataSingleton {
    private static UserDataSingleton instance;

    private Context context;
    public String drv_code = "";
    public String domain = "";
    public String fname = "";
    public String lname = "";
    public boolean isLoggedIn = false;

    private UserDataSingleton(Context context) {
        this.context = context;
        // The preferences are read only here and in later updateObjectOnLogin calls. Values stored
        // after creation stay unseen until that call.
        updateObjectOnLogin();
    }

    /**
     * The shared instance, which reads the stored driver when it is first made and then keeps the
     * application context of its latest caller.
     */
    public static synchronized UserDataSingleton getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared instance from holding on to an activity.
            instance = new UserDataSingleton(context.getApplicationContext());
        }
        // Replaced on every call, though the stored fields are not read again.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Reads the stored driver again.
     */
    public void updateObjectOnLogin() {
        SharedPreferences preferences = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
        // With nothing stored, the fields fall back to "" and isLoggedIn to false.
        drv_code = preferences.getString("QST_DRIVER_CODE", "");
        fname = preferences.getString("QST_DRIVER_F_NAME", "");
        lname = preferences.getString("QST_DRIVER_L_NAME", "");
        domain = preferences.getString("QST_DRIVER_DOMAIN", "");
        isLoggedIn = preferences.getBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);
    }
}
