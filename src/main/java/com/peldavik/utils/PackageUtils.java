/*
 * Reports whether an app is a system app that has not been updated over its preinstalled version.
 */
package com.peldavik.utils;

import android.content.pm.ApplicationInfo;

public class PackageUtils {

    public static boolean isSystem(ApplicationInfo info) {
        if (info.isSystemApp() && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
            return true;
        }
        return false;
    }
}
