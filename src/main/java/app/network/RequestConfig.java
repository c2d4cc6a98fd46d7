package app.network;

import android.text.TextUtils;

import app.calculator.util.FeatureFlags;

/**
 * URLs of the rate server. The server address is the per-user setting
 * com.oplus.calculator.rate_address, read once by FeatureFlags; an empty address means this region
 * has no rate service, and every getter then returns a URL without a host, which the client
 * rejects.
 */
public class RequestConfig {
    private static final String EXCHANGE_RATE_PATH = "/currency/rate";
    private static final String CURRENCY_INFO_PATH = "/currency/info";
    private static final String UNIT_PATH = "/unit";
    private static final String REAL_TIME_RATE_PATH = "/currency/convert";

    private static volatile RequestConfig instance;

    public static RequestConfig getInstance() {
        if (instance == null) {
            synchronized (RequestConfig.class) {
                if (instance == null) {
                    instance = new RequestConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The server address without a trailing slash. The mortgage rates (request type 5) are
     * fetched from this address itself.
     */
    public String getBaseUrl() {
        String address = FeatureFlags.getRateAddressState();
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address;
    }

    /**
     * Request type 1: all rates and the currency info version.
     */
    public String getExchangeRateUrl() {
        return getBaseUrl() + EXCHANGE_RATE_PATH;
    }

    /**
     * Request type 2: currency info and translations.
     */
    public String getCurrencyInfoUrl() {
        return getBaseUrl() + CURRENCY_INFO_PATH;
    }

    /**
     * Request type 3: unit rates and translations for the requested unit types.
     */
    public String getUnitUrl() {
        return getBaseUrl() + UNIT_PATH;
    }

    /**
     * Request type 4: the rates of one pair, named by the src and dst headers.
     */
    public String getRealTimeRateEndpoint() {
        return getBaseUrl() + REAL_TIME_RATE_PATH;
    }
}
