/*
 * Serializable holder for one two-currency conversion: two currency codes with translated names,
 * an amount string for each side, exchange rates in both directions, plus a rate-order string, a
 * language code and an MCC currency name. Defaults pair USD with CNY, give side one the amount
 * "100" and side two "0", and leave both rates at zero until set. Every setter stores its value as
 * given except setMCCCurrencyName, which turns null or empty input into an empty string.
 */
package com.android.calculator2.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CardBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization from computing its own id, so stored
     * instances stay readable as long as the field set stays compatible.
     */
    private static final long serialVersionUID = 1;
    private String mLanguageCode;
    private String mMCCCurrencyName;
    private String mOneCurrencyName;
    private String mOneCurrencyNameTranslation;
    private String mOneCurrencyNumber;
    private String mRateCurrencyOrder;
    /**
     * The two rates are separate fields; nothing here derives one from the other as a reciprocal,
     * so each must be set on its own.
     */
    private double mRateOneToTow;
    private double mRateTowToOne;
    private String mTowCurrencyName;
    private String mTowCurrencyNameTranslation;
    private String mTowCurrencyNumber;

    public CardBean() {
        this.mOneCurrencyName = "USD";
        this.mTowCurrencyName = "CNY";
        this.mOneCurrencyNameTranslation = "";
        this.mTowCurrencyNameTranslation = "";
        // Amounts are kept as strings, not numbers, and no parsing or validation happens in this
        // class.
        this.mOneCurrencyNumber = "100";
        this.mTowCurrencyNumber = "0";
        this.mRateOneToTow = 0.0d;
        this.mRateTowToOne = 0.0d;
        this.mRateCurrencyOrder = "";
        this.mLanguageCode = "";
        this.mMCCCurrencyName = "CNY";
    }

    public String getLanguageCode() {
        return this.mLanguageCode;
    }

    public String getMCCCurrencyName() {
        return this.mMCCCurrencyName;
    }

    public String getOneCurrencyName() {
        return this.mOneCurrencyName;
    }

    public String getOneCurrencyNameTranslation() {
        return this.mOneCurrencyNameTranslation;
    }

    public String getOneCurrencyNumber() {
        return this.mOneCurrencyNumber;
    }

    public String getRateCurrencyOrder() {
        return this.mRateCurrencyOrder;
    }

    public double getRateOneToTow() {
        return this.mRateOneToTow;
    }

    public double getRateTowToOne() {
        return this.mRateTowToOne;
    }

    public String getTowCurrencyName() {
        return this.mTowCurrencyName;
    }

    public String getTowCurrencyNameTranslation() {
        return this.mTowCurrencyNameTranslation;
    }

    public String getTowCurrencyNumber() {
        return this.mTowCurrencyNumber;
    }

    public void setLanguageCode(String languageCode) {
        this.mLanguageCode = languageCode;
    }

    public void setMCCCurrencyName(String mccCurrencyName) {
        // TextUtils.isEmpty treats both null and "" as empty, so this setter never stores null;
        // for example, passing null stores "" and replaces the "CNY" default.
        if (!TextUtils.isEmpty(mccCurrencyName)) {
            this.mMCCCurrencyName = mccCurrencyName;
        } else {
            this.mMCCCurrencyName = "";
        }
    }

    public void setOneCurrencyName(String oneCurrencyName) {
        this.mOneCurrencyName = oneCurrencyName;
    }

    public void setOneCurrencyNameTranslation(String oneCurrencyNameTranslation) {
        this.mOneCurrencyNameTranslation = oneCurrencyNameTranslation;
    }

    public void setOneCurrencyNumber(String oneCurrencyNumber) {
        this.mOneCurrencyNumber = oneCurrencyNumber;
    }

    public void setRateCurrencyOrder(String rateCurrencyOrder) {
        this.mRateCurrencyOrder = rateCurrencyOrder;
    }

    public void setRateOneToTow(double rateOneToTow) {
        this.mRateOneToTow = rateOneToTow;
    }

    public void setRateTowToOne(double rateTowToOne) {
        this.mRateTowToOne = rateTowToOne;
    }

    public void setTowCurrencyName(String towCurrencyName) {
        this.mTowCurrencyName = towCurrencyName;
    }

    public void setTowCurrencyNameTranslation(String towCurrencyNameTranslation) {
        this.mTowCurrencyNameTranslation = towCurrencyNameTranslation;
    }

    public void setTowCurrencyNumber(String towCurrencyNumber) {
        this.mTowCurrencyNumber = towCurrencyNumber;
    }
}
