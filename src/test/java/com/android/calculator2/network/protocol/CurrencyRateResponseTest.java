package com.android.calculator2.network.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** V3: the rates answer (request type 1) survives the wire as the app decodes it. */
public class CurrencyRateResponseTest {
    @Test
    public void ratesRoundTripThroughTheWireFormat() throws Exception {
        CurrencyRate usdEur = new CurrencyRate.Builder()
                .currencyNameSrc("USD").currencyNameDst("EUR").rate(1.08).build();
        CurrencyRate usdJpy = new CurrencyRate.Builder()
                .currencyNameSrc("USD").currencyNameDst("JPY").rate(0.0067).build();
        CurrencyRateResponse sent = new CurrencyRateResponse.Builder()
                .resultStatus(new Result.Builder().code(0).build())
                .infoVersion(7)
                .currencyRate(Arrays.asList(usdEur, usdJpy))
                .build();

        byte[] bytes = CurrencyRateResponse.ADAPTER.encode(sent);
        CurrencyRateResponse read = (CurrencyRateResponse) CurrencyRateResponse.ADAPTER.decode(bytes);

        assertEquals(sent, read);
        assertEquals(Integer.valueOf(7), read.infoVersion);
        assertEquals("JPY", read.currencyRate.get(1).currencyNameDst);
        assertEquals(0.0067, read.currencyRate.get(1).rate, 0.0);
        assertNull(read.resultStatus.message);
    }
}
