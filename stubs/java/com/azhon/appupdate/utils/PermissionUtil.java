/*
 * Stand-in for the app-update library's permission helper (no served release holds this member):
 * asks for READ_PHONE_STATE with the given request code, so the answer reaches the activity's
 * onRequestPermissionsResult.
 */
package com.azhon.appupdate.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {
    public static void requestStartGamePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
    }
}
