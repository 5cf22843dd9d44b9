package com.ixvoro.valentine.day.photoframe;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions from Android 6 on. A missing permission is asked for, and the answer comes
 * to the activity's onRequestPermissionsResult: 123 for storage, 125 for the camera.
 */
@TargetApi(Build.VERSION_CODES.M)
public class UtilityMarshmallow {
    static final int REQUEST_STORAGE = 123;
    static final int REQUEST_CAMERA = 125;

    public static boolean checkPermission(Context context) {
        return check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE);
    }

    public static boolean checkPermissionCamera(Context context) {
        return check(context, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    private static boolean check(Context context, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
