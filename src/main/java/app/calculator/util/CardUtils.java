package app.calculator.util;

import android.content.Context;
import android.text.TextUtils;

public abstract class CardUtils {
    private static final String TAG = "CardUtils";

    public static String getMccCode(Context context) {
        String mccChange = CalculatorUtils.getMccChange(0);
        String mccChange2 = CalculatorUtils.getMccChange(1);
        LogUtils.debug(TAG, "getMccInfo mcc1 = " + mccChange + "    mcc2 = " + mccChange2);
        // Prefers the first slot's MCC and falls back to the second. Null, empty or "0" counts as
        // absent, and "" is returned when neither slot has one.
        return (TextUtils.isEmpty(mccChange) || mccChange.equals("0")) ? !TextUtils.isEmpty(mccChange2) && !mccChange2.equals("0") ? mccChange2 : "" : mccChange;
    }

    /**
     * True while the app has never been opened far enough to load exchange rates: on a domestic
     * build the privacy dialog is still due, so neither the app nor a card may use the network.
     * The same gate CalculatorApplication applies before loading data.
     */
    public static boolean isFirstLogin(Context context) {
        return CalculatorUtils.shouldShowPrivacyDialog(context) && FeatureFlags.getDomesticState();
    }
}
