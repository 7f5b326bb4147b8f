package com.peldavik.os;

import android.content.Context;
import android.provider.Settings;

public class Build {

    /** Build time of the platform, in seconds since the epoch. */
    public static final String BUILD_DATE = String.valueOf(android.os.Build.TIME / 1000L);

    public static String getUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
