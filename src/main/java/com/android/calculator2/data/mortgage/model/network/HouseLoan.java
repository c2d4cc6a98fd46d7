/*
 * Gson model that holds the loan-rate data object along with its last-update time and last-version
 * numbers.
 */
package com.android.calculator2.data.mortgage.model.network;

import com.google.gson.annotations.SerializedName;

public class HouseLoan {
    /**
     * Gson fills fields by these key strings, not by the field names; a key missing from the JSON
     * leaves its field null or zero.
     */
    @SerializedName("houseLoanData")
    private HouseLoanData mHouseLoan;
    @SerializedName("lastUpdateTime")
    private long mLastUpdTime;
    @SerializedName("lastVersion")
    private long mLastVer;

    public HouseLoanData getMHouseLoan() {
        return mHouseLoan;
    }

    public long getMLastUpdTime() {
        return mLastUpdTime;
    }

    public long getMLastVer() {
        return mLastVer;
    }

    public void setMHouseLoan(HouseLoanData houseLoanData) {
        this.mHouseLoan = houseLoanData;
    }

    public void setMLastUpdTime(long lastUpdTime) {
        this.mLastUpdTime = lastUpdTime;
    }

    public void setMLastVer(long lastVer) {
        this.mLastVer = lastVer;
    }
}
