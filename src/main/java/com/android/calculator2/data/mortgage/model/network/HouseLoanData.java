/*
 * Gson model for eleven loan-rate values, each held as a string under its JSON key. Getters return
 * the value trimmed of surrounding whitespace, and since they call trim directly, each needs its
 * field to be non-null. isEmpty returns true when any of the eleven fields is null, so callers
 * that check it first can call every getter. Setters store values without trimming.
 */
package com.android.calculator2.data.mortgage.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

public class HouseLoanData {
    @SerializedName("acc_F_O5Y_LOAN_RATE")
    private String mAccFO5yLoanRate;
    @SerializedName("acc_F_U5Y_LOAN_RATE")
    private String mAccFU5yLoanRate;
    @SerializedName("acc_S_O5Y_LOAN_RATE")
    private String mAccSO5yLoanRate;
    @SerializedName("acc_S_U5Y_LOAN_RATE")
    private String mAccSU5yLoanRate;
    @SerializedName("bus_1Y_LOAN_LPR")
    private String mBus1yLoanLpr;
    @SerializedName("bus_1Y_LOAN_RATE")
    private String mBus1yLoanRate;
    @SerializedName("bus_3Y_LOAN_RATE")
    private String mBus3yLoanRate;
    @SerializedName("bus_5Y_LOAN_LPR")
    private String mBus5yLoanLpr;
    @SerializedName("bus_5Y_LOAN_RATE")
    private String mBus5yLoanRate;
    @SerializedName("bus_6M_LOAN_RATE")
    private String mBus6mLoanRate;
    @SerializedName("bus_O5Y_LOAN_RATE")
    private String mBusO5yLoanRate;

    public String getMAccFO5yLoanRate() {
        // trim removes only leading and trailing whitespace; for example " 4.65 " becomes "4.65",
        // while inner spaces or other characters stay.
        return mAccFO5yLoanRate.trim();
    }

    public String getMAccFU5yLoanRate() {
        return mAccFU5yLoanRate.trim();
    }

    public String getMAccSO5yLoanRate() {
        return mAccSO5yLoanRate.trim();
    }

    public String getMAccSU5yLoanRate() {
        return mAccSU5yLoanRate.trim();
    }

    public String getMBus1yLoanLpr() {
        return mBus1yLoanLpr.trim();
    }

    public String getMBus1yLoanRate() {
        return mBus1yLoanRate.trim();
    }

    public String getMBus3yLoanRate() {
        return mBus3yLoanRate.trim();
    }

    public String getMBus5yLoanLpr() {
        return mBus5yLoanLpr.trim();
    }

    public String getMBus5yLoanRate() {
        return mBus5yLoanRate.trim();
    }

    public String getMBus6mLoanRate() {
        return mBus6mLoanRate.trim();
    }

    public String getMBusO5yLoanRate() {
        return mBusO5yLoanRate.trim();
    }

    /**
     * Only null counts here: a blank string "" counts as present, so the result is false when all
     * eleven fields are non-null, even if some are empty. The boxed Boolean it returns is never
     * null.
     */
    public Boolean isEmpty() {
        // anyMatch stops at the first null, so a single missing key, such as bus_3Y_LOAN_RATE
        // absent from the JSON, is enough to return true.
        return Arrays.asList(new String[]{this.mBus1yLoanLpr, this.mBus5yLoanLpr, this.mBus6mLoanRate,
                this.mBus1yLoanRate, this.mBus3yLoanRate, this.mBus5yLoanRate, this.mBusO5yLoanRate,
                this.mAccFU5yLoanRate, this.mAccFO5yLoanRate, this.mAccSU5yLoanRate, this.mAccSO5yLoanRate})
                .stream().anyMatch(Objects::isNull);
    }

    /**
     * Setters keep the raw value, so whitespace is removed only when a value is read.
     */
    public void setMAccFO5yLoanRate(String accFO5yLoanRate) {
        this.mAccFO5yLoanRate = accFO5yLoanRate;
    }

    public void setMAccFU5yLoanRate(String accFU5yLoanRate) {
        this.mAccFU5yLoanRate = accFU5yLoanRate;
    }

    public void setMAccSO5yLoanRate(String accSO5yLoanRate) {
        this.mAccSO5yLoanRate = accSO5yLoanRate;
    }

    public void setMAccSU5yLoanRate(String accSU5yLoanRate) {
        this.mAccSU5yLoanRate = accSU5yLoanRate;
    }

    public void setMBus1yLoanLpr(String bus1yLoanLpr) {
        this.mBus1yLoanLpr = bus1yLoanLpr;
    }

    public void setMBus1yLoanRate(String bus1yLoanRate) {
        this.mBus1yLoanRate = bus1yLoanRate;
    }

    public void setMBus3yLoanRate(String bus3yLoanRate) {
        this.mBus3yLoanRate = bus3yLoanRate;
    }

    public void setMBus5yLoanLpr(String bus5yLoanLpr) {
        this.mBus5yLoanLpr = bus5yLoanLpr;
    }

    public void setMBus5yLoanRate(String bus5yLoanRate) {
        this.mBus5yLoanRate = bus5yLoanRate;
    }

    public void setMBus6mLoanRate(String bus6mLoanRate) {
        this.mBus6mLoanRate = bus6mLoanRate;
    }

    public void setMBusO5yLoanRate(String busO5yLoanRate) {
        this.mBusO5yLoanRate = busO5yLoanRate;
    }
}
