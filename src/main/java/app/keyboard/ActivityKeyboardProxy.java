/*
 * Decides, on each ACTION_DOWN, whether a touch should hide the soft keyboard and drop focus from
 * the focused EditText. handleTouch checks in order: ignored views (do nothing),
 * calculation-method preferences (hide the keyboard only), then, if an EditText has focus, input
 * views and mortgage input rows (keep the keyboard). A touch anywhere else hides the keyboard,
 * clears focus and fires both callbacks. create swaps null arrays for empty ones so the checks can
 * loop without null tests.
 */
package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference;
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIPreference;

import app.calculator.util.LogUtils;

import app.format.KeyboardUtils;

public class ActivityKeyboardProxy {

    /**
     * Called by handleTouch with the down event after the keyboard has been hidden and focus
     * cleared.
     */
    public interface TouchCallback {
        /**
         * 拦截按钮事件回调
         * @param event event
         */
        public void onInterceptTouch(MotionEvent event);
    }

    /**
     * When handleTouch runs with focusing true, this gets true as the keyboard is dismissed and
     * false about 100 ms later.
     */
    public interface FocusCallback {
        /**
         * 焦点改变
         * @param focused 焦点是否改变
         */
        public void onFocusChanged(boolean focused);
    }

    /**
     * All fields are set once and only read by handleTouch and its helpers.
     */
    public final Activity activity;

    public final View[] inputViews; //输入框
    public final COUIInputPreference[] inputPreferences;

    public final View[] touchIgnoreViews; //触碰时不进行任何操作
    public final COUIPreference[] calcPreferences;

    public final TouchCallback touchListener;
    public final FocusCallback stateListener;

    /**
     * Stores the arrays as given, nulls included; create is the path that guarantees non-null
     * arrays.
     */
    public ActivityKeyboardProxy(Activity activity, View[] specInputViews, COUIInputPreference[] inputPreferences, View[] touchIgnoreViews, COUIPreference[] calcPreferences, TouchCallback callback, FocusCallback stateListener) {
        this.activity = activity;

        this.inputViews = specInputViews;
        this.inputPreferences = inputPreferences;

        this.touchIgnoreViews = touchIgnoreViews;
        this.touchListener = callback;

        this.calcPreferences = calcPreferences;
        this.stateListener = stateListener;
    }

    /**
     * 创建配置
     * @param activity activity
     * @param specInputViews 特定点击无效的view
     * @param calcPreferences 类型为 CalculationMethodMenuPreference的View(或者空)
     * @param touchIgnoreViews 触碰时不进行任何操作的Views
     * @param stateListener 布局获取焦点回调
     * @param callback 按钮事件拦截回调
     */
    public static ActivityKeyboardProxy create(Activity activity, View[] specInputViews, COUIInputPreference[] inputPreferences, View[] touchIgnoreViews, COUIPreference[] calcPreferences, TouchCallback callback, FocusCallback stateListener) {

        // Empty arrays matter because clearFocusIfNeeded loops over the preferences without a null
        // check.
        if(specInputViews == null) specInputViews = new View[0];
        if(inputPreferences == null) inputPreferences = new COUIInputPreference[0];
        if(touchIgnoreViews == null) touchIgnoreViews = new View[0];
        if(calcPreferences == null) calcPreferences = new COUIPreference[0];

        return new ActivityKeyboardProxy(activity, specInputViews, inputPreferences, touchIgnoreViews, calcPreferences, callback, stateListener);
    }


    /**
     * Tests the event's getX/getY, as they are, against the view's global visible rectangle; a
     * null view counts as a miss.
     */
    public static boolean isTouchInView(View view,MotionEvent event) {

        if(view == null) {
            LogUtils.debug("ActivityKeyBoardProxy", "view为空");
            return false;
        }
        Rect rectF = new Rect();
        view.getGlobalVisibleRect(rectF);
        LogUtils.debug("ActivityKeyBoardProxy", "坐标：" + event.getX() + ":" + event.getY());
        LogUtils.debug("ActivityKeyBoardProxy", "view 坐标：" + rectF);

        // The comparisons are strict, so a point on the border is outside: with rect
        // (0,100,200,300), x 0 misses while x 1, y 150 hits.
        if (event.getX() > rectF.left && event.getX() < rectF.right && event.getY() > rectF.top && event.getY() < rectF.bottom) {
            LogUtils.debug("ActivityKeyBoardProxy", "view成功拦截");
            return true;
        }
        return false;
    }

    public static boolean isTouchInAnyView(View[] views,MotionEvent event) {

        if(views == null || views.length == 0) {
            LogUtils.debug("ActivityKeyBoardProxy", "view列表为空");
            return false;
        }

        // Stops at the first view that contains the touch; null entries just miss.
        for(View view : views) {
            if(isTouchInView(view, event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 触碰点是否位于输入Preference内
     * @param event event
     * @param preferences MortgageInputPreference 列表
     */
    public boolean isTouchInInputPreference(COUIInputPreference[] preferences, MotionEvent event) {

        if(preferences == null || preferences.length == 0) {
            LogUtils.debug("ActivityKeyBoardProxy", "preference列表为空");
            return false;
        }

        // Entries that are not MortgageInputPreference are skipped, as are ones whose edit text is
        // missing or has no parent.
        for(COUIInputPreference preference : preferences) {
            if(preference instanceof MortgageInputPreference){
                MortgageInputPreference preference1 = (MortgageInputPreference)preference;
                if(preference1.getInputEditText() == null) {
                    LogUtils.debug("ActivityKeyBoardProxy", "preference view:" + preference1.getInputEditText());
                    continue;
                }
                if(preference1.getInputEditText().getParent() == null){
                    continue;
                }
                // The edit text's parent is tested rather than the edit text itself, so a touch
                // anywhere on that input row keeps the keyboard.
                if(isTouchInView((ViewGroup)preference1.getInputEditText().getParent(), event)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 触碰点是否位于计算方式Preference内
     * @param event event
     * @param preferences CalculationMethodMenuPreference 列表
     */
    public boolean isTouchInCalcPreference(COUIPreference[] preferences, MotionEvent event) {

        if(preferences == null || preferences.length == 0) {
            LogUtils.debug("ActivityKeyBoardProxy", "preference列表为空");
            return false;
        }

        for(COUIPreference preference : preferences) {
            // Only CalculationMethodMenuPreference entries count, using their item view as the hit
            // area.
            if(preference instanceof CalculationMethodMenuPreference){
                CalculationMethodMenuPreference preference1 = (CalculationMethodMenuPreference)preference;
                if(preference1.getItemView() == null) {
                    LogUtils.debug("ActivityKeyBoardProxy", "preference view:" + preference1.getItemView());
                    continue;
                }
                if(isTouchInView(preference1.getItemView(), event)) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean isEditText(View v) {
        // A null view gives false, which is how handleTouch treats "nothing focused".
        return v instanceof EditText;
    }

    /**
     * Clears focus from view when it is one of specViews; otherwise when any preference has an
     * edit text, without comparing that edit text to view. An empty specViews returns before the
     * preferences are looked at.
     */
    public void clearFocusIfNeeded(View view, final View[] specViews, final COUIInputPreference[] preferences) {
        if(view == null || specViews == null || specViews.length <= 0) {
            return;
        }
        for(View specView : specViews) {
            if(view == specView) {
                LogUtils.debug("ActivityKeyBoardProxy","清除焦点1");
                view.clearFocus();
                return;
            }
        }

        for(COUIInputPreference preference : preferences) {
            if(preference.getEditText() != null) {
                view.clearFocus();
                LogUtils.debug("ActivityKeyBoardProxy","清除焦点2");
                return;
            } else if(preference instanceof MortgageInputPreference && ((MortgageInputPreference) preference).getInputEditText() != null) {
                view.clearFocus();
                LogUtils.debug("ActivityKeyBoardProxy","清除焦点3");
                return;
            }
        }
    }

    /**
     * Only ACTION_DOWN is handled; focusing must not be null because it is unboxed at the callback
     * checks.
     */
    public void handleTouch(final Boolean focusing, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchInAnyView(touchIgnoreViews, event)) {
                return;
            }
            if (isTouchInCalcPreference(calcPreferences, event)) {
                KeyboardUtils.hideKeyboard(activity);
                return;
            }

            // getCurrentFocus can be null, in which case isEditText is false and the touch is
            // ignored.
            View currentFocus = activity.getCurrentFocus();
            if (isEditText(currentFocus)) {
                if (isTouchInAnyView(inputViews, event)) {
                    return;
                }
                if (isTouchInInputPreference(inputPreferences, event)) {
                    return;
                }
                // Order matters: the keyboard is hidden and the focus callback told true before
                // focus is cleared and the intercept callback runs.
                KeyboardUtils.hideKeyboard(activity);
                if(focusing && stateListener != null)
                    stateListener.onFocusChanged(true);
                clearFocusIfNeeded(currentFocus, inputViews, inputPreferences);
                if(touchListener!=null)
                    touchListener.onInterceptTouch(event);
                // Posted on the old focus view so the false notice comes about 100 ms after the
                // focus change, not during it.
                currentFocus.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(focusing && stateListener != null)
                            stateListener.onFocusChanged(false);
                    }
                },100);
            }
        }
    }
}
