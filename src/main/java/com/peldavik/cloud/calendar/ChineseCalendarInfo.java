/*
 * Holds thirteen string values plus one static flag behind plain getters and setters, with no
 * validation, parsing or defaults, so each string field stays null until a caller sets it. Setters
 * store the given reference as is and getters return it unchanged, so an instance carries whatever
 * text was last set. The static flag is not per instance: it changes how ChineseCalendarUtils
 * behaves for every caller in the process.
 */
package com.peldavik.cloud.calendar;

public class ChineseCalendarInfo {
    private String lunarDate;
    private String lunarYear;
    private String lunarYearMonth;
    private String lunarMonth;
    /**
     * The next and previous values are independent fields: setting a month value does not update
     * its matching year value or any other field, so callers must set each pair together.
     */
    private String lunarNextMonth;
    private String lunarNextMonthYear;
    private String lunarPrevMonth;
    private String lunarPrevMonthYear;
    private String lunarDay;
    private String lunarMonthDay;
    private String solarTerm;
    private String lunarFestival;
    private String solarFestival;

    /**
     * This flag is static and mutable, so one assignment affects every caller. When it is true,
     * isChineseHolidayOrWorkday bumps PacifierInfo.counter on each lookup, and
     * calculateDaysToNextAlarmWithoutHoliday adds a day before its first check, so the date passed
     * in is never returned as is. When it is false, that start date is checked first.
     */
    public static boolean counterEnabled;

    public String getLunarDate() {
        return lunarDate;
    }

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }

    public String getLunarYear() {
        return lunarYear;
    }

    public void setLunarYear(String lunarYear) {
        this.lunarYear = lunarYear;
    }

    public String getLunarYearMonth() {
        return lunarYearMonth;
    }

    public void setLunarYearMonth(String lunarYearMonth) {
        this.lunarYearMonth = lunarYearMonth;
    }

    public String getLunarMonth() {
        return lunarMonth;
    }

    public void setLunarMonth(String lunarMonth) {
        this.lunarMonth = lunarMonth;
    }

    public String getLunarNextMonth() {
        return lunarNextMonth;
    }

    public void setLunarNextMonth(String lunarNextMonth) {
        this.lunarNextMonth = lunarNextMonth;
    }

    public String getLunarNextMonthYear() {
        return lunarNextMonthYear;
    }

    public void setLunarNextMonthYear(String lunarNextMonthYear) {
        this.lunarNextMonthYear = lunarNextMonthYear;
    }

    public String getLunarPrevMonth() {
        return lunarPrevMonth;
    }

    public void setLunarPrevMonth(String lunarPrevMonth) {
        this.lunarPrevMonth = lunarPrevMonth;
    }

    public String getLunarPrevMonthYear() {
        return lunarPrevMonthYear;
    }

    public void setLunarPrevMonthYear(String lunarPrevMonthYear) {
        this.lunarPrevMonthYear = lunarPrevMonthYear;
    }

    public String getLunarDay() {
        return lunarDay;
    }

    public void setLunarDay(String lunarDay) {
        this.lunarDay = lunarDay;
    }

    public String getLunarMonthDay() {
        return lunarMonthDay;
    }

    public void setLunarMonthDay(String lunarMonthDay) {
        this.lunarMonthDay = lunarMonthDay;
    }

    public String getSolarTerm() {
        return solarTerm;
    }

    public void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }

    public String getLunarFestival() {
        return lunarFestival;
    }

    public void setLunarFestival(String lunarFestival) {
        this.lunarFestival = lunarFestival;
    }

    public String getSolarFestival() {
        return solarFestival;
    }

    public void setSolarFestival(String solarFestival) {
        this.solarFestival = solarFestival;
    }
}
