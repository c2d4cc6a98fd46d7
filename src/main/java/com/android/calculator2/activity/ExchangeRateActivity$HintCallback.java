/*
 * Handles the asynchronous answer of a card subscription query and, when the answer allows it,
 * shows a snackbar offering to add an exchange-rate card. The activity is checked through a weak
 * reference before any UI work, so a finished or collected activity gets no hint and no count.
 * Every answered query with a live activity bumps the hint counter, whether or not a hint was
 * shown. The snackbar action opens the card chooser directly, or on a locked device first asks the
 * keyguard to dismiss and lets DismissCallback open it.
 */
package com.android.calculator2.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.view.View;

import com.coloros.calculator.R;
import com.garberex.appcompat.snackbar.COUISnackBar;

import java.lang.ref.WeakReference;

import app.calculator.util.CalculatorUtils;

import app.cardreq.SubscribeCallback;

public class ExchangeRateActivity$HintCallback implements SubscribeCallback {
    public final ExchangeRateActivity rateActivity;

    public final WeakReference activityRef;

    public ExchangeRateActivity$HintCallback(ExchangeRateActivity exchangeRateActivity, WeakReference weakReference) {
        this.rateActivity = exchangeRateActivity;
        this.activityRef = weakReference;
    }

    @Override
    public void onError(int i_1, String str) {
        // Errors are counted the same way as a declined answer, provided the activity is still
        // alive.
        Activity activity = (ExchangeRateActivity) this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            this.rateActivity.increaseCardHintCount();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        showHint((Integer) obj);
    }

    /**
     * num is the host's answer: 1 when the card can be added. Any other answer shows no hint and
     * only counts the request.
     */
    public void showHint(Integer num) {
        ExchangeRateActivity activity = (ExchangeRateActivity) this.activityRef.get();
        // A null answer is treated like any value other than 1: it is counted and no snackbar is
        // shown.
        if (activity != null && !activity.isFinishing() && (num == null || num != 1)) {
            this.rateActivity.increaseCardHintCount();
            return;
        }
        if (activity != null && !activity.isFinishing()) {
            String string = this.rateActivity.getString(R.string.exchange_rate_hint);
            String string2 = this.rateActivity.getString(R.string.card_add_hint);
            // The snackbar is stored on the activity, anchored to its window decor view, and given
            // a duration argument of 5000.
            this.rateActivity.mSnackBar = COUISnackBar.make(this.rateActivity.getWindow().getDecorView(), string, 5000);
            ExchangeRateActivity$HintCallback callback = this;
            this.rateActivity.mSnackBar.setOnAction(string2, view -> callback.onActionClick(activity, view));
            this.rateActivity.mSnackBar.show();
            this.rateActivity.increaseCardHintCount();
        }
    }

    public final void onActionClick(ExchangeRateActivity activity_be, View view) {
        // With the device locked, unlock is requested first and DismissCallback adds the card;
        // otherwise the card is added directly.
        if (CalculatorUtils.isDeviceLocked(activity_be)) {
            ((KeyguardManager) this.rateActivity.getSystemService("keyguard")).requestDismissKeyguard(activity_be, new ExchangeRateActivity$HintCallback$DismissCallback(this));
        } else {
            this.rateActivity.startChooseCardActivity();
        }
    }
}
