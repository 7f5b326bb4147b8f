package com.peldavik.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.peldavik.aegis.PacifierInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class CommonUtils {

    private static final String[] strings;

    // Unpacks the obfuscated string table: each chunk is prefixed by its length.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            decoded[index++] = decode(prepareChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }

    public static boolean hasTelephony(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean hasSystemFeature = pm.hasSystemFeature(strings[1]);
        if (PacifierInfo.counter == 0) {
            return hasSystemFeature;
        }
        PhoneNumberUtils.flag = !PhoneNumberUtils.flag;
        return hasSystemFeature;
    }

    public static boolean isValid(String phoneNumber) {
        if (!android.text.TextUtils.isEmpty(phoneNumber)) {
            try {
                return phoneNumber.length() > 10 && Long.valueOf(phoneNumber) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    public static String digest(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[0]);
            byte[] hash = digest.digest(text.getBytes());
            return String.format(Locale.ENGLISH, "%0" + hash.length * 2 + "X", new BigInteger(1, hash));
        } catch (Exception e) {
            return null;
        }
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 159;
                    break;
                case 1:
                    key = 179;
                    break;
                case 2:
                    key = 181;
                    break;
                case 3:
                    key = 53;
                    break;
                case 4:
                    key = 62;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
