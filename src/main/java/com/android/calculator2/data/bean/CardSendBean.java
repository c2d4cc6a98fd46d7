/*
 * Carries a card id, source and destination currency codes, a currency order string, an amount
 * string and an Android Uri; the accessors store and return values unchanged.
 */
package com.android.calculator2.data.bean;

import android.net.Uri;

public class CardSendBean {
    private String mCardCurrencyDST;
    private String mCardCurrencyNum;
    private String mCardCurrencyOrder;
    private String mCardCurrencySRC;
    private String mCardId;
    /**
     * Unlike the string fields, the Uri gets no default in the constructor, so it stays null until
     * setUri is called.
     */
    private Uri mUri;

    public CardSendBean() {
        this.mCardId = "";
        this.mCardCurrencySRC = "";
        this.mCardCurrencyDST = "";
        // The order starts as "0" while the other strings start empty; it is held as a string and
        // is not parsed or checked here.
        this.mCardCurrencyOrder = "0";
        this.mCardCurrencyNum = "";
    }

    public String getCardCurrencyDST() {
        return this.mCardCurrencyDST;
    }

    public String getCardCurrencyNum() {
        return this.mCardCurrencyNum;
    }

    public String getCardCurrencyOrder() {
        return this.mCardCurrencyOrder;
    }

    public String getCardCurrencySRC() {
        return this.mCardCurrencySRC;
    }

    public String getCardId() {
        return this.mCardId;
    }

    public Uri getUri() {
        return this.mUri;
    }

    public void setCardCurrencyDST(String cardCurrencyDST) {
        this.mCardCurrencyDST = cardCurrencyDST;
    }

    public void setCardCurrencyNum(String cardCurrencyNum) {
        this.mCardCurrencyNum = cardCurrencyNum;
    }

    public void setCardCurrencyOrder(String cardCurrencyOrder) {
        this.mCardCurrencyOrder = cardCurrencyOrder;
    }

    public void setCardCurrencySRC(String cardCurrencySRC) {
        this.mCardCurrencySRC = cardCurrencySRC;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }
}
