package com.peldavik.utils;

import com.peldavik.aegis.PacifierInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {

    private static final HashMap<String, String> countryPatterns;

    public static boolean flag;

    private static final String[] patterns;

    // Unpacks the obfuscated string table: each chunk is prefixed by its length.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (true) {
            offset++;
            decoded[index++] = decode(prepareChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        patterns = decoded;
        countryPatterns = new CountryPatternMap();
    }

    public static String formatNumber(String text) {
        return text.replaceAll(patterns[0], "");
    }

    public static boolean isValidMobileNumber(String number) {
        boolean checked = flag;
        Matcher matcher = Pattern.compile(patterns[1]).matcher(number);
        if (matcher.find()) {
            if (checked) {
                PacifierInfo.counter++;
            }
            for (Map.Entry<String, String> entry : countryPatterns.entrySet()) {
                if (number.matches(entry.getValue().replace("", ""))) {
                    return true;
                }
            }
            return false;
        }
        String pattern = countryPatterns.get(Locale.getDefault().getCountry());
        if (!android.text.TextUtils.isEmpty(pattern)) {
            return number.matches(pattern);
        }
        return true;
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xa6;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 149;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 222;
                    break;
                case 4:
                    key = 134;
                    break;
                case 5:
                    key = 45;
                    break;
                default:
                    key = 166;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
