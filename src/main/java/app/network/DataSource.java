package app.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.calculator.util.LogUtils;
import app.dataload.RawResponse;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP client of the rate server. Both methods run on the caller's thread and return
 * null when the request cannot be sent, fails, or the server answers with a non-2xx status.
 */
public class DataSource {
    private static final String TAG = "DataSource";
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    private static volatile DataSource instance;

    private final OkHttpClient client;

    private DataSource() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static DataSource getInstance() {
        if (instance == null) {
            synchronized (DataSource.class) {
                if (instance == null) {
                    instance = new DataSource();
                }
            }
        }
        return instance;
    }

    /**
     * GET with the given headers (request types 4 and 5).
     */
    public RawResponse get(Map headers, String url) {
        Request.Builder builder = newRequest(headers, url);
        return builder == null ? null : execute(builder.get().build());
    }

    /**
     * POST of a protobuf body; a null body is sent as an empty one (request types 1 to 3).
     */
    public RawResponse post(Map headers, String url, byte[] body) {
        Request.Builder builder = newRequest(headers, url);
        if (builder == null) {
            return null;
        }
        byte[] content = body != null ? body : new byte[0];
        return execute(builder.post(RequestBody.create(content, PROTOBUF)).build());
    }

    private Request.Builder newRequest(Map headers, String url) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
            if (headers != null) {
                for (Object entry : headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    builder.header(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            // An empty rate address leaves the url without a host; header values must be ASCII.
            LogUtils.error(TAG, "invalid request " + url + ": " + e.getMessage());
            return null;
        }
        return builder;
    }

    private RawResponse execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                LogUtils.error(TAG, "request " + request.url() + " failed, http code " + response.code());
                return null;
            }
            RawResponse rawResponse = new RawResponse();
            rawResponse.setBytes(responseBody.bytes());
            return rawResponse;
        } catch (IOException e) {
            LogUtils.error(TAG, "request " + request.url() + " IOException " + e.getMessage());
            return null;
        }
    }
}
