package com.android.calculator2.data.mortgage.model.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** M5: the rate server's type-5 JSON is read into HouseLoanResp by its Gson names. */
public class HouseLoanRespTest {
    @Test
    public void readsServerRates() {
        String json = "{\"code\":200,\"msg\":\"ok\",\"requestId\":\"r1\",\"data\":{\"houseLoanData\":"
                + "{\"bus_5Y_LOAN_LPR\":\"3.95\",\"acc_F_O5Y_LOAN_RATE\":\"2.85\"},"
                + "\"lastUpdateTime\":1700000000000,\"lastVersion\":3}}";
        HouseLoanResp resp = new Gson().fromJson(json, HouseLoanResp.class);
        assertEquals(200, resp.getMCode());
        assertEquals("3.95", resp.getMData().getMHouseLoan().getMBus5yLoanLpr());
        assertEquals("2.85", resp.getMData().getMHouseLoan().getMAccFO5yLoanRate());
    }
}
