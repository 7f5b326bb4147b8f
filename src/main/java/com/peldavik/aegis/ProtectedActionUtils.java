/*
 * Decides whether a component name and action string count as protected. It tests them against a
 * string table decoded once when the class loads and, for broadcasts, asks the package manager.
 * isProtectedAction is the only public entry point: it runs five checks in turn and returns true
 * as soon as one matches. The static initializer fills the table before any check can run, and
 * each check reads fixed slots of the table by index.
 */
package com.peldavik.aegis;

import android.app.AppGlobals;
import android.os.RemoteException;

public class ProtectedActionUtils {

    private static final String[] protectedStrings;

    // Decodes the string table used by this class.
    static {
        // Cuts the encoded text into chunks, decodes each chunk and stores it in the next slot of
        // the table. The length of each chunk is the char just before it, except the first chunk,
        // whose length is preset. When the first text runs out, a second text with its own preset
        // length is read the same way, and then the finished table is published.
        String[] decoded = new String[12];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0014';
        int position = -1;
        outer:
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int round = -1;
            while (true) {
                String value = decode(toChars(chunk));
                // round is -1 while the first text is read and 0 for the second; it decides
                // whether running out of text loads the second text or ends the loop.
                switch (round) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        protectedStrings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = ""
                                .length();
                        chunkLength = '\u001e';
                        position = -1;
                        break;
                }
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                round = 0;
            }
        }
    }

    private static boolean isExemptName(String actionName) {
        // Calling equals on the table entry lets a null name give false instead of throwing.
        return protectedStrings[3].equals(actionName);
    }

    private static boolean hasProtectedMarker(String action) {
        return action.contains(protectedStrings[10]);
    }

    private static boolean isProtectedPair(String componentName, String action) {
        if (componentName.contains(protectedStrings[8]) ||
                componentName.contains(protectedStrings[9]) ||
                action.contains(protectedStrings[1])) {
            return true;
        }
        return false;
    }

    private static boolean isBroadcastProtected(String action) {
        try {
            // An action starting with this table prefix is accepted at once, with no call to the
            // package manager.
            if (action.startsWith(protectedStrings[6])) {
                return true;
            }
            return AppGlobals.getPackageManager().isProtectedBroadcast(action);
        } catch (RemoteException e) {
            // A failed binder call counts as not protected, so isProtectedAction goes on to its
            // last check.
            return false;
        }
    }

    private static boolean isProtectedTarget(String componentName, String action) {
        if (componentName.equals(protectedStrings[7]) ||
                componentName.equals(protectedStrings[0]) ||
                componentName.equals(protectedStrings[5]) ||
                action.equals(protectedStrings[11]) ||
                action.equals(protectedStrings[4]) ||
                protectedStrings[2].equals(action)) {
            return true;
        }
        return false;
    }

    public static boolean isProtectedAction(String componentName, String action) {
        // Because || short-circuits, the package manager call in isBroadcastProtected happens only
        // when the first three string checks all fail.
        return isExemptName(componentName) ||
                hasProtectedMarker(action) ||
                isProtectedPair(componentName, action) ||
                isBroadcastProtected(action) ||
                isProtectedTarget(componentName, action);
    }

    /**
     * A one-char chunk is XORed with 0x5b here and then with 9 in decode, so it is XORed with 0x52
     * overall; longer chunks pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 7, so the keys repeat every seven
     * chars: index 8, for example, uses the index-1 key, 119. Interning lets equal results share
     * one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 205;
                    break;
                case 3:
                    key = 199;
                    break;
                case 4:
                    key = 81;
                    break;
                case 5:
                    key = 208;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
