/*
 * Builds constant tables when the class loads, then offers hex conversion, caller checks and
 * native key lookups. The static block reads length-prefixed chunks from two encoded tables,
 * XOR-decodes each chunk into an eight-slot array, and fills the signature value and both package
 * lists from fixed slots. It also loads a native library named by one slot, which must happen
 * before any native getter runs. Hex conversion uses slot 7 as its digit table. Each check
 * compares the calling process's package name with the allowed list, or with a given package and
 * its signature string.
 */
package com.peldavik.security;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.List;

public final class SecurityUtils {

    /**
     * Holds three entries. Arrays.asList gives a fixed-size list, so add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> BLACKLISTED_APPLICATIONS;
    protected static final List<String> WHITELISTED_APPLICATIONS;
    protected static final String PELDAVIK_APP_SIGNATURE;
    // When set, loops handle their first element before checking the bound.
    public static boolean flag;
    public static boolean controlFlag;
    public static boolean toggleFlag;
    /**
     * Holds the decoded table. Slot 7 is the sixteen-character digit table read by appendHex.
     */
    private static final String[] strings;

    // Decodes the string table, fills the lists and loads the native library.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Only the first chunk has a fixed length. Each later chunk's length is the char stored
        // just before it, which the pre-increment of offset skips.
        char chunkLength = '\u0010';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // Stage -1 takes the default branch for the first table. Stage 0 marks the second
            // table, whose last chunk triggers publishing.
            int stage = -1;
            while (true) {
                String value = decode(toXoredChars(chunk));
                switch (stage) {
                    case 0: {
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        PELDAVIK_APP_SIGNATURE = strings[2];
                        String[] blacklisted = new String[3];
                        blacklisted[0] = strings[4];
                        blacklisted[1] = strings[6];
                        blacklisted[2] = strings[3];
                        BLACKLISTED_APPLICATIONS = Arrays.asList(blacklisted);
                        WHITELISTED_APPLICATIONS = Arrays.asList(new String[]{strings[0], strings[1]});
                        // The native methods below resolve against this library, so it must load
                        // before the getters are called.
                        System.loadLibrary(strings[5]);
                        break outer;
                    }
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0017';
                        offset = -1;
                        break;
                }
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    private static native String nativeGetPrivateRSAPrivKey();

    /**
     * Synchronized on the class object, so calls to each getter are serialized.
     */
    protected static synchronized String getPrivateRSAPrivKey() {
        return nativeGetPrivateRSAPrivKey();
    }

    private static native String nativeGetPrivateRSAPubKey();

    protected static synchronized String getPrivateRSAPubKey() {
        return nativeGetPrivateRSAPubKey();
    }

    private static native String nativeGetOpenWeatherMapAPIKey();

    protected static synchronized String getOpenWeatherMapAPIKey() {
        return nativeGetOpenWeatherMapAPIKey();
    }

    /**
     * Null input gives "". Otherwise each byte adds two characters, so five bytes give ten.
     */
    public static String toHex(byte[] bytes) {
        boolean skipCheck = flag;
        if (bytes == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer(2 * bytes.length);
        int index = 0;

        while (skipCheck || index < bytes.length) {
            skipCheck = false;
            appendHex(buffer, bytes[index]);
            ++index;
        }

        return buffer.toString();
    }

    /**
     * An odd-length input drops its last character, since hex.length() / 2 truncates. For example,
     * "abc" gives one byte. Non-hex pairs throw NumberFormatException. The pair "ff" parses to
     * 255, and byteValue turns that into -1.
     */
    public static byte[] toByte(String hex) {
        boolean skipCheck = flag;
        byte[] bytes = new byte[hex.length() / 2];
        int index = 0;

        while (skipCheck || index < bytes.length) {
            skipCheck = false;
            bytes[index] = Integer.valueOf(hex.substring(index * 2, 2 * index + 2), 16).byteValue();
            ++index;
        }

        return bytes;
    }

    private static void appendHex(StringBuffer buffer, byte value) {
        // The & 15 masks undo sign extension. For byte -1, -1 >> 4 is -1, and & 15 gives index 15
        // for both digits.
        buffer.append(strings[7].charAt(value >> 4 & 15)).append(strings[7].charAt(value & 15));
    }

    public static boolean authorized(Context context, String packageName, String signature) {
        // The && stops early, so the signature is read only when the current package matches.
        return ActivityThread.currentPackageName().equals(packageName) && getSignatureString(context, packageName).equals(signature);
    }

    public static boolean authorized() {
        return WHITELISTED_APPLICATIONS.contains(ActivityThread.currentPackageName());
    }

    private static String getSignatureString(Context context, String packageName) {
        boolean skipCheck = flag;

        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array.
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            StringBuilder builder = new StringBuilder();
            int length = signatures.length;
            int index = 0;

            while (skipCheck || index < length) {
                skipCheck = false;
                // Signatures are joined in array order with no separator, so the expected string
                // must be the same concatenation.
                builder.append(signatures[index].toCharsString());
                ++index;
            }

            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static char[] toXoredChars(String value) {
        char[] chars = value.toCharArray();
        // Only one-character chunks get this extra XOR before decode.
        if (chars.length < 2) {
            chars[0] ^= 0x6e;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every seven positions, so index 7 uses the same key as index 0.
            switch (i % 7) {
                case 0:
                    key = 203;
                    break;
                case 1:
                    key = 130;
                    break;
                case 2:
                    key = 176;
                    break;
                case 3:
                    key = 138;
                    break;
                case 4:
                    key = 144;
                    break;
                case 5:
                    key = 158;
                    break;
                default:
                    key = 110;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }
}
