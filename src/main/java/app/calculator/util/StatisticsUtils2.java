/*
 * Sends calculator usage events to PageTracker. Each report method builds a small HashMap, usually
 * one key holding an int turned into a String. It passes an event ID, an event name and that map
 * to reportEvent, the only place PageTracker.onCommon is called, which swallows its failures.
 * Button clicks are first turned into short symbols by getButtonSymbol, which falls back to
 * getFunctionSymbol; ids that neither table knows produce no event.
 */
package app.calculator.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calculator.R;

import java.util.HashMap;
import java.util.Map;

import app.tracker.PageTracker;

public abstract class StatisticsUtils2 {

    /**
     * Only R.id.eq maps to "eq"; every other id gives "", and then reportMiniEqualsButton sends
     * nothing.
     */
    public static String getEqKey(int i) {
        return i == R.id.eq ? "eq" : "";
    }

    /**
     * First lookup table for key captions. Unmatched ids fall through to getFunctionSymbol, so
     * R.id.fun_sin gives "sin", R.id.deg gives "deg" via the fallback, and any other id gives "".
     */
    public static String getButtonSymbol(int i) {
        switch (i) {
            case R.id.const_e:
                return "e";
            case R.id.const_pi:
                return "π";
            case R.id.fun_cos:
                return "cos";
            case R.id.fun_ln:
                return "ln";
            case R.id.fun_log:
                return "log";
            case R.id.fun_sin:
                return "sin";
            case R.id.fun_tan:
                return "tan";
            case R.id.lparen:
                return "(";
            case R.id.op_fact:
                return "!";
            case R.id.op_pct:
                return "%";
            case R.id.op_pow:
                return "^";
            case R.id.op_sqrt:
                return "√";
            case R.id.rparen:
                return ")";
            default:
                return getFunctionSymbol(i);
        }
    }

    /**
     * Second table, reached through getButtonSymbol's default or a direct call; inverse and
     * squared keys are labelled in ASCII as "cos-1" and "x2".
     */
    public static String getFunctionSymbol(int i) {
        switch (i) {
            case R.id.deg:
                return "deg";
            case R.id.digit_00:
                return "00";
            case R.id.fun_10pow:
                return "10^";
            case R.id.fun_arccos:
                return "cos-1";
            case R.id.fun_arcsin:
                return "sin-1";
            case R.id.fun_arctan:
                return "tan-1";
            case R.id.fun_exp:
                return "exp";
            case R.id.op_sqr:
                return "x2";
            case R.id.rad_mode:
                return "rad";
            case R.id.toggle_inv:
                return "inv";
            default:
                return "";
        }
    }

    /**
     * The map is left null when neither table knows the id, and the null check then skips
     * reporting, so only mapped keys are counted under "click_button_type".
     */
    public static void reportCalculatorButtonClick(Context context, int i) {
        HashMap hashMap;
        String buttonSymbol = getButtonSymbol(i);
        if (!TextUtils.isEmpty(buttonSymbol)) {
            hashMap = new HashMap();
            hashMap.put("click_button_type", buttonSymbol);
        } else {
            hashMap = null;
        }
        if (hashMap != null) {
            reportEvent(context, "20018004", "event_click_calculator_button", hashMap);
        }
    }

    /**
     * The int is sent as its decimal String, e.g. 3 becomes "3", as in most methods below.
     */
    public static void reportCardToRate(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("card_to_rate", Integer.toString(i));
        reportEvent(context, "20018002", "card_to_rate_event", hashMap);
    }

    /**
     * Sends no attributes: the map argument is null.
     */
    public static void reportCloseScienceCalculator(Context context) {
        reportEvent(context, "20018003", "event_close_science_calculator", null);
    }

    public static void reportCountryCurrencyChoice(Context context, String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("user_choose_country_currency", str);
        reportEvent(context, "20018002", "event_user_choose_country_currency", hashMap);
    }

    /**
     * Unlike reportMiniEqualsButton, this sends the raw int as the button type rather than a
     * symbol, under its own event name.
     */
    public static void reportEqualsMiniClick(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("click_button_type", Integer.toString(i));
        reportEvent(context, "20018005", "event_click_equals_mini_calculator", hashMap);
    }

    /**
     * The two catches keep analytics from throwing into the callers. NoSuchMethodError is an
     * Error, not an Exception, so it needs its own catch; it arises when the tracker class present
     * at runtime lacks onCommon with this signature. Failures are only logged at info level.
     */
    public static void reportEvent(Context context, String str, String str2, Map map) {
        try {
            PageTracker.onCommon(context, str, str2, map);
        } catch (Exception e) {
            LogUtils.info("StatisticsUtils", "onCommon error");
        } catch (NoSuchMethodError e) {
            LogUtils.info("StatisticsUtils", "no such method error");
        }
    }

    /**
     * The caller picks the event name, while the ID and the "event_form" key stay fixed.
     */
    public static void reportEventForm(Context context, String str, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("event_form", Integer.toString(i));
        reportEvent(context, "20018009", str, hashMap);
    }

    /**
     * reportLaunchCalculator, reportLaunchMiniCalculator and reportMiniToMainCalculator share the
     * event ID and the "launch_calculator_type" key; only the event name tells them apart.
     */
    public static void reportLaunchCalculator(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("launch_calculator_type", Integer.toString(i));
        reportEvent(context, "20018006", "event_launch_calculator", hashMap);
    }

    public static void reportLaunchMiniCalculator(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("launch_calculator_type", Integer.toString(i));
        reportEvent(context, "20018006", "event_launch_mini_calculator", hashMap);
    }

    public static void reportMiniEqualsButton(Context context, int i) {
        String eqKey = getEqKey(i);
        if (!TextUtils.isEmpty(eqKey)) {
            HashMap hashMap = new HashMap();
            hashMap.put("click_button_type", eqKey);
            reportEvent(context, "20018004", "event_click_equals_in_mini_calculator_button", hashMap);
        }
    }

    public static void reportMoreFunctionClick(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("click_button_type", Integer.toString(i));
        reportEvent(context, "20018004", "event_click_more_function_button", hashMap);
    }

    public static void reportOpenScienceCalculator(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("open_science_calculator_type", Integer.toString(i));
        reportEvent(context, "20018003", "event_open_science_calculator", hashMap);
    }

    public static void reportSwitchFloatWindow(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("switch_float_window_type", Integer.toString(i));
        reportEvent(context, "20018007", "event_switch_float_window", hashMap);
    }

    /**
     * The caller's String is sent unchanged; the time is not formatted here.
     */
    public static void reportUserMiniTime(Context context, String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("user_mini_time", str);
        reportEvent(context, "20018006", "user_mini_time_type", hashMap);
    }

    public static void reportBreenoSetting(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("is_open_setting_breeno", Integer.toString(i));
        reportEvent(context, "20018007", "item_setting_breeno", hashMap);
    }

    public static void reportZoomTranslationSetting(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("is_open_zoom_translation", Integer.toString(i));
        reportEvent(context, "20018007", "item_zoom_translation", hashMap);
    }

    public static void reportCurrencyInput(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("enter_currency_type", Integer.toString(i));
        reportEvent(context, "20018002", "event_user_input_currency", hashMap);
    }

    public static void reportMiniToMainCalculator(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("launch_calculator_type", Integer.toString(i));
        reportEvent(context, "20018006", "event_launch_mini_to_main_calculator", hashMap);
    }

    /**
     * reportBaseFunctionClick and reportRateFunctionClick share the ID and the
     * "enter_convert_type" key and differ only in event name.
     */
    public static void reportBaseFunctionClick(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("enter_convert_type", Integer.toString(i));
        reportEvent(context, "20018001", "event_click_base_function", hashMap);
    }

    /**
     * Here the caller's String is the map key and the value is always "1", so each call flags one
     * field. reportMortgageCalculatorWithMap sends a caller-built map under the same ID and name
     * to flag several at once.
     */
    public static void reportMortgageCalculator(Context context, String str) {
        HashMap hashMap = new HashMap();
        hashMap.put(str, Integer.toString(1));
        reportEvent(context, "200180010", "event_mortgage_calculator", hashMap);
    }

    public static void reportRateFunctionClick(Context context, int i) {
        HashMap hashMap = new HashMap();
        hashMap.put("enter_convert_type", Integer.toString(i));
        reportEvent(context, "20018001", "event_click_rate_function", hashMap);
    }

    /**
     * The caller's map is passed on with its keys and values unchecked.
     */
    public static void reportMortgageCalculatorWithMap(Context context, HashMap hashMap) {
        reportEvent(context, "200180010", "event_mortgage_calculator", hashMap);
    }
}
