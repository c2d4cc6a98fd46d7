/*
 * Holds a card id with its source and destination currency codes as plain strings, all starting
 * empty rather than null; the accessors store and return values unchanged.
 */
package com.android.calculator2.data.bean;

public class CardSaveDataBean {
    private String mCardCurrencyDST;
    private String mCardCurrencySRC;
    private String mCardId;

    /**
     * With empty-string defaults, a new instance can be read without null checks until a setter is
     * given null.
     */
    public CardSaveDataBean() {
        this.mCardId = "";
        this.mCardCurrencySRC = "";
        this.mCardCurrencyDST = "";
    }

    public String getCardCurrencyDST() {
        return this.mCardCurrencyDST;
    }

    public String getCardCurrencySRC() {
        return this.mCardCurrencySRC;
    }

    public String getCardId() {
        return this.mCardId;
    }

    public void setCardCurrencyDST(String cardCurrencyDST) {
        this.mCardCurrencyDST = cardCurrencyDST;
    }

    public void setCardCurrencySRC(String cardCurrencySRC) {
        this.mCardCurrencySRC = cardCurrencySRC;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }
}
