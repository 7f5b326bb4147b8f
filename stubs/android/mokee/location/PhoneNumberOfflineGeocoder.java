/*
 * Stand-in for the host system's android.mokee.location.PhoneNumberOfflineGeocoder, which no
 * registry serves. It hands the number on to the framework's phone number geocoder, parsed as a
 * number of China and described in Chinese.
 */
package android.mokee.location;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberOfflineGeocoder {

    public static String getPhoneLocation(String number) {
        try {
            return com.android.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder.getInstance()
                    .getDescriptionForNumber(PhoneNumberUtil.getInstance().parse(number, "CN"), Locale.CHINA);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
