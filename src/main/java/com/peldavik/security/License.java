/*
 * Builds, writes and parses license records for a device. A static initializer turns two embedded
 * sources into four strings by XOR with a repeating seven-value key. Indexes 0 and 1 gate the
 * writing methods through SecurityUtils.authorized, index 2 is appended to the external storage
 * root to form a default file path, and index 3 becomes the app name. genLicense either writes a
 * space-separated record through RSAUtils' private-key routine or writes a plain id to the default
 * path. readLicense reverses the first form with public-key decryption and fills a LicenseInfo.
 */
package com.peldavik.security;

import android.content.Context;
import android.os.Environment;

import com.peldavik.aegis.PacifierInfo;
import com.peldavik.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class License {
    /**
     * Same number that the first genLicense writes as the literal first field of each record.
     */
    public static final int PELDAVIK_LICENSE_VERSION = 2;
    public static final String PELDAVIK_LICENSE_AUTH_APP_NAME;
    public static final String PELDAVIK_LICENSE_AUTH_FILE_PATH;

    /**
     * Holds four strings filled once by the static initializer and read by index everywhere below.
     */
    private static final String[] decodedStrings;

    static {
        // Each encoded source holds length-prefixed segments; the first segment of each source is 13 chars long.
        String[] strings = new String[4];
        int count = 0;
        String[] encodedSources = new String[] { "", "" };
        for (String source : encodedSources) {
            int length = source.length();
            // The value 13 is the first segment's length. Each later length is the character just
            // after a segment. Example: index goes from -1 to 0, chars 0 to 12 are taken, and
            // index becomes 13. The char at 13 gives the next length, and reading resumes at 14.
            char segmentLength = '\r';
            int index = -1;
            while (true) {
                index++;
                // count runs across both sources, so together they must yield at most four
                // segments.
                strings[count++] = decodeXorChars(toXorChars(source.substring(index, index + segmentLength)));
                if ((index += segmentLength) >= length) {
                    break;
                }
                segmentLength = source.charAt(index);
            }
        }
        decodedStrings = strings;
        PELDAVIK_LICENSE_AUTH_APP_NAME = decodedStrings[3];
        PELDAVIK_LICENSE_AUTH_FILE_PATH = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("").append(decodedStrings[2]).toString();
    }

    private static char[] toXorChars(String string) {
        char[] charArray = string.toCharArray();
        // A one-character segment gets an extra XOR with '^' before the keyed pass.
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ '^');
        }
        return charArray;
    }

    private static String decodeXorChars(char[] charArray) {
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            // The key position restarts at zero for each segment, because i counts within that
            // segment only.
            charArray[i] = (char) (charArray[i] ^ new int[] { 112, 232, 235, 169, 36, 221, 94 }[i % 7]);
        }
        return new String(charArray).intern();
    }

    /**
     * Returns without writing anything when authorization fails, and exceptions from the check
     * propagate. The file is truncated, not appended. Fields are joined by single spaces, so none
     * may contain a space or readLicense will misread the columns.
     */
    public static void genLicense(Context ctx, String path, String packageName, String datetime, String price) throws Exception {
        try {
            if (!SecurityUtils.authorized(ctx, decodedStrings[0], decodedStrings[1])) {
                return;
            }
        } catch (Exception e) {
            throw e;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path, false));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(2).append(" ");
        stringBuffer.append(Build.getUniqueID(ctx)).append(" ").append(packageName).append(" ").append(datetime).append(" ").append(price);
        bufferedWriter.write(RSAUtils.rsaEncryptByPrivateKey(stringBuffer.toString()));
        bufferedWriter.close();
    }

    /**
     * Writes the given id unencrypted to the default path, replacing any earlier content.
     */
    public static void genLicense(Context ctx, String uuid) throws Exception {
        try {
            if (!SecurityUtils.authorized(ctx, decodedStrings[0], decodedStrings[1])) {
                return;
            }
        } catch (Exception e) {
            throw e;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(PELDAVIK_LICENSE_AUTH_FILE_PATH, false));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(uuid);
        bufferedWriter.write(stringBuffer.toString());
        bufferedWriter.close();
    }

    public static LicenseInfo readLicense(String path, String uuid) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
        boolean controlFlag = SecurityUtils.controlFlag;
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // Lines are joined with no separator, so line breaks in the file do not reach the
        // decryption input.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        bufferedReader.close();
        String[] split = RSAUtils.rsaDecryptByPublicKey(stringBuilder.toString(), uuid).split(" ");
        LicenseInfo licenseInfo = new LicenseInfo();
        // A first field longer than one character is read as the unversioned layout: id, package,
        // date, price. Version is then set to 0. If controlFlag is set, parsing falls through to
        // the versioned layout below.
        if (split[0].length() > 1) {
            try {
                licenseInfo.setVersion(0);
                licenseInfo.setUniqueID(split[0]);
                licenseInfo.setPackageName(split[1]);
                licenseInfo.setDateTime(split[2]);
                licenseInfo.setPrice(Float.valueOf(split[3]).floatValue());
                if (!controlFlag) {
                    return licenseInfo;
                }
            } catch (Exception e) {
                throw e;
            }
            PacifierInfo.counter++;
        }
        try {
            // Versioned layout: version, id, package, date, price. A non-numeric version or price
            // throws NumberFormatException.
            licenseInfo.setVersion(Integer.valueOf(split[0]).intValue());
            // When controlFlag is false and the id splits into more than one piece, only the first
            // piece of split[1].split("") is kept as the id.
            if (split[1].split("").length > 1) {
                licenseInfo.setUniqueID(split[1].split("")[0]);
                if (!controlFlag) {
                    licenseInfo.setPackageName(split[2]);
                    licenseInfo.setDateTime(split[3]);
                    licenseInfo.setPrice(Float.valueOf(split[4]).floatValue());
                    return licenseInfo;
                }
            }
            licenseInfo.setUniqueID(split[1]);
            licenseInfo.setPackageName(split[2]);
            licenseInfo.setDateTime(split[3]);
            licenseInfo.setPrice(Float.valueOf(split[4]).floatValue());
            return licenseInfo;
        } catch (Exception e2) {
            throw e2;
        }
    }

    public static String getOpenWeatherMapAPIKey(Context context, String string) {
        // The caller supplies the first authorization argument, and the result is null when the
        // check fails.
        if (!SecurityUtils.authorized(context, string, decodedStrings[1])) {
            return null;
        }
        return SecurityUtils.getOpenWeatherMapAPIKey();
    }

    public static boolean timeVerified() {
        // BUILD_DATE is treated as seconds and scaled to milliseconds. For example, "1000" becomes
        // 1,000,000, and the method returns true only once the clock is past that value.
        if (System.currentTimeMillis() > Long.valueOf(Build.BUILD_DATE).longValue() * 1000L) {
            return true;
        }
        return false;
    }
}
