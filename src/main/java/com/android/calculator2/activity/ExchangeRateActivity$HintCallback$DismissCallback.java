/*
 * Receives the result of a keyguard dismiss request made from the snackbar action in HintCallback.
 * Cancel and error only defer to the platform base class. On success it logs and opens the card
 * chooser through the activity held by the owning HintCallback.
 */
package com.android.calculator2.activity;

import android.app.KeyguardManager;

import app.calculator.util.LogUtils;

public class ExchangeRateActivity$HintCallback$DismissCallback extends KeyguardManager.KeyguardDismissCallback {
        public final ExchangeRateActivity$HintCallback hintCallback;

        public ExchangeRateActivity$HintCallback$DismissCallback(ExchangeRateActivity$HintCallback hintCallback) {
            this.hintCallback = hintCallback;
        }

        @Override
        public void onDismissCancelled() {
            super.onDismissCancelled();
        }

        @Override
        public void onDismissError() {
            super.onDismissError();
        }

        @Override
        public void onDismissSucceeded() {
            super.onDismissSucceeded();
            LogUtils.debug("ExchangeRateActivity", "onDismissSucceeded()");
            hintCallback.rateActivity.startChooseCardActivity();
        }
    }
