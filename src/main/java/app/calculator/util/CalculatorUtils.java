/*
 * Static helpers for a calculator app: window, fold and tablet geometry checks, scaled dimensions
 * and density, haptic feedback, launching the privacy and statement pages, temperature conversion,
 * language-code lookup and view outlines. Most checks read live state from WindowManager,
 * Configuration or system settings on each call. A few results are cached in static fields: motor
 * support, the last accepted click, the initial and derived density, the cutout size, the activity
 * height and the language-code map. sDensity stays 0 until applyDefaultDensity runs, and
 * getKeyboardDimensions reads it. isSplitScreenLayout underlies getAspectRatioType and
 * isFoldedWithOrientation, and several methods map these checks to small integer codes.
 */
package app.calculator.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.window.layout.FoldingFeature;

import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.activity.MiniActivity;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.android.calculator2.ui.widget.FrameButton;
import com.android.calculator2.ui.widget.MiniGrid;
import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.coloros.calculator.R;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout;
import com.garberex.appcompat.roundcorner.RoundCornerUtil;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.graphics.OplusOutline;
import com.oplus.graphics.OplusOutlineAdapter;
import com.oplus.os.OplusBuild;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import feature.FeatureHelper;
import app.currency.UnitProviderHelper;
import security.SecurityServiceClient;
import vibration.HapticEffect;
import vibration.VibrationHelper;

/**
 * Declared abstract and holds only static members, so it serves as a namespace and cannot be
 * instantiated.
 */
public abstract class CalculatorUtils {
    /**
     * Set to true after the first isLinearmotoSupported call, so the feature lookup runs once per
     * process.
     */
    public static boolean sLinearmotoChecked;
    /**
     * Result cached by isLinearmotoSupported; it is only meaningful once sLinearmotoChecked is
     * true.
     */
    public static boolean sLinearmotoSupported;
    /**
     * Time in milliseconds of the last click that isFastClick accepted. The initial -1 makes the
     * first click always count as slow.
     */
    public static long sLastClickTime;
    /**
     * Density in dpi that applyDefaultDensity forces into the configuration. A value of 0 or less
     * means it has not been resolved yet.
     */
    public static int sInitialDisplayDensity;
    /**
     * Value getSystemDimen returns when reading a platform dimension throws. Set through
     * setFallbackDimen.
     */
    public static int sFallbackDimen;
    /**
     * Display density factor captured by applyDefaultDensity. It stays 0 until that runs, and
     * getKeyboardDimensions and getDensityRatio read it.
     */
    public static float sDensity;
    /**
     * Cutout size stored by updateCutoutSize. It starts at -1, which counts as non-zero in
     * getCutoutHeight's check.
     */
    public static int sCutoutHeight;
    /**
     * Real display height in pixels, stored by cacheActivityHeight and returned by
     * getActivityHeight.
     */
    public static int sActivityHeight;
    /**
     * Base text size for size level 1 in getSizedDimen, before the height ratio and density are
     * applied.
     */
    public static final Float sSizeLevelSmall;
    /**
     * Base text size for size level 2 and for any unknown level in getSizedDimen.
     */
    public static final Float sSizeLevelMedium;
    /**
     * Base text size for size level 3 in getSizedDimen.
     */
    public static final Float sSizeLevelLarge;
    public static final Float sDefaultScale;
    /**
     * Height threshold in dp for isScreenHeightCompact. A screenHeightDp of 210 or less counts as
     * compact.
     */
    public static int sMaxHeightDp;
    /**
     * Cache from a resolved locale string to the language code that getLanguageCode and
     * queryLanguageCode found. It is filled lazily and never cleared.
     */
    public static final ArrayMap languageCodeMap;

    static {
        sLinearmotoChecked = false;
        sLinearmotoSupported = false;
        sLastClickTime = -1L;
        sInitialDisplayDensity = 0;
        sFallbackDimen = 0;
        sDensity = 0.0f;
        sCutoutHeight = -1;
        sActivityHeight = 0;
        sSizeLevelSmall = 22.0f;
        sSizeLevelMedium = 25.0f;
        sSizeLevelLarge = 26.0f;
        sDefaultScale = 0.9f;
        sMaxHeightDp = 210;
        languageCodeMap = new ArrayMap();
    }


    public static String formatDate(long time, Context context) {
        // The integer is a bit set of DateUtils format flags, passed through unchanged.
        return DateUtils.formatDateTime(context, time, 131093);
    }

    /**
     * Looks up motor support only on the first call and then returns the cached answer.
     * isRomSupported returns true, so the feature-helper branch is the one that runs.
     */
    public static boolean isLinearmotoSupported(Context context) {
        if (sLinearmotoChecked) {
            return sLinearmotoSupported;
        }
        if (isRomSupported()) {
            sLinearmotoSupported = FeatureHelper.getInstance(context).hasFeature("oplus.software.vibrator_lmvibrator");
        } else {
            sLinearmotoSupported = context.getPackageManager().hasSystemFeature("oppo.feature.vibrator.waveform.support");
        }

        LogUtils.debug("Utils", "isLinearmotoSupport, sIsLinearmotoSupported = " + sLinearmotoSupported);
        sLinearmotoChecked = true;
        return sLinearmotoSupported;
    }

    public static void setFallbackDimen(int dimen) {
        sFallbackDimen = dimen;
    }

    /**
     * Returns the task id of the first entry from getRunningTasks, or -1 when the list is null or
     * empty. toggleFlexibleWindow2 calls this with maxNumTasks 1.
     */
    public static int getTopTaskId(Context context, int maxNumTasks) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(maxNumTasks);
        LogUtils.debug("Utils", "runningTasks:" + (runningTasks == null ? 0 : runningTasks.size()));
        if (runningTasks != null && !runningTasks.isEmpty()) {
            return runningTasks.get(0).taskId;
        } else {
            return -1;
        }
    }


    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Starts the privacy policy screen with an action that depends on the platform SDK. Any
     * failure, such as no activity handling the intent, is logged and swallowed.
     */
    public static void openPrivacyPolicy(Activity activity) {

        try {
            // SDK above 31 uses the statement-page action targeted at a fixed package with flag 2.
            // Older SDKs use the legal-notices action with type 3.
            if (Build.VERSION.SDK_INT > 31) {
                LogUtils.debug("Utils", "startExportPrivacyPolicyActivity T");
                Intent intent = new Intent("com.oplus.bootreg.activity.statementpage");
                intent.putExtra("statement_intent_flag", 2);
                intent.setPackage("com.coloros.bootreg");
                activity.startActivity(intent);
            } else {
                LogUtils.debug("Utils", "startExportPrivacyPolicyActivity S");
                Intent intent = new Intent("android.oem.intent.action.OP_LEGAL");
                intent.putExtra("op_legal_notices_type", 3);
                intent.putExtra("key_from_settings", true);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.error("Utils", "openPrivacyPolicy: Failed to open privacy page: " + e.getMessage());
        }
    }

    /**
     * Returns a two-element array with width at index 0 and height at index 1, in pixels. It uses
     * the current window bounds when WindowMetrics is available, and otherwise the available width
     * and height, which subtract the system bars.
     */
    public static int[] getWindowSize(Context context) {
        int[] ret = new int[2];
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        if (windowMetrics != null) {
            Rect bounds = windowMetrics.getBounds();
            ret[0] = bounds.width();
            ret[1] = bounds.height();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isInMultiWindowMode() && !isLandscapeRotation(context)) {
                    // A folded device in multi-window portrait, with remapping allowed, keeps the
                    // current bounds unchanged.
                    if (getFoldingMode(context) == 1 && !isFoldRemapDisplayDisabled(context)) {
                        return ret;
                    }

                    boolean bl = false;
                    if (windowManager.getMaximumWindowMetrics().getBounds().height() == ret[1] && !activity.isInMultiWindowMode()) {
                        bl = true;
                    }

                    if (bl) {
                        ret[1] /= 2;
                    }
                }
            }
        } else {
            ret[0] = getAvailableWidth(context);
            ret[1] = getAvailableHeight(context);
        }

        return ret;
    }

    /**
     * True when the available height converted to dp exceeds 665. With vertical false this is
     * checked only when isLargeScreenFolded holds, and a null context gives false.
     */
    public static boolean isWideFoldScreen(Context context, boolean vertical) {
        boolean k = false;
        if (context != null) {
            if (vertical) {
                k = 665 < DensityUtils.pxToDp(context, getAvailableHeight(context));
            } else if (isLargeScreenFolded(context)) {
                k = 665 < DensityUtils.pxToDp(context, getAvailableHeight(context));
            }
        }
        return k;
    }

    /**
     * Asks the security service to unlock or show the lock screen first. It then opens the plain
     * privacy page outside the domestic state, or the statement page otherwise.
     */
    public static void openStatementPage(Activity activity) {
        requestUnlockScreen();

        if (!FeatureFlags.getDomesticState()) {
            openPrivacyPolicy(activity);
        } else {
            try {
                String action = "com.coloros.bootreg.activity.statementpage";
                // OS version 22 or later uses the newer action name. Both actions target the same
                // package with flag 2.
                if (OplusBuild.getOplusOSVERSION() >= 22) {
                    action = "com.oplus.bootreg.activity.statementpage";
                }

                Intent intent = new Intent(action);
                intent.putExtra("statement_intent_flag", 2);
                intent.setPackage("com.coloros.bootreg");
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtils.error("Utils", "error:" + e.toString());
            }
        }
    }

    /**
     * Reads the platform status_bar_height dimension, which is 0 when it is missing or the context
     * is null.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    /**
     * True only for a folded, non-multi-window window of at least 690 by 740 dp. Any other folding
     * mode, a multi-window Activity or a null context gives false.
     */
    public static boolean isMaxFoldScreen(Context context) {

        if (context == null) {
            return false;
        } else if (context instanceof Activity && ((Activity) context).isInMultiWindowMode()) {
            return false;
        } else if (getFoldingMode(context) != 1) {
            return false;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            if (currentWindowMetrics == null) {
                return false;
            } else {
                Rect maximumWindowMetricsBounds = windowManager.getMaximumWindowMetrics().getBounds();
                int maxHeight = maximumWindowMetricsBounds.height();
                int maxWidth = maximumWindowMetricsBounds.width();
                int currentWindowWidth = currentWindowMetrics.getBounds().width();
                int[] windowSize = new int[2];
                // Normalises the current window to the maximum bounds. If its width equals the
                // maximum width the maximum bounds are used as-is, and if it equals the maximum
                // height they are swapped, so rotation does not change the result. For example,
                // max 1800x2000 with current width 2000 gives 2000x1800.
                if (currentWindowWidth == maxWidth) {
                    windowSize[0] = maxWidth;
                    windowSize[1] = maxHeight;
                } else if (currentWindowWidth == maxHeight) {
                    windowSize[0] = maxHeight;
                    windowSize[1] = maxWidth;
                } else {
                    windowSize[0] = currentWindowWidth;
                    windowSize[1] = currentWindowMetrics.getBounds().height();
                }

                if (DensityUtils.pxToDp(context, windowSize[0]) > 690 && DensityUtils.pxToDp(context, windowSize[1]) > 740) {
                    LogUtils.debug("Utils", "isMaxFoldScreenNew() = true");
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * On SDK levels where isSdkAtLeast(34) is false, and while sCutoutHeight is non-zero, this
     * returns the status-bar height when the top cutout is at least as tall as the status bar, and
     * 0 otherwise. For example, a cutout of 100 with a status bar of 90 returns 90. Other cases
     * return 0.
     */
    public static int getCutoutHeight(Context context) {
        if (!isSdkAtLeast(34) && sCutoutHeight != 0) {
            int cutoutHeight = 0;
            DisplayCutout notch = context.getDisplay().getCutout();
            if (notch != null) {
                Rect cut = notch.getBoundingRectTop();
                cutoutHeight = cut.height();
            }

            int statusBarHeight = getStatusBarHeight(context);
            if (cutoutHeight < statusBarHeight) {
                return 0;
            }

            return statusBarHeight;
        } else {
            return 0;
        }
    }

    /**
     * Puts (int)(255 * alpha) into the top byte with OR, so existing alpha bits in color stay set.
     * Pass a color whose top byte is zero, for example from removeAlpha. Alpha 0.5 gives 127, so
     * 0x00FF0000 becomes 0x7FFF0000.
     */
    public static int withAlpha(float alpha, int color) {
        int alphaInt = (int) (255 * alpha);
        return color | (alphaInt << 24);
    }

    public static boolean isScreenWidth600Dp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /**
     * Converts in two steps: first from unit to the "C" scale, then from "C" to unitEnd. An
     * unknown source unit turns the value into 0, and an unknown target unit leaves the "C" value
     * as it is. For example, "F" to "K" with 212 gives (212 - 32) / 1.8 = 100, then 100 + 273.15 =
     * 373.15.
     */
    public static double convertTemperature(String unit, String unitEnd, double value) {

        // When the source is already "C", the first step is skipped.
        if (!"C".equals(unit)) {
            if ("K".equals(unit)) {
                value -= 273.15;
            } else if ("Re".equals(unit)) {
                value *= 1.25;
            } else if ("R".equals(unit)) {
                value = value * 5.0 / 9.0 - 273.15;
            } else if ("F".equals(unit)) {
                value = (value - 32.0) / 1.8;
            } else {
                value = 0.0;
            }
        }

        // Each branch here inverts the matching source formula above. For example, "Re" multiplies
        // by 0.8 where the source step multiplied by 1.25.
        if ("K".equals(unitEnd)) {
            value += 273.15;
        } else if ("F".equals(unitEnd)) {
            value = value * 1.8 + 32.0;
        } else if ("Re".equals(unitEnd)) {
            value *= 0.8;
        } else if ("R".equals(unitEnd)) {
            value = (value + 273.15) * 9.0 / 5.0;
        }

        return value;
    }


    /**
     * Returns the versionName of the app's own package, or an empty string for a null context. A
     * lookup failure is logged and also gives the empty string.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm != null && packageName != null) {
                PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
                version = pInfo.versionName;
            } else {
                LogUtils.error("Utils", "getVersion, cannot get packageManager or PackageName!");
            }
        } catch (Exception e) {
            LogUtils.error("Utils", "error: " + e.getMessage());
        }

        return version;
    }

    /**
     * True only for an Activity in multi-window whose window bounds start below the top edge (top
     * > 0), that is, not the upper pane.
     */
    public static boolean isInMultiWindowAtTop(Context context) {
        if (context instanceof Activity && ((Activity) context).isInMultiWindowMode()) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            return currentWindowMetrics != null && currentWindowMetrics.getBounds().top > 0;
        } else {
            return false;
        }
    }

    /**
     * Plays a haptic effect of the given type only when motor support is reported and the system
     * haptic_feedback_enabled setting is not 0. The setting defaults to 1 when absent. It reads
     * settings through the application context, not the passed one.
     */
    public static void vibrate(Context context, int effectType) {
        Context applicationContext = null;
        ContentResolver contentResolver = null;
        if (!isLinearmotoSupported(context)) {
            return;
        }

        applicationContext = CalculatorApplication.getContext();
        if (applicationContext == null) {
            return;
        } else {
            contentResolver = applicationContext.getContentResolver();
            if (contentResolver == null) {
                return;
            }

            int hapticFeedback = Settings.System.getInt(contentResolver, "haptic_feedback_enabled", 1);
            if (hapticFeedback == 0) {
                return;
            }
        }

        try {
            VibrationHelper vibrationHelper = new VibrationHelper(context);
            vibrationHelper.vibrate((new HapticEffect.Builder()).setType(effectType).build());
        } catch (NoClassDefFoundError errorMessage) {
            LogUtils.error("Utils", "vibrate, error = " + errorMessage);
        } catch (Exception e) {
            LogUtils.error("Utils", "vibrate, exception = " + e);
        }
    }


    /**
     * Maps display rotation to a Configuration orientation constant: 0 and 180 degrees give
     * portrait, and 90, 270 or any other value give landscape.
     */
    public static int getScreenOrientation(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return Configuration.ORIENTATION_PORTRAIT;
            default:
                return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Checks the pocket-studio feature only when the OS version from OplusBuild is 34 or higher,
     * using the application context.
     */
    public static boolean isOs34PocketStudio() {
        if (OplusBuild.getOplusOSVERSION() < 34) {
            return false;
        } else {
            return isPocketStudioSupported(CalculatorApplication.getContext());
        }
    }

    /**
     * Maps a size level to a pixel size. Level 1 uses the small base and its height ratio, 3 uses
     * the large, and 2 or any other value uses the medium. For example, level 2 with a ratio of
     * 1.0 and a density ratio of 3.0 gives 25 * 1.0 * 3.0 = 75 px.
     */
    public static int getSizedDimen(Context context, int sizeLevel) {
        switch (sizeLevel) {
            case 1:
                return getScaledDimenSmall(context, sSizeLevelSmall);
            case 2:
                return getScaledDimenMedium(context, sSizeLevelMedium);
            case 3:
                return getScaledDimenLarge(context, sSizeLevelLarge);
            default:
                return getScaledDimenMedium(context, sSizeLevelMedium);
        }
    }


    /**
     * Requires an SDK above 35 (not 35 itself) and the pocket-studio feature.
     */
    public static boolean isSdk36PocketStudio() {
        return isSdkAbove35() && isPocketStudioSupported(CalculatorApplication.getContext());
    }

    /**
     * Divides screenHeightDp by dimenValue. For example, 720 dp against 480 gives 1.5. A null
     * context or a zero divisor returns 1.0, which avoids dividing by zero.
     */
    public static float getHeightDpRatio(Context context, float dimenValue) {
        if (context != null && dimenValue != 0.0f) {
            Configuration configuration = context.getResources().getConfiguration();
            return (float) configuration.screenHeightDp / dimenValue;
        } else {
            return 1.0f;
        }
    }

    /**
     * True for layout codes 3, 4, 5 and 8, which are among the codes getWindowModeType returns.
     */
    public static boolean isSpecialLayoutType(int layoutType) {
        return layoutType == 5 || layoutType == 3 || layoutType == 4 || layoutType == 8;
    }

    /**
     * Returns 1 when the window's width/height matches the maximum bounds' width/height, 2 when it
     * matches their inverted ratio, and 3 otherwise. It also returns 3 for a null context, a
     * non-split layout or zero sizes. For example, max 1000x2000 with a 1000x2000 window gives 1,
     * and with a 2000x1000 window gives 2.
     */
    public static int getAspectRatioType(Context context) {
        if (context == null) {
            return 3;
        } else {
            boolean isFoldedLandscape = isFoldedLandscape(context);
            if (!isSplitScreenLayout(context, isFoldedLandscape)) {
                return 3;
            } else {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                Rect maximumWindowMetricsRect = windowManager.getMaximumWindowMetrics().getBounds();
                double maxWidth = maximumWindowMetricsRect.width();
                double maxHeight = maximumWindowMetricsRect.height();

                Rect currentWindowMetricsRect = windowManager.getCurrentWindowMetrics().getBounds();
                double currentWindowWidth = currentWindowMetricsRect.width();
                double currentWindowHeight = currentWindowMetricsRect.height();
                // Guards the two divisions below against zero. A zero current width is allowed,
                // because it only appears as a numerator.
                if (!(maxHeight == 0.0) && !(maxWidth == 0.0) && !(currentWindowHeight == 0.0)) {
                    double maxRatio = maxHeight / maxWidth;
                    double currentRatio = currentWindowWidth / currentWindowHeight;
                    // Both comparisons allow a tolerance of 0.001 to absorb rounding in the double
                    // division.
                    if (Math.abs(maxWidth / maxHeight - currentRatio) <= 0.001) {
                        return 1;
                    } else {
                        return Math.abs(maxRatio - currentRatio) <= 0.001 ? 2 : 3;
                    }
                } else {
                    return 3;
                }
            }
        }
    }

    /**
     * Reads the global folding-mode setting, which defaults to 0 when absent. Only 0 and 1 pass
     * through; any other stored value, or a missing application context or resolver, becomes -1.
     * Callers compare against 1.
     */
    public static int getFoldingMode(Context context) {
        Context applicationContext = CalculatorApplication.getContext();
        if (applicationContext == null) {
            return -1;
        } else {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            if (contentResolver == null) {
                LogUtils.debug("Utils", "updateRequestedOrientation mContentResolver == null");
                return -1;
            } else {
                int foldingMode = Settings.Global.getInt(contentResolver, "oplus_system_folding_mode", 0);
                if (foldingMode != 1 && foldingMode != 0) {
                    foldingMode = -1;
                }

                return foldingMode;
            }
        }
    }

    /**
     * Returns three values: a scale factor, the window height in dp computed with sDensity, and
     * factor * heightDp / reference. Branch order matters: tablet wins over folded landscape,
     * which wins over landscape layout. For example, the default branch with 800 dp gives 0.6 *
     * 800 / 312 ≈ 1.54.
     */
    public static double[] getKeyboardDimensions(Context context) {
        double[] dims = new double[3];
        int height;
        if (isTabletDevice(context)) {
            dims[0] = 0.85;
            height = getWindowHeight(context);
            dims[1] = DensityUtils.pxToDp(context, height, sDensity);
            dims[2] = dims[0] * dims[1] / 544.0;
        } else if (isFoldedLandscape(context) && !isFoldRemapDisplayDisabled(context)) {
            dims[0] = 0.7;
            height = getWindowHeight(context);
            dims[1] = DensityUtils.pxToDp(context, height, sDensity);
            dims[2] = dims[0] * dims[1] / 448.0;
        } else if (isLandscapeLayout(context)) {
            dims[0] = 0.667;
            height = getWindowHeight(context);
            dims[1] = DensityUtils.pxToDp(context, height, sDensity);
            dims[2] = dims[0] * dims[1] / 520.0;
        } else {
            dims[0] = 0.6;
            height = getWindowHeight(context);
            dims[1] = DensityUtils.pxToDp(context, height, sDensity);
            dims[2] = dims[0] * dims[1] / 312.0;
        }

        return dims;
    }

    /**
     * True only when the system setting enable_launcher_taskbar equals 1. An absent setting reads
     * as -1, which gives false.
     */
    public static boolean isLauncherTaskbarEnabled(Context context) {
        if (context == null) {
            return false;
        } else {
            Context applicationContext = CalculatorApplication.getContext();
            if (applicationContext == null) {
                return false;
            } else {
                ContentResolver contentResolver = applicationContext.getContentResolver();
                return contentResolver != null && Settings.System.getInt(contentResolver, "enable_launcher_taskbar", -1) == 1;
            }
        }
    }

    /**
     * Multiplies the text size by the cached height ratio for the small layout, then converts to
     * pixels through toPixels.
     */
    public static int getScaledDimenSmall(Context context, float textSize) {
        float scaledDimenSmallLayout = PrefsCache.getHeightDpRatio360(context);
        return toPixels(context, textSize * scaledDimenSmallLayout);
    }

    public static boolean isTablet(Context context) {
        return isTabletDevice(context);
    }

    /**
     * Same as the small variant, but uses the cached medium-layout height ratio.
     */
    public static int getScaledDimenMedium(Context context, float textSize) {
        float scaledDimenMediumLayout = PrefsCache.getHeightDpRatio480(context);
        return toPixels(context, textSize * scaledDimenMediumLayout);
    }

    /**
     * True for zoom types 4 and 8, which getZoomType returns for tablets in multi-window at 600 dp
     * width or more.
     */
    public static boolean isCompactZoomType(Context context) {
        int zoomType = getZoomType(context);
        return zoomType == 4 || zoomType == 8;
    }

    /**
     * Returns the zoom bottom-bar dimension only on SDK 35 or higher and when
     * setting_zoom_simple_mode is 1 (its default when absent). In every other case it returns 0.
     */
    public static int getZoomBottomBarHeight(Context context) {
        int zoomBottomBarHeight = 0;
        if (!isSdk35OrAbove()) {
            return 0;
        } else {
            Context applicationContext = CalculatorApplication.getContext();
            if (applicationContext == null) {
                return 0;
            } else {
                ContentResolver contentResolver = applicationContext.getContentResolver();
                if (contentResolver == null) {
                    return 0;
                } else {
                    int zoomType = Settings.System.getInt(contentResolver, "setting_zoom_simple_mode", 1);
                    LogUtils.debug("Utils", "zoomType=" + zoomType);
                    if (zoomType == 1) {
                        zoomBottomBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.zoom_bottom_bar_line);
                    } else {
                        zoomBottomBarHeight = 0;
                    }

                    return zoomBottomBarHeight;
                }
            }
        }
    }

    /**
     * A tablet counts here unless isFoldedWithOrientation reports the split state.
     */
    public static boolean isTabletNotFullscreen(Context context) {
        return isTablet(context) && !isFoldedWithOrientation(context, false);
    }

    /**
     * Same as the small variant, but uses the cached large-layout height ratio.
     */
    public static int getScaledDimenLarge(Context context, float textSize) {
        float scaledDimenLargeLayout = PrefsCache.getHeightDpRatio640(context);
        return toPixels(context, textSize * scaledDimenLargeLayout);
    }

    public static boolean isPocketStudioTablet(Context context) {
        return isTablet(context) && isPocketStudioSupported(context);
    }

    /**
     * Derives pixels per dp as the current window width in pixels divided by screenWidthDp. For
     * example, 1080 / 360 = 3.0. A null context or a screenWidthDp of 0 returns the cached
     * sDensity instead.
     */
    public static float getDensityRatio(Context context) {
        if (context == null) {
            return sDensity;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            double currentWidth = currentWindowMetrics.getBounds().width();
            double windowManagerWith = context.getResources().getConfiguration().screenWidthDp;
            return windowManagerWith == 0.0 ? sDensity : (float) (currentWidth / windowManagerWith);
        }
    }

    /**
     * Like isTabletNotFullscreen, but an Activity in multi-window mode is also excluded.
     */
    public static boolean isCompactLayout(Context context) {
        boolean result = isTablet(context) && !isFoldedWithOrientation(context, false);
        if (context instanceof Activity) {
            return result && !((Activity) context).isInMultiWindowMode();
        } else {
            return result;
        }
    }

    /**
     * Returns the current window height in pixels, falling back to the available height when
     * WindowMetrics is null.
     */
    public static int getWindowHeight(Context context) {
        WindowMetrics windowMetrics = ((WindowManager) context.getSystemService("window")).getCurrentWindowMetrics();
        if (windowMetrics != null) {
            return windowMetrics.getBounds().height();
        } else {
            return getAvailableHeight(context);
        }
    }

    /**
     * Applies only to tablets in pocket studio. It returns true when the display's width and
     * height each exceed 80% of the available width and height. A NoClassDefFoundError from the
     * window manager class gives false.
     */
    public static boolean isPadNineToOneSplit(Context context) {
        if (context == null) {
            return false;
        } else if (!isTabletDevice(context)) {
            return false;
        } else {
            boolean inPocketStudio;
            try {
                inPocketStudio = FlexibleWindowManager.getInstance().isInPocketStudio(0);
            } catch (NoClassDefFoundError e) {
                LogUtils.error("Utils", "isPadNineToOneSplit exception " + e.getMessage());
                return false;
            }
            if (!inPocketStudio) {
                return false;
            }
            Display display = context.getDisplay();
            if (display == null) {
                return false;
            } else {
                // For example, a display 1800 wide against 2000 available gives 0.9, which passes;
                // 1500 gives 0.75, which fails.
                float widthRatio = (float) display.getWidth() / getAvailableWidth(context);
                float heightRatio = (float) display.getHeight() / getAvailableHeight(context);
                return widthRatio > 0.8F && heightRatio > 0.8F;
            }
        }
    }

    /**
     * Truncates toward zero after scaling by the cached density ratio, so 74.9 becomes 74.
     */
    public static int toPixels(Context context, float value) {
        return (int) (PrefsCache.getDensityRatio(context) * value);
    }

    /**
     * True only when the configuration orientation is ORIENTATION_PORTRAIT. A null context,
     * resources or configuration gives false.
     */
    public static boolean isPortrait(Context context) {
        if (context == null) {
            return false;
        } else {
            Resources resources = context.getResources();
            if (resources == null) {
                return false;
            } else {
                Configuration configuration = resources.getConfiguration();
                if (configuration == null) {
                    return false;
                } else {
                    return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                }
            }
        }
    }

    public static int getFallbackDimen() {
        return sFallbackDimen;
    }

    /**
     * A non-Activity context returns isPortrait. For tablet multi-window on SDK 33 or higher, it
     * compares window width and height, and the comparison is inverted in a 9:1 pocket-studio
     * split.
     */
    public static boolean isLandscapeLayout(Context context) {

        if (context == null) {
            return false;
        } else if (!(context instanceof Activity)) {
            return isPortrait(context);
        } else {
            Activity activity = (Activity) context;
            boolean isInMultiWindow = activity.isInMultiWindowMode();
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            boolean isTabletDevice = isTabletDevice(context);
            boolean isSdk33OrAbove = isSdk33OrAbove();
            if (isSdk33OrAbove && isTabletDevice && isInMultiWindow && currentWindowMetrics != null) {
                Rect bounds = currentWindowMetrics.getBounds();
                int width = bounds.width();
                int height = bounds.height();
                return isPadNineToOneSplit(context) ? width < height : width > height;
            } else {
                // Outside multi-window, the result is true only when the configuration orientation
                // is not landscape and the display is taller than it is wide. In multi-window, a
                // tablet or a window narrower than the maximum width uses only the orientation
                // check, and every other case keeps true.
                boolean notLandscape = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                boolean result = true;
                if (!isInMultiWindow) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    result = notLandscape && displayMetrics.heightPixels > displayMetrics.widthPixels;
                } else if (isTabletDevice || currentWindowMetrics.getBounds().width() != windowManager.getMaximumWindowMetrics().getBounds().width()) {
                    result = notLandscape;
                }

                return result;
            }
        }
    }

    public static int getCutoutSize() {
        return sCutoutHeight;
    }

    /**
     * Checks the default locale's text direction; 1 is View.LAYOUT_DIRECTION_RTL.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    /**
     * Nothing happens when radiusDimenId is 0. Otherwise both dimensions are read once from
     * application resources, and the outline provider then picks a shape on each outline request.
     */
    public static void applyRoundCorner(View view, int radiusDimenId, int cornerRadiusDimenId, float curveRatio) {
        if (!(radiusDimenId == 0.0F)) {
            float radius = CalculatorApplication.getContext().getResources().getDimensionPixelOffset(radiusDimenId);
            float cornerRadius = CalculatorApplication.getContext().getResources().getDimensionPixelOffset(cornerRadiusDimenId);

            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The style is read on every outline request. Type 1 uses a smooth rect with
                    // cornerRadius. Type 0 with a non-zero curveRatio uses the curved smooth rect.
                    // Everything else falls back to a plain rounded rect with radius.
                    if (RoundCornerUtil.getSmoothStyleType() == 1) {
                        (new OplusOutlineAdapter(outline, 1)).setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    } else if (RoundCornerUtil.getSmoothStyleType() == 0 && curveRatio != 0.0F) {
                        (new OplusOutline(outline)).setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius, curveRatio);
                    } else {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }

                }
            });

            // Without clipping, the outline would only shape the shadow, not the drawn content.
            view.setClipToOutline(true);
        }
    }

    /**
     * Looks up the fold-hardware feature through reflection, so no compile-time dependency on the
     * config manager class is needed. Any listed reflection failure, or a non-Boolean result,
     * leaves the answer false.
     */
    public static boolean isScreenFoldFeature() {
        boolean flag = false;

        try {

            Class<?> clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Object instance = clazz.getMethod("getInstance").invoke(null);
            Method method = clazz.getDeclaredMethod("hasFeature", String.class);
            Object result = method.invoke(instance, "oplus.hardware.type.fold");
            if (result instanceof Boolean) {
                flag = (Boolean) result;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException e) {
            LogUtils.error("Utils", "isScreenFold had Exception ");
        }

        return flag;
    }

    /**
     * Wires click listeners and outlines onto the keyboard's direct children. A null keyboard or
     * context only logs. Buttons get oval outlines, and FrameButtons get the padded button outline
     * unless the window mode is 6, 7 or 8.
     */
    public static void initKeyboard(ViewGroup keyBoard, View.OnClickListener listener, Context context, final boolean flag) {
        if (keyBoard != null && context != null) {
            int childCount = keyBoard.getChildCount();
            FeatureFlags.getScreenStickingState();
            LogUtils.debug("Utils", "initKeyBoard count:" + childCount);
            boolean isTablet = false;
            int layoutType = PrefsCache.getWindowModeType(CalculatorApplication.getContext());
            // isAlwaysSupported returns true, so the window-mode check always decides the isTablet
            // flag.
            if (isAlwaysSupported()) {
                boolean isExtremeSplit = layoutType == 6 || layoutType == 7 || layoutType == 8;
                isTablet = isExtremeSplit;
            }

            for (int i = 0; i < childCount; i++) {
                View keyboardItemView = keyBoard.getChildAt(i);
                // Only COUIButtons with a real id (not View.NO_ID, -1) receive the listener.
                if (-1 != keyboardItemView.getId() && keyboardItemView instanceof COUIButton) {
                    keyboardItemView.setOnClickListener(listener);
                    applyOvalOutline(keyboardItemView);
                }
                // A FrameLayout wrapper passes the listener and outline to its first child, while
                // the wrapper itself takes the 37 dp elevation.
                if (keyboardItemView instanceof FrameLayout && ((FrameLayout) keyboardItemView).getChildCount() > 0) {
                    ((FrameLayout) keyboardItemView).getChildAt(0).setOnClickListener(listener);
                    applyOvalOutline(((FrameLayout) keyboardItemView).getChildAt(0));
                    keyboardItemView.setElevation((float) DensityUtils.dpToPx(context, 37.0F));
                }

                if (keyboardItemView instanceof FrameButton && !isTablet) {
                    applyButtonOutline(keyboardItemView);
                }
            }
        } else {
            LogUtils.error("Utils", "initKeyBoard keyBoard == null");
        }
    }

    /**
     * Returns false for tablets, non-Activity contexts, devices without the fold feature, heights
     * of 350 dp or less, and multi-window. Otherwise it returns the negation of
     * isFoldedWithOrientation.
     */
    public static Boolean shouldUsePadLayout(Context context) {
        if (isTabletDevice(context)) {
            return false;
        } else if (!(context instanceof Activity)) {
            return false;
        } else {
            int deviceHeightDp = ((Activity) context).getResources().getConfiguration().screenHeightDp;
            if (isScreenFoldFeature()) {
                if (deviceHeightDp > 350 && !((Activity) context).isInMultiWindowMode()) {
                    return !isFoldedWithOrientation(context, isFoldedLandscape(context));
                }

                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Compares the class name of the first running task's top activity with cls. Any failure,
     * including an empty task list, is logged and leaves the name null, which gives false.
     */
    public static boolean isActivityTop(Class cls, Context context) {
        if (cls == null) {
            return false;
        } else {
            String topActivityName = null;

            try {
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                List runningTaskInfo = am.getRunningTasks(1);
                topActivityName = ((ActivityManager.RunningTaskInfo) runningTaskInfo.get(0)).topActivity.getClassName();
            } catch (Exception e) {
                LogUtils.error("Utils", " isActivityTop exception " + e.getMessage());
            }

            return cls.getName().equals(topActivityName);
        }
    }

    /**
     * Returns -1 when isSdkAtLeast(34) is false or the context is not an Activity. Otherwise it
     * returns the flexible window state, which is also -1 on failure.
     */
    public static int getFlexibleState(Context context) {
        return !isSdkAtLeast(34) || !(context instanceof Activity) ? -1 : getFlexibleWindowState2((Activity) context);
    }

    public static boolean isAlwaysSupported() {
        return true;
    }

    /**
     * Returns 0 outside multi-window or for a non-Activity. Tablets in landscape layout give 1
     * below 550 dp of height and 2 otherwise; in portrait, 3 below 840 dp of width and 4
     * otherwise. A folded device with remapping allowed gives 5. Landscape layout gives 7 for a
     * window starting below the top and 6 otherwise. All remaining cases give 8.
     */
    public static int getWindowModeType(Context context) {
        if (context == null) {
            return 0;
        } else if (!(context instanceof Activity) || !((Activity) context).isInMultiWindowMode()) {
            return 0;
        } else if (isTablet((Activity) context)) {
            if (isLandscapeLayout((Activity) context)) {
                int windowHeight = getWindowHeight(context);
                int windowHeightDp = DensityUtils.pxToDp(context, windowHeight);
                return windowHeightDp < 550 ? 1 : 2;
            } else {
                int widthDp = ((Activity) context).getResources().getConfiguration().screenWidthDp;
                return widthDp < 840 ? 3 : 4;
            }
        } else if (getFoldingMode(context) == 1 && !isFoldRemapDisplayDisabled(context)) {
            return 5;
        } else if (isLandscapeLayout((Activity) context)) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            return currentWindowMetrics != null && currentWindowMetrics.getBounds().top > 0 ? 7 : 6;
        } else {
            return 8;
        }
    }

    public static boolean isEnabledByDefault() {
        return true;
    }

    /**
     * True only when the keyguard is showing and the device is also locked. A null context gives
     * false.
     */
    public static boolean isDeviceLocked(Context context) {
        if (context == null) {
            return false;
        } else {
            boolean isLocked = false;
            KeyguardManager km = (KeyguardManager) context.getSystemService("keyguard");
            if (km.isKeyguardLocked() && km.isDeviceLocked()) {
                isLocked = true;
            } else {
                isLocked = false;
            }
            LogUtils.debug("Utils", "is csreen on ：" + isLocked);
            return isLocked;
        }
    }

    public static boolean isRomSupported() {
        return true;
    }

    /**
     * Reads the global device-state setting. It returns 0 when the setting is absent, when the
     * application context or resolver is missing, or when the read throws.
     */
    public static int getDeviceState(Context context) {
        Context applicationContext = CalculatorApplication.getContext();
        if (applicationContext == null) {
            return 0;
        } else {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            if (contentResolver == null) {
                return 0;
            } else {
                int realScreenStatus = 0;

                try {
                    realScreenStatus = Settings.Global.getInt(contentResolver, "oplus_system_device_state", 0);
                } catch (Exception e) {
                    LogUtils.error("Utils", "read real screen status error " + e.getMessage() + " ");
                }

                return realScreenStatus;
            }
        }
    }

    /**
     * Strips grouping commas and reads a leading U+2212 minus sign as negative, because
     * Double.valueOf does not accept that character. For example, "−40" from "F" to "C" yields
     * -40. Any parse failure returns the literal "ERROR!".
     */
    public static String convertTemperatureText(String inputTemperature,
                                                String fromUnit,
                                                String toUnit) {
        inputTemperature = ColorDisplay.toPlainNumber(inputTemperature).replace(",", "");

        try {
            boolean isNegative;
            // Every U+2212 character in the string is removed, not only the leading one.
            if (isNegative = inputTemperature.startsWith("−")) {
                inputTemperature = inputTemperature.replace("−", "");
            }
            double temValue = Double.valueOf(inputTemperature);
            if (isNegative) {
                temValue = 0 - temValue;
            }
            String result = String.valueOf(convertTemperature(fromUnit, toUnit, temValue));
            return ColorDisplay.formatWithGrouping(result);
        } catch (Exception e) {
            LogUtils.debug("test", "Error");
        }
        return "ERROR!";
    }

    public static boolean isSdk33OrAbove() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /**
     * True for a flat fold that separates the display; a null feature gives false.
     */
    public static boolean isFlatFolded(FoldingFeature foldFeature) {
        return foldFeature != null && foldFeature.getState() == FoldingFeature.State.FLAT && foldFeature.isSeparating();
    }

    /**
     * Registers a lifecycle callback that adjusts left and right inset handling on bottom-sheet
     * dialogs whenever their fragment view is created. adjustInsetsRight is passed as the
     * recursive flag, so true also covers nested child fragments.
     */
    public static void applyBottomSheetInsetsFix(final FragmentActivity activity,
                                                 final boolean adjustInsetsRight) {

        if (activity == null) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentManager.FragmentLifecycleCallbacks cb = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm,
                                              Fragment f,
                                              View v,
                                              Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);

                if (f instanceof COUIBottomSheetDialogFragment) {
                    Dialog dialog = ((COUIBottomSheetDialogFragment) f).getBottomSheetDialog();

                    if (dialog == null) {
                        return;
                    }

                    View containerView = dialog.findViewById(R.id.container);
                    if (containerView instanceof IgnoreWindowInsetsFrameLayout) {

                        // Applies only when the window mode is 8. Rotation 270 ignores right
                        // insets and rotation 90 ignores left insets; other rotations clear both
                        // flags.
                        if (CalculatorUtils.getWindowModeType(activity) == 8) {
                            WindowManager windowManager = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
                            int roation = windowManager.getDefaultDisplay().getRotation();
                            IgnoreWindowInsetsFrameLayout insetsFrameLayout = (IgnoreWindowInsetsFrameLayout) containerView;
                            insetsFrameLayout.setIgnoreWindowInsetsRight(roation == Surface.ROTATION_270);
                            insetsFrameLayout.setIgnoreWindowInsetsLeft(roation == Surface.ROTATION_90);
                        }

                    }
                }
            }
        };

        fm.registerFragmentLifecycleCallbacks(cb, adjustInsetsRight);
    }

    public static boolean isSdk34OrAbove() {
        return Build.VERSION.SDK_INT >= 34;
    }

    /**
     * True when screenHeightDp is at most sMaxHeightDp, for example 200 dp against 210.
     */
    public static boolean isScreenHeightCompact(Context context) {
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        return screenHeightDp <= sMaxHeightDp;
    }

    /**
     * Looks only at the default locale. Azerbaijani, Armenian and Georgian locales map to one
     * fixed region each, and every other locale returns null.
     */
    public static String getLocaleOverride(final String languageCode) {
        String currentLanguage = Locale.getDefault().toString();
        if (currentLanguage.startsWith("az_")) {
            return "az_AZ";
        } else if (currentLanguage.startsWith("hy_")) {
            return "hy_AM";
        } else {
            return currentLanguage.startsWith("ka_") ? "ka_GE" : null;
        }
    }

    public static boolean isSdk35OrAbove() {
        return Build.VERSION.SDK_INT >= 35;
    }

    public static boolean isPocketStudioSupported(Context context) {
        return FeatureHelper.getInstance(context).hasFeature("oplus.software.pocketstudio.support");
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable that has one. Otherwise it
     * rasterises the drawable into a new bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap;
            // Drawables without an intrinsic size report a value of 0 or less, so a 1x1 RGB_565
            // bitmap is used to keep createBitmap from failing.
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                LogUtils.debug("Utils", "drawableToBitmap " + drawable.getIntrinsicWidth() + " " + drawable.getIntrinsicHeight());
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                LogUtils.debug("Utils", "drawableToBitmap 1*1 ");
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas, or the drawable would draw with whatever bounds it
            // had before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * True for a half-opened fold with a vertical hinge; a null feature gives false.
     */
    public static boolean isHalfOpenVertical(FoldingFeature foldFeature) {
        return foldFeature != null && foldFeature.getState() == FoldingFeature.State.HALF_OPENED
                && foldFeature.getOrientation() == FoldingFeature.Orientation.VERTICAL;
    }

    /**
     * True when the vendor SDK version is above 29, or equal to 29 with a sub-version of 29 or
     * more. For example, 29/30 gives true, 29/10 gives false and 30/0 gives true. Throwable is
     * also caught because the build class may be missing.
     */
    public static boolean isFlexFlexibleWindowSupported() {
        boolean ret = false;

        try {
            int sdkVersion = OplusBuild.VERSION.SDK_VERSION;
            int sdkSubVersion = OplusBuild.VERSION.SDK_SUB_VERSION;
            LogUtils.debug("Utils", " isSupportFlexFlexibleWindow SDK_VERSION = " + sdkVersion + " SDK_SUB_VERSION = " + sdkSubVersion);
            if (sdkVersion != 29 || sdkSubVersion < 29) {
                if (sdkVersion > 29) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        } catch (Exception e) {
            LogUtils.error("Utils", " isSupportFlexFlexibleWindow exception " + e.getMessage());
        } catch (Throwable throwable) {
            LogUtils.error("Utils", " isSupportFlexFlexibleWindow Throwable " + throwable.getMessage());
        }

        return ret;
    }

    /**
     * Linear interpolation: fraction 0 gives start and 1 gives stop. For example, 0.25 between 10
     * and 20 gives 12.5. Fractions outside 0..1 extrapolate.
     */
    public static float lerp(float fraction, float start, float stop) {
        return start + fraction * (stop - start);
    }

    public static boolean isDarkMode(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // 0x30 is Configuration.UI_MODE_NIGHT_MASK and 0x20 is UI_MODE_NIGHT_YES.
        return (configuration.uiMode & 0x30) == 0x20;
    }

    /**
     * True only for an Activity in multi-window on a tablet.
     */
    public static boolean isFlexibleMultiWindow(Context context) {
        if (context == null) {
            return false;
        } else {
            return context instanceof Activity && ((Activity) context).isInMultiWindowMode() && isTabletDevice(context);
        }
    }

    public static int removeAlpha(int color) {
        // Keeps the low 24 RGB bits. For example, 0x80FF0000 becomes 0x00FF0000.
        return color & 16777215;
    }

    /**
     * Treats a click within 800 ms of the last accepted one as fast. A fast click does not reset
     * the timer, so the window is measured from the last accepted click. A negative gap, such as
     * after the clock moves back, counts as slow and resets the time.
     */
    public static boolean isFastClick() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - sLastClickTime < 800L && nowTime - sLastClickTime >= 0L) {
            return true;
        } else {
            sLastClickTime = nowTime;
            return false;
        }
    }

    public static boolean isTabletDevice(Context context) {
        return FeatureHelper.getInstance(context).hasFeature("oplus.hardware.type.tablet");
    }

    /**
     * Falls back to the bundled calculator icon when the package icon cannot be found, then
     * converts it with drawableToBitmap.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        Drawable appIcon = null;
        try {
            appIcon = context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("Utils", "packageName not found");
        }

        if (appIcon == null) {
            appIcon = context.getResources().getDrawable(R.drawable.calculator_icon_new_max, null);
        }

        return drawableToBitmap(appIcon);
    }

    /**
     * The dialog is shown unless the stored flag says otherwise. A missing key or a null context
     * gives true.
     */
    public static boolean shouldShowPrivacyDialog(Context context) {
        return context == null ? true : context.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).getBoolean("privacy_policy_alert_should_show", true);
    }

    /**
     * True for a half-opened fold with a horizontal hinge; a null feature gives false.
     */
    public static boolean isHalfOpenHorizontal(FoldingFeature foldFeature) {
        return foldFeature != null && foldFeature.getState() == FoldingFeature.State.HALF_OPENED
                && foldFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;
    }

    /**
     * Same lookup and fallback as getAppIconBitmap, but returns the Drawable without rasterising
     * it.
     */
    public static Drawable getAppIcon(Context context) {
        Drawable appIcon = null;

        try {
            appIcon = context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("Utils", "packageName not found");
        }

        if (appIcon == null) {
            appIcon = context.getResources().getDrawable(R.drawable.calculator_icon_new_max, null);
        }

        return appIcon;
    }

    /**
     * True for an Activity that is not in multi-window when isFoldedWithOrientation holds. When
     * true and the current density differs from sDensity, applyDefaultDensity runs, which also
     * refreshes sDensity. Exceptions and non-Activity contexts give false.
     */
    public static boolean isFlashCardZoom(Context context) {

        try {

            if (context instanceof Activity) {
                boolean isZoom = isFoldedWithOrientation(context, isFoldedLandscape(context)) && isEnabledByDefault() && !((Activity) context).isInMultiWindowMode() ? true : false;
                if (isZoom && sDensity != context.getResources().getDisplayMetrics().density) {
                    applyDefaultDensity(context);
                }

                return isZoom;
            }
        } catch (Exception e) {
            LogUtils.error("Utils", " isFlashCardZoom " + e.getMessage());
        }

        return false;
    }

    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService("accessibility");
        return am != null ? am.isTouchExplorationEnabled() : false;
    }

    /**
     * Tries the newer ROM property first, then the older one, and returns "V1.0.0" when both are
     * null or empty.
     */
    public static String getOsVersion() {
        String osVersion = CompatUtils.getSystemProperty("ro.build.version.oplusrom");
        if (osVersion == null || osVersion.length() == 0) {
            LogUtils.debug("Utils", "getOSVersion method 2 ");
            osVersion = CompatUtils.getSystemProperty("ro.build.version.opporom");
        }

        return osVersion != null && osVersion.length() != 0 ? osVersion : "V1.0.0";
    }

    /**
     * isFlashCardZoom is evaluated first, so it may apply the default density before the other
     * checks run.
     */
    public static boolean isSpecialDevice(Context context) {
        if (context == null) {
            return false;
        } else {
            return isFlashCardZoom(context) || isFolded(context) || isTabletDevice(context);
        }
    }

    /**
     * Uses screen coordinates and measured size, so x and y must also be screen coordinates. The
     * edges count as inside. For example, a 100x50 view at (10, 20) contains (110, 70) but not
     * (111, 70).
     */
    public static boolean isPointInView(View view, int x, int y) {
        boolean isPointInView = false;
        if (view == null) {
            return false;
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            return y <= bottom && y >= top && x <= right && x >= left;
        }
    }

    /**
     * Resolves the language code used for unit translations. It uses the exam language resource
     * only on SDK above 30 with the EUEX state, and otherwise the default locale. For en_US it
     * applies getLocaleOverride. Other locales are looked up in languageCodeMap and, on a miss,
     * queried from the unit provider.
     */
    public static String getLanguageCode(Context context) {
        String currentLanguage = "";

        try {
            if (Build.VERSION.SDK_INT > 30 && FeatureFlags.getEuexState()) {
                int languageResId = context.getResources().getIdentifier("language_values_exam", "string", "oplus");
                // getIdentifier returns 0, not -1, when the resource is missing, so a missing id
                // reaches getString and is caught as NotFoundException.
                if (languageResId != -1) {
                    currentLanguage = context.getResources().getString(languageResId);
                    if (currentLanguage != null) {
                        currentLanguage = currentLanguage.replace("-", "_");
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.error("Utils", "Resources.NotFoundException");
        }

        if (TextUtils.isEmpty(currentLanguage)) {
            currentLanguage = Locale.getDefault().toString();
        }

        LogUtils.debug("Utils", " final current language is  " + currentLanguage);
        if (currentLanguage.equalsIgnoreCase("en_US")) {

            String languageCode = getLocaleOverride(currentLanguage);
            if (!TextUtils.isEmpty(languageCode)) {

                LogUtils.debug("Utils", "getDefaultLanguageCode newLanguageCode =  " + languageCode);
                return languageCode;
            } else {
                return "en_US";
            }
        } else {
            // Locale.toString writes a script as "_#Script". For example, "zh_TW_#Hant" becomes
            // "zh_HK" and "zh_CN_#Hans" becomes "zh_CN". Other scripts keep only the part before
            // "_#".
            String[] languageParams = currentLanguage.split("_#");
            if (languageParams.length > 1) {
                currentLanguage = languageParams[0];
                String script = languageParams[1];
                if ("Hant".equalsIgnoreCase(script)) {
                    currentLanguage = "zh_HK";
                }

                if ("Hans".equalsIgnoreCase(script)) {
                    currentLanguage = "zh_CN";
                }
            }

            String languageCodeInMap = (String) languageCodeMap.get(currentLanguage);
            return !TextUtils.isEmpty(languageCodeInMap) ? languageCodeInMap : queryLanguageCode(context, "", currentLanguage, languageCodeInMap);
        }
    }

    /**
     * Returns false when the flexible window manager throws or is unavailable; Throwable covers a
     * missing class.
     */
    public static boolean isFlexibleSuitable(Configuration config) {
        boolean isFlexible = false;

        try {
            isFlexible = FlexibleWindowManager.isFlexibleActivitySuitable(config);
            LogUtils.debug("Utils", " isFlexibleActivitySuitable isFlexible " + isFlexible);
        } catch (Exception e) {
            LogUtils.error("Utils", " isFlexibleActivitySuitable exception " + e.getMessage());
        } catch (Throwable throwable) {
            LogUtils.debug("Utils", " isFlexibleActivitySuitable Throwable " + throwable.getMessage());
        }

        return isFlexible;
    }

    public static boolean isOs34OrAbove() {
        return OplusBuild.getOplusOSVERSION() >= 34;
    }

    /**
     * Queries the unit provider for an exact match of currentLanguage and falls back to "en_US".
     * Outside the domestic state it then retries an "en_US" result with a like query on the bare
     * language. A non-null result is cached in languageCodeMap. The incoming languageCodeInMap
     * survives only when the first query throws.
     */
    public static String queryLanguageCode(Context context,
                                           String dataBaseLanguageCode,
                                           String currentLanguage,
                                           String languageCodeInMap) {

        Cursor unitLanguageCodeCursor = null;
        try {
            unitLanguageCodeCursor = UnitProviderHelper.queryLengthTranslations(context, currentLanguage);
            if (unitLanguageCodeCursor != null && unitLanguageCodeCursor.moveToFirst()) {
                int currentLanguageCodeColumn = unitLanguageCodeCursor.getColumnIndex("language_code");
                if (currentLanguageCodeColumn >= 0) {
                    dataBaseLanguageCode = unitLanguageCodeCursor.getString(currentLanguageCodeColumn);
                }

                // The stored code must equal currentLanguage exactly; a near match such as a
                // different region still falls back to "en_US".
                if (!TextUtils.isEmpty(dataBaseLanguageCode) && TextUtils.equals(currentLanguage, dataBaseLanguageCode)) {
                    languageCodeInMap = dataBaseLanguageCode;
                } else {
                    languageCodeInMap = "en_US";
                }
            } else {
                languageCodeInMap = "en_US";
            }
        } catch (Exception e) {
            LogUtils.warning("Utils", "getDefaultLanguageCode error");
        } finally {
            if (unitLanguageCodeCursor != null) {
                unitLanguageCodeCursor.close();
            }
        }

        // For example, "fr_CA" with no exact row first gives "en_US", and then a like query on
        // "fr" may return a code such as "fr_FR".
        if (!FeatureFlags.getDomesticState() && "en_US".equals(languageCodeInMap)) {
            try {
                unitLanguageCodeCursor = UnitProviderHelper.queryLengthTranslationsLike(context, Locale.getDefault().getLanguage());
                if (unitLanguageCodeCursor != null && unitLanguageCodeCursor.moveToFirst()) {
                    int languageCodeColumn = unitLanguageCodeCursor.getColumnIndex("language_code");
                    if (languageCodeColumn >= 0) {
                        dataBaseLanguageCode = unitLanguageCodeCursor.getString(languageCodeColumn);
                    }

                    if (!TextUtils.isEmpty(dataBaseLanguageCode)) {
                        languageCodeInMap = dataBaseLanguageCode;
                    }

                    LogUtils.debug("Utils", "getDefaultLanguageCode unitLanguageCodeCursor count  =" + unitLanguageCodeCursor.getCount() + "dataBaseLanguaeCode =" + dataBaseLanguageCode);
                } else {
                    LogUtils.debug("Utils", "getDefaultLanguageCode unitLanguageCodeCursor is null dataBaseLanguaeCode =" + dataBaseLanguageCode);
                }
            } catch (Exception e) {
                LogUtils.warning("Utils", "getDefaultLanguage error");
            } finally {
                if (unitLanguageCodeCursor != null) {
                    unitLanguageCodeCursor.close();
                }
            }
        }

        // A null result is not cached, so the next call queries the provider again.
        if (languageCodeInMap != null) {
            languageCodeMap.put(currentLanguage, languageCodeInMap);
        }

        // An empty result falls back to the requested locale string itself, when that is not
        // empty.
        if (TextUtils.isEmpty(languageCodeInMap) && !TextUtils.isEmpty(currentLanguage)) {
            return currentLanguage;
        } else {
            return languageCodeInMap;
        }
    }

    /**
     * For an Activity, this requires folding mode 1, no multi-window, remapping allowed, and
     * isFoldedWithOrientation(true) to be false. For other contexts, folding mode 1 alone decides.
     */
    public static boolean isLargeScreenFolded(Context context) {
        if (context instanceof Activity) {
            if (getFoldingMode(context) == 1 && !((Activity) context).isInMultiWindowMode() && !isFoldRemapDisplayDisabled(context)) {
                return !isFoldedWithOrientation(context, true);
            } else {
                return false;
            }
        } else {
            return getFoldingMode(context) == 1;
        }
    }

    /**
     * The check goes through the feature helper with the given context on each call; the result is
     * not cached.
     */
    public static boolean isFoldRemapDisplayDisabled(Context context) {
        return FeatureHelper.getInstance(context).hasFeature("oplus.software.fold_remap_display_disabled");
    }

    /**
     * True when the platform SDK is above sdk, or equal to it on a preview build. On a released
     * build whose SDK_INT equals sdk, the result is false. For example, isSdkAtLeast(34) on a
     * final SDK 34 returns false.
     */
    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT > sdk || Build.VERSION.SDK_INT == sdk && Build.VERSION.PREVIEW_SDK_INT != 0;
    }

    /**
     * Looks up a dimension by name in the platform "android" package. An empty name, a null
     * context or a missing resource gives 0. Only a failure while reading an existing id uses
     * sFallbackDimen.
     */
    public static int getSystemDimen(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            LogUtils.error("Utils", "getDimen name == null");
            return 0;
        } else if (context == null) {
            LogUtils.warning("Utils", name + " getDimen context == null");
            return 0;
        } else {
            int dimen = 0;

            int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
            if (resourceId > 0) {
                try {
                    dimen = context.getResources().getDimensionPixelSize(resourceId);
                } catch (Exception e) {
                    LogUtils.error("Utils", "getDimensionPixelSize " + e);
                    dimen = sFallbackDimen;
                }
            }
            return dimen;
        }
    }

    /**
     * Strictly greater than 35, unlike isSdk35OrAbove.
     */
    public static boolean isSdkAbove35() {
        return Build.VERSION.SDK_INT > 35;
    }

    /**
     * isRomSupported returns true, so this gives the maximum window height minus the status and
     * navigation bars.
     */
    public static int getAvailableHeight(Context context) {
        return isRomSupported() ? getMaxHeightAvailable(context) : getRealHeight(context);
    }

    /**
     * The context must be an Activity; any other Context fails the cast.
     */
    public static boolean isFoldedMultiWindow(Context context) {
        return getFoldingMode(context) == 1 && ((Activity) context).isInMultiWindowMode();
    }

    /**
     * Returns false whenever getAspectRatioType reports 1 or 2, that is, when the window matches
     * the full bounds' ratio in either orientation. Otherwise the split check decides, using the
     * caller's isFoldedLandscape flag.
     */
    public static boolean isFoldedWithOrientation(Context context, boolean isFoldedLandscape) {
        if (getAspectRatioType(context) != 3) {
            return false;
        } else {
            return isSplitScreenLayout(context, isFoldedLandscape);
        }
    }

    /**
     * Subtracts both bar heights from the maximum window height. For example, 2400 - 90 - 60 =
     * 2250.
     */
    public static int getMaxHeightAvailable(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Rect maximumWindowMetricsRect = windowManager.getMaximumWindowMetrics().getBounds();
        int maxHeight = maximumWindowMetricsRect.height();
        return maxHeight - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * True only for an Activity that is folded with remapping allowed, whose window width equals
     * the display mode's physical width, and which is in pocket studio. A failed pocket-studio
     * query counts as false.
     */
    public static boolean isPocketFullScreen(Context context) {
        if (isFoldRemapDisplayDisabled(context)) {
            return false;
        } else if (!(context instanceof Activity)) {
            return false;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            int physicalWidth = context.getDisplay().getMode().getPhysicalWidth();
            if (currentWindowMetrics == null) {
                return false;
            } else {
                boolean showFullScreen = currentWindowMetrics.getBounds().width() == physicalWidth;
                boolean isInPocketStudio = false;
                try {
                    isInPocketStudio = FlexibleWindowManager.getInstance().isInPocketStudio(0);
                } catch (Exception e) {
                    LogUtils.error("Utils", " isInPocketStudio exception " + e.getMessage());
                } catch (Throwable e) {
                    LogUtils.debug("Utils", " isInPocketStudio Throwable " + e.getMessage());
                }

                LogUtils.debug("Utils", "showFullScreen=" + showFullScreen + "  isInPocketStudio=" + isInPocketStudio);
                return getFoldingMode(context) == 1 && showFullScreen && isInPocketStudio;
            }
        }
    }

    /**
     * Where isSdkAtLeast(34) holds for an Activity, the flexible window state 1 decides. Otherwise
     * this compares the current bounds with the maximum bounds, and any mismatch in the relevant
     * side counts as split. A null WindowMetrics gives false.
     */
    public static boolean isSplitScreenLayout(Context context, boolean isFoldedLandscape) {
        if (isSdkAtLeast(34) && context instanceof Activity) {
            return getFlexibleWindowState2((Activity) context) == 1;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            if (currentWindowMetrics == null) {
                return false;
            } else {
                Rect maximumWindowMetricsRect = windowManager.getMaximumWindowMetrics().getBounds();
                int maxHeight = maximumWindowMetricsRect.height();
                int maxWidth = maximumWindowMetricsRect.width();
                Rect currentWindowMetricsRect = currentWindowMetrics.getBounds();
                if (isFoldedLandscape && !isFoldRemapDisplayDisabled(context)) {
                    int windowWidth = currentWindowMetricsRect.width();
                    int windowHeight = currentWindowMetricsRect.height();
                    // In folded landscape, a square window is split when its width differs from
                    // the maximum width. Any other window is split only when both its width and
                    // its height differ from the maximum width.
                    return windowHeight == windowWidth ? windowWidth != maxWidth : windowWidth != maxWidth && windowHeight != maxWidth;
                } else {
                    // Compares the window's longer side with the longer maximum side. For example,
                    // max 1080x2400 with a 1080x1200 window gives 1200 != 2400, so it is split.
                    int windowHeight = currentWindowMetricsRect.height() > currentWindowMetricsRect.width() ? currentWindowMetricsRect.height() : currentWindowMetricsRect.width();
                    return maxHeight > maxWidth ? windowHeight != maxHeight : windowHeight != maxWidth;
                }
            }
        }
    }

    /**
     * Uses the real display metrics, which include system decorations, and then subtracts both bar
     * heights.
     */
    public static int getRealHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * Folding mode 1 means folded here; -1 and 0 both give false.
     */
    public static boolean isFolded(Context context) {
        return getFoldingMode(context) == 1;
    }

    /**
     * Queues a key sound and a default vibration on the shared handler thread with the application
     * context. The queued task therefore keeps no Activity reference, and the work stays off the
     * calling thread.
     */
    public static void preloadCache(Context context) {
        Context appContext = context.getApplicationContext();
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SoundUtils.getInstance().playKeySound(appContext);
                CalculatorUtils.vibrate(appContext, HapticEffect.TYPE_DEFAULT);
            }
        });
    }

    /**
     * isRomSupported returns true, so this gives the maximum window width minus the two bar
     * heights.
     */
    public static int getAvailableWidth(Context context) {
        return isRomSupported() ? getMaxWidthAvailable(context) : getRealWidth(context);
    }

    /**
     * Folded with no multi-window for an Activity; folding mode 1 alone for other contexts.
     */
    public static boolean isFoldedLandscape(Context context) {
        if (context instanceof Activity) {
            return getFoldingMode(context) == 1 && !((Activity) context).isInMultiWindowMode();
        } else {
            return getFoldingMode(context) == 1;
        }
    }

    /**
     * Creates a short toast (duration 0 is Toast.LENGTH_SHORT) and, when its default view is a
     * LinearLayout whose first child is a TextView, sets that text to 14 sp. Any exception is
     * logged and the toast is returned unchanged.
     */
    public static Toast makeStyledToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, 0);

        try {
            boolean isMiniWindow = context instanceof MiniActivity;

            if (toast.getView() instanceof LinearLayout && ((LinearLayout) toast.getView()).getChildCount() > 0) {
                View child = ((LinearLayout) toast.getView()).getChildAt(0);
                if (child instanceof TextView) {
                    TextView mTextView = (TextView) child;
                    mTextView.setTextSize(1, 14.0F);
                }
            }
        } catch (Exception e) {
            LogUtils.error("Utils", "Exception:" + e.getMessage());
        }

        return toast;
    }

    /**
     * Subtracts the status-bar and navigation-bar heights from the maximum window width, the same
     * way the height variant does.
     */
    public static int getMaxWidthAvailable(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        int maxWidth = windowManager.getMaximumWindowMetrics().getBounds().width();
        return maxWidth - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * True when the window is neither a zoom window nor in pocket-studio mode; a null activity
     * makes both checks false.
     */
    public static boolean isNormalWindow(Activity activity) {
        return !isZoomWindow(activity) && !isPocketStudioMode(activity);
    }

    /**
     * Rewrites the string only while touch exploration is on, so a screen reader speaks a minus
     * that follows a digit as the subtraction word. A leading minus and a minus after a non-digit
     * stay as they are. For example, "5−3" becomes "5" + desc_op_sub + "3", while "−3" is
     * unchanged.
     */
    public static String processMinusSigns(String str, Context context) {
        if (str == null || str.isEmpty() || context == null || !isTouchExplorationEnabled(context)) {
            return str;
        } else {
            boolean startsWithDash = str.startsWith(String.valueOf('−'));
            StringBuilder result = new StringBuilder();

            for (int i = 0; i < str.length(); ++i) {
                char c = str.charAt(i);
                if (c == '−' || c == '-') {
                    if (i == 0 && startsWithDash) {
                        result.append(c);
                        LogUtils.debug("Utils", "processSubString startsWithDash " + c);
                    } else if (i > 0 && Character.isDigit(str.charAt(i - 1))) {
                        result.append(context.getString(R.string.desc_op_sub));
                        LogUtils.debug("Utils", "processSubString append sub  c= " + c + " i = " + i);
                    } else {
                        result.append(c);
                    }
                } else {
                    result.append(c);
                }
            }

            LogUtils.debug("Utils", " processSubString result " + result.toString());
            return result.toString();
        }
    }

    /**
     * Real display width in pixels minus the status-bar and navigation-bar heights.
     */
    public static int getRealWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    /**
     * True only with gesture navigation, a navigation bar height above 0, and the prevention
     * setting not equal to 1 (it defaults to 0 when absent).
     */
    public static boolean isHideNavBar(Context context) {
        Context applicationContext = CalculatorApplication.getContext();
        if (applicationContext == null) {
            return false;
        } else {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            if (contentResolver == null) {
                return false;
            } else {
                boolean isLine = Settings.Secure.getInt(contentResolver, "gesture_side_hide_bar_prevention_enable", 0) != 1;
                return isGestureNavigation(context) && getNavigationBarHeight(context) > 0 && isLine;
            }
        }
    }

    /**
     * Calls the security service's unlock method. Remote failures and a missing method are logged
     * rather than thrown.
     */
    public static void requestUnlockScreen() {
        SecurityServiceClient client = new SecurityServiceClient();
        try {
            client.invoke("unlockOrShowSecurity");
        } catch (RemoteException e) {
            LogUtils.error("Utils", "exception:" + e.toString());
        } catch (NoSuchMethodError e) {
            LogUtils.error("Utils", "error:" + e.toString());
        }
    }

    public static int getActivityHeight() {
        return sActivityHeight;
    }

    /**
     * Before SDK 31, values 2 and 3 of hide_navigationbar_enable count as gesture navigation. From
     * SDK 31, only navigation_mode 2 counts. Missing settings read as 0.
     */
    public static boolean isGestureNavigation(Context context) {
        int naviValue = 0;
        Context applicationContext = CalculatorApplication.getContext();
        if (applicationContext == null) {
            return false;
        } else {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            if (contentResolver == null) {
                return false;
            } else {
                return Build.VERSION.SDK_INT < 31 ? Settings.Secure.getInt(contentResolver, "hide_navigationbar_enable", naviValue) == 2 || Settings.Secure.getInt(contentResolver, "hide_navigationbar_enable", naviValue) == 3 : Settings.Secure.getInt(contentResolver, "navigation_mode", naviValue) == 2;
            }
        }
    }

    /**
     * Resolves the initial display density once and reuses it afterwards. The persist property is
     * tried first, then CompatUtils, and 480 is used when both give -1 or anything throws. The
     * density is forced into the resources configuration, and the resulting density factor is
     * stored in sDensity.
     */
    public static void applyDefaultDensity(Context context) {
        if (context == null) {
            return;
        } else {
            Configuration configuration = context.getResources().getConfiguration();
            if (sInitialDisplayDensity <= 0) {
                try {
                    int currentDensity = CompatUtils.getIntSystemProperty("persist.sys.display.density", -1);
                    if (-1 != currentDensity) {
                        sInitialDisplayDensity = currentDensity;
                    } else {
                        sInitialDisplayDensity = CompatUtils.getInitialDisplayDensity();
                    }

                    if (-1 == sInitialDisplayDensity) {
                        sInitialDisplayDensity = 480;
                        LogUtils.error("Utils", "setDefaultDisplay sInitialDisplayDensity == -1");
                    }
                } catch (Throwable e) {
                    LogUtils.error("Utils", "setDefaultDisplay getInitialDisplayDensity, e " + e);
                    sInitialDisplayDensity = 480;
                }

            }

            configuration.densityDpi = sInitialDisplayDensity;
            // Updating the configuration rebuilds the display metrics, so sDensity must be read
            // after this call.
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            sDensity = context.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Stores the real display height, which includes system bars, and returns it. A null activity
     * returns the previously cached value.
     */
    public static int cacheActivityHeight(Activity activity) {
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            sActivityHeight = displayMetrics.heightPixels;
        }

        return sActivityHeight;
    }

    /**
     * Where isSdkAtLeast(34) holds, flexible window state 1 means zoom. Otherwise the zoom window
     * manager's window type 1 decides, and any Throwable gives false.
     */
    public static boolean isZoomWindow(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            boolean isZoomMode = false;
            if (isSdkAtLeast(34)) {
                return getFlexibleWindowState2(activity) == 1;
            } else {
                try {
                    isZoomMode = OplusZoomWindowManager.getInstance().getCurrentZoomWindowState().windowType == 1;
                } catch (Throwable throwable) {
                    LogUtils.error("Utils", String.valueOf(throwable));
                }
                return isZoomMode;
            }
        }
    }

    /**
     * Stores the smaller of size and the top cutout height, but skips the update when size is 0
     * and a cutout exists. For example, size 80 with cutout 100 stores 80; size 0 with cutout 0
     * stores 0; size 0 with cutout 100 changes nothing.
     */
    public static void updateCutoutSize(Context context, int size) {
        if (context == null) {
            return;
        } else {
            int cutoutHeight = 0;
            DisplayCutout notch = context.getDisplay().getCutout();
            if (notch != null) {
                Rect cut = notch.getBoundingRectTop();
                cutoutHeight = cut.height();
            }

            if (size != 0 || cutoutHeight == 0) {
                sCutoutHeight = Math.min(size, cutoutHeight);
            }
        }
    }

    /**
     * Returns the flexible window state, or -1 for any Throwable, including a missing class.
     */
    public static int getFlexibleWindowState2(Activity activity) {
        try {
            return FlexibleWindowManager.getInstance().getFlexibleWindowState(activity);
        } catch (Throwable throwable) {
            LogUtils.error("Utils", String.valueOf(throwable));
            return -1;
        }
    }

    /**
     * True only for an Activity in multi-window mode.
     */
    public static boolean isInMultiWindow(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            return ((Activity) context).isInMultiWindowMode();
        } else {
            return false;
        }
    }

    /**
     * Chooses the sticking or normal formula color from the screen-sticking flag each time it is
     * called.
     */
    public static void setFormulaTextColor(final CalculatorFormula formula,
                                           final Context context) {
        if (FeatureFlags.getScreenStickingState()) {
            formula.setTextColor(context.getResources().getColor(R.color.display_formula_text_color_sticking));
        } else {
            formula.setTextColor(context.getResources().getColor(R.color.display_formula_text_color));
        }
    }

    /**
     * Toggles the flexible window for the top running task. Any Throwable gives false.
     */
    public static boolean toggleFlexibleWindow2(Activity activity) {
        try {
            return FlexibleWindowManager.getInstance().toggleFlexibleWindow(activity, getTopTaskId(CalculatorApplication.getContext(), 1), true, true);
        } catch (Throwable throwable) {
            LogUtils.error("Utils", String.valueOf(throwable));
            return false;
        }
    }

    /**
     * Where isSdkAtLeast(34) holds, flexible state 2 means pocket studio. Otherwise it checks the
     * activity's own display when pocket studio is supported, and the default display when it is
     * not. Any Throwable gives false.
     */
    public static boolean isPocketStudioMode(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            boolean ret = false;
            if (isSdkAtLeast(34)) {
                return getFlexibleWindowState2(activity) == 2;
            } else {
                try {
                    if (FlexibleWindowManager.getInstance().isSupportPocketStudio(activity)) {
                        Display display = activity.getDisplay();

                        if (display != null && FlexibleWindowManager.getInstance().isInPocketStudio(display.getDisplayId())) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else {
                        ret = FlexibleWindowManager.getInstance().isInPocketStudio(Display.DEFAULT_DISPLAY);
                    }
                } catch (Throwable throwable) {
                    LogUtils.error("Utils", String.valueOf(throwable));
                    ret = false;
                }
                return ret;
            }
        }
    }

    /**
     * Sets a padded pill outline and re-applies it, with elevation and shadow color, on every
     * layout change, so the outline follows size changes.
     */
    public static void applyButtonOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth() - view.getPaddingStart() - view.getPaddingEnd();
                int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();

                // The radius is half the smaller content side. The rect starts 10 px in from the
                // left and top and extends 11 dp below the content height, which moves the shadow
                // downward.
                if (height > width) {
                    outline.setRoundRect(10, 10, width - 10, height + DensityUtils.dpToPx(view.getContext(), 11.0F), (float) width / 2);
                } else {
                    outline.setRoundRect(10, 10, width - 10, height + DensityUtils.dpToPx(view.getContext(), 11.0F), (float) height / 2);
                }

                // Inside a MiniGrid, the padded rect is replaced by the plain content rect with
                // radius width / 2.
                if (view.getParent() instanceof MiniGrid) {
                    outline.setRoundRect(0, 0, width, height, (float) width / 2);
                }

            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // MiniGrid children get a lower 8 dp elevation with transparent shadows; other
                // buttons get 32 dp with the shadow color.
                if (view.getParent() instanceof MiniGrid) {
                    view.invalidateOutline();
                    view.setElevation((float) DensityUtils.dpToPx(view.getContext(), 8.0F));
                    view.setOutlineSpotShadowColor(ContextCompat.getColor(view.getContext(), R.color.transparent));
                    view.setOutlineAmbientShadowColor(ContextCompat.getColor(view.getContext(), R.color.transparent));
                } else {
                    view.invalidateOutline();
                    view.setElevation((float) DensityUtils.dpToPx(view.getContext(), 32.0F));
                    view.setOutlineSpotShadowColor(ContextCompat.getColor(view.getContext(), R.color.shadow_color));
                }

            }
        });
    }

    /**
     * With the pad layout, cached mode 1 maps to 3 and mode 2 maps to 2. Otherwise, and for any
     * other mode, width decides: below 600 dp gives 1, below 840 dp gives 2, and 840 dp or more
     * gives 3.
     */
    public static int getLayoutType(Activity activity) {
        if (PrefsCache.shouldUsePadLayout(activity)) {
            int layoutType = PrefsCache.getLayoutMode(activity);
            switch (layoutType) {
                case 1:
                    return 3;
                case 2:
                    return 2;
            }
        }

        int widthDp = activity.getResources().getConfiguration().screenWidthDp;
        if (widthDp < 600) {
            return 1;
        } else {
            return widthDp < 840 ? 2 : 3;
        }
    }

    /**
     * True only for an Activity with a landscape rotation that is not folded (with remapping
     * allowed), not in multi-window and not in flash-card zoom.
     */
    public static boolean isPadMultiWindowLayout(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            boolean isFolded = getFoldingMode(context) == 1 && !isFoldRemapDisplayDisabled(context);
            return isLandscapeRotation(context) && !isFeatureDisabled() && !isFolded && !((Activity) context).isInMultiWindowMode() && !isFlashCardZoom((Activity) context);
        } else {
            return false;
        }
    }


    /**
     * Same color choice as setFormulaTextColor, but with the mini-window colors.
     */
    public static void setMiniFormulaTextColor(final CalculatorFormula display,
                                               final Context context) {
        if (FeatureFlags.getScreenStickingState()) {
            display.setTextColor(context.getResources().getColor(R.color.mini_display_formula_text_color_sticking));
        } else {
            display.setTextColor(context.getResources().getColor(R.color.mini_display_formula_text_color));
        }
    }

    /**
     * Prefers the per-SIM value from CompatUtils. When that is empty, it reads the system property
     * for SIM 0, or the second property for any other simId. The result may still be null or
     * empty.
     */
    public static String getMccChange(int simId) {
        String roMccProperty = null;

        if (isRomSupported()) {

            roMccProperty = CompatUtils.getSimMcc(simId);

        }

        if (TextUtils.isEmpty(roMccProperty)) {

            if (simId == 0) {
                roMccProperty = CompatUtils.getSystemProperty("android.telephony.mcc_change");
            } else {
                roMccProperty = CompatUtils.getSystemProperty("android.telephony.mcc_change2");
            }
        }

        return roMccProperty;
    }

    /**
     * With a cached aspect type of 1, a landscape rotation is expected; with 2, a non-landscape
     * one; with 3, the landscape rotation itself is returned.
     */
    public static boolean isRotationMatched(Context context) {
        boolean isLandscapeRotation = isLandscapeRotation(context);
        int spaceMode = PrefsCache.getAspectRatioType(context);
        if (spaceMode != 3) {
            boolean isSpaceLandscape = spaceMode == 1;
            return isLandscapeRotation == isSpaceLandscape;
        } else {
            return isLandscapeRotation;
        }
    }

    public static void savePrivacyPolicyState(Context context,
                                              int sourceScene,
                                              boolean isExchangeRatePage) {
        // Writes both values through separate editors, each applied asynchronously, so they are
        // not stored as one atomic update.
        SharedPreferences sharedPreferences = context.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("privacy_policy_from_breeno", sourceScene).apply();
        sharedPreferences.edit().putBoolean("privacy_policy_exchange_rate_page", isExchangeRatePage).apply();
    }

    /**
     * Rotation of the default display, one of the Surface.ROTATION_* values.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * True only for rotations of 90 or 270 degrees, regardless of the window's own aspect.
     */
    public static boolean isLandscapeRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * Sets a size in pixels (unit 0 is TypedValue.COMPLEX_UNIT_PX), limited for the current font
     * scale and level. A null view or context, a non-positive resource id or a non-positive level
     * leaves the text size unchanged.
     */
    public static void setAutoTextSize(TextView expText,
                                       Context context,
                                       int txtLargeId,
                                       int level) {

        if (expText == null || context == null) {
            return;
        } else if (txtLargeId > 0 && level > 0) {
            float scale = context.getResources().getConfiguration().fontScale;
            int txtLarge = context.getResources().getDimensionPixelSize(txtLargeId);
            int fixFontSize = (int) COUIChangeTextUtil.getSuitableFontSize((float) txtLarge, scale, level);
            expText.setTextSize(0, (float) fixFontSize);
        }
    }

    /**
     * For non-tablets, a fold device can give 21 or 18, and a non-fold device in multi-window
     * gives 18. Any Activity narrower than 600 dp then gives 16, and the rest give 0. For tablets,
     * multi-window outside a 9:1 split gives 2, 4 or 8 at the 600 and 840 dp widths, a folded
     * split gives 16, and the rest give 1.
     */
    public static int getZoomType(Context context) {
        if (!isTablet(context)) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                int widthDp = activity.getResources().getConfiguration().screenWidthDp;
                if (isScreenFoldFeature()) {
                    // Needs a real non-zero device state with remapping disabled while the fold is
                    // not split.
                    if (!activity.isInMultiWindowMode() && !isFoldedWithOrientation(context, isFoldedLandscape(context)) && getDeviceState(activity) != 0 && isFoldRemapDisplayDisabled(activity)) {
                        return 21;
                    }

                    if (activity.isInMultiWindowMode() && getDeviceState(context) == 0 && !isFoldRemapDisplayDisabled(context)) {
                        return 18;
                    }
                } else if (activity.isInMultiWindowMode()) {
                    return 18;
                }

                if (widthDp < 600) {
                    return 16;
                }
            }

            return 0;
        } else {

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isInMultiWindowMode() && !isPadNineToOneSplit(context)) {
                    int screenWidthDp = activity.getResources().getConfiguration().screenWidthDp;
                    LogUtils.debug("Utils", "screenWidthDp =" + screenWidthDp);
                    if (screenWidthDp < 600) {
                        return 2;
                    } else {
                        return screenWidthDp < 840 ? 4 : 8;
                    }
                }

                if (isFoldedWithOrientation(context, false)) {
                    return 16;
                }
            }

            return 1;
        }
    }

    /**
     * Uses the same 840 dp width boundary as getLayoutType and getZoomType.
     */
    public static boolean isLargeScreenWidth(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 840;
    }

    /**
     * Clips content to the outline only for views tagged with the foregroundSize string. A null
     * tag compares as an empty string.
     */
    public static void applyOvalOutline(View view) {
        Object tag = view.getTag();
        String tagString = tag != null ? (String) tag : "";
        String foregroundTag = view.getContext().getString(R.string.foregroundSize);
        if (tagString.equals(foregroundTag)) {
            view.setClipToOutline(true);
        }

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();

                // Rounds with half the smaller side, so the shape is a circle for square views and
                // a pill otherwise. For example, 120x60 gives a radius of 30.
                if (height > width) {
                    outline.setRoundRect(0, 0, width, height, (float) width / 2);
                } else {
                    outline.setRoundRect(0, 0, width, height, (float) height / 2);
                }

            }
        });
    }
}
