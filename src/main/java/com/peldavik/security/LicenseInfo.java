package com.peldavik.security;

/**
 * Mutable holder for license fields, with one getter and setter per field and no validation;
 * version defaults to 0, and every other field starts as null.
 */
public class LicenseInfo {

    private String uniqueID;
    private int version;
    private String packageName;
    private String dateTime;
    /**
     * Boxed Float, so an unset price reads back as null rather than 0.
     */
    private Float price;

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }
}
