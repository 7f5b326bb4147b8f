/*
 * Stand-in for the host system's android.mokee.utils.MoKeeUtils, which no registry serves.
 * It answers whether the device's language is Chinese; the flag its one caller passes is not used.
 */
package android.mokee.utils;

import java.util.Locale;

public class MoKeeUtils {

    public static boolean isSupportLanguage(boolean flag) {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
