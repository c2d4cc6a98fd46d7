/*
 * Builds an OkHttp POST request for a batch of module downloads, acting as a PairBuilder. It fills
 * a CombinePostBody with device and OS fields, then for each DownloadRequest splits its current
 * version string "<version>@<defaultVersion>", checks the default part is an integer, turns the
 * version "A.B" into "A.*", looks up the installed version code through updateManager and adds a
 * code/version entry. It returns a Pair of the request and a map from module name to installed
 * version code, or null when no entry qualifies or no URL is available. updateManager must be set
 * through setUpdateManager before any request reaches the lookup.
 */
package app.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import util.DeviceInfo;
import util.Logger2;
import util.PhoneInfo;

import com.google.gson.Gson;
import com.oplus.ocs.oms.downloader.columbus.CombinePostBody;
import com.oplus.ocs.oms.downloader.columbus.CombinePostListBody;
import com.oplus.oms.split.full.splitdownload.DownloadRequest;
import com.oplus.oms.split.full.splitdownload.ISplitUpdateManager;
import com.oplus.oms.split.full.splitdownload.SplitUpdateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import callback.PairBuilder;

public class CombineDownloader implements PairBuilder {
    /**
     * Used in buildPair for each request that passes version parsing; must be non-null by then.
     */
    public ISplitUpdateManager updateManager;
    /**
     * Passed to DeviceInfo.getUrl to choose the endpoint the request is sent to.
     */
    public final int type;

    public CombineDownloader(int type) {
        this.type = type;
    }

    public void setUpdateManager(ISplitUpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public Pair buildPair(Context context, List list) {
        // The raw list is treated as DownloadRequest elements without a check; any other element
        // type fails when the loop reads it.
        List<DownloadRequest> requests = list;
        CombinePostBody combinePostBody = new CombinePostBody();
        combinePostBody.setBrand(DeviceInfo.getBrand(context));
        combinePostBody.setColorOsVersionCode(Build.VERSION.RELEASE);
        combinePostBody.setLang(DeviceInfo.getLanguage());
        combinePostBody.setMobile(PhoneInfo.getMobile());
        combinePostBody.setOs(Build.VERSION.SDK_INT);
        combinePostBody.setRegion(DeviceInfo.getRegion());
        List<CombinePostListBody> appInfoROList = new ArrayList<>();
        Map<String, Integer> splitVersionCodes = new HashMap<>();
        for (DownloadRequest request : requests) {
            // Only modules that passed parsing are put into the map, so a module whose first
            // request failed parsing can still be taken from a later request with the same name;
            // once stored, later duplicates are skipped with a warning.
            if (splitVersionCodes.containsKey(request.getModuleName())) {
                Logger2.warn("DownloadRequester", "startDownloadCombine duplicate " + request.getModuleName());
            } else {
                String versionString = request.getCurrentVersion();
                Logger2.info("DownloadRequester", "versionString is " + versionString);
                String[] versionCodes = splitVersionCodes(versionString);
                if (versionCodes.length == 0) {
                    Logger2.warn("DownloadRequester", "startDownloadCombine versionCodes null");
                } else {
                    // For "3.2@7" the split gives ["3.2", "7"], the default parses to 7 and
                    // toMaxVersion gives "3.*".
                    int defaultVersion = parseDefaultVersion(versionCodes[1]);
                    if (defaultVersion == -1) {
                        Logger2.warn("DownloadRequester", "startDownloadCombine defaultVersion -1");
                    } else {
                        String max = toMaxVersion(versionCodes[0]);
                        if (TextUtils.isEmpty(max)) {
                            Logger2.warn("DownloadRequester", "startDownloadCombine max null");
                        } else {
                            // Stays -1 when the update manager has no info for the module.
                            int currentVersion = -1;
                            ISplitUpdateManager iSplitUpdateManager = updateManager;
                            SplitUpdateInfo splitUpdateInfo = iSplitUpdateManager.getSplitUpdateInfo(request.getModuleName());
                            if (splitUpdateInfo != null) {
                                currentVersion = splitUpdateInfo.getVersionCode();
                            }
                            Logger2.debug("DownloadRequester", "startDownloadCombine:" + request.getModuleName() + "," + max + "," + currentVersion + "," + versionString);
                            // The map entry is stored before the code check, so the map can hold
                            // modules that have no entry in the post body.
                            splitVersionCodes.put(request.getModuleName(), currentVersion);
                            CombinePostListBody listBody = new CombinePostListBody();
                            String code = request.getExtra("code");
                            if (TextUtils.isEmpty(code)) {
                                Logger2.warn("DownloadRequester", request.getModuleName() + " getExtra(code) is null");
                            } else {
                                listBody.setCode(code);
                                listBody.setVersion(max);
                                appInfoROList.add(listBody);
                            }
                        }
                    }
                }
            }
        }
        // With no qualifying entries there is nothing to send, so null is returned and no URL
        // lookup happens.
        if (appInfoROList.isEmpty()) {
            Logger2.warn("DownloadRequester", "the appInfoROList of CombinePostBody is null");
            return null;
        }
        combinePostBody.setAppInfoROList(appInfoROList);
        String jsonBody = new Gson().toJson(combinePostBody);
        RequestBody requestBody = RequestBody.create(jsonBody, MediaType.get("application/json; charset=UTF-8"));
        Logger2.debug("DownloadRequester", "startDownloadCombine post:" + jsonBody);
        String path = DeviceInfo.getUrl(type);
        if (path == null) {
            Logger2.error("DownloadRequester", "startDownloadCombine url is null");
            return null;
        }
        // The map travels with the request so the caller can match results to installed version
        // codes.
        return Pair.create(new Request.Builder().url(path).post(requestBody).build(), splitVersionCodes);
    }

    /**
     * Keeps the first dot-separated part and appends ".*": "3.2" becomes "3.*", while "3" or
     * "3.2.1" give null, as does a null or empty input. The dot is escaped because split takes a
     * regular expression.
     */
    public final String toMaxVersion(String defaultVersion) {
        if (TextUtils.isEmpty(defaultVersion)) {
            Logger2.warn("DownloadRequester", "convertToMax defaultVersion is null");
            return null;
        }
        String[] strings = defaultVersion.split("\\.");
        if (strings.length != 2) {
            Logger2.warn("DownloadRequester", "convertToMax defaultVersion split " + strings.length + ",strings:" + Arrays.toString(strings));
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(strings[0]);
        sb.append(".*");
        return sb.toString();
    }

    /**
     * Returns -1 for any text that is not a decimal int; the text "-1" also yields -1, which the
     * caller treats as a failure too.
     */
    public final int parseDefaultVersion(String s) {
        int version;
        try {
            version = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            Logger2.warn("DownloadRequester", "getDefaultVersion NumberFormatException error");
            version = -1;
        }
        return version;
    }

    // Expects "<version>@<defaultVersion>"
    public final String[] splitVersionCodes(String versionCodeString) {
        // Returns an empty array for null or empty input, or when the split does not give exactly
        // two parts. Trailing empty parts are dropped by split, so "3.2@" gives one part and is
        // rejected, as is "a@b@c".
        if (TextUtils.isEmpty(versionCodeString)) {
            Logger2.warn("DownloadRequester", "getVersionCode versionCodeString null");
            return new String[0];
        }
        String[] versionCodes = versionCodeString.split("@");
        if (versionCodes.length != 2) {
            Logger2.warn("DownloadRequester", "getVersionCode length error:" + Arrays.toString(versionCodes) + ",versionCodeString:" + versionCodeString);
            return new String[0];
        }
        return versionCodes;
    }
}
