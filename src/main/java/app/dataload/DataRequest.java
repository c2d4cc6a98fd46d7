package app.dataload;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

import app.network.DeviceInfo;
import app.calculator.util.CalculatorUtils;

/**
 * used to send server request
 */
public class DataRequest {
    /**
     * Stays 0 unless set. The currency info handler compares it with the stored version.
     */
    public int infoVersion;
    public int requestType;
    public String endpoint;
    public DataLoadListener listener;
    public DeviceInfo deviceInfo;
    public Map headers;
    /**
     * Null when the constructor without a body is used.
     */
    public byte[] body;

    /**
     * Data request constructor
     * @param context android context
     * @param requestType request type
     * @param endpoint server's endpoint url
     * @param body request body
     * @param dataLoadListener listener to response
     */
    public DataRequest(Context context,
                       int requestType,
                       String endpoint,
                       byte[] body,
                       DataLoadListener dataLoadListener) {
        this.requestType = requestType;
        this.endpoint = endpoint;
        this.body = body;
        this.listener = dataLoadListener;
        // deviceInfo must be assigned before buildHeaders runs, because buildHeaders reads it.
        this.deviceInfo = DeviceInfo.getDeviceInfo(context);
        this.headers = buildHeaders();
    }

    /**
     * construct a request without a body
     * @param context android context
     * @param requestType request type
     * @param endpoint server's endpoint url
     * @param dataLoadListener listener to response
     */
    public DataRequest(Context context,
                       int requestType,
                       String endpoint,
                       DataLoadListener dataLoadListener) {
        this.requestType = requestType;
        this.endpoint = endpoint;
        this.listener = dataLoadListener;
        this.deviceInfo = DeviceInfo.getDeviceInfo(context);
        this.headers = buildHeaders();
    }

    /**
     * The constructors call this, so the timestamp is the request's creation time, not its send
     * time. With no device info the map stays empty. Hashtable rejects null values, so a null from
     * any device getter makes the constructor throw NullPointerException.
     */
    public final Map buildHeaders() {
        Map headers = new Hashtable();
        if (deviceInfo != null) {
            String dv = deviceInfo.getDeviceVersion();
            String ov = deviceInfo.getOsVersion();
            String cosv = CalculatorUtils.getOsVersion();
            String cvn = deviceInfo.getCvnVersion();

            headers.put("pi", deviceInfo.getProductInfo());
            String timestamp = System.currentTimeMillis() + "";
            headers.put("dv", dv);
            headers.put("ov", ov);
            headers.put("cosv", cosv);
            headers.put("cvn", cvn);
            headers.put("timestamp", timestamp);

        }
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public Map getHeaders() {
        return headers;
    }

    public int getInfoVersion() {
        return infoVersion;
    }

    public DataLoadListener getListener() {
        return listener;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setInfoVersion(int infoVersion) {
        this.infoVersion = infoVersion;
    }

}
