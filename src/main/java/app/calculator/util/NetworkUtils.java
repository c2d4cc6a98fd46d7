/*
 * Classifies the device's connectivity into small integer states and opens the wireless settings
 * screen. getNetworkState checks airplane mode, then Wi-Fi, then SIM presence, then mobile data,
 * and hands the Wi-Fi case to getCaptivePortalState, which reads two global settings. The Wi-Fi
 * and mobile checks share one scheme. When there is an active network and
 * CalculatorUtils.isFeatureDisabled() is false, they judge that network by its
 * NetworkCapabilities; otherwise they fall back to the legacy per-type NetworkInfo.
 */
package app.calculator.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.calculator2.CalculatorApplication;

/**
 * 网络工具
 */
public   abstract class NetworkUtils {
    /**
     * State returned when airplane mode is on and Wi-Fi is not connected.
     */
    private static final int NETWORK_EXCEPTION = 0;

    /**
     * 获取当前网络状态
     */
    public static int getNetworkState(Context paramContext, String paramString) {
        // Airplane mode alone does not end the check, because Wi-Fi can be connected during it; in
        // that case the flow continues to the portal check.
        if (isAirplaneModeOn(paramContext) && !isWifiConnected(paramContext)) {
            return NetworkUtils.NETWORK_EXCEPTION;
        }
        if (isWifiConnected(paramContext)) {
            return getCaptivePortalState(paramContext, paramString);
        }
        // Reached only without Wi-Fi. A missing SIM gives 3, the same value the portal check gives
        // when neither of its settings equals 1.
        if (!hasSimCard(paramContext)) {
            return 3;
        }
        // With a SIM present, connected mobile data gives -1 and no mobile data gives 1.
        return isMobileConnected(paramContext) ? -1 : 1;
    }

    public static boolean isNetworkAvailable(Context paramContext) {
        // Wi-Fi alone is enough, while mobile data counts only when a SIM is present.
        return isWifiConnected(paramContext) || (hasSimCard(paramContext) && isMobileConnected(paramContext));
    }

    /**
     * 检测是否插入sim卡
     */
    public static boolean hasSimCard(Context paramContext) {
        boolean hasSim = false;
        // A null context is logged and treated as having no SIM.
        if (paramContext == null) {
            LogUtils.error("NetworkUtils", "hasSimCard context == null");
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.hasIccCard()) {
            hasSim = true;
        }
        return hasSim;
    }

    /**
     * 获取是否打开飞行模式
     */
    public static Boolean isAirplaneModeOn(Context context) {
        // The setting is read through the application context; if that context is null, airplane
        // mode reads as off.
        Context appContext = CalculatorApplication.getContext();
        Boolean isAirplaneModeOn = false;
        if (appContext == null) {
            return isAirplaneModeOn;
        }
        //1代表飞行模式，0代表正常模式
        int flag = Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        if (flag != 0) {
            isAirplaneModeOn = true;
        }

        return isAirplaneModeOn;
    }

    /**
     * 获取移动网络状态
     */
    public static boolean isMobileConnected(Context paramContext) {
        boolean bConnectivity = true;
        boolean isMobileConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null && !CalculatorUtils.isFeatureDisabled()) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            // Transport 0 is TRANSPORT_CELLULAR and capability 16 is NET_CAPABILITY_VALIDATED, so
            // an active cellular network that lacks validation counts as not connected.
            if (networkCapabilities != null && networkCapabilities.hasTransport(0) && networkCapabilities.hasCapability(16)) {
                isMobileConnected = bConnectivity;
            }
            // When an active network exists, the capability result is final and the legacy lookup
            // below is skipped. For example, an active Wi-Fi network returns false here without
            // the mobile NetworkInfo being checked.
            return isMobileConnected;
        }
        // Legacy path, used when there is no active network or when isFeatureDisabled() is true.
        // Type 0 is TYPE_MOBILE, and only the CONNECTED state counts.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
        if (networkInfo != null) {
            if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                bConnectivity = false;
            }
            isMobileConnected = bConnectivity;
        }
        return isMobileConnected;
    }

    public static int getActiveNetworkType(Context paramContext) {
        // Returns 0 for connected Wi-Fi and 1 for connected mobile. It returns -1 when no active
        // network is connected or when the connected type is any other, such as Ethernet.
        int defaultType = -1;
        ConnectivityManager connecctivityMgr = (ConnectivityManager) paramContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connecctivityMgr != null) {
            NetworkInfo activeNetwork = connecctivityMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    defaultType = 0;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    defaultType = 1;
                }
            }
        }
        return defaultType;
    }

    /**
     * 获取Wifi网络状态
     */
    public static boolean isWifiConnected(Context paramContext) {
        boolean bConnectivity = true;
        boolean isNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null && !CalculatorUtils.isFeatureDisabled()) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            // Same test as the mobile check, but with transport 1 (TRANSPORT_WIFI) plus the
            // validated capability.
            if (networkCapabilities != null && networkCapabilities.hasTransport(1) && networkCapabilities.hasCapability(16)) {
                isNetwork = bConnectivity;
            }
            return isNetwork;
        }
        // Legacy fallback for type 1 (TYPE_WIFI). A missing NetworkInfo leaves the result false.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
        if (networkInfo != null) {
            if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                bConnectivity = false;
            }
            isNetwork = bConnectivity;
        }
        return isNetwork;
    }

    /**
     * 开启无线网络设置
     */
    public static void showWirelessSettings(Context context) {
        if (CalculatorUtils.isDeviceLocked(context)) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // With the device locked, the context must be an Activity for this cast. Settings open
            // only after the keyguard is dismissed, never on cancel or error.
            keyguardManager.requestDismissKeyguard((Activity) context, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                    LogUtils.debug("NetworkUtils", "onDismissCancelled()");
                }

                @Override
                public void onDismissError() {
                    super.onDismissError();
                    LogUtils.debug("NetworkUtils", "onDismissError()");
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    LogUtils.debug("NetworkUtils", "onDismissSucceeded()");
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    context.startActivity(intent);
                }
            });
        } else {
            // Unlocked path: the settings screen starts at once with the given context.
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * 得到Portal网络状态
     */
    public static int getCaptivePortalState(Context paramContext, String paramString) {
        Context context = CalculatorApplication.getContext();
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            // The available key is checked first and takes precedence. If it is 1, the result is
            // -1, the same value getNetworkState gives for connected mobile data, and the portal
            // key is never read.
            boolean isAvailable = Settings.Global.getInt(contentResolver, "oppo.comm.network.monitor.available", 0) == 1;
            LogUtils.debug("NetworkUtils", "getCaptivePortalStr isAvailable=" + isAvailable);
            if (isAvailable) {
                return -1;
            }
            // Otherwise a portal value of 1 gives 2. Any other value, including a missing setting
            // read as the default 0, gives 3.
            boolean isPortal = Settings.Global.getInt(contentResolver, "oppo.comm.network.monitor.portal", 0) == 1;
            if (isPortal) {
                return 2;
            }

            return 3;
        }

        // Without an application context neither setting can be read, so the state falls to 3.
        return 3;
    }


}
