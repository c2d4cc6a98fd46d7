/*
 * Routes keypad button events to a ColorDisplay. Digit, hex-letter, decimal-point, delete, clear
 * and sign buttons become onInput, backspace, clear or setText calls on the display. One of the
 * two init methods must run first to attach the display, context and flags. Until then onClick and
 * onLongClick return without acting, because display is null. onTouch turns a finger-up event into
 * performClick, so buttons that use this listener for touches still reach onClick.
 * removeNegativeSign and addNegativeSign toggle a leading minus on the display text outside the
 * click path.
 */
package app.calculator.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.activity.BaseConvertActivity;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.ColorDisplay;
import com.coloros.calculator.R;

public class CalculatorKeyListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Target of all key input; null until initWithDisplay or initWithConvertMode runs, and both
     * click handlers check for that.
     */
    public ColorDisplay display;
    /**
     * When true, the convert delete key trims the EditText text directly instead of calling
     * display.backspace; initWithDisplay resets it to false.
     */
    public boolean isNotAddFen = false;
    public String errorText;
    /**
     * Checked by the clear keys: setText("") runs before clear only when this is a
     * BaseConvertActivity.
     */
    public Context context;

    /**
     * Acts only when the field lacks focus, making it focusable in both normal and touch mode
     * before requesting focus, so the setText calls that follow target a focused field.
     */
    public final void focusEditText(EditText editText) {
        if (!editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    /**
     * Empty or null text is left as is; a lone minus becomes "0" rather than empty text. The
     * removal uses String.replace, which drops every copy of that character, so "−12" becomes
     * "12".
     */
    public void removeNegativeSign() {
        String displayText = this.display.getDisplayText();
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        char firstChar = displayText.charAt(0);
        // Both the Unicode minus sign and the ASCII hyphen count as a negative sign.
        if ('\u2212' == firstChar) {
            if (displayText.length() == 1) {
                this.display.setText("0");
                return;
            } else {
                this.display.setText(displayText.replace("" + firstChar, ""));
                return;
            }
        }
        if ('-' == firstChar) {
            if (displayText.length() == 1) {
                this.display.setText("0");
            } else {
                this.display.setText(displayText.replace("" + firstChar, ""));
            }
        }
    }

    /**
     * Adds an ASCII '-' through setTextWithNegativeSign unless the text is empty or already starts
     * with either minus form, so repeated calls add at most one sign.
     */
    public void addNegativeSign() {
        String displayText = this.display.getDisplayText();
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        char firstChar = displayText.charAt(0);
        if ('\u2212' == firstChar || '-' == firstChar) {
            return;
        }
        this.display.setTextWithNegativeSign("-" + displayText);
    }

    /**
     * Binds this listener to a display for normal mode; clearBeforeData is only passed on to the
     * display.
     */
    public void initWithDisplay(Context context, ColorDisplay colorDisplay, boolean clearBeforeData) {
        this.context = context;
        this.display = colorDisplay;
        this.errorText = CalculatorApplication.getContext().getResources().getString(R.string.error);
        this.isNotAddFen = false;
        colorDisplay.setClearBeforeData(clearBeforeData);
    }

    /**
     * Like initWithDisplay, but passes notAddFen to both this listener and the display so the two
     * agree on it.
     */
    public void initWithConvertMode(Context context, ColorDisplay colorDisplay, boolean clearBeforeData, boolean notAddFen) {
        this.context = context;
        this.display = colorDisplay;
        this.errorText = CalculatorApplication.getContext().getResources().getString(R.string.error);
        this.isNotAddFen = notAddFen;
        colorDisplay.setIsNotAddFen(notAddFen);
        colorDisplay.setClearBeforeData(clearBeforeData);
    }

    /**
     * Each view id maps to one display action; unknown ids fall through to the default branch and
     * do nothing unless they are the decimal point.
     */
    @Override
    public void onClick(View view) {
        if (this.display == null) {
            return;
        }
        // The display text is read once before the switch, so the sign branch works on this
        // snapshot.
        String displayText = this.display.getDisplayText();
        EditText editText = this.display.getEditText();
        switch (view.getId()) {
            case R.id.convert_zoom_clear_img:
            case R.id.frameLayout_convert_clear:
                if (this.context instanceof BaseConvertActivity) {
                    this.display.setText("");
                }
                this.display.clear();
                break;
            case R.id.convert_zoom_delete_img:
            case R.id.frameLayout_convert_zoom_delete:
                // Empty text, " ", "0" or any single character resets the field to "0" instead of
                // leaving it blank; otherwise one character goes. For example, "75" becomes "7"
                // through substring in isNotAddFen mode, and through display.backspace otherwise.
                String text = editText.getText().toString();
                if (text.equals(" ") || text.length() == 0 || text.equals("0") || text.length() == 1) {
                    focusEditText(editText);
                    editText.setText("0");
                    return;
                }
                if (this.isNotAddFen) {
                    focusEditText(editText);
                    editText.setText(text.substring(0, text.length() - 1));
                } else {
                    this.display.backspace();
                }
                break;
            // Empty text shows a lone "-". Otherwise the zoom-restart flag and clearBeforeData are
            // both set to false, then the sign toggles: "12" becomes "-12", "−12" becomes "12",
            // and a lone "-" becomes "0".
            case R.id.convert_zoom_sign:
            case R.id.convert_zoom_sign_img:
                if (TextUtils.isEmpty(displayText)) {
                    this.display.setText(String.valueOf('-'));
                } else {
                    char firstChar = displayText.charAt(0);
                    Calculator.setIsZoomRestarting(false);
                    this.display.setClearBeforeData(false);
                    if ('\u2212' == firstChar) {
                        if (displayText.length() == 1) {
                            this.display.setText("0");
                        } else {
                            this.display.setText(displayText.replace("" + firstChar, ""));
                        }
                    } else if ('-' == firstChar) {
                        if (displayText.length() == 1) {
                            this.display.setText("0");
                        } else {
                            this.display.setText(displayText.replace("" + firstChar, ""));
                        }
                    } else {
                        this.display.setTextWithNegativeSign("-" + displayText);
                    }
                }
                break;
            case R.id.digit_0:
                this.display.onInput("0");
                break;
            // The double-zero key is entered as two separate single-zero inputs.
            case R.id.digit_00:
                this.display.onInput("0");
                this.display.onInput("0");
                break;
            case R.id.digit_1:
                this.display.onInput("1");
                break;
            case R.id.digit_2:
                this.display.onInput("2");
                break;
            case R.id.digit_3:
                this.display.onInput("3");
                break;
            case R.id.digit_4:
                this.display.onInput("4");
                break;
            case R.id.digit_5:
                this.display.onInput("5");
                break;
            case R.id.digit_6:
                this.display.onInput("6");
                break;
            case R.id.digit_7:
                this.display.onInput("7");
                break;
            case R.id.digit_8:
                this.display.onInput("8");
                break;
            case R.id.digit_9:
                this.display.onInput("9");
                break;
            // The letters A to F are entered in upper case.
            case R.id.digit_a:
                this.display.onInput("A");
                break;
            case R.id.digit_b:
                this.display.onInput("B");
                break;
            case R.id.digit_c:
                this.display.onInput("C");
                break;
            case R.id.digit_d:
                this.display.onInput("D");
                break;
            case R.id.digit_e:
                this.display.onInput("E");
                break;
            case R.id.digit_f:
                this.display.onInput("F");
                break;
            case R.id.del:
                this.display.backspace();
                break;
            default:
                // The decimal point is handled here only for a COUIButton whose id is dec_point;
                // the inserted character comes from DecimalSeparator.
                if (view instanceof COUIButton) {
                    if (view.getId() == R.id.dec_point) {
                        this.display.onInput(DecimalSeparator.getDecimalSeparator());
                        break;
                    }
                }
                break;
        }
    }

    /**
     * A long press on del clears the whole display, and returning true consumes the press. Any
     * other view, or a missing display, returns false.
     */
    @Override
    public boolean onLongClick(View view) {
        if (this.display == null) {
            return false;
        }
        if (view.getId() == R.id.del) {
            this.display.clear();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP; returning true consumes the up event after firing the
        // click, and other actions return false so the view handles them normally.
        if (motionEvent.getAction() == 1) {
            view.performClick();
            return true;
        }
        return false;
    }
}
