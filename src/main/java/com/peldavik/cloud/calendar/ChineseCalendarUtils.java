/*
 * Decides which day an alarm should next ring by walking a Calendar forward one day at a time and
 * testing each date against two SharedPreferences stores of boolean flags keyed by date. Both
 * private helpers split the Calendar into year, one-based month and day and pass them to
 * isChineseHolidayOrWorkday, the one method that reads a store. The walk mutates the Calendar it
 * is given and returns that same object.
 */
package com.peldavik.cloud.calendar;

import android.content.SharedPreferences;

import com.peldavik.aegis.PacifierInfo;

import java.util.Calendar;

public class ChineseCalendarUtils {

    /**
     * 判断指定日期是否在给定的SharedPreferences中被标记
     * @param sp    保存了日期标记的SharedPreferences对象
     * @param year  年
     * @param month 月
     * @param day   日
     */
    public static boolean isChineseHolidayOrWorkday(SharedPreferences sp, int year, int month, int day) {
        boolean isHolidayOrWorkday;

        // Keys are not zero-padded, so March 9 2024 is read as "2024-3-9". A missing key counts as
        // unmarked.
        isHolidayOrWorkday = sp.getBoolean(year + "-" + month + "-" + day, false);

        if (ChineseCalendarInfo.counterEnabled) {
            PacifierInfo.counter++;
        }

        return isHolidayOrWorkday;
    }

    /**
     * 计算下一次闹钟响铃的日期：跳过在 prefWorkdays 中标记的日期，
     * 以及未在 prefHolidays 中标记的周末
     */
    public static Calendar calculateDaysToNextAlarmWithoutHoliday(Calendar cal, SharedPreferences prefHolidays, SharedPreferences prefWorkdays) {
        // With the static flag off, the start date is tested before any step. With it on, the loop
        // first adds a day.
        boolean isCheckIteration = !ChineseCalendarInfo.counterEnabled;

        // The loop runs until some day passes, so it keeps going for as long as each later date is
        // flagged in prefWorkdays.
        while (true) {
            if (isCheckIteration) {
                // A day passes if it is not flagged in prefWorkdays and is either a weekday or
                // flagged in prefHolidays. For example, start from an unflagged Saturday,
                // 2024-3-9, with the flag off: Saturday and Sunday fail, and Monday 2024-3-11 is
                // returned.
                if (!isMarkedAsHolidayOrWorkdayInPrefs(cal, prefWorkdays)
                        && (!isWeekend(cal) || isMarkedAsHolidayOrWorkday(cal, prefHolidays))) {
                    return cal;
                }
                isCheckIteration = false;
                continue;
            }
            // This changes the caller's Calendar itself. Adding to DAY_OF_YEAR past December 31
            // rolls over into the next year.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            isCheckIteration = true;
        }
    }

    /**
     * 判断指定日期是否为周六或周日
     * @param cal   指定日期
     */
    private static boolean isWeekend(Calendar cal) {
        boolean weekend = false;

        if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                || (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
            weekend = true;
        }
        return weekend;
    }

    /**
     * 判断指定日期是否在给定的SharedPreferences中被标记
     * @param cal   指定日期
     * @param sp    保存了日期标记的SharedPreferences对象
     */
    private static boolean isMarkedAsHolidayOrWorkday(Calendar cal, SharedPreferences sp) {
        // Calendar.MONTH is zero-based, so adding 1 matches the one-based month used in the stored
        // keys.
        return isChineseHolidayOrWorkday(sp, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 判断指定日期是否在给定的SharedPreferences中被标记
     * @param cal   指定日期
     * @param sp    保存了日期标记的SharedPreferences对象
     */
    private static boolean isMarkedAsHolidayOrWorkdayInPrefs(Calendar cal, SharedPreferences sp) {
        return isChineseHolidayOrWorkday(sp, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
