/*
 * Transparent entry activity that reads the start_mode, source and comeFrom extras and routes the
 * launch. Float-window requests may open the float window directly or launch Calculator with a
 * dispatch_param state. Every other request launches Calculator full screen. After launching
 * Calculator it registers a local receiver for the same close action that BaseActivity.onCreate
 * broadcasts. onPause applies the theme's close animations on Android 12 and above.
 */
package com.android.calculator2.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.DispatchChecker;
import app.calculator.util.LogUtils;
import app.calculator.util.StatisticsUtils2;

import app.floatwindow.FloatPermissionManager;
import app.floatwindow.FloatWindowServiceController;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.receiver.CloseBroadcastReceiver;
import com.coloros.calculator.R;
import com.garberex.appcompat.theme.COUIThemeOverlay;

public class DispatcherActivity extends Activity {
    private static final String TAG = "DispatcherActivity";

    public CloseBroadcastReceiver closeReceiver;
    public String comeFrom;
    //关闭时使用的窗口动画
    public int enterAnimRes;
    public int exitAnimRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent theme is set before the lookups so they read its window animation style.
        // The style resource is found first, then the close-enter and close-exit animations are
        // read from it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            setTheme(R.style.TransparentThemeS);

            COUIThemeOverlay.getInstance().applyThemeOverlays(this);

            TypedArray attrArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
            int animRes = attrArray.getResourceId(0, 0);
            attrArray.recycle();

            attrArray = getTheme().obtainStyledAttributes(animRes, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
            enterAnimRes = attrArray.getResourceId(0, 0);
            exitAnimRes = attrArray.getResourceId(1, 0);
            attrArray.recycle();
        }
        Intent intent = getIntent();
        // A missing intent or missing extras falls back to full screen.
        if (intent == null) {
            dispatchStartMode("start_mode_full_screen");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String startMode = bundle.getString("start_mode");

            String source = bundle.getString("source");
            // Defaults to "" so startCalculator can skip forwarding an empty value.
            comeFrom = bundle.getString("comeFrom", ""); // 防空，避免为null

            LogUtils.debug(TAG, "params: startMode:" + startMode + ",source:" + source + ",comeFrom:" + comeFrom);
            // Control-center launches are forced to full screen and reported as 3. Smart-sidebar
            // launches keep their requested mode and are reported as 2.
            if (TextUtils.equals("from_control_center", source)) {
                startMode = "start_mode_full_screen";
                StatisticsUtils2.reportLaunchCalculator(this, 3);
            } else if (TextUtils.equals("from_smart_sidebar", source)) {
                StatisticsUtils2.reportLaunchCalculator(this, 2);
            }
            dispatchStartMode(startMode);
        } else {
            dispatchStartMode("start_mode_full_screen");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.closeReceiver != null) {
            LogUtils.debug(TAG, "unregister mColseBroadcastReceiver");
            LocalBroadcastManager.getInstance(CalculatorApplication.getContext()).unregisterReceiver(this.closeReceiver);
            this.closeReceiver = null;
        }
    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Set before super.onPause so the close animations apply to this activity leaving.
            overridePendingTransition(enterAnimRes, exitAnimRes);
        }
        super.onPause();
    }

    /**
     * For float-window mode, a nonzero dispatch state launches Calculator with that state. With
     * state 0, Android 14 and above still launch Calculator with 0; older versions open the float
     * window. Any other mode, including null, launches full screen.
     */
    public final void dispatchStartMode(String startMode) {
        LogUtils.debug(TAG, "startMode:" + startMode);
        if ("start_mode_float_window".equals(startMode)) {
            int dispatchState = checkDispatchState();
            LogUtils.debug(TAG, "dispatchState:" + dispatchState);
            if (dispatchState != 0) {
                startCalculator(dispatchState);
            } else if (CalculatorUtils.isSdk34OrAbove()) {
                startCalculator(0);
            } else {
                openFloatWindow();
            }
        } else {
            // 默认全屏模式
            startCalculator(0);
        }
    }

    /**
     * Saves the privacy policy state first. It then returns 1 when the checker passes, 0 when
     * float permission is granted, and 2 otherwise.
     */
    public final int checkDispatchState() {
        CalculatorUtils.savePrivacyPolicyState(this, 0, false);
        DispatchChecker checker = new DispatchChecker(this, null);
        if (checker.check()) {
            return 1;
        }
        if (FloatPermissionManager.getInstance().hasPermission(this)) {
            return 0;
        }
        return 2;
    }

    /**
     * CLEAR_TOP reuses an existing Calculator instance on the task. comeFrom is forwarded only
     * when it is non-empty.
     */
    public final void startCalculator(int dispatchState) {
        Intent intent = new Intent(this, Calculator.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("dispatch_param", dispatchState);
        if (!TextUtils.isEmpty(comeFrom)) {
            intent.putExtra("comeFrom", comeFrom);
        }
        startActivity(intent);
        registerCloseReceiver();
    }

    /**
     * The receiver object is created once and reused, but registration happens on every call.
     */
    public void registerCloseReceiver() {
        if (this.closeReceiver == null) {
            this.closeReceiver = new CloseBroadcastReceiver(this,"oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY");
            LogUtils.debug(TAG, "init mColseBroadcastReceiver");
        }
        LogUtils.debug(TAG, "register mColseBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter("oplus.intent.action.CLOSE_DISPATCHER_ACTIVITY");
        LocalBroadcastManager.getInstance(CalculatorApplication.getContext()).registerReceiver(this.closeReceiver, intentFilter);
    }

    /**
     * Finishes before showing the float window. The multi-window flag comes from Activity, because
     * this class does not extend BaseActivity.
     */
    public final void openFloatWindow() {
        finish();
        FloatWindowServiceController.getInstance().showFloatWindow(CalculatorApplication.getContext(), isInMultiWindowMode());
    }
}
