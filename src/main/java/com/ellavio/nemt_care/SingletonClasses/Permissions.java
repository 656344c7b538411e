/*
 * Checks and requests Android's CAMERA runtime permission for a given activity.
 */
package com.ellavio.nemt_care.SingletonClasses;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The camera permission that the odometer and receipt photos need.
 */
public class Permissions {
    /**
     * This is the request code the activity's onRequestPermissionsResult receives for this
     * request.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 101;

    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request is asynchronous. The user's answer arrives later in that activity callback, not
     * as a return value.
     */
    public static void getCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }
}
