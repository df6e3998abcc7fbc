/*
 * Stand-in for grantap's PermissionUtils (the library is not served by any registry).
 * hasSelfPermissions() really asks the system (ContextCompat.checkSelfPermission) and is true only
 * when every listed permission is granted.
 */
package com.example.captain_miao.grantap.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasSelfPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the result array is not empty and holds only PERMISSION_GRANTED (an empty array
     * means the request was cancelled).
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
