/*
 * Reads the installed package's versionCode through PackageManager, and gives 0 when the package
 * lookup fails.
 */
package com.mivilia.yicm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUpdateUtil {

    /**
     * 当前应用的 versionCode；取不到时返回 0
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra package details, since only versionCode is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
