/*
 * Turns the HTTP response for a batch download request into a CombinePostResult, acting as an
 * Interceptor whose first argument is the list of DownloadRequest that built the request. A null,
 * unsuccessful or bodiless response yields null, closing the response where one exists; a body
 * that cannot be read or parsed as JSON also yields null. Each returned DownLoadInfo is then given
 * the module name of the request whose "code" extra matches its code.
 */
package app.download;

import android.text.TextUtils;

import util.Logger2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.ocs.oms.downloader.columbus.CombinePostResult;
import com.oplus.ocs.oms.downloader.columbus.DownLoadInfo;
import com.oplus.oms.split.full.splitdownload.DownloadRequest;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import callback.Interceptor;

public class CombineResponseParser implements Interceptor {
    public CombineResponseParser() {
    }

    @Override
    public Object intercept(Object from, Response response) {
        return parseCombineResult((List) from, response);
    }

    public CombinePostResult parseCombineResult(List<DownloadRequest> requests, Response response) {
        CombinePostResult result = null;
        if (response == null) {
            Logger2.warn("ResponseParser", "response is null");
            return null;
        } else if (!response.isSuccessful()) {
            Logger2.warn("ResponseParser", "startDownloadCombine onResponse error");
            response.close();
            return null;
        } else {
            ResponseBody body = response.body();
            if (body == null) {
                response.close();
                return null;
            }
            try {
                // body.string() reads the whole body at once; any IOException or
                // JsonSyntaxException is logged and leaves result null.
                result = new Gson().fromJson(body.string(), CombinePostResult.class);
            } catch (IOException | JsonSyntaxException e) {
                Logger2.warn("ResponseParser", "startDownloadCombine JsonSyntaxException " + e.getMessage());
            }
            // A result with no data list is returned as is, without name matching.
            if (!(result == null || result.getData() == null)) {
                for (DownLoadInfo info : result.getData()) {
                    info.setSplitName(findModuleName(requests, info));
                }
            }
            return result;
        }
    }

    /**
     * Returns the module name of the first request whose "code" extra equals the info's code, or
     * null if none matches; TextUtils.equals also counts two nulls as equal.
     */
    public final String findModuleName(List<DownloadRequest> requests, DownLoadInfo data) {
        for (DownloadRequest request : requests) {
            if (TextUtils.equals(request.getExtra("code"), data.getCode())) {
                return request.getModuleName();
            }
        }
        return null;
    }
}
