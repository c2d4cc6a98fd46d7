/*
 * Plain holder for a card row read back from the database, with a getter and a setter for each
 * column. Setters never store null: names, focus and the clear flag fall back to "", and the two
 * times fall back to "0". The amounts also fall back to "", although they start at "0", so an
 * amount of "" means a null was set rather than nothing being set. The rates are primitives and
 * start at 0.0.
 */
package z2;

/**
 * One row of "currency_card_info" as it is read back: names, amounts, focus and times stay the
 * strings they are stored as; the two rates are numbers. Nothing is null: text columns that are
 * absent keep the defaults below, and a null amount (no rate to convert with) becomes "".
 */
public class CardRecord {
    private String mOneCurrencyName = "";
    private String mTowCurrencyName = "";
    private String mOneCurrencyNumber = "0";
    private String mTowCurrencyNumber = "0";
    private String mFocusPosition = "";
    /**
     * Both times start at "0" and return to "0" on null, so their getters never yield an empty
     * string.
     */
    private String mOldClick = "0";
    private String mOldRefresh = "0";
    private String mClearNumber = "";
    /**
     * 0.0 until set; these are primitives, so there is no null case.
     */
    private double mRateOneToTow;
    private double mRateTowToOne;

    public String getOneCurrencyName() {
        return mOneCurrencyName;
    }

    public void setOneCurrencyName(String oneCurrencyName) {
        mOneCurrencyName = oneCurrencyName != null ? oneCurrencyName : "";
    }

    public String getTowCurrencyName() {
        return mTowCurrencyName;
    }

    public void setTowCurrencyName(String towCurrencyName) {
        mTowCurrencyName = towCurrencyName != null ? towCurrencyName : "";
    }

    public String getOneCurrencyNumber() {
        return mOneCurrencyNumber;
    }

    public void setOneCurrencyNumber(String oneCurrencyNumber) {
        mOneCurrencyNumber = oneCurrencyNumber != null ? oneCurrencyNumber : "";
    }

    public String getTowCurrencyNumber() {
        return mTowCurrencyNumber;
    }

    public void setTowCurrencyNumber(String towCurrencyNumber) {
        mTowCurrencyNumber = towCurrencyNumber != null ? towCurrencyNumber : "";
    }

    /**
     * "ONE" or "TOW"; empty when never stored.
     */
    public String getFocusPosition() {
        return mFocusPosition;
    }

    public void setFocusPosition(String focusPosition) {
        // There is no check that the value is "ONE" or "TOW"; any non-null string is stored.
        mFocusPosition = focusPosition != null ? focusPosition : "";
    }

    /**
     * Last click time in ms, as text.
     */
    public String getOldClick() {
        return mOldClick;
    }

    public void setOldClick(String oldClick) {
        mOldClick = oldClick != null ? oldClick : "0";
    }

    /**
     * Last rate refresh time in ms, as text.
     */
    public String getOldRefresh() {
        return mOldRefresh;
    }

    public void setOldRefresh(String oldRefresh) {
        mOldRefresh = oldRefresh != null ? oldRefresh : "0";
    }

    /**
     * "1" when the next digit starts a new amount, "0" otherwise.
     */
    public String getClearNumber() {
        return mClearNumber;
    }

    /**
     * Any string is kept as given and only null is replaced, so values other than "1" and "0" pass
     * through.
     */
    public void setClearNumber(String clearNumber) {
        mClearNumber = clearNumber != null ? clearNumber : "";
    }

    public double getRateOneToTow() {
        return mRateOneToTow;
    }

    public void setRateOneToTow(double rateOneToTow) {
        mRateOneToTow = rateOneToTow;
    }

    public double getRateTowToOne() {
        return mRateTowToOne;
    }

    public void setRateTowToOne(double rateTowToOne) {
        mRateTowToOne = rateTowToOne;
    }
}
