package com.peldavik.mms.captcha;

import android.text.TextUtils;

public class ProviderUtils {

    public static int flag = 0;

    /**
     * Returns the provider name found in the message, or the sender when the name is empty.
     */
    public static String analyseSpecialProvider(String provider, String sender) {
        return TextUtils.isEmpty(provider) ? sender : provider;
    }
}
