package app.math;

import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import app.calculator.util.DecimalSeparator;
import app.calculator.util.LogUtils;
import app.formula.input.TextSpan;

import java.util.HashSet;
import java.util.Set;

public abstract class StringUtils {

    /**
     * Inserts ',' before each group of three digits counted back from integralHigh, after copying
     * any leading '-' or ' ' unchanged. Example: "-1234567" over 0..8 gives "-1,234,567".
     * Characters outside the range are not copied.
     */
    public static String groupDigits(String number, int integralLow, int integralHigh) {
        int group = integralLow;
        StringBuilder builder = new StringBuilder();
        while(group < integralHigh && (number.charAt(group) == '-'
                || number.charAt(group) == ' '  /* the negative prefix */)){
            group++;
        }
        builder.append(number, integralLow, group);
        while(group < integralHigh) {
            builder.append(number.charAt(group));
            group++;
            int remainingDigits = integralHigh - group;
            if(remainingDigits % 3 == 0 && integralHigh != group){
                builder.append(',');
            }
        }
        return builder.toString();
    }

    /**
     * Like groupDigits above, but return a Spanned string in which every third digit from the
     * right carries a placeholder span holding the separator and the digit.
     * The range to be formatted is delimited by integralLow (inclusive) and integralHigh (exclusive).
     */
    public static CharSequence groupDigitsSpanned(String number, int integralLow, int integralHigh) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String dec_sep = DecimalSeparator.getDecimalSeparator();
        char MINUS = KeyCodeMapper.translateResult("-").charAt(0);
        char SPC = KeyCodeMapper.translateResult(" ").charAt(0);
        int integralPartIdx;
        for (integralPartIdx = integralLow; integralPartIdx < integralHigh; ++integralPartIdx) {
            char c = number.charAt(integralPartIdx);
            if (c != MINUS && c != SPC) {
                break;
            }
        }
        builder.append(number, integralLow, integralPartIdx);
        for (int i = integralPartIdx; i < integralHigh; i++) {
            char c = number.charAt(i);
            int remainingDigits = integralHigh - i;
            // The placeholder shows only the digit and its span carries the separator, so the
            // result is exactly as long as the range. Example: "1234" puts the placeholder on '2';
            // the first digit never gets one, so "-123" stays "-123".
            if (remainingDigits % 3 == 0 && i != integralPartIdx) {
                SpannableString toAppend = makePlaceholder(dec_sep + c, Character.toString(c));
                builder.append(toAppend);
            } else {
                builder.append(c);
            };
        }
        return builder;
    }

    /**
     * Extract contents of a SpannedString, replacing placeholder spans with their text.
     * @param s A SpannedString, possibly containing placeholder spans.
     * @param start Start offset in s.
     * @param end End offset in s
     * @param dropUnits If this is true, every placeholder yields its text. Otherwise a placeholder
     *         whose text contains the separator yields the visible character instead.
     * @return String with the placeholders of the range replaced.
     */
    public static String extractText(CharSequence s, int start, int end,  boolean dropUnits) {
        Editable text = new SpannableStringBuilder(s.subSequence(start, end));
        StringBuilder result = new StringBuilder(end - start);
        Set<TextSpan> seenPlaceholders = new HashSet<>();
        final int length = text.length();
        int i = 0;
        // Each position yields exactly one piece, either a placeholder's text or the character
        // itself, so one visible character may expand to several.
        while (i < length) {
            CharSequence value = getPlaceholderText(text, i, seenPlaceholders, dropUnits);
            result.append(value);
            i++;
        }
        return result.toString();
    }

    /**
     * Returns the placeholder text for a text position.
     * And adds the placeholders seen there to the set of previously seen placeholders.
     */
    public static CharSequence getPlaceholderText(Editable text, int i,
                                                  Set<TextSpan> placeholders, boolean dropUnits) {
        TextSpan[] spans = text.getSpans(i, i, TextSpan.class);
        String sep = DecimalSeparator.getDecimalSeparator();
        for (TextSpan span : spans) {
            // A zero-width query also returns a span that merely borders i, such as the one ending
            // at i; the shared set lets each span give its text only once, at its first position.
            if (placeholders.add(span)) {
                String replacement = span.getText().toString();
                if (dropUnits) {
                    return replacement;
                } else {
                    // A span whose text holds the separator is still marked as seen here, so the
                    // plain character is returned unless another span supplies text.
                    if (!replacement.contains(sep)) {
                        return replacement;
                    };
                }
            };
        }
        return Character.toString(text.charAt(i));
    }

    public static SpannableString makePlaceholder(String text, String placeholder) {
        // One visible character per span keeps display offsets aligned with digit positions, which
        // extractText depends on as it walks position by position.
        if (placeholder.length() != 1) {
            throw new AssertionError("Placeholder text must have length of exactly one.");
        }
        SpannableString spannedString = new SpannableString(placeholder);
        TextSpan span = new TextSpan(text);
        spannedString.setSpan(span, 0, spannedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannedString;
    }

    /**
     * Checks that every character is a space, a comma, a character with a key code, or belongs
     * to a part that KeyCodeMapper finds before an opening parenthesis.
     *
     * @param str the String to check
     * @return  {@code true} if all characters are accepted, {@code false} otherwise
     */
    public static boolean isValidNumber(String str) {
        int len = str.length();
        char COMMA = KeyCodeMapper.translateResult(",").charAt(0);
        int i = 0;
        while (i < len) {
            char c = str.charAt(i);
            if (!Character.isSpaceChar(c)
                    && c != COMMA
                    && KeyCodeMapper.keyForChar(c) == -1) {
                int paren_index = KeyCodeMapper.funForString(str, i);
                if (paren_index != -1) {
                    // Scanning resumes after the first '(' at or after i, so everything up to it
                    // is accepted without checking.
                    i = str.indexOf('(', i) + 1;
                } else {
                    // Here i < len, so rest is never empty and any other unmatched character
                    // rejects the whole string.
                    String rest = str.substring(i);
                    if (!TextUtils.isEmpty(rest)) {
                        return false;
                    }
                }
            } else {
                // surrogate pairs with a key code are skipped as a whole
                if (Character.isSurrogate(c) && c != COMMA) i++;
                i++;
            }
        }
        return true;
    }

    /**
     * Remove commas.
     * @param str A decimal number.
     * @return The same string, but with commas removed.
     */
    public static String removeCommas(String str) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Only the literal ',' that groupDigits inserts is dropped: "1,234,567" becomes
            // "1234567".
            if (ch == ',') {
                continue;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * A times of zero or less returns an empty string.
     */
    public static String repeatChar(char c, int times) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Parses the digits '0' to '9', with an optional leading '-', between beginIndex and endIndex.
     * Returns 0 on invalid input.
     */
    public static int substringToInt(String str, int beginIndex, int endIndex) {
        // Every rejection returns 0, which callers cannot tell apart from a parsed "0".
        if (TextUtils.isEmpty(str)) {
            LogUtils.error("StringUtils","substringToInt str == null");
            return 0;
        }
        if (str.length() == 0) {
            LogUtils.debug("StringUtils","substringToInt str.length()  0");
            return 0;
        }
        if (beginIndex < 0 || endIndex > str.length() || endIndex - beginIndex <= 0) {
            LogUtils.error("StringUtils","substringToInt beginIndex = "+beginIndex+", endIndex = "+endIndex +", length = "+str.length());
            return 0;
        }
        int i;
        int num = 0;
        int sign = 1;
        // A lone "-" leaves an empty digit range and yields 0. Example: "a-42b" from 1 to 4 gives
        // -42.
        if (str.charAt(beginIndex) == '-') {
            sign = -1;
            beginIndex += 1;
        }
        for (i = beginIndex; i < endIndex; i++) {
            int code = str.charAt(i) & 0xffff;
            code = code - '0';
            if (code < 0 || code > 9) {
                LogUtils.error("StringUtils","substringToInt str not digit"+str);
                return 0;
            }
            num *= 10;
            num += code;
        }
        num *= sign;
        return num;
    }
}
