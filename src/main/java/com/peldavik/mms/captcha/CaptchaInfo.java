/*
 * Holds an extracted code and its provider name as two independently settable strings; each stays
 * null until its setter runs.
 */
package com.peldavik.mms.captcha;

public class CaptchaInfo {

    private String captcha;
    private String provider;

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
