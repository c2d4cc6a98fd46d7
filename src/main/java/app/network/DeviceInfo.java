package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.calculator.util.LogUtils;

/**
 * Device and app facts sent with every rate server request: pi (product), dv (device build),
 * ov (Android version) and cvn (app version name). No getter returns null, because the request
 * headers are kept in a Hashtable.
 */
public class DeviceInfo {
    private final String productInfo;
    private final String deviceVersion;
    private final String osVersion;
    private final String cvnVersion;

    public DeviceInfo(String productInfo, String deviceVersion, String osVersion, String cvnVersion) {
        this.productInfo = productInfo;
        this.deviceVersion = deviceVersion;
        this.osVersion = osVersion;
        this.cvnVersion = cvnVersion;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("DeviceInfo", "package not found " + e.getMessage());
        }
        return new DeviceInfo(nonNull(Build.MODEL), nonNull(Build.DISPLAY), nonNull(Build.VERSION.RELEASE), versionName);
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getCvnVersion() {
        return cvnVersion;
    }
}
