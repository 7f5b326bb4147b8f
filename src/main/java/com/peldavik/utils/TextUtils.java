/*
 * Tests whether one character matches a regular expression that is decoded once, at class load, by
 * XORing each character with a position-cycled key.
 */
package com.peldavik.utils;

public class TextUtils {

    /**
     * Decoded a single time when the class initializes; every call to isChineseLetter reuses it.
     */
    private static final String chineseLetterPattern = decode(prepareChars(""));

    /**
     * matches requires the whole one-character string to fit the pattern, not merely contain a
     * match.
     */
    public static boolean isChineseLetter(char letter) {
        return String.valueOf(letter).matches(chineseLetterPattern);
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR with 0xe7.
        if (chars.length < 2) {
            chars[0] ^= 0xe7;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 168;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 146;
                    break;
                case 3:
                    key = 119;
                    break;
                case 4:
                    key = 23;
                    break;
                case 5:
                    key = 1;
                    break;
                default:
                    key = 231;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
