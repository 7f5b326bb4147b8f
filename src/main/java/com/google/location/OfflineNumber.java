package com.google.location;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.Phonenumber;
import com.android.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.peldavik.aegis.PacifierInfo;

import java.util.Locale;

public class OfflineNumber {
    private static final String serviceName = xorToString(toXorChars(""));

    private static PhoneNumberUtil phoneNumberUtil;
    private static PhoneNumberOfflineGeocoder geocoder;

    public static boolean debugToggle = false;

    private static synchronized PhoneNumberUtil getPhoneNumberUtil() {
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.getInstance();
        }
        return phoneNumberUtil;
    }

    private static synchronized PhoneNumberOfflineGeocoder getGeocoder() {
        if (geocoder == null) {
            geocoder = PhoneNumberOfflineGeocoder.getInstance();
        }
        return geocoder;
    }

    public static String getGeocodedLocationFor(Context context, String number) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        boolean toggled = debugToggle;
        String currentCountryIso = getCurrentCountryIso(context, locale);

        Phonenumber.PhoneNumber phoneNumber = parseNumber(number, currentCountryIso);
        if (phoneNumber == null) {
            if (toggled) {
                PacifierInfo.counter += 1;
            }
            return null;
        }
        return getGeocoder().getDescriptionForNumber(phoneNumber, locale);
    }

    private static Phonenumber.PhoneNumber parseNumber(String number, String countryIso) {
        try {
            return getPhoneNumberUtil().parse(number, countryIso);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static synchronized String getCurrentCountryIso(Context context, Locale fallbackLocale) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(serviceName);

        String country = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = fallbackLocale.getCountry();
        }
        String upperCase = country.toUpperCase(Locale.ENGLISH);
        if (PacifierInfo.counter != 0) {
            debugToggle = !debugToggle;
        }
        return upperCase;
    }

    private static char[] toXorChars(String s) {
        char[] array = s.toCharArray();
        if (array.length < '\u0002') {
            array[0] ^= 138;
        }
        return array;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; chars.length > i; ++i) {
            final char xor;
            switch (i % 7) {
                case 0:
                    xor = '\u0088';
                    break;
                case 1:
                    xor = '\u00d6';
                    break;
                case 2:
                    xor = '\u003a';
                    break;
                case 3:
                    xor = '\u0073';
                    break;
                case 4:
                    xor = '\u007d';
                    break;
                case 5:
                    xor = '\u005e';
                    break;
                default:
                    xor = '\u008a';
                    break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }
}
