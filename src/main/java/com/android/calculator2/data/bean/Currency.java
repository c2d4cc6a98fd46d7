/*
 * Describes one currency entry: its code name, translated name, flag icon name, MCC code and a
 * show-location flag. No constructor is declared, so the strings start null and the flag false
 * until set, and the accessors do no checks.
 */
package com.android.calculator2.data.bean;

public class Currency {
    private String mCurrencyName;
    private String mCurrencyTranslation;
    private String mFlagIconName;
    private String mMccCode;
    private boolean mShowLocation;

    public String getCurrencyName() {
        return this.mCurrencyName;
    }

    public String getCurrencyTranslation() {
        return this.mCurrencyTranslation;
    }

    public String getFlagIconName() {
        return this.mFlagIconName;
    }

    public String getMccCode() {
        return this.mMccCode;
    }

    /**
     * The boolean accessor is named getShowLocation, not isShowLocation, which matters to any code
     * that finds properties by naming convention.
     */
    public boolean getShowLocation() {
        return this.mShowLocation;
    }

    public void setCurrencyName(String currencyName) {
        this.mCurrencyName = currencyName;
    }

    public void setCurrencyTranslation(String currencyTranslation) {
        this.mCurrencyTranslation = currencyTranslation;
    }

    public void setFlagIconName(String flagIconName) {
        this.mFlagIconName = flagIconName;
    }

    public void setMccCode(String mccCode) {
        this.mMccCode = mccCode;
    }

    public void setShowLocation(boolean showLocation) {
        this.mShowLocation = showLocation;
    }
}
