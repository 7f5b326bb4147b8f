/*
 * Holds six key-to-pattern pairs from a twelve-entry table decoded once at class load.
 * PhoneNumberUtils looks up an entry by the default locale's country and treats each value as a
 * regex that a whole number must match.
 */
package com.peldavik.utils;

import java.util.HashMap;

class CountryPatternMap extends HashMap<String, String> {

    private static final long serialVersionUID = -4127581135183820616L;

    /**
     * Filled once by the static initializer; the constructor reads each of indices 0 to 11 exactly
     * once.
     */
    private static final String[] values;

    // Unpacks the obfuscated string table, stored in two packed parts;
    // each chunk is prefixed by its length.
    static {
        String[] decoded = new String[12];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0011';
        int offset = -1;
        boolean secondPart = false;
        while (true) {
            offset++;
            decoded[index++] = decode(prepareChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) < length) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The flag lets the loop reload the second part once, then exit when that part runs
            // out.
            secondPart = true;
            packed = "";
            length = "".length();
            chunkLength = '\u0015';
            offset = -1;
        }
        values = decoded;
    }

    /**
     * If two keys decode equal, the later put replaces the earlier value.
     */
    CountryPatternMap() {
        put(values[1], values[5]);
        put(values[6], values[9]);
        put(values[4], values[8]);
        put(values[3], values[0]);
        put(values[11], values[7]);
        put(values[2], values[10]);
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character chunk gets this extra XOR; longer chunks pass through unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Keys cycle every seven characters by i % 7; interning lets equal strings share one
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 225;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 237;
                    break;
                case 4:
                    key = 235;
                    break;
                case 5:
                    key = 56;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
