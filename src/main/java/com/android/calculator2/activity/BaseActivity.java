/*
 * Base activity for the calculator's screens. It manages window chrome (system bar colors, layout
 * flags, light or dark status icons), orientation, and window alpha in fold zoom windows. It also
 * handles lock-screen display for launches whose comeFrom extra is "mFromScreen". onCreate
 * captures the window used by most methods, tells the dispatcher activity to close via a local
 * broadcast, and reads comeFrom. It then registers the screen-off and ringer receivers, which
 * onDestroy unregisters, and binds the plugin notification-permission flow. startActivity and
 * finish add zoom slide animations on folded large screens, and flexible windows can close other
 * activities on a touch outside.
 */
package com.android.calculator2.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calculator.util.ActivityStack;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.FeatureFlags;
import app.calculator.util.HandlerThreadManager;
import app.calculator.util.LogUtils;
import app.calculator.util.NotifyPermissionHelper;
import app.calculator.util.PrefsCache;
import app.calculator.util.SoundUtils;
import app.calculator.util.ZoomTransparencySettings;

import app.feature.DeviceUtils;

import app.floatwindow.FloatWindowServiceController;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.plugin.PluginHelp;
import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;

import kotlin.Unit;

/**
 * 作为 Activity 的基类，主要做一些与 Activity 显示和操作相关的工作
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Recomputed in updateWindowAlpha and onResume as: not in multi-window and passing the
     * folded-orientation check. applyZoomAlpha reads it.
     */
    public boolean isZoomWindow = false;    // 是否处于折叠屏分屏小窗状态
    /**
     * Assigned in onCreate. Every method except applyNightModeFlags dereferences it without a null
     * check, so they need onCreate to have run first.
     */
    public Window window;
    /**
     * Set in onCreate; this class does not read it afterwards.
     */
    public KeyguardManager keyguardManager = null;
    /**
     * Returned by getState; this class never assigns it.
     */
    public int state = 0;
    /**
     * Created only when a plugin helper exists. The hide-block callback that uses it is bound only
     * in that same case.
     */
    public NotifyPermissionHelper hideBlock = null;
    /**
     * "mFromScreen" turns on lock-screen display and is copied into intents passed to
     * startActivity.
     */
    public String mIntentComeFrom; // 通过从intent 获取的comeFrom, 锁屏推荐启动时的标准字段
    /**
     * Forwards the new ringer mode to SoundUtils. It is registered only for Calculator instances
     * and set to null once unregistered.
     */
    public BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(AudioManager.RINGER_MODE_CHANGED_ACTION, action)) {
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    SoundUtils.getInstance().onRingerModeChanged(audioManager.getRingerMode());
                }
            }
        }
    };

    /**
     * When the screen turns off, lock-screen display is withdrawn. onRestart turns it back on if
     * comeFrom is still "mFromScreen".
     */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)) {
                LogUtils.debug(TAG, "ACTION_SCREEN_OFF");
                // 灭屏时去掉FLAG_SHOW_WHEN_LOCKED
                window.setFlags(0x0, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                BaseActivity.this.setShowWhenLocked(false);
            }
        }
    };

    /**
     * Lays content out behind transparent status and navigation bars and drops the navigation
     * contrast scrim. Night flags are reapplied last because setSystemUiVisibility above replaced
     * the whole value, including the light-status-bar bit.
     */
    public void setTransparentStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setNavigationBarContrastEnforced(false);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
        applyNightModeFlags();
    }

    /**
     * Orientation is left free for flash-card zoom, tablets, large folded screens and the
     * Calculator activity. All other activities are locked to portrait.
     */
    public void updateOrientation() {
        if (CalculatorUtils.isFlashCardZoom(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            if (CalculatorUtils.isTabletDevice(this)
                    || CalculatorUtils.isLargeScreenFolded(this)
                    || this instanceof Calculator) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Keeps the existing visibility bits. In day mode it adds the light-status-bar bit for dark
     * icons. In night mode, because & binds tighter than |, the expression is (current & ~LIGHT) |
     * FULLSCREEN | STABLE, which removes only that bit.
     */
    public void applyNightModeFlags() {
        if (window != null) {
            View v = window.getDecorView();
            if (v != null) {
                final boolean isNight = COUIDarkModeUtil.isNightMode(this);
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (!isNight) {
                    v.setSystemUiVisibility(v.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    v.setSystemUiVisibility(v.getSystemUiVisibility()
                            & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        }
    }

    /**
     * Does nothing when the system adjusts alpha itself. Otherwise the window takes the configured
     * transparency only when the setting is on, the window is a zoom window and the layout is not
     * flexible. In every other case alpha is 1.0, fully opaque.
     */
    public void updateWindowAlpha() {
        if (FeatureFlags.getSystemAlphaAdjustState()) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        boolean isMultiWindow = isInMultiWindowMode();
        isZoomWindow = !isMultiWindow && CalculatorUtils.isFoldedWithOrientation(this, CalculatorUtils.isFoldedLandscape(this));
        if (ZoomTransparencySettings.isZoomTransparencyOpen(this) && isZoomWindow && !CalculatorUtils.isFlexibleSuitable(getResources().getConfiguration())) {
            int progress = ZoomTransparencySettings.getZoomTransparencySize(this);
            lp.alpha = ZoomTransparencySettings.sizeToAlpha(progress);
            window.setAttributes(lp);
        } else {
            lp.alpha = 1.0f;
            window.setAttributes(lp);
        }
    }

    /**
     * Only Calculator registers this receiver, so only it unregisters. SoundUtils is released on
     * the handler thread. Nulling the field keeps a second call from unregistering it again, which
     * would throw.
     */
    public void unregisterRingerReceiver() {
        if (this instanceof Calculator) {
            HandlerThreadManager.getInstance().post(() -> stopRingerMonitor());
            if (ringerReceiver != null) {
                unregisterReceiver(ringerReceiver);
                ringerReceiver = null;
            }
        }
    }

    public static void stopRingerMonitor() {
        SoundUtils.getInstance().release();
    }

    /**
     * The field is nulled so a repeat call skips unregistering.
     */
    public final void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        CalculatorUtils.applyDefaultDensity(this);
    }

    @Override
    public void finish() {
        super.finish();
        if (CalculatorUtils.isFoldedWithOrientation(this, CalculatorUtils.isLargeScreenFolded(this))) {
            overridePendingTransition(R.anim.coui_close_slide_enter_zoom, R.anim.coui_close_slide_exit_zoom);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if ("mFromScreen".equals(mIntentComeFrom)) {
            intent.putExtra("comeFrom", "mFromScreen");
        }
        super.startActivity(intent, options);
        if (CalculatorUtils.isFoldedWithOrientation(this, CalculatorUtils.isLargeScreenFolded(this))) {
            overridePendingTransition(R.anim.coui_open_slide_enter_zoom, R.anim.coui_open_slide_exit_zoom);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if ("mFromScreen".equals(mIntentComeFrom)) {
            intent.putExtra("comeFrom", "mFromScreen");
        }
        super.startActivity(intent);
        if (CalculatorUtils.isFoldedWithOrientation(this, CalculatorUtils.isLargeScreenFolded(this))) {
            overridePendingTransition(R.anim.coui_open_slide_enter_zoom, R.anim.coui_open_slide_exit_zoom);
        }
    }

    @Override
    public boolean isInMultiWindowMode() {
        boolean isMultiWindow = super.isInMultiWindowMode();
        int state = CalculatorUtils.getFlexibleState(this);
        // 状态已知时直接按状态判断
        if (state != -1) {
            return state == 2;
        }

        if (!isMultiWindow) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return isMultiWindow;
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
        if (windowMetrics == null) {
            return isMultiWindow;
        } else {
            WindowMetrics maxMetrics = wm.getMaximumWindowMetrics();
            Rect maxMetricsBound = maxMetrics.getBounds();
            int maxMetricsWidth = maxMetricsBound.width();
            int maxMetricsHeight = maxMetricsBound.height();

            Rect bounds = windowMetrics.getBounds();
            return bounds.width() * bounds.height() < maxMetricsWidth * maxMetricsHeight;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate()  " + getString(R.string.calculator_version) + ": " + CalculatorUtils.getVersionName(this));

        updateOrientation();

        // 关闭分发Activity
        LocalBroadcastManager.getInstance(CalculatorApplication.getContext()).sendBroadcast(new Intent("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY"));
        // The window is read after super.onCreate. The navigation bar starts in the calculator
        // background color.
        window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.calculator_bg));
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mIntentComeFrom == null) {//只在第一次创建的时候获取一次
            try {
                mIntentComeFrom = getIntent().getStringExtra("comeFrom");
            } catch (Exception e) {
                LogUtils.warning(TAG, "onCreate get data from intent error: " + e);
            }
        }
        // Shows the activity over the lock screen when launched from the lock-screen
        // recommendation.
        if ("mFromScreen".equals(mIntentComeFrom)) {
            enableShowWhenLocked();
        }
        // Both receivers registered here are unregistered in onDestroy.
        registerScreenOffReceiver();
        applyNightModeFlags();
        registerRingerReceiver();
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        updateWindowAlpha();
        // createPluginHelp can return null. The permission flow is set up only when it does not.
        final PluginHelp pluginHelp = DeviceUtils.createPluginHelp(this, true);
        DeviceUtils.afterPluginHelpCreated();
        if (pluginHelp != null) {
            hideBlock = new NotifyPermissionHelper();
            hideBlock.attachActivity(this);
            pluginHelp.bindHideBlock(() -> showHideBlock(pluginHelp));
        }
    }

    /**
     * Returns null where a Kotlin Unit is expected; callers here ignore the value.
     */
    public static Unit startDownload(PluginHelp pluginHelp) {
        pluginHelp.startBackGroundDownload();
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy()");
        super.onDestroy();
        unregisterScreenOffReceiver();
        unregisterRingerReceiver();
        PrefsCache.setAppContext(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.info(TAG, "onNewIntent");
    }


    /**
     * comeFrom is re-read only if the current intent still has the extra, so an intent without it
     * keeps the old value. Lock-screen display is re-enabled because the screen-off receiver may
     * have cleared it.
     */
    public void onRestart() {
        super.onRestart();

        if (getIntent().hasExtra("comeFrom")) {
            mIntentComeFrom = getIntent().getStringExtra("comeFrom");
        }
        LogUtils.debug(TAG, "onRestart() isZoomWindow = " + isZoomWindow + "  mIntentComeFrom = " + mIntentComeFrom);
        //启动方法中添加锁屏显示要求
        if ("mFromScreen".equals(mIntentComeFrom)) {
            enableShowWhenLocked();
        }
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "onResume()");
        super.onResume();
        boolean isServiceStart = FloatWindowServiceController.getInstance().getHidden();
        boolean isMultiWindow = isInMultiWindowMode();
        isZoomWindow = !isMultiWindow && CalculatorUtils.isFoldedWithOrientation(this, CalculatorUtils.isFoldedLandscape(this));
        LogUtils.debug(TAG, " current service is start  = " + isServiceStart);
        if (isServiceStart) {
            FloatWindowServiceController.getInstance().stopFloatWindow(this);
        }
    }

    /**
     * Replaces the system finish-on-outside-touch with this listener. The listener returns false,
     * so the touch still goes through normal handling.
     */
    public void setTouchOutsideListener(Activity activity) {
        activity.setFinishOnTouchOutside(false);
        activity.getWindow().getDecorView().setOnTouchListener((View view, MotionEvent event) -> {
            return BaseActivity.this.onTouchOutside(activity, view, event);
        });
    }


    public int getState() {
        return state;
    }

    public void setBackgroundColorById(int id) {
        if (CalculatorUtils.isFlexibleSuitable(getResources().getConfiguration())) {
            findViewById(id).setBackgroundColor(COUIContextUtil.getAttrColor(this, R.attr.couiColorSurfaceWithCard));
        } else {
            findViewById(id).setBackgroundColor(getResources().getColor(R.color.calculator_bg));
        }
    }

    /**
     * Coordinates are relative to the decor view. A touch counts as outside only beyond the touch
     * slop. E.g. with slop 16 and width 800, x = 817 is outside and x = 816 is not.
     */
    public final boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return x < -slop || y < -slop || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop);
    }

    /**
     * Acts only on ACTION_UP outside the window, finishing the other stacked activities.
     */
    public final boolean onTouchOutside(Activity activity, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isTouchOutside(activity, event)) {
            ActivityStack.getInstance().finishOthers(null);
        }
        return false;
    }

    /**
     * Runs the notification permission flow and starts the plugin background download from its
     * callback.
     */
    public final Unit showHideBlock(PluginHelp pluginHelp) {
        hideBlock.launchNotifyPermission(() -> {
            startDownload(pluginHelp);
            return null;
        });
        return null;
    }

    public void registerRingerReceiver(){
        if (this instanceof Calculator){
            IntentFilter ringerFilter = new IntentFilter();
            ringerFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            if (ringerReceiver != null) {
                // Not exported, so only broadcasts the system or this app deliver reach it.
                registerReceiver(ringerReceiver, ringerFilter,RECEIVER_NOT_EXPORTED);
            }
        }
    }

    public final void registerScreenOffReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (screenOffReceiver!=null){
            registerReceiver(screenOffReceiver, intentFilter,RECEIVER_NOT_EXPORTED);
        }

    }

    /**
     * 锁屏推荐启动计算器时，在锁屏页弹出计算器窗口，而不是解锁直接进入计算器
     */
    public final void enableShowWhenLocked() {
        // 显示在所有锁屏上
        setShowWhenLocked(true);
        LogUtils.info(TAG, "addShowWhenLocked");//启动方法中添加锁屏显示要求
    }

    /**
     * Undoes setTransparentStatusBar. Clearing visibility to 0 and then reapplying night flags
     * restores the right status icon color.
     */
    public void setNormalStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(0);
        window.setNavigationBarContrastEnforced(true);
        window.setNavigationBarColor(getResources().getColor(R.color.calculator_bg));
        window.setStatusBarColor(getResources().getColor(R.color.calculator_bg));
        applyNightModeFlags();
    }

    /**
     * Outside-touch dismissal applies only to flexible windows; otherwise any decor touch listener
     * is removed.
     */
    public void applyTouchDismiss(Activity activity) {
        if (CalculatorUtils.isFlexibleSuitable(activity.getResources().getConfiguration())) {
            setTouchOutsideListener(activity);
        } else {
            activity.getWindow().getDecorView().setOnTouchListener(null);
        }
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        LogUtils.debug(TAG, "onConfigurationChanged()");

        CalculatorUtils.applyDefaultDensity(this);
        super.onConfigurationChanged(config);
        if (!(this instanceof Calculator) || CalculatorUtils.isFlashCardZoom(this)) {
            updateOrientation();
        }
        updateWindowAlpha();
    }

    /**
     * progress becomes the window alpha directly. Outside a zoom window the seek bar is disabled
     * and hidden, and alpha is forced to 1.0.
     */
    public void applyZoomAlpha(float progress, COUISeekBar neumorphismSeekBar) {
        if (neumorphismSeekBar == null) {
            return;
        }

        if (!isZoomWindow) {
            neumorphismSeekBar.setEnabled(false);
            neumorphismSeekBar.setVisibility(View.GONE);
            progress = 1.0f;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = progress;
        window.setAttributes(layoutParams);
    }

}
