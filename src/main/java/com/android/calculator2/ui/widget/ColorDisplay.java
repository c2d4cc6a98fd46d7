/*
 * Turns the shown EditText of a ViewSwitcher into a calculator display. onInput decides whether
 * the old content is cleared, kept or cut to its result, and then hands the key to appendInput,
 * which writes at the end of the text and keeps grouping separators in step as digits arrive.
 * backspace undoes one character and regroups the number. setText applies the locale's separators
 * and draws text on both sides of an "=" or newline at two sizes. These methods share the
 * clearBeforeData and notAddFen flags, the static decimalPosition and a zoom-restarting flag kept
 * on Calculator. The helpers convert between the locale's separators and plain '.' and ','.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.calculator2.Calculator;
import com.coloros.calculator.R;

import java.util.ArrayList;

import util.AnimationSettings;
import app.calculator.util.BaseConvertUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DecimalSeparator;
import app.calculator.util.LogUtils;
import app.calculator.util.SizedTypefaceSpan;
import app.calculator.util.StatisticsUtils;

public class ColorDisplay extends ViewSwitcher {

    private static final String TAG = "CalculatorDisplay";

    /**
     * Handed to the key listener through getAcceptedChars2. Besides ASCII '-', '*' and '/', it
     * holds the Unicode minus, multiplication and division signs.
     */
    public static final char[] ACCEPTED_CHARS = "0123456789.+-*/\u2212\u00d7\u00f7()!%^".toCharArray();
    /**
     * Static, so every display shares it. backspace sets it to the index of a '.' in the trailing
     * number and puts it back to 0 after use, so 0 means no dot was found.
     */
    public static int decimalPosition = 0;
    public static char[] getAcceptedChars2() {
        return ACCEPTED_CHARS;
    }
    /**
     * focusForNewInput sets this when the editor had no focus; onInput then empties the display
     * before taking the key. setSignRequestFocus clears it so that text placed by
     * setTextWithNegativeSign survives.
     */
    public boolean clearBeforeData = false;
    /**
     * hasChanged compares this with the current plain text.
     */
    public String lastText = "";
    public String pendingText = "";

    /**
     * Set back to null every time onInput empties the display.
     */
    public String unprocessed = null;

    public int lineLength = 0;
    /**
     * When true, appendInput skips all grouping logic and caps the input at 48 characters, and
     * onInput skips its leading-zero trim.
     */
    public boolean notAddFen = false; // input without grouping separators
    // 向上(下)滑动动画
    public TranslateAnimation slideInFromBottom, slideOutToTop, slideInFromTop, slideOutToBottom;

    public interface AdjustTextSizeListener {
    }

    public interface OperateInfoListener {
    }

    public Context context;
    public Toast toast = null;
    public String decimalPoint;

    public ColorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Falls back to "." if the resource lookup gives null.
        decimalPoint = context.getResources().getString(R.string.dec_point);
        if (decimalPoint == null) {
            decimalPoint = ".";
        }

        this.context = context;
    }

    /**
     * Converts the locale's decimal point and grouping separator back to plain '.' and ','.
     */

    public static String toPlainNumber(String s) {
        if (TextUtils.isEmpty(s)) {

            return s;
        }
        // The decimal separator goes to ';' first, so that the following grouping-to-',' step
        // can't mix with it. Example with decimal ',' and grouping '.': "1.234,5" → "1.234;5" →
        // "1,234;5" → "1,234.5". Any ';' already in the text also ends up as '.'.
        s = s.replace(DecimalSeparator.getDecimalSeparator(), ";")
                .replace(DecimalSeparator.getGroupingSeparator(),
                        ",").replace(";",
                ".");

        return s;
    }

    /**
     * Converts plain '.' and ',' into the locale's decimal point and grouping separator.
     */
    public static String toDisplayFormat(String s) {
        if (TextUtils.isEmpty(s)) {

            return s;
        }
        // The reverse of toPlainNumber through the same ';' placeholder. Example with decimal ','
        // and grouping '.': "1,234.5" → "1,234;5" → "1.234;5" → "1.234,5".
        s = s.replace(".",
                ";")
                .replace(",", DecimalSeparator.getGroupingSeparator())
                .replace(";", DecimalSeparator.getDecimalSeparator());

        return s;
    }

    /**
     * A fixed 12; onLayout copies it into lineLength on every layout.
     */
    private int getNumberFittingDigits() {
        return 12;
    }

    private int getSelectionStart() {
        EditText editText = (EditText) getCurrentView();
        int curPos = editText.getSelectionStart();

        return curPos;
    }

    private Editable getTextEditable() {
        EditText editText = (EditText) getCurrentView();
        Editable editable = editText.getText();

        return editable;
    }

    /**
     * Takes a plain number and returns it with ',' every three integer digits, converted to the
     * locale's separators. The text is split at the first '.', or failing that at 'E', and the
     * leading '-' is set aside during grouping. Example "-1234567.89" → "-1,234,567.89". "ERROR!"
     * passes through untouched. Text after a second '.' is dropped, and so is a trailing '.' with
     * nothing after it, once the integer part is long enough to be grouped ("1234." → "1,234").
     */
    public static String formatWithGrouping(String textString) {
        if (TextUtils.equals(textString, "ERROR!")) {
            return textString;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(textString)) {
            // removes comma every 3 bit;
            textString = textString.replace(",", "");
            String split;
            String e = "";
            boolean isFraction = false;
            boolean isScientific = false;
            if (textString.contains(".")) {
                String[] strings = textString.split("\\.");
                if (strings.length > 0) {
                    split = strings[0];
                    if (strings.length == 1) {
                        e = "";
                    } else {
                        e = strings[1];
                        isFraction = true;
                    }
                } else {
                    split = "";
                    isFraction = true;
                }
            } else if (textString.contains("E")) {
                String[] strings = textString.split("E");
                if (strings.length > 0) {
                    split = strings[0];
                    if (strings.length == 1) {
                        e = "";
                    } else {
                        e = strings[1];
                        isScientific = true;
                    }
                } else {
                    split = "";
                    isScientific = true;
                }
            } else {
                split = textString;
            }

            boolean isNegative = false;
            if (split.indexOf("-") == 0) {
                isNegative = true;
                split = split.replace("-", "");
            }
            if (split.length() > 3) {
                int addStartIndex = 0;
                int count = 0;
                // Works out where the first comma goes and how many are needed. Length 7 gives
                // index 1 and 2 commas; length 6 gives 6%3 = 0, so the index is 3 and only 1 comma
                // is needed ("123,456").
                addStartIndex = split.length() % 3;
                count = split.length() / 3;
                if (addStartIndex == 0) {
                    addStartIndex = addStartIndex + 3;
                    count = split.length() / 3 - 1;
                }
                ArrayList<String> stringList = new ArrayList<String>();
                char[] chars = split.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    stringList.add(String.valueOf(chars[i]));
                }
                // add ","
                for (int j = 0; j < count; j++) {
                    stringList.add(addStartIndex, ",");
                    // Each inserted comma shifts the later digits by one, so the next slot is
                    // three digits plus one comma further on.
                    addStartIndex = addStartIndex + 4;
                }
                // append characters
                if (isNegative) {
                    sb.append("-");
                }
                for (String s : stringList) {
                    sb.append(s);
                }
                // append fraction or exponent
                if (isFraction) {
                    sb.append(".");
                    sb.append(e);
                } else if (isScientific) {
                    sb.append("E");
                    sb.append(e);
                }
            } else {
                // An integer part of three digits or fewer needs no grouping, so the
                // comma-stripped text is used whole, with its fraction or exponent as is.
                sb.append(textString);
            }
        }

        String finalText = sb.toString();
        finalText = toDisplayFormat(finalText);
        return finalText;
    }

    /**
     * Cuts text that no longer converts down to its longest leading part that is a plain number.
     * Separators are taken back to plain form first, and trailing characters are dropped until
     * what is left parses; "1,234.5.6" gives "1234.5". The result is plain, ready for
     * formatWithGrouping, and "" when no leading part is a number.
     */
    public static String trimToValid(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Narrow no-break spaces are dropped as well, and the Unicode minus becomes '-', so that
        // BigDecimal can read a negative value.
        String plain = toPlainNumber(text).replace(",", "").replace("\u202f", "")
                .replace('\u2212', '-');
        while (!plain.isEmpty()) {
            try {
                // BigDecimal serves only as the parse test. Each failure removes one trailing
                // character, and the loop stops at the first prefix that parses or at "".
                new java.math.BigDecimal(plain);
                return plain;
            } catch (NumberFormatException e) {
                plain = plain.substring(0, plain.length() - 1);
            }
        }
        return plain;
    }

    public static boolean isOperatorChar(char c) {
        // ASCII '-' isn't listed, only the Unicode minus, so isOperatorString("-") is false.
        final String OPERATORS = "+\u2212\u00D7\u00F7/*";
        return OPERATORS.indexOf(c) != -1;
    }

    /**
     * Removes narrow spaces, commas and dots from the text.
     */
    public static String stripSeparators(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Dots go too, so "1,234.5" becomes "12345".
        return text.replace("\u202f", "").replace(",",
                "").replace(".", "");
    }

    private void setGlobalIsCleared(boolean isCleared) {
        // Writes a static flag on Calculator. clear sets it, and onInput resets it after using it
        // to empty the display when the key isn't an operator.
        Calculator.setIsZoomRestarting(isCleared);
    }

    private void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    private void setLocation(int location) {
        decimalPosition = location;
    }

    /**
     * Same as focusForNewInput, except that it leaves clearBeforeData false, so the next key
     * extends the text instead of replacing it.
     */
    private void setSignRequestFocus(EditText editText) {
        if (!editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            clearBeforeData = false;
        }
    }

    public static String normalizeSeparators(final String raw) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }
        // When the grouping separator is ',', every ',' is read as a decimal point: "1,5" → "1.5".
        // Otherwise commas are simply removed.
        final boolean isDec = DecimalSeparator.getGroupingSeparator().equals(",");
        String ret;
        if (isDec) {
            ret = raw.replace("\u202f", "").replace(",",
                    ".");
        } else {
            ret = raw.replace(",", "");
        }
        return ret;
    }

    public boolean hasChanged(String delta) {
        String currentText = getDisplayText();
        // True if the plain text differs from lastText, if the key is a single operator, or if the
        // caret isn't at the end.
        return (!lastText.equals(currentText) || isOperatorString(delta)
                || (getSelectionStart() != currentText.length()));
    }

    public void configureEditor() {
        // Only the accepted characters can be typed into the display
        NumberKeyListener keyListener = new NumberKeyListener() {
            @Override
            public int getInputType() {
                // Input type 0 asks for no soft keyboard class.
                return 0;
            }

            @Override
            public char[] getAcceptedChars() {

                return getAcceptedChars2();
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Under the InputFilter contract a null result keeps the inserted text as it is.
                return null;
            }
        };

        AnimationSettings.EditableFactory editableFactory =
                new AnimationSettings.EditableFactory(this);
        // Only the currently shown child is set up, so call this once that child is in place.
        EditText editText = (EditText) getCurrentView();
        editText.setBackgroundDrawable(null);
        editText.setEditableFactory(editableFactory);
        editText.setKeyListener(keyListener);
        editText.setLongClickable(false);
    }

    public boolean onInput(String delta) {

        EditText editText = getEditText();
        if (editText != null && editText.isShown()) {
            // If the editor had no focus, this sets clearBeforeData, so the very next step empties
            // the display. Typing into an unfocused display starts fresh.
            focusForNewInput(editText);
            // Read before any clearing, so the error check and the "="/newline checks below look
            // at the text the user saw.
            String originalText = getDisplayText();
            if (clearBeforeData) {
                setText("");
                unprocessed = null;
                clearBeforeData = false;
            }
            // After clear() the flag is set: a digit replaces the "0", while an operator keeps it,
            // for example "0+".
            if (Calculator.isZoomRestarting() && !isOperatorString(delta)) {

                setText("");
                unprocessed = null;
            }
            if (StatisticsUtils.isError(originalText, context)) {
                setText("");
                unprocessed = null;
            }
            setGlobalIsCleared(false);
            String textString = toPlainNumber(getTextEditable().toString());
            String[] num = null;
            // == 有值
            if (originalText.indexOf("=") != -1) {
                num = textString.split("=");
            } else if (originalText.indexOf("\n") != -1) {
                num = textString.split("\n");
            }
            // A result is showing. An operator keeps only the part after the separator (the
            // result) so the calculation can go on from it, provided the split gives exactly two
            // parts. Any other key empties the display.
            if (num != null) {
                if (isOperatorString(delta)) {
                    LogUtils.info(TAG, "innerInsert delta = " + delta + ": num.length = " + num.length);
                    if (num.length == 2) {
                        setText(num[1]);
                    }
                } else {
                    setText("");
                    unprocessed = null;
                }

            }
            // Over 230 characters the key is ignored; true is returned as if the limit had been
            // hit.
            if (originalText.length() > 230) {
                return true;
            }
            //筛选掉数字前面的0
            if ("0123456789".contains(delta) && !notAddFen) {
                String originalString = getDisplayText();
                if (!TextUtils.isEmpty(originalString)) {
                    int subIndex = originalString.length();
                    while (subIndex > 0
                            && "0123456789.,".indexOf(originalString.charAt(subIndex - 1)) != -1) {
                        subIndex--;
                    }
                    String subString = originalString.substring(subIndex);
                    if (subString.length() == 1) {
                        char temp = subString.charAt(0);
                        if (('0' == temp)) {
                            if ("0".equals(delta)) {
                                return false;
                            }
                            String str0 = originalString.substring(0, subIndex);
                            setText(str0);
                        }
                    }

                }
            }

            // true comes back only when appendInput has shown the length toast.
            return appendInput(delta);
        }
        return false;
    }

    public String getDisplayText() {
        Editable editable = getTextEditable();
        String textString = "";
        if (editable != null) {
            textString = editable.toString();
        }
        // Callers always get plain '.' and ',' back, whatever the locale.
        textString = toPlainNumber(textString);
        return textString;
    }

    public EditText getEditText() {
        return (EditText) getCurrentView();
    }

    public final boolean isDigitOrSeparator(String editorString) {
        // Only the first character is looked at; an empty string throws
        // StringIndexOutOfBoundsException.
        return "0123456789.,".indexOf(editorString.charAt(0)) != -1;
    }

    public String getUnprocessed() {
        return unprocessed;
    }

    /**
     * Focuses the display; when it had no focus, the current content is cleared on the next input.
     */
    public final void focusForNewInput(EditText editText) {
        // A display without focus is emptied on the next onInput, because clearBeforeData is set
        // here.
        if (!editText.hasFocus()) {
            clearBeforeData = true;
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }


    public final boolean isDigit(String formulaString) {
        // True only for a single character 0 to 9.
        return (!TextUtils.isEmpty(formulaString) && (formulaString.length() <= 1) &&
                ("0123456789".indexOf(formulaString.charAt(0)) != -1));
    }
    /**
     * Checks whether a string is a single operator character.
     */
    public final boolean isOperatorString(String s) {
        return s.length() == 1 && isOperatorChar(s.charAt(0));
    }

    public void setTextWithNegativeSign(String text) {
        EditText editText = getEditText();
        setSignRequestFocus(editText);
        setText(text);
    }

    /**
     * Always writes at the end of the text, whatever the caret position. Returns true only after
     * showing a length toast; accepted and silently refused keys both return false.
     */
    public final boolean appendInput(String editorString) {
        EditText display = (EditText) getCurrentView();
        int originalInputLength = display.getText().length();
        if (notAddFen) {
            String strFomula = display.getText().toString();
            // The revised text is what gets written back, so any change reviseInput makes stays.
            strFomula = BaseConvertUtils.reviseInput(strFomula);
            int currentLength = strFomula.length();
            if (currentLength >= 48) {
                showMaxDigitsToast(48);
                return false;
            }
            // A second ',', narrow space or '.' is refused.
            if ((editorString.equals(",") || editorString.equals("\u202f") || editorString.equals(".")) && strFomula.contains(editorString)) {
                return false;
            }
            boolean isFenTag = editorString.equals(DecimalSeparator.getDecimalSeparator());
            if (strFomula.isEmpty()) {
                if (isFenTag) {
                    strFomula = strFomula + "0";
                }
            }
            // A lone "0" is replaced by the key unless the key is the decimal separator; a decimal
            // separator typed into empty text gets a "0" in front.
            if (!strFomula.equals("0") || isFenTag) {
                editorString = strFomula + editorString;
            }
            LogUtils.debug(TAG, "   editorString  =" + editorString);
            // Written straight to the EditText, not through this.setText, so no separator
            // conversion or sizing spans are applied.
            display.setText(editorString);
            return false;
        }
        String strFomula = display.getText().toString();
        // Indices in this plain copy match the display because each separator swap is one
        // character for one.
        strFomula = toPlainNumber(strFomula);
        int firstPos = 0;
        int curPos = 0;
        int length = originalInputLength;
        String navString = "";
        int groupMatches = 0;
        // 如果上一位为数字
        if (length > 0 && isDigit(strFomula.substring(length - 1, length))) {
            //从后向前遍历，筛选,和.，获得逗号个数和.的位置（数字部分）
            curPos = length;
            // Walks back over the trailing number, counting commas. curPos ends at the number's
            // first character, which firstPos keeps.
            while (curPos > 0 && "0123456789.,".indexOf(strFomula.charAt(curPos - 1)) != -1) {
                String curNaviString = strFomula.substring(curPos - 1, curPos);
                if (",".equals(curNaviString)) {
                    groupMatches++;
                }
                curPos--;
            }
            firstPos = curPos;
            navString = strFomula.substring(curPos, length);
            if (isDigit(editorString)) {
                // The count includes a '.' if there is one. "1,234" gives 5 - 0 - 1 = 4.
                int lastPointOffset = length - curPos - groupMatches;// length of the number without commas
                int DECIMAL_MANTISSA_LENGTH = 15;
                if (lastPointOffset < DECIMAL_MANTISSA_LENGTH) {
                    // Fractional digits aren't grouped, so the digit is just appended.
                    if (navString.indexOf(".") != -1) {
                        display.setSelection(display.getText().length());
                        int start = display.getSelectionStart();
                        display.getText().insert(start, editorString);
                    } else {
                        //已有整数部分
                        if (lastPointOffset >= 3) {
                            // Removes the existing separators, walking from the right. "1,234,567"
                            // loses the one at index 5 and then, as the text shrinks, the one at
                            // index 1, leaving "1234567".
                            if (lastPointOffset > 3) {
                                int addPoint = 0;   //修改过的逗号个数
                                int start = 3;
                                while ((addPoint < (lastPointOffset - 1) / 3)) {
                                    if ((display.getText().length() - start - 1) < 0) {
                                        break;
                                    }
                                    display.getText().delete(display.getText().length() - start - 1,
                                            display.getText().length() - start);
                                    start = start + 3;
                                    addPoint++;
                                }
                            }
                            int addPoint = 0;   //修改过的逗号个数
                            int start = 0;
                            // Puts the separators back two characters from the end and then every
                            // three, leaving space for the digit appended next. "1234567" →
                            // "12345,67" → "12,345,67", and with "8" added it becomes
                            // "12,345,678". For "123" one separator goes in at index 1, so "1,23"
                            // plus "4" gives "1,234".
                            while ((addPoint < (lastPointOffset / 3))) {
                                start = start + 2;
                                if ((display.getText().length() - start) < 0) {
                                    break;
                                }
                                navString = DecimalSeparator.getGroupingSeparator();
                                display.getText().insert(display.getText().length() - start, navString);
                                start = start + 2;
                                addPoint++;

                            }
                        }
                        display.setSelection(display.getText().length());
                        int start = display.getSelectionStart();
                        display.getText().insert(start, editorString);
                    }
                } else {
                    if (navString.indexOf(".") != -1) {
                        display.setSelection(display.getText().length());
                        int start = display.getSelectionStart();
                        // Here start - firstPos - groupMatches equals lastPointOffset, so a number
                        // containing '.' may grow to 16 characters before the toast shows; an
                        // integer part stops at 15 digits.
                        if (start - firstPos - groupMatches > DECIMAL_MANTISSA_LENGTH) {
                            showMaxLengthToast();
                            return true;
                        }
                        display.getText().insert(start, editorString);
                    } else {
                        showMaxLengthToast();
                        return true;
                    }
                }

            } else if (".".equals(editorString) || ",".equals(editorString)) {
                // '.' or ',' after a digit is refused if the number already has a '.', and is
                // allowed only while the number is under 15 characters.
                if (navString.indexOf(".") != -1) {
                    return false;
                } else {
                    display.setSelection(display.getText().length());
                    int start = display.getSelectionStart();
                    if (start - firstPos - groupMatches < 15) {
                        display.getText().insert(start, editorString);
                    } else {
                        return false;
                    }

                }
            } else {
                // Operators and other keys after a digit are appended as they are.
                display.setSelection(display.getText().length());
                int start = display.getSelectionStart();
                display.getText().insert(start, editorString);
            }

        } else if (length > 0 && ".".equals(strFomula.substring(length - 1))) {
            display.setSelection(display.getText().length());
            int start = display.getSelectionStart();
            display.getText().insert(start, editorString);
        } else {
            // 如果输入的是小数点，需要先添加一个0,也就是 .99=0.99
            if (DecimalSeparator.getDecimalSeparator().equals(editorString)) {
                display.setSelection(display.getText().length());
                int start = display.getSelectionStart();
                String dot = editorString;
                editorString = "0" + dot;
                display.getText().insert(start, editorString);
            } else {
                display.setSelection(display.getText().length());
                int start = display.getSelectionStart();
                display.getText().insert(start, editorString);
            }

        }
        return false;
    }
    public final void showMaxLengthToast() {
        // Cancels the toast still showing so that repeated key presses don't stack them.
        if (toast != null) {
            toast.cancel();
        }
        toast = CalculatorUtils.makeStyledToast(context, context.getString(R.string.max_bit_input));
        toast.show();
    }
    public final void showMaxDigitsToast(int maxDigits) {
        if (toast != null) {
            toast.cancel();
        }
        // The limit is passed twice: once to choose the plural form and once as the format
        // argument.
        toast = CalculatorUtils.makeStyledToast(context, getResources().getQuantityString(
                R.plurals.max_bit_input_num, maxDigits, maxDigits));
        toast.show();
    }
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // keep focus on the switcher itself when it loses focus
        if (!focused) {
            this.requestFocus();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setLineLength(getNumberFittingDigits());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.info(TAG, "onSizeChanged");
        // 添加展示/删除动画
        slideInFromBottom = new TranslateAnimation(0, 0,
                h, 0);
        slideInFromBottom.setDuration(500L);

        slideOutToTop = new TranslateAnimation(0, 0,
                0, -h);
        slideOutToTop.setDuration(500L);

        slideInFromTop = new TranslateAnimation(0, 0,
                -h, 0);
        slideInFromTop.setDuration(500L);

        slideOutToBottom = new TranslateAnimation(0, 0,
                0, h);
        slideOutToBottom.setDuration(500L);
    }

    public void clear() {
        EditText editText = getEditText();
        focusEditText(editText);
        LogUtils.info(TAG, "onClear");
        pendingText = "";
        // The text becomes "0" and the zoom-restarting flag is set, so onInput replaces that "0"
        // with the next digit but keeps it in front of an operator.
        setText("0");
        setGlobalIsCleared(true);
    }

    public void backspace() {
        EditText editText = getEditText();
        focusEditText(editText);
        pendingText = "";
        // While a result is showing, backspace clears everything.
        if (getDisplayText().indexOf("=") != -1) {
            clear();
            return;
        } else if (getDisplayText().equals("")) {
            return;
        }
        String formulaString = getDisplayText();
        // A trailing operator or other non-number character is deleted on its own.
        if (!isDigitOrSeparator(formulaString.substring(formulaString.length() - 1
                , formulaString.length()))) {
            getTextEditable().delete(getDisplayText().length() - 1
                    , getDisplayText().length());
            return;
        }
        int backpos = formulaString.length() - 1;
        //遍历数字串，记录最后一个.的位置，若无.出现，则表明为整数
        while (backpos >= 0 && isDigitOrSeparator(formulaString.substring(backpos, backpos + 1))) {
            if (formulaString.substring(backpos, backpos + 1).equals(".")) {
                setLocation(backpos);
            }
            backpos--;
        }
        int pos = backpos + 1;
        //小数的情况
        if (decimalPosition > 0) {
            getTextEditable().delete(getDisplayText().length() - 1
                    , getDisplayText().length());
            setLocation(0);
            return;
        }
        //整数情况
        if ((formulaString.length() - pos) <= 4) {
            //若无 ',' 符号 ，则直接删除最后一位
            getTextEditable().delete(getDisplayText().length() - 1
                    , getDisplayText().length());
            return;
        }
        // Assumes a separator every fourth character from the right, as appendInput leaves them.
        // Each separator is deleted and put back one place to the left. "12,345" → "12345" →
        // "1,2345", and dropping the last character gives "1,234". In "1,234" the single separator
        // is removed without a replacement, which leaves "123".
        backpos = formulaString.length() - 4;
        while (backpos > pos) {
            //上移一位所缺位数补位
            getTextEditable().delete(backpos, backpos + 1);
            if ((backpos - pos) > 1) {
                getTextEditable().insert(backpos - 1, DecimalSeparator.getGroupingSeparator());
            }
            backpos = backpos - 4;
        }
        getTextEditable().delete(getDisplayText().length() - 1
                , getDisplayText().length());
    }

    public final void focusEditText(EditText editText) {
        // Unlike focusForNewInput, this doesn't arrange for the display to be cleared.
        if (!editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    public void setAdjustTextSizeListener(AdjustTextSizeListener adjustTextSizeListener) {
    }

    public void setClearBeforeData(boolean clearBeforeData) {
        this.clearBeforeData = clearBeforeData;
    }

    public void setIsNotAddFen(boolean isNotAddFen) {
        notAddFen = isNotAddFen;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // Forwarded to the current child rather than to the switcher.
        getCurrentView().setOnTouchListener(onTouchListener);
    }

    public void setOperateInfoListener(OperateInfoListener operateInfoListener) {

    }

    public void setText(CharSequence text) {
        int old_len = getTextEditable().length();
        EditText editText = (EditText) getCurrentView();
        String resultText = text.toString();
        // Two-part text (before and after an "=", or failing that a newline) gets
        // SizedTypefaceSpans: factor 0.35 up to the separator, and 0.85 from the separator to the
        // end.
        resultText = toDisplayFormat(resultText);
        int i = resultText.indexOf("=");
        if (i >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(resultText);
            builder.setSpan(new SizedTypefaceSpan(resultText, 0.85F),
                    i, resultText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new SizedTypefaceSpan(resultText, 0.35F), 0, i,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            editText.setText(builder);
        } else {
            i = resultText.indexOf("\n");
            if (i >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(resultText);
                builder.setSpan(new SizedTypefaceSpan(resultText, 0.85F),
                        i, resultText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new SizedTypefaceSpan(resultText, 0.35F), 0, i,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                editText.setText(builder);
            } else {
                editText.setText(resultText);
            }
        }
        // The caret goes to the end, measured on the text as passed in; beyond 256 characters it's
        // left where it is.
        int len = text.length();
        if (len <= 256) { // 字体太长不能setSelection
            editText.setSelection(len);
        }
    }

    public void setUnprocessed(String unprocessed) {
        this.unprocessed = unprocessed;
    }

    public void disableSoftInput() {
        // no input type, so no soft keyboard is shown for the display
        EditText editText = (EditText) getCurrentView();
        if (editText != null) {
            editText.setInputType(0);
        }
    }
}
