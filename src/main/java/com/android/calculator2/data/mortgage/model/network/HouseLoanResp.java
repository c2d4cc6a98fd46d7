/*
 * Gson model for the response envelope: a numeric code, the HouseLoan data, a message and a
 * request id.
 */
package com.android.calculator2.data.mortgage.model.network;

import com.google.gson.annotations.SerializedName;

public class HouseLoanResp {
    @SerializedName("code")
    private int mCode;
    @SerializedName("data")
    private HouseLoan mData;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("requestId")
    private String mRId;

    public int getMCode() {
        return this.mCode;
    }

    public HouseLoan getMData() {
        return this.mData;
    }

    public String getMMsg() {
        return this.mMsg;
    }

    public String getRId() {
        return this.mRId;
    }

    /**
     * The setter takes a boxed Integer and unboxes it, so passing null throws
     * NullPointerException; Gson parsing sets the field directly, so a missing "code" key leaves
     * it at 0.
     */
    public void setMCode(Integer code) {
        this.mCode = code.intValue();
    }

    public void setMData(HouseLoan houseLoan) {
        this.mData = houseLoan;
    }

    public void setMMsg(String msg) {
        this.mMsg = msg;
    }

    public void setRId(String rId) {
        this.mRId = rId;
    }
}
