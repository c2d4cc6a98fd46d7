package app.calculator.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.coloros.calculator.R;

/**
 * First-start gate of a screen. On domestic builds the user statement has to be accepted once
 * before the screen shows its content; the answer is kept in SP_NAME_FIRST_ENTER_TIPS. Accepting
 * also marks the privacy dialog as no longer due (CalculatorUtils.shouldShowPrivacyDialog) and
 * calls FirstEnterTipsCallback.onEnterTips, which records the answer and reveals the content;
 * declining closes the screen.
 */
public class DispatchChecker {
    private static final String TAG = "DispatchChecker";
    private Activity activity;
    private FirstEnterTipsCallback callback;
    private AlertDialog tipsDialog;

    public interface FirstEnterTipsCallback {
        void onEnterTips();
    }

    public DispatchChecker(Activity activity, FirstEnterTipsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns true when nothing has to be accepted, so the caller shows its content at once.
     * Otherwise the statement dialog is shown and false is returned.
     */
    public boolean init() {
        if (!check()) {
            return true;
        }
        showTips();
        return false;
    }

    public boolean isShown() {
        return tipsDialog != null && tipsDialog.isShowing();
    }

    /**
     * Hides or shows the statement again without answering it.
     */
    public void setTipsVisible(boolean visible) {
        if (tipsDialog == null) {
            return;
        }
        if (visible) {
            if (!tipsDialog.isShowing() && activity != null && !activity.isFinishing()) {
                tipsDialog.show();
            }
        } else if (tipsDialog.isShowing()) {
            tipsDialog.hide();
        }
    }

    /**
     * Closes the dialog, for example when the user leaves with the home key; init shows it again.
     */
    public void dispose() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;
    }

    /**
     * Closes the dialog and drops the screen, once the screen no longer needs the gate.
     */
    public void release() {
        dispose();
        activity = null;
        callback = null;
    }

    /**
     * True while the statement still has to be accepted; nothing is shown.
     */
    public boolean check() {
        return FeatureFlags.getDomesticState() && PreferenceUtils.getBooleanPreference(
                "SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", true);
    }

    private void showTips() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (tipsDialog == null) {
            tipsDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy)
                    .setMessage(R.string.user_privacy_policy_declare_dialog_content)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, this::onAnswer)
                    .setNegativeButton(android.R.string.cancel, this::onAnswer)
                    .create();
        }
        tipsDialog.show();
    }

    private void onAnswer(DialogInterface dialog, int which) {
        dialog.dismiss();
        tipsDialog = null;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LogUtils.debug(TAG, "statement accepted");
            // The privacy dialog is no longer due, so the screens may load their network data.
            if (activity != null) {
                activity.getSharedPreferences("privacy_policy_alert_dialog", Context.MODE_PRIVATE).edit()
                        .putBoolean("privacy_policy_alert_should_show", false).apply();
            }
            if (callback != null) {
                callback.onEnterTips();
            }
        } else if (activity != null) {
            LogUtils.debug(TAG, "statement declined");
            activity.finish();
        }
    }
}
