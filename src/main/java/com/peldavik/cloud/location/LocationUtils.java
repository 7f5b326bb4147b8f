/*
 * Looks up a phone number in a content provider's location table and copies the first matching row
 * into a LocationInfo, closing the cursor before it returns.
 */
package com.peldavik.cloud.location;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class LocationUtils {

    /**
     * Every query goes to this table URI, and the column names below must exist in it or the read
     * throws.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.peldavik.cloud.location/location");

    private static final String NUMBER = "number";
    private static final String LOCATION = "location";
    private static final String PHONE_TYPE = "phone_type";
    private static final String ENGINE_TYPE = "engine_type";
    private static final String USER_MARK = "user_mark";
    private static final String UPDATE_TIME = "update_time";

    /**
     * Reads the location that the cloud location service cached for a number.
     * Returns null when there is no provider, no cursor or no row.
     */
    public static LocationInfo getLocationInfo(ContentResolver resolver, String number) {
        // The number is bound to the ? placeholder rather than joined into the selection, and a
        // null projection asks for all columns.
        Cursor cursor = resolver.query(CONTENT_URI, null, NUMBER + "=?", new String[]{number}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // moveToFirst is false for an empty cursor; when several rows match, only the first is
            // read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            LocationInfo info = new LocationInfo();
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the
            // finally block still closes the cursor.
            info.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(NUMBER)));
            info.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(LOCATION)));
            info.setPhoneType(cursor.getInt(cursor.getColumnIndexOrThrow(PHONE_TYPE)));
            info.setEngineType(cursor.getInt(cursor.getColumnIndexOrThrow(ENGINE_TYPE)));
            info.setUserMark(cursor.getString(cursor.getColumnIndexOrThrow(USER_MARK)));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow(UPDATE_TIME)));
            return info;
        } finally {
            cursor.close();
        }
    }
}
