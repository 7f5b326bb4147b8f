/*
 * Tests the holiday lookup and the next-alarm calculation against real SharedPreferences from the
 * Robolectric application, writing date keys as year-month-day without zero padding.
 */
package com.peldavik.cloud.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarUtilsTest {

    /**
     * One file holds marked holidays and the other marked workdays; setUp fetches both before each
     * test.
     */
    private SharedPreferences holidays;
    private SharedPreferences workdays;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        holidays = context.getSharedPreferences("holidays", Context.MODE_PRIVATE);
        workdays = context.getSharedPreferences("workdays", Context.MODE_PRIVATE);
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so two calls for the same date give equal Calendars;
        // Calendar.equals compares the instant and the settings, so a leftover time of day would
        // break every assertEquals.
        cal.clear();
        // The month is passed one-based and converted to Calendar's zero-based month.
        cal.set(year, month - 1, dayOfMonth);
        return cal;
    }

    private Calendar nextAlarm(Calendar from) {
        return ChineseCalendarUtils.calculateDaysToNextAlarmWithoutHoliday(from, holidays, workdays);
    }

    @Test
    public void findsOnlyDatesMarkedUnderTheirKey() {
        holidays.edit().putBoolean("2026-12-26", true).commit();

        assertTrue(ChineseCalendarUtils.isChineseHolidayOrWorkday(holidays, 2026, 12, 26));
        // The 19th has no key, so only an exactly stored date is found.
        assertFalse(ChineseCalendarUtils.isChineseHolidayOrWorkday(holidays, 2026, 12, 19));
    }

    @Test
    public void nextAlarmSkipsUnmarkedWeekendsAndMarkedWorkdays() {
        // a plain Wednesday stays
        assertEquals(day(2026, 12, 16), nextAlarm(day(2026, 12, 16)));
        // an unmarked Saturday moves to the Monday
        assertEquals(day(2026, 12, 21), nextAlarm(day(2026, 12, 19)));
        // a Saturday marked in the holidays preferences stays
        holidays.edit().putBoolean("2026-12-26", true).commit();
        assertEquals(day(2026, 12, 26), nextAlarm(day(2026, 12, 26)));
        // Friday the 1st marked in the workdays preferences is skipped, with the weekend after it
        workdays.edit().putBoolean("2027-1-1", true).commit();
        // From Friday 2027-1-1, the 1st is skipped, then Saturday the 2nd and Sunday the 3rd as
        // unmarked weekend days, so the result is Monday the 4th.
        assertEquals(day(2027, 1, 4), nextAlarm(day(2027, 1, 1)));
    }
}
