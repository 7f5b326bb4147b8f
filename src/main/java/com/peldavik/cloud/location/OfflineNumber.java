/*
 * Resolves a location string for a phone number by trying up to three sources in turn. The number
 * is first formatted, then looked up through LocationUtils; a stored entry wins, and its
 * getLocation may yield the user mark instead. Otherwise, a number with no leading "+", or one
 * that starts with internationalPrefix, goes to PhoneNumberOfflineGeocoder when MoKeeUtils reports
 * language support. Every other case, including an unsupported language, falls through to
 * com.google.location.OfflineNumber.
 */
package com.peldavik.cloud.location;

import android.content.ContentResolver;
import android.content.Context;
import android.mokee.location.PhoneNumberOfflineGeocoder;
import android.mokee.utils.MoKeeUtils;

import com.peldavik.aegis.PacifierInfo;
import com.peldavik.utils.PhoneNumberUtils;

public final class OfflineNumber {
    /**
     * This is built once at class load by passing toCharArrayMasked output through xorDecode.
     */
    private static final String internationalPrefix = xorDecode(toCharArrayMasked(""));

    public static String detect(String number, Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // Formatting comes before the lookup, so the stored entry and both geocoders all receive
        // the same formatted string.
        number = PhoneNumberUtils.formatNumber(number);

        LocationInfo info = LocationUtils.getLocationInfo(contentResolver, number);
        if (info != null) {
            return info.getLocation();
        }

        if (!number.startsWith("+") || number.startsWith(internationalPrefix)) {
            if (MoKeeUtils.isSupportLanguage(true)) {
                String location = PhoneNumberOfflineGeocoder.getPhoneLocation(number);
                // This bumps CloudNumber.counter when PacifierInfo.counter is nonzero. The
                // returned location is the same either way.
                if (PacifierInfo.counter != 0) {
                    CloudNumber.counter++;
                }
                return location;
            }
        }
        return com.google.location.OfflineNumber.getGeocodedLocationFor(context, number);
    }

    /**
     * Each char is XORed in place with one of seven key values picked by its index mod 7, so the
     * key sequence repeats every seven chars. The result is then interned.
     */
    private static String xorDecode(char[] data) {
        int len = data.length;
        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 7) {
                case 0:
                    k = '\u0081';
                    break;
                case 1:
                    k = '\u00c7';
                    break;
                case 2:
                    k = '\u00d7';
                    break;
                case 3:
                    k = '\u00ca';
                    break;
                case 4:
                    k = '\016';
                    break;
                case 5:
                    k = '\u008f';
                    break;
                default:
                    k = 'u';
                    break;
            }
            data[i] = (char) (data[i] ^ k);
        }
        return new String(data).intern();
    }

    private static char[] toCharArrayMasked(String s) {
        char[] data = s.toCharArray();
        if (data.length < 2) {
            data[0] = (char) (data[0] ^ 0x75);
        }
        return data;
    }
}
