package com.fenletix.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionNumber {
    /**
     * Returns "" if the package lookup fails; versionName itself may be null.
     */
    public static String get(Context context) {
        String versionNumber = "";   //start off with an empty version
        try {
            // Get the version of app
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionNumber = pInfo.versionName;
        } catch (Exception e) {}
        return versionNumber;
    }
}
