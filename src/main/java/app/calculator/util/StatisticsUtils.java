package app.calculator.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.calculator2.ui.widget.ColorDisplay;
import com.coloros.calculator.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Helpers for turning a count into a scaled ratio, spotting error text in a result, and trimming
 * trailing zeros.
 */
public abstract class StatisticsUtils {

    /**
     * calculate by count & totalNum & rate
     *
     * @param count       the value to convert
     * @param totalNum    the total to divide by
     * @param rate        Data magnification
     * @param isPercents  whether to round the result to 4 decimal places
     */
    public static String convertRate(String count, double totalNum, double rate, boolean isPercents) {
        // Stays null when count is empty or totalNum is 0. Callers get null, not "0", in those
        // cases.
        String converRate = null;
        try {
            if (!TextUtils.isEmpty(count)){
                // Grouping commas are stripped first, or BigDecimal would reject input like
                // "1,234".
                String country = ColorDisplay.toPlainNumber(count).replace(",","");
                // Zero counts return "0" at once, skipping the division.
                if (country.equals("0") || country.matches("0.[0]*")) {
                    return "0";
                }
                if (!TextUtils.isEmpty(country) && 0 != totalNum){
                    BigDecimal bigCount = new BigDecimal(country);
                    // String.valueOf uses the double's shortest decimal form, so 0.1 becomes
                    // exactly 0.1 rather than its binary expansion.
                    BigDecimal bigTotal = new BigDecimal(String.valueOf(totalNum));
                    BigDecimal bigRate = new BigDecimal(String.valueOf(rate));
                    //Keep 15 decimal places
                    BigDecimal divide = bigCount.divide(bigTotal, 15, BigDecimal.ROUND_HALF_DOWN);
                    BigDecimal rateDivide = divide.multiply(bigRate);
                    // Example: count "1", total 3, rate 100 gives 0.333333333333333 × 100, which
                    // is 33.3333 when isPercents is set.
                    converRate = isPercents
                            ? rateDivide.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                            : rateDivide.stripTrailingZeros().toPlainString();

                }
            }
        } catch (Exception exception) {
            LogUtils.error("StatisticsUtils", "Exception:" + exception.getMessage());
            // Any parse or arithmetic failure returns the literal "ERROR!" instead of throwing.
            converRate = "ERROR!";
        }
        return converRate;
    }

    /**
     * True if botText contains any of the localized error or timeout messages. Empty text is never
     * an error.
     */
    public static boolean isError(String botText, Context mContext) {
        if (TextUtils.isEmpty(botText)) {
            return false;
        }
        boolean result = botText.contains(mContext.getString(R.string.error_aborted))
                || botText.contains(mContext.getString(R.string.error_overflow))
                || botText.contains(mContext.getString(R.string.error_zero_divide));
        return botText.contains(mContext.getString(R.string.error_nan))
                || botText.contains(mContext.getString(R.string.error_syntax))
                || result
                || botText.contains(mContext.getString(R.string.timeout));
    }

    public static String trimTrailingZeros(String str) {
        //Remove the trailing zeros after the decimal point or remove the invalid 0
        if (!TextUtils.isEmpty(str) && str.indexOf(".") > 0) {
            if (str.contains("E")) {
                // The exponent is split off so zeros are trimmed from the mantissa only: "1.20E5"
                // becomes "1.2E5".
                String power = str.substring(str.indexOf("E"));
                str = str.substring(0, str.indexOf("E"));
                str = str.replaceAll("0+?$", "");//Remove trailing zeros after the decimal point
                str = str.replaceAll("[.]$", "") + power;// If the last char is '.', remove it
            } else {
                str = str.replaceAll("0+?$", "");//Remove trailing zeros after the decimal point
                str = str.replaceAll("[.]$", "");// If the last char is '.', remove it
            }

        }
        return str;

    }
}
