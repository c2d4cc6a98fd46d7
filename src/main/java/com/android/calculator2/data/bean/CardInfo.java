package com.android.calculator2.data.bean;

/**
 * State of one currency card on the card host: the two currencies, their amounts and rates (kept
 * in CardBean), which card instance it is, which side has focus, and what the card shows when it
 * cannot convert. One row of "currency_card_info" holds it between calls.
 *
 * cardId stays null until the card is read from or written to the table, so a null or empty
 * cardId means "no row for this card". The focus is kept twice: as a flag (true means currency
 * one has focus) and as the "ONE" / "TOW" string stored in focus_content; callers set both.
 */
public class CardInfo extends CardBean {
    private static final long serialVersionUID = 1;
    private String mCardId;
    private String mServiceId;
    private String mCardIndex;
    private String mCardInfoData;
    private long mUpdateTime;
    private long mOldClick;
    private boolean mIsFirst;
    private boolean mNotNetwork;
    private String mErrorHint;
    private boolean mErrorType;
    private boolean mIsClearNumber;
    private boolean mRateCurrencyOrderOne;
    private String mFocusPosition;

    public CardInfo() {
        super();
        this.mUpdateTime = 0L;
        this.mOldClick = 0L;
        this.mIsFirst = false;
        this.mNotNetwork = false;
        this.mErrorHint = "";
        this.mErrorType = false;
        this.mIsClearNumber = false;
        this.mRateCurrencyOrderOne = true;
        this.mFocusPosition = "";
    }

    public String getCardId() {
        return this.mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public String getServiceId() {
        return this.mServiceId;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public String getCardIndex() {
        return this.mCardIndex;
    }

    public void setCardIndex(String cardIndex) {
        this.mCardIndex = cardIndex;
    }

    /**
     * The card as the host sent it, in JSON.
     */
    public String getCardInfoData() {
        return this.mCardInfoData;
    }

    public void setCardInfoData(String cardInfoData) {
        this.mCardInfoData = cardInfoData;
    }

    /**
     * Time of the last rate refresh for this card, in ms; 0 means never.
     */
    public long getUpdateTime() {
        return this.mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * Time of the last click on this card, in ms.
     */
    public long getOldClick() {
        return this.mOldClick;
    }

    public void setOldClick(long oldClick) {
        this.mOldClick = oldClick;
    }

    /**
     * True while the card only shows the "open the app once" hint.
     */
    public boolean isFirst() {
        return this.mIsFirst;
    }

    public void setFirst(boolean isFirst) {
        this.mIsFirst = isFirst;
    }

    public boolean isNotNetwork() {
        return this.mNotNetwork;
    }

    public void setNotNetwork(boolean notNetwork) {
        this.mNotNetwork = notNetwork;
    }

    public String getErrorHint() {
        return this.mErrorHint;
    }

    public void setErrorHint(String errorHint) {
        this.mErrorHint = errorHint;
    }

    /**
     * True when the error is a missing network (the card offers the settings), false when the
     * rate could not be had (the card offers a retry).
     */
    public boolean getErrorType() {
        return this.mErrorType;
    }

    public void setErrorType(boolean errorType) {
        this.mErrorType = errorType;
    }

    /**
     * True when the next digit starts a new amount instead of being appended.
     */
    public boolean isIsClearNumber() {
        return this.mIsClearNumber;
    }

    public void setIsClearNumber(boolean isClearNumber) {
        this.mIsClearNumber = isClearNumber;
    }

    /**
     * True when currency one has the focus, false for currency two.
     */
    public boolean isRateCurrencyOrder() {
        return this.mRateCurrencyOrderOne;
    }

    public void setRateCurrencyOrder(boolean rateCurrencyOrderOne) {
        this.mRateCurrencyOrderOne = rateCurrencyOrderOne;
    }

    /**
     * Sets the focus string, "ONE" or "TOW", that is stored in focus_content.
     */
    @Override
    public void setRateCurrencyOrder(String focusPosition) {
        super.setRateCurrencyOrder(focusPosition);
        this.mFocusPosition = focusPosition;
    }

    public String getFocusPosition() {
        return this.mFocusPosition;
    }

    @Override
    public String toString() {
        return "CardInfo{cardId=" + mCardId + ", serviceId=" + mServiceId + ", cardIndex=" + mCardIndex
                + ", one=" + getOneCurrencyName() + " " + getOneCurrencyNumber()
                + " (" + getOneCurrencyNameTranslation() + ")"
                + ", tow=" + getTowCurrencyName() + " " + getTowCurrencyNumber()
                + " (" + getTowCurrencyNameTranslation() + ")"
                + ", rateOneToTow=" + getRateOneToTow() + ", rateTowToOne=" + getRateTowToOne()
                + ", focusOne=" + mRateCurrencyOrderOne + ", focus=" + mFocusPosition
                + ", clearNumber=" + mIsClearNumber + ", oldClick=" + mOldClick
                + ", updateTime=" + mUpdateTime + ", first=" + mIsFirst
                + ", notNetwork=" + mNotNetwork + ", errorType=" + mErrorType
                + ", errorHint=" + mErrorHint + ", language=" + getLanguageCode() + "}";
    }
}
