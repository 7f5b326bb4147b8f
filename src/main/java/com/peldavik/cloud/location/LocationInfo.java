/*
 * Carries what is known about one phone number: its text, a location string, two int type codes,
 * an optional user-set mark and a long update time, all through plain accessors.
 */
package com.peldavik.cloud.location;

import android.text.TextUtils;

public class LocationInfo {
    private String number;
    private String location;
    private int phoneType;
    private int engineType;
    private String userMark;
    private long updateTime;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLocation() {
        // A non-empty userMark overrides the stored location, and a null or "" mark falls back to
        // location. So setLocation alone may not change what this returns.
        return !TextUtils.isEmpty(userMark) ? userMark : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getEngineType() {
        return engineType;
    }

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public String getUserMark() {
        return userMark;
    }

    public void setUserMark(String userMark) {
        this.userMark = userMark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
