/*
 * Translates in both directions between keypad button ids, expression token codes and display
 * text. KEYS serves two lookups: codeForId scans it to turn a button id into a token code, and
 * keyForChar indexes its first ten rows directly for digits. textForCode turns a code into display
 * text. Paste parsing uses keyForChar for single characters and funForString for function names,
 * and translateResult localizes the ASCII results the evaluator produces. Everything is static,
 * and the separators are read from DecimalSeparator on every call, so a change of locale takes
 * effect on the next call.
 */
package app.math;

import android.content.Context;

import com.coloros.calculator.R;

import app.calculator.util.DecimalSeparator;

/**
 * Maps keypad button ids to the characters and function names shown in the formula, and typed or
 * pasted characters back to button ids. The decimal point and grouping separator follow the
 * locale (DecimalSeparator); operators use their Unicode signs (− × ÷).
 */
public class KeyCodeMapper {
    /**
     * The same character is written for a subtraction key, written into negative results, and
     * accepted back by keyForChar.
     */
    private static final char MINUS_SIGN = '\u2212';

    /**
     * Button id and expression token code, pairwise.
     */
    private static final int[][] KEYS = {
            {R.id.digit_0, 0}, {R.id.digit_1, 1}, {R.id.digit_2, 2}, {R.id.digit_3, 3},
            {R.id.digit_4, 4}, {R.id.digit_5, 5}, {R.id.digit_6, 6}, {R.id.digit_7, 7},
            {R.id.digit_8, 8}, {R.id.digit_9, 9},
            {R.id.dec_point, CalculatorExpression.C_POINT},
            {R.id.op_add, CalculatorExpression.C_ADD},
            {R.id.op_sub, CalculatorExpression.C_SUB},
            {R.id.op_mul, CalculatorExpression.C_MUL},
            {R.id.op_div, CalculatorExpression.C_DIV},
            {R.id.op_pow, CalculatorExpression.C_POW},
            {R.id.op_pct, CalculatorExpression.C_PCT},
            {R.id.op_fact, CalculatorExpression.C_FACT},
            {R.id.op_sqr, CalculatorExpression.C_SQR},
            {R.id.op_sqrt, CalculatorExpression.C_SQRT},
            {R.id.lparen, CalculatorExpression.C_LPAREN},
            {R.id.rparen, CalculatorExpression.C_RPAREN},
            {R.id.const_pi, CalculatorExpression.C_PI},
            {R.id.const_e, CalculatorExpression.C_E},
            {R.id.fun_sin, CalculatorExpression.C_SIN},
            {R.id.fun_cos, CalculatorExpression.C_COS},
            {R.id.fun_tan, CalculatorExpression.C_TAN},
            {R.id.fun_arcsin, CalculatorExpression.C_ASIN},
            {R.id.fun_arccos, CalculatorExpression.C_ACOS},
            {R.id.fun_arctan, CalculatorExpression.C_ATAN},
            {R.id.fun_ln, CalculatorExpression.C_LN},
            {R.id.fun_log, CalculatorExpression.C_LOG},
            {R.id.fun_exp, CalculatorExpression.C_EXP},
            {R.id.fun_10pow, CalculatorExpression.C_POW10},
    };

    /**
     * Function names recognised in pasted text, each with its opening parenthesis, and the key
     * they stand for. Longer names come first so "sin⁻¹(" is not taken for "sin(".
     */
    private static final Object[][] FUNCTION_NAMES = {
            {"sin\u207b\u00b9(", R.id.fun_arcsin}, {"cos\u207b\u00b9(", R.id.fun_arccos},
            {"tan\u207b\u00b9(", R.id.fun_arctan},
            {"arcsin(", R.id.fun_arcsin}, {"arccos(", R.id.fun_arccos}, {"arctan(", R.id.fun_arctan},
            {"asin(", R.id.fun_arcsin}, {"acos(", R.id.fun_arccos}, {"atan(", R.id.fun_arctan},
            {"sin(", R.id.fun_sin}, {"cos(", R.id.fun_cos}, {"tan(", R.id.fun_tan},
            {"ln(", R.id.fun_ln}, {"log(", R.id.fun_log}, {"exp(", R.id.fun_exp},
            {"sqrt(", R.id.op_sqrt},
    };

    /**
     * Falls back to '.' when DecimalSeparator gives null or nothing, so callers always receive at
     * least one character.
     */
    static String decimalPoint() {
        String point = DecimalSeparator.getDecimalSeparator();
        return point == null || point.isEmpty() ? "." : point;
    }

    /**
     * Falls back to ',' in the same way, so translateResult always has a grouping character to
     * write.
     */
    static String groupingSeparator() {
        String separator = DecimalSeparator.getGroupingSeparator();
        return separator == null || separator.isEmpty() ? "," : separator;
    }

    /**
     * The expression token code for a button id, or -1 for keys that add nothing (=, del, clr,
     * mode keys, and 00, which callers enter as two zeros).
     */
    static int codeForId(int id) {
        // Linear scan of KEYS. The first row with a matching id wins.
        for (int[] key : KEYS) {
            if (key[0] == id) {
                return key[1];
            }
        }
        return -1;
    }

    /**
     * The formula text of a token code.
     */
    static String textForCode(int code) {
        // Digit keys carry their own value as code (KEYS maps digit_n to n), so adding it to '0'
        // gives the character: code 7 gives '7'.
        if (CalculatorExpression.isDigitCode(code)) {
            return String.valueOf((char) ('0' + code));
        }
        switch (code) {
            case CalculatorExpression.C_POINT:
                return decimalPoint();
            case CalculatorExpression.C_ADD:
                return "+";
            case CalculatorExpression.C_SUB:
                return String.valueOf(MINUS_SIGN);
            case CalculatorExpression.C_MUL:
                return "\u00d7";
            case CalculatorExpression.C_DIV:
                return "\u00f7";
            case CalculatorExpression.C_POW:
                return "^";
            case CalculatorExpression.C_PCT:
                return "%";
            case CalculatorExpression.C_FACT:
                return "!";
            case CalculatorExpression.C_SQR:
                return "\u00b2";
            case CalculatorExpression.C_SQRT:
                return "\u221a";
            case CalculatorExpression.C_LPAREN:
                return "(";
            case CalculatorExpression.C_RPAREN:
                return ")";
            case CalculatorExpression.C_PI:
                return "\u03c0";
            case CalculatorExpression.C_E:
                return "e";
            case CalculatorExpression.C_SIN:
                return "sin(";
            case CalculatorExpression.C_COS:
                return "cos(";
            case CalculatorExpression.C_TAN:
                return "tan(";
            case CalculatorExpression.C_ASIN:
                return "sin\u207b\u00b9(";
            case CalculatorExpression.C_ACOS:
                return "cos\u207b\u00b9(";
            case CalculatorExpression.C_ATAN:
                return "tan\u207b\u00b9(";
            case CalculatorExpression.C_LN:
                return "ln(";
            case CalculatorExpression.C_LOG:
                return "log(";
            case CalculatorExpression.C_EXP:
                return "e^(";
            case CalculatorExpression.C_POW10:
                return "10^(";
            // An unknown code gives the empty string rather than an exception.
            default:
                return "";
        }
    }

    /**
     * The text a key adds to the formula; "" for keys that add none.
     */
    public static String toStringForId(Context context, int id) {
        // digit_00 has no row in KEYS, so it is answered before the lookup. context is not used.
        if (id == R.id.digit_00) {
            return "00";
        }
        int code = codeForId(id);
        return code == -1 ? "" : textForCode(code);
    }

    /**
     * The button id a typed or pasted character stands for, or -1. Both ASCII and the display
     * signs are accepted for the operators.
     */
    public static int keyForChar(char c) {
        if (c >= '0' && c <= '9') {
            // Relies on KEYS starting with digit_0 to digit_9 in order: for '4', row 4 holds
            // R.id.digit_4. Reordering those rows would map digits to the wrong keys.
            return KEYS[c - '0'][0];
        }
        // '.' is always accepted, and so is the first character of the locale's decimal point.
        // With ',' as decimal point, ',' also maps to dec_point.
        if (c == '.' || decimalPoint().indexOf(c) == 0) {
            return R.id.dec_point;
        }
        switch (c) {
            case '+':
                return R.id.op_add;
            case '-':
            case MINUS_SIGN:
                return R.id.op_sub;
            case '*':
            case '\u00d7':
                return R.id.op_mul;
            case '/':
            case '\u00f7':
                return R.id.op_div;
            case '^':
                return R.id.op_pow;
            case '%':
                return R.id.op_pct;
            case '!':
                return R.id.op_fact;
            case '\u00b2':
                return R.id.op_sqr;
            case '\u221a':
                return R.id.op_sqrt;
            case '(':
                return R.id.lparen;
            case ')':
                return R.id.rparen;
            case '\u03c0':
                return R.id.const_pi;
            // Only a lowercase 'e' is the constant; 'E' gives -1.
            case 'e':
                return R.id.const_e;
            default:
                return -1;
        }
    }

    /**
     * The function key whose name, with its opening parenthesis, starts at offset in s, or -1.
     */
    public static int funForString(String s, int offset) {
        // Returns the first match in table order, compared case-sensitively. startsWith returns
        // false for an offset past the end, so no bounds check is needed here.
        for (Object[] entry : FUNCTION_NAMES) {
            if (s.startsWith((String) entry[0], offset)) {
                return (Integer) entry[1];
            }
        }
        return -1;
    }

    /**
     * Turns a result written with ASCII '-', '.' and ',' into the display form: the minus sign,
     * and the locale's decimal point and grouping separator.
     */
    public static String translateResult(String s) {
        // The separators are read once per call, not once per character. Example: "-1,234.5" with
        // ',' as decimal point and '.' as grouping separator becomes "−1.234,5".
        String point = decimalPoint();
        String separator = groupingSeparator();
        StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '-') {
                builder.append(MINUS_SIGN);
            } else if (c == '.') {
                builder.append(point);
            } else if (c == ',') {
                builder.append(separator);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * True only for the add, subtract, multiply, divide and power keys; square root and the suffix
     * keys are excluded.
     */
    public static boolean isBinary(int id) {
        return id == R.id.op_add || id == R.id.op_sub || id == R.id.op_mul || id == R.id.op_div
                || id == R.id.op_pow;
    }

    /**
     * The keys whose text (!, %, ²) is written after its operand.
     */
    public static boolean isSuffix(int id) {
        return id == R.id.op_fact || id == R.id.op_pct || id == R.id.op_sqr;
    }

    /**
     * True for keys that change the formula text (digits, 00, point, operators, functions,
     * constants and parentheses).
     */
    public static boolean isInputKey(int id) {
        // digit_00 needs its own test because codeForId returns -1 for it.
        return id == R.id.digit_00 || codeForId(id) != -1;
    }
}
