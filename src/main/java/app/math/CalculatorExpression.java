/*
 * Holds an editable calculator expression as a list of tokens and handles insertion under input
 * rules, mapping between character offsets and token positions, deletion and extraction of ranges,
 * binary serialization, and recursive-descent evaluation into RealValue. Simple tokens are shared
 * singletons from SIMPLE_TOKENS, so their code is all that tells them apart. Each pre-evaluated
 * token is its own object, whose value may be filled in lazily from a ValueSource and then kept.
 * Every offset calculation sums textOf lengths, so display text and positions stay consistent only
 * while textOf stays the single source of shown text. copy and insertAll share token objects
 * rather than duplicating them.
 */
package app.math;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Set;

/**
 * An expression as the list of keys that built it. Each token is one key (a digit, an operator, a
 * function with its opening parenthesis, a constant) or a pre-evaluated value: an earlier result
 * taken over into this expression, shown as its digits and evaluated from the history entry it
 * came from.
 *
 * <p>Positions used by callers are character offsets into the displayed text; a character inside
 * a multi-character token (such as "sin(") belongs to the whole token.</p>
 */
public class CalculatorExpression {
    // Token codes 0-9 are the digits.
    static final int C_POINT = 10;
    static final int C_ADD = 11;
    static final int C_SUB = 12;
    static final int C_MUL = 13;
    static final int C_DIV = 14;
    static final int C_POW = 15;
    static final int C_PCT = 16;
    static final int C_FACT = 17;
    static final int C_SQR = 18;
    static final int C_SQRT = 19;
    static final int C_LPAREN = 20;
    static final int C_RPAREN = 21;
    static final int C_PI = 22;
    static final int C_E = 23;
    /**
     * The function codes C_SIN through C_POW10 must stay contiguous and last among the simple
     * codes, because isFunctionCode, isTrigCode and the size of SIMPLE_TOKENS all rely on these
     * ranges.
     */
    static final int C_SIN = 24;
    static final int C_COS = 25;
    static final int C_TAN = 26;
    static final int C_ASIN = 27;
    static final int C_ACOS = 28;
    static final int C_ATAN = 29;
    static final int C_LN = 30;
    static final int C_LOG = 31;
    static final int C_EXP = 32;
    static final int C_POW10 = 33;
    /**
     * Lies outside the simple range, so SIMPLE_TOKENS has no entry for it, and read must test for
     * it before indexing.
     */
    static final int C_PREEVAL = 40;

    /**
     * write puts this number first, and read refuses any other number, so a changed token layout
     * has to come with a new number.
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * Supplies the value of an earlier result that a pre-evaluated token refers to.
     */
    interface ValueSource {
        /**
         * primary calls this only when a pre-evaluated token has no value and a nonzero index; the
         * result is stored on the token.
         */
        RealValue valueOf(long index);
    }

    static final class Token {
        final int code;
        /**
         * For C_PREEVAL: the history (positive) or saved (negative) entry the value came from,
         * 0 when it stands alone.
         */
        final long index;
        /**
         * For C_PREEVAL: the value as shown, in plain ASCII ('-', '.', 'E').
         */
        final String shown;
        /**
         * The parser fills this in from the ValueSource and writes it back, so later evaluations
         * and every expression sharing the token reuse it. volatile makes that write visible
         * across threads.
         */
        volatile RealValue value;

        Token(int code) {
            this(code, 0L, null, null);
        }

        Token(int code, long index, String shown, RealValue value) {
            this.code = code;
            this.index = index;
            this.shown = shown;
            this.value = value;
        }
    }

    /**
     * One shared instance per simple code, with the array index equal to the code; only
     * pre-evaluated tokens ever get a value written.
     */
    private static final Token[] SIMPLE_TOKENS = new Token[C_POW10 + 1];

    static {
        for (int i = 0; i < SIMPLE_TOKENS.length; i++) {
            SIMPLE_TOKENS[i] = new Token(i);
        }
    }

    /**
     * List order is display order, and the character offset of a token is the sum of the textOf
     * lengths before it.
     */
    private final ArrayList<Token> mTokens = new ArrayList<>();
    /**
     * Set by beginNegativeInput: the next minus is a sign even after + or −.
     */
    private boolean mNegativeInput = false;

    public CalculatorExpression() {
    }

    /**
     * The new list holds the same Token objects, so a value cached later on a pre-evaluated token
     * is seen by both expressions; mNegativeInput starts false in the copy.
     */
    CalculatorExpression copy() {
        CalculatorExpression result = new CalculatorExpression();
        result.mTokens.addAll(mTokens);
        return result;
    }

    static CalculatorExpression ofValue(long index, String shown, RealValue value) {
        CalculatorExpression result = new CalculatorExpression();
        result.mTokens.add(preEvalToken(index, shown, value));
        return result;
    }

    static Token preEvalToken(long index, String shown, RealValue value) {
        return new Token(C_PREEVAL, index, shown, value);
    }

    /**
     * Valid only for codes 0 through C_POW10; C_PREEVAL or any larger code lies outside the array
     * and throws.
     */
    static Token simpleToken(int code) {
        return SIMPLE_TOKENS[code];
    }

    // region classification

    static boolean isDigitCode(int code) {
        return code >= 0 && code <= 9;
    }

    static boolean isNumberPart(int code) {
        return isDigitCode(code) || code == C_POINT;
    }

    static boolean isBinaryCode(int code) {
        return code == C_ADD || code == C_SUB || code == C_MUL || code == C_DIV || code == C_POW;
    }

    static boolean isFunctionCode(int code) {
        return code >= C_SIN && code <= C_POW10;
    }

    static boolean isTrigCode(int code) {
        return code >= C_SIN && code <= C_ATAN;
    }

    /**
     * Tokens that open a parenthesis or take the operand that follows.
     */
    static boolean isOpenerCode(int code) {
        return code == C_LPAREN || code == C_SQRT || isFunctionCode(code);
    }

    /**
     * Tokens that may end an operand.
     */
    static boolean endsOperand(int code) {
        return isNumberPart(code) || code == C_RPAREN || code == C_PI || code == C_E
                || code == C_PREEVAL || code == C_PCT || code == C_FACT || code == C_SQR;
    }

    /**
     * Tokens that may start an operand; one right after an operand multiplies it.
     */
    static boolean startsOperand(int code) {
        return isNumberPart(code) || code == C_PI || code == C_E || code == C_PREEVAL
                || isOpenerCode(code);
    }

    private int codeAt(int i) {
        return mTokens.get(i).code;
    }

    /**
     * True if the minus at position i is a sign rather than a subtraction.
     */
    private boolean isUnaryMinusAt(int i) {
        // In "2×-3" the minus follows ×, so it is a sign; in "2-3" it follows a digit, so it
        // subtracts. The i == 0 test comes first, so codeAt(i - 1) is never read at the start.
        return i == 0 || isOpenerCode(codeAt(i - 1)) || isBinaryCode(codeAt(i - 1));
    }

    // endregion

    // region queries used by the display

    public boolean isEmpty() {
        return mTokens.isEmpty();
    }

    public boolean hasContent() {
        return !mTokens.isEmpty();
    }

    /**
     * True if evaluating gives something other than the number already typed: the expression
     * (without trailing operators) has an operator, function or constant beyond digits,
     * parentheses, earlier results and a leading sign.
     */
    public boolean hasInterestingOps() {
        // Trailing operators are left out, so "5+" gives false. "-5" and "(2)" also give false,
        // while "5+3" and "5!" give true.
        int end = evaluatedLength();
        for (int i = 0; i < end; i++) {
            int code = codeAt(i);
            if (isNumberPart(code) || code == C_LPAREN || code == C_RPAREN || code == C_PREEVAL) {
                continue;
            }
            if (code == C_SUB && isUnaryMinusAt(i)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True if the value depends on the degree/radian mode, so a shown result has to be taken over
     * into a new expression before the mode changes.
     */
    public boolean isCollapsible() {
        for (Token token : mTokens) {
            // Only the trig codes count, because ln, log, exp and 10^x give the same value in
            // either mode.
            if (isTrigCode(token.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Number of characters shown.
     */
    public int getLength() {
        // Uses the same textOf as toSpannableStringBuilder, so the length always matches the built
        // text.
        int length = 0;
        for (Token token : mTokens) {
            length += textOf(token).length();
        }
        return length;
    }

    public SpannableStringBuilder toSpannableStringBuilder(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Token token : mTokens) {
            builder.append(textOf(token));
        }
        return builder;
    }

    /**
     * Marks that the next minus starts a negative number, so it is added as a sign even right
     * after + or − instead of replacing that operator.
     */
    public void beginNegativeInput() {
        mNegativeInput = true;
    }

    static String textOf(Token token) {
        if (token.code == C_PREEVAL) {
            // The ASCII form is what write stores; it is translated only for display, so offsets
            // use the translated length.
            return KeyCodeMapper.translateResult(token.shown);
        }
        return KeyCodeMapper.textForCode(token.code);
    }

    int size() {
        return mTokens.size();
    }

    Token get(int i) {
        return mTokens.get(i);
    }

    // endregion

    // region positions and editing

    /**
     * The token position for a character offset; an offset inside a token moves to its end.
     */
    int tokenIndexForChar(int charPos) {
        // Trace with "sin(" (4 chars) then "3": charPos 0 gives 0, 2 gives 1 (moved past the
        // function), 4 gives 1, and 5 or more gives 2.
        int pos = 0;
        for (int i = 0; i < mTokens.size(); i++) {
            if (charPos <= pos) {
                return i;
            }
            int length = textOf(mTokens.get(i)).length();
            if (charPos < pos + length) {
                return i + 1;
            }
            pos += length;
        }
        return mTokens.size();
    }

    /**
     * Inverse of tokenIndexForChar for token boundaries; an index beyond the list gives the total
     * shown length.
     */
    int charOffsetOfToken(int tokenIndex) {
        int pos = 0;
        for (int i = 0; i < tokenIndex && i < mTokens.size(); i++) {
            pos += textOf(mTokens.get(i)).length();
        }
        return pos;
    }

    /**
     * Adds the key code at token position pos and returns the token position after it, or -1
     * when the key cannot go there. Rules: a second decimal point in a number is refused and a
     * point without digits before it gets a 0; a lone leading 0 is replaced by the next digit; a
     * binary operator replaces the operators before it (at the end) and is refused at the start or
     * after an opening parenthesis; a minus after ×, ÷, ^, an opening parenthesis or at the start
     * is a sign; %, !, ² and ) need an operand before them, and ) also an unclosed parenthesis.
     */
    int insert(int pos, int code, boolean atEnd) {
        boolean negativeInput = mNegativeInput;
        // The flag is cleared before any check, so it applies to this key only, even when the key
        // is refused.
        mNegativeInput = false;
        // -1 marks the start of the expression, since no token code is negative.
        int prevCode = pos > 0 ? codeAt(pos - 1) : -1;
        if (isDigitCode(code)) {
            int start = numberStart(pos);
            int end = numberEnd(pos);
            // "0" with the cursor after it plus 5 becomes "5" and returns the same position. "10"
            // plus 5 appends, and a zero with more digits to its right (end != pos) is kept.
            if (pos - start == 1 && end == pos && prevCode == 0) {
                // "0" followed by a digit: the digit replaces the zero.
                mTokens.set(pos - 1, simpleToken(code));
                return pos;
            }
            mTokens.add(pos, simpleToken(code));
            return pos + 1;
        }
        switch (code) {
            case C_POINT: {
                int start = numberStart(pos);
                int end = numberEnd(pos);
                // The scan covers the whole number on both sides of the cursor, so "1|.5" refuses
                // a point at the cursor.
                for (int i = start; i < end; i++) {
                    if (codeAt(i) == C_POINT) {
                        return -1;
                    }
                }
                // "5+" followed by a point becomes "5+0." and the position advances by two.
                if (start == pos) {
                    mTokens.add(pos, simpleToken(0));
                    mTokens.add(pos + 1, simpleToken(C_POINT));
                    return pos + 2;
                }
                mTokens.add(pos, simpleToken(C_POINT));
                return pos + 1;
            }
            case C_ADD:
            case C_MUL:
            case C_DIV:
            case C_POW: {
                int k = pos;
                // Walks back over the run of operators, signs included. "5×-" plus + at the end
                // clears "×-" and gives "5+".
                while (k > 0 && isBinaryCode(codeAt(k - 1))) {
                    k--;
                }
                // Refused at the start and right after "(" or a function. "(-" plus × is refused
                // too, because the walk steps back over the sign.
                if (k == 0 || isOpenerCode(codeAt(k - 1))) {
                    return -1;
                }
                if (k < pos) {
                    // Operators are replaced only at the end; the same key in the middle is
                    // refused.
                    if (!atEnd) {
                        return -1;
                    }
                    mTokens.subList(k, pos).clear();
                    pos = k;
                }
                mTokens.add(pos, simpleToken(code));
                return pos + 1;
            }
            case C_SUB: {
                // "2^" plus minus gives "2^-", a signed exponent.
                if (prevCode == -1 || isOpenerCode(prevCode)
                        || prevCode == C_MUL || prevCode == C_DIV || prevCode == C_POW) {
                    mTokens.add(pos, simpleToken(C_SUB));
                    return pos + 1;
                }
                if (prevCode == C_ADD || prevCode == C_SUB) {
                    // A minus already acting as a sign absorbs another one: "(-" stays unchanged,
                    // yet the key counts as accepted.
                    boolean prevIsSign = prevCode == C_SUB && isUnaryMinusAt(pos - 1);
                    if (prevIsSign) {
                        return pos;
                    }
                    // After beginNegativeInput, "5+" plus minus gives "5+-" instead of replacing
                    // the plus.
                    if (negativeInput) {
                        mTokens.add(pos, simpleToken(C_SUB));
                        return pos + 1;
                    }
                    if (!atEnd) {
                        return -1;
                    }
                    // At the end the minus replaces a plus or a subtracting minus: "5+" becomes
                    // "5-".
                    mTokens.set(pos - 1, simpleToken(C_SUB));
                    return pos;
                }
                mTokens.add(pos, simpleToken(C_SUB));
                return pos + 1;
            }
            case C_PCT:
            case C_FACT:
            case C_SQR:
                // "5!" is accepted; "(" followed by ! or % is refused.
                if (prevCode == -1 || !endsOperand(prevCode)) {
                    return -1;
                }
                mTokens.add(pos, simpleToken(code));
                return pos + 1;
            case C_RPAREN: {
                if (prevCode == -1 || !endsOperand(prevCode)) {
                    return -1;
                }
                int open = 0;
                // Only tokens before pos count. Functions count as openers because their text
                // holds "(", while √ takes its operand without one. For example, "sin(2" allows
                // ")", but "(2)" refuses another.
                for (int i = 0; i < pos; i++) {
                    int c = codeAt(i);
                    if (isOpenerCode(c) && c != C_SQRT) {
                        open++;
                    } else if (c == C_RPAREN) {
                        open--;
                    }
                }
                if (open <= 0) {
                    return -1;
                }
                mTokens.add(pos, simpleToken(C_RPAREN));
                return pos + 1;
            }
            default:
                // Constants, "(", √ and functions go in without checks; one placed right after an
                // operand later evaluates as a multiplication in term.
                mTokens.add(pos, simpleToken(code));
                return pos + 1;
        }
    }

    /**
     * First position of the run of digits and points that ends at pos.
     */
    private int numberStart(int pos) {
        int start = pos;
        while (start > 0 && isNumberPart(codeAt(start - 1))) {
            start--;
        }
        return start;
    }

    /**
     * Position just past the run of digits and points that starts at pos.
     */
    private int numberEnd(int pos) {
        int end = pos;
        while (end < mTokens.size() && isNumberPart(codeAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * Skips every insert rule and leaves mNegativeInput as it is.
     */
    void insertToken(int pos, Token token) {
        mTokens.add(pos, token);
    }

    /**
     * Inserts all tokens of other at token position pos; returns the position after them.
     */
    int insertAll(int pos, CalculatorExpression other) {
        // Adds other's Token objects themselves, so both expressions share them.
        mTokens.addAll(pos, other.mTokens);
        return pos + other.mTokens.size();
    }

    /**
     * Removes every token that has a character in [start, end).
     */
    void deleteChars(int start, int end) {
        // An empty or reversed range changes nothing.
        if (start >= end) {
            return;
        }
        int pos = 0;
        for (int i = 0; i < mTokens.size(); ) {
            int length = textOf(mTokens.get(i)).length();
            // pos keeps counting removed tokens, so the range stays in offsets of the text before
            // deletion. In "12+sin(", deleting [3,5) removes all of "sin(".
            if (pos < end && pos + length > start) {
                mTokens.remove(i);
            } else {
                i++;
            }
            pos += length;
        }
    }

    /**
     * The tokens shown in [start, end), or null when the range cuts a token.
     */
    CalculatorExpression subExpression(int start, int end) {
        CalculatorExpression result = new CalculatorExpression();
        int pos = 0;
        for (Token token : mTokens) {
            int length = textOf(token).length();
            // In "sin(3)", the range [0,4) gives "sin(", while [0,2) cuts the function and gives
            // null.
            boolean inside = pos >= start && pos + length <= end;
            boolean overlaps = pos < end && pos + length > start;
            if (inside) {
                result.mTokens.add(token);
            } else if (overlaps) {
                return null;
            }
            pos += length;
        }
        return result;
    }

    /**
     * True if the expression needs parentheses to keep its meaning inside a larger one.
     */
    boolean needsParentheses() {
        // Any binary code anywhere gives true, including a leading sign or one inside parentheses:
        // "-5" and "(2+3)" both do, while "5!" does not.
        for (Token token : mTokens) {
            if (isBinaryCode(token.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the entries that pre-evaluated tokens still need to be evaluated again.
     */
    void collectReferences(Set<Long> indices) {
        for (Token token : mTokens) {
            // Index 0 has no entry to return to. A rational value is exact and written in full by
            // write, so only a missing or non-rational value needs its entry.
            if (token.code == C_PREEVAL && token.index != 0L) {
                RealValue value = token.value;
                if (value == null || !value.isRational()) {
                    indices.add(token.index);
                }
            }
        }
    }

    // endregion

    // region serialization

    void write(DataOutput out) throws IOException {
        // Layout: version, token count, then one code byte per token. A pre-evaluated token adds
        // its index, shown text, an exact flag and, when exact, numerator and denominator as
        // decimal strings.
        out.writeInt(FORMAT_VERSION);
        out.writeInt(mTokens.size());
        for (Token token : mTokens) {
            out.writeByte(token.code);
            if (token.code == C_PREEVAL) {
                out.writeLong(token.index);
                out.writeUTF(token.shown);
                RealValue value = token.value;
                // A non-rational value is not written; after read the token has a null value, so
                // evaluating it needs a nonzero index and a ValueSource.
                boolean exact = value != null && value.isRational();
                out.writeBoolean(exact);
                if (exact) {
                    out.writeUTF(value.num.toString());
                    out.writeUTF(value.den.toString());
                }
            }
        }
    }

    static CalculatorExpression read(DataInput in) throws IOException {
        int version = in.readInt();
        if (version != FORMAT_VERSION) {
            throw new IOException("unknown expression format " + version);
        }
        int size = in.readInt();
        CalculatorExpression result = new CalculatorExpression();
        for (int i = 0; i < size; i++) {
            // readByte is signed, and every code fits below 128.
            int code = in.readByte();
            if (code == C_PREEVAL) {
                long index = in.readLong();
                String shown = in.readUTF();
                RealValue value = null;
                if (in.readBoolean()) {
                    // Numerator first, then denominator, in the same order write used.
                    value = RealValue.rational(new BigInteger(in.readUTF()), new BigInteger(in.readUTF()));
                }
                result.mTokens.add(preEvalToken(index, shown, value));
            } else if (code >= 0 && code < SIMPLE_TOKENS.length) {
                result.mTokens.add(simpleToken(code));
            } else {
                throw new IOException("unknown token " + code);
            }
        }
        return result;
    }

    // endregion

    // region evaluation

    /**
     * Length without trailing binary operators, which evaluation ignores: "5+" evaluates as 5.
     */
    private int evaluatedLength() {
        int end = mTokens.size();
        // "5×" gives 1, and an expression of operators only gives 0.
        while (end > 0 && isBinaryCode(codeAt(end - 1))) {
            end--;
        }
        return end;
    }

    /**
     * Evaluates with the usual precedence: functions and parentheses, then postfix %, ! and ²,
     * then ^ (right to left, taking a signed exponent), then sign and √, then × and ÷ (a value
     * directly followed by another multiplies it), then + and −. Parentheses left open are closed
     * at the end.
     */
    RealValue evaluate(boolean degrees, ValueSource source) {
        int end = evaluatedLength();
        // An empty expression, or one with only operators, fails as a syntax error.
        if (end == 0) {
            throw new RealValue.Failure(RealValue.Failure.SYNTAX);
        }
        // A fresh Parser per call reads mTokens through codeAt, so a failed evaluation leaves no
        // state behind except values cached on tokens.
        return new Parser(end, degrees, source).parse();
    }

    private final class Parser {
        final int end;
        final boolean degrees;
        final ValueSource source;
        /**
         * Index of the next unread token; it only moves forward.
         */
        int pos = 0;

        Parser(int end, boolean degrees, ValueSource source) {
            this.end = end;
            this.degrees = degrees;
            this.source = source;
        }

        private RealValue.Failure syntax() {
            return new RealValue.Failure(RealValue.Failure.SYNTAX);
        }

        private int peek() {
            // -1 means no token is left; trailing operators lie beyond end, so the parser never
            // sees them.
            return pos < end ? codeAt(pos) : -1;
        }

        RealValue parse() {
            RealValue value = expression();
            // Leftover tokens fail: in "2)" the expression stops before ")" and pos is 1, not 2.
            if (pos != end) {
                throw syntax();
            }
            return value;
        }

        RealValue expression() {
            RealValue value = term();
            // Applies left to right: "8-3-2" is (8-3)-2 = 3.
            while (peek() == C_ADD || peek() == C_SUB) {
                int op = codeAt(pos++);
                RealValue right = term();
                value = op == C_ADD ? value.add(right) : value.subtract(right);
            }
            return value;
        }

        RealValue term() {
            RealValue value = unary();
            while (true) {
                // Runs on every pass of the loop, so SeriesBase gets a chance to stop a long chain
                // of products.
                SeriesBase.checkAbort();
                int code = peek();
                if (code == C_MUL) {
                    pos++;
                    value = value.multiply(unary());
                } else if (code == C_DIV) {
                    pos++;
                    value = value.divide(unary());
                } else if (code != -1 && startsOperand(code)) {
                    value = value.multiply(unary());
                } else {
                    return value;
                }
            }
        }

        RealValue unary() {
            int code = peek();
            // The sign binds looser than ^: "-2^2" becomes -(2^2) = -4.
            if (code == C_SUB) {
                pos++;
                return unary().negate();
            }
            // √ takes the following unary only: "√4^2" is √16 = 4, while "√9×4" is 3×4 = 12.
            if (code == C_SQRT) {
                pos++;
                return unary().sqrt();
            }
            return power();
        }

        RealValue power() {
            RealValue base = postfix();
            if (peek() == C_POW) {
                pos++;
                // Because the exponent is parsed as a unary, "2^-1" works and "2^3^2" nests to the
                // right: 2^9 = 512.
                RealValue exponent = unary();
                return base.pow(exponent);
            }
            return base;
        }

        RealValue postfix() {
            RealValue value = primary();
            while (true) {
                int code = peek();
                // Postfix operators bind tighter than ^ and apply left to right: "2^3!" is 2^6 =
                // 64, and "3²!" is 9!.
                if (code == C_PCT) {
                    value = value.percent();
                } else if (code == C_FACT) {
                    value = value.factorial();
                } else if (code == C_SQR) {
                    value = value.square();
                } else {
                    return value;
                }
                pos++;
            }
        }

        RealValue primary() {
            int code = peek();
            if (code == -1) {
                throw syntax();
            }
            if (isNumberPart(code)) {
                return number();
            }
            if (code == C_PI) {
                pos++;
                return RealValue.PI;
            }
            if (code == C_E) {
                pos++;
                return RealValue.e();
            }
            if (code == C_PREEVAL) {
                Token token = mTokens.get(pos++);
                RealValue value = token.value;
                // With no cached value, the parser fetches one through the source and keeps it on
                // the token; index 0 or a missing source is a syntax failure.
                if (value == null) {
                    if (source == null || token.index == 0L) {
                        throw syntax();
                    }
                    value = source.valueOf(token.index);
                    token.value = value;
                }
                return value;
            }
            if (code == C_LPAREN) {
                pos++;
                RealValue value = expression();
                // An unclosed parenthesis is accepted at the end: "(2+3" evaluates to 5.
                closeParenthesis();
                return value;
            }
            if (isFunctionCode(code)) {
                pos++;
                // A function takes a full expression as its argument, so "sin(30+60)" applies sin
                // to 90.
                RealValue argument = expression();
                closeParenthesis();
                return applyFunction(code, argument);
            }
            throw syntax();
        }

        private void closeParenthesis() {
            if (peek() == C_RPAREN) {
                pos++;
            } else if (pos != end) {
                throw syntax();
            }
        }

        /**
         * Digits collect without the point and are divided by a power of ten: "12.50" becomes
         * 1250/100, and "3." becomes 3/1.
         */
        private RealValue number() {
            StringBuilder digits = new StringBuilder();
            int fractionDigits = 0;
            boolean point = false;
            while (pos < end && isNumberPart(codeAt(pos))) {
                int code = codeAt(pos++);
                if (code == C_POINT) {
                    // insert refuses a second point, but insertAll can join "1.2" and "3.4" into
                    // "1.23.4", which fails here.
                    if (point) {
                        throw syntax();
                    }
                    point = true;
                } else {
                    digits.append((char) ('0' + code));
                    if (point) {
                        fractionDigits++;
                    }
                }
            }
            if (digits.length() == 0) {
                throw syntax();
            }
            return RealValue.rational(new BigInteger(digits.toString()), BigInteger.TEN.pow(fractionDigits));
        }

        private RealValue applyFunction(int code, RealValue argument) {
            switch (code) {
                case C_SIN:
                    // Only the trig functions receive degrees, which is why isCollapsible looks at
                    // trig codes alone.
                    return argument.sin(degrees);
                case C_COS:
                    return argument.cos(degrees);
                case C_TAN:
                    return argument.tan(degrees);
                case C_ASIN:
                    return argument.asin(degrees);
                case C_ACOS:
                    return argument.acos(degrees);
                case C_ATAN:
                    return argument.atan(degrees);
                case C_LN:
                    return argument.ln();
                case C_LOG:
                    return argument.log10();
                case C_EXP:
                    return argument.exp();
                case C_POW10:
                    return argument.pow10();
                default:
                    throw syntax();
            }
        }
    }

    // endregion
}
