/*
 * Feedback screen run in its own process that sets its orientation on start and closes when a
 * local broadcast with its close action arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, after which the process is ended with System.exit(0).
 */
package com.android.calculator2.activity;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.receiver.CloseBroadcastReceiver;
import com.customer.feedback.sdk.activity.FeedbackActivity;

import app.calculator.util.CalculatorUtils;

public class FeedBackMultiProcessActivity extends FeedbackActivity {

    public void updateOrientation() {
        // Orientation is left free on a tablet not in fullscreen, on a folded large screen, or
        // when this object is a Calculator; otherwise it is locked to portrait.
        setRequestedOrientation((CalculatorUtils.isTabletNotFullscreen(this)
                || CalculatorUtils.isLargeScreenFolded(this) || ((Object) this) instanceof Calculator)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateOrientation();
        IntentFilter filter = new IntentFilter("oplus.intent.action.CLOSE_FEEDBACK_MULTI_PROCESS_ACTIVITY");
        LocalBroadcastManager.getInstance(CalculatorApplication.getContext()).registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        CloseBroadcastReceiver closeBroadcastReceiver = closeReceiver;
        LocalBroadcastManager.getInstance(CalculatorApplication.getContext()).unregisterReceiver(closeBroadcastReceiver);
        super.onDestroy();
        // Runs after super.onDestroy() so the activity finishes its teardown before the whole
        // process exits.
        System.exit(0);
    }

    /**
     * Field initializers run at construction, so the receiver exists before onCreate registers it;
     * it carries the same action string as the filter.
     */
    public final CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(FeedBackMultiProcessActivity.this, "oplus.intent.action.CLOSE_FEEDBACK_MULTI_PROCESS_ACTIVITY");
}
