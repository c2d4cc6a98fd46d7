/*
 * Coordinates three kinds of thread: the main thread, a cached pool of evaluation threads, and a
 * single storage thread. The main thread owns mMainExpr, mResults and mTasks. Evaluation threads
 * read entries and fill mValues through valueOf, so mEntries is synchronized and mValues is
 * concurrent. Each evaluation runs as an EvalTask whose outcome comes back through onTaskDone or
 * onTimeout and is cached in mResults. layout, fixedText and scientificText lay that result out
 * for a given width, and requestDigits computes any digits still missing. History rows are written
 * in submission order on the storage thread and loaded on demand by getEntry.
 */
package app.math;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.Base64;

import com.android.calculator2.data.provider.CalculatorProvider;
import com.android.calculator2.ui.widget.google.CalculatorResult;
import com.coloros.calculator.R;

import app.calculator.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The calculator's evaluator. It holds the expression being typed (index 0), the history
 * (positive indices, stored in the history table of CalculatorProvider's database) and
 * expressions saved for the clipboard (negative indices), the degree/radian mode and a memory
 * index (0 while memory is empty).
 *
 * <p>Expressions are evaluated on background threads; results and errors are posted to the main
 * thread through a Listener. A request is cancelled on the next edit and stopped with a timeout
 * error after 5 s (live preview) or 15 s (=). Results are kept exactly where possible; otherwise
 * as many digits are computed as the result view shows, and more when it is scrolled.</p>
 */
public class NumberFormatter {
    private static final String TAG = "NumberFormatter";

    private static final String PREFS_NAME = "SP_NAME_EXPR";
    private static final String KEY_MAIN_EXPR = "SP_KEY_MAIN_EXPR";
    private static final String KEY_DEGREE_MODE = "SP_KEY_DEGREE_MODE";
    private static final String KEY_MAX_INDEX = "SP_KEY_MAX_INDEX";
    /**
     * Table and column in CalculatorProvider's database. Each row's _ID is the history index, and
     * calcinfo holds the Base64 record written by encodeEntry.
     */
    private static final String TABLE = "calcinfotable";
    private static final String COLUMN_INFO = "calcinfo";

    /**
     * Delay before a live preview (evaluateAndNotify) times out; a required evaluation uses
     * LONG_TIMEOUT_MS instead.
     */
    private static final long QUICK_TIMEOUT_MS = 5000L;
    private static final long LONG_TIMEOUT_MS = 15000L;
    /**
     * STATE_VERSION guards the data of saveInstanceState and RECORD_VERSION each stored history
     * record. A mismatch rejects the whole state, or just that one record.
     */
    private static final int STATE_VERSION = 1;
    private static final int RECORD_VERSION = 1;

    /**
     * Result width assumed when no result view measures one.
     */
    static final int DEFAULT_MAX_CHARS = 12;
    /**
     * The most digits after the decimal point scrolling can reveal for a never-ending result.
     */
    static final int MAX_PRECISION = 1000;
    /**
     * A small number is shown with its leading zeros while at least this many significant digits
     * still fit; otherwise in scientific notation.
     */
    static final int MIN_SIGNIFICANT = 3;
    /**
     * Digits computed beyond those first shown, so a little scrolling needs no new evaluation.
     */
    private static final int HEADROOM_DIGITS = 20;
    /**
     * An exact result with at most this many characters is taken over as plain digits when a new
     * expression continues from it.
     */
    private static final int MAX_COLLAPSED_DIGITS = 20;

    /**
     * Receives evaluation results on the main thread.
     */
    public interface Listener {
        /**
         * A result is ready. initPrecOffset is the number of digits after the decimal point first
         * shown (in scientific notation, after the mantissa's point); msd is the decimal exponent
         * of the leading digit (Integer.MIN_VALUE for zero); lsd is the position of the last
         * nonzero digit after the point for an exact terminating result, Integer.MAX_VALUE
         * otherwise; truncatedWholePart is the integer part as first shown ("" in scientific
         * notation).
         */
        void onEvaluate(long index, int initPrecOffset, int msd, int lsd, String truncatedWholePart);

        /**
         * errorResourceId is a string resource id: R.string.timeout, R.string.error_aborted,
         * R.string.error_overflow or one chosen by errorResource.
         */
        void onError(long index, int errorResourceId);

        /**
         * Also heard when evaluateAndNotify finds nothing to preview, even though nothing was
         * running.
         */
        void onCancelled(long index);

        /**
         * More digits of an already reported result are available.
         */
        void onReevaluate(long index);
    }

    /**
     * Told when memory or the clipboard state the formula menu depends on changes.
     */
    public interface Callback {
        void onChanged();
    }

    /**
     * The single process-wide instance made by getInstance.
     */
    private static NumberFormatter sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Every listener call and every change to mResults and mTasks is routed through this handler,
     * which keeps them on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool, so evaluations for different indices and digit requests run in parallel.
     * Daemon threads do not keep the process alive, and future.cancel(true) interrupts them.
     */
    private final ExecutorService mEvalExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "calculator-eval");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * A single thread, so database writes, deletes and the startup maximum query run in the order
     * they were submitted. A delete in clearAll cannot overtake an earlier storeEntry.
     */
    private final ExecutorService mStoreExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "calculator-history");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Created on first use by database(), under the instance lock.
     */
    private CalculatorProvider.DatabaseHelper mDbHelper;
    private Callback mCallback;

    /**
     * Index 0. clearMain, collapse and the state loads replace it; the other edits change it in
     * place. Every change must be followed by mainChanged so that a stale result is dropped.
     */
    private CalculatorExpression mMainExpr = new CalculatorExpression();
    private boolean mDegreeMode;
    /**
     * History (positive) and saved (negative) entries loaded so far. Guarded by itself.
     */
    private final Map<Long, Entry> mEntries = new HashMap<>();
    /**
     * Values of history and saved entries once evaluated.
     */
    private final Map<Long, RealValue> mValues = new ConcurrentHashMap<>();
    /**
     * Results of evaluated expressions; main thread only.
     */
    private final Map<Long, ResultInfo> mResults = new HashMap<>();
    /**
     * At most one running evaluation per index, main thread only. onTaskDone and onTimeout act
     * only for the task currently held here.
     */
    private final Map<Long, EvalTask> mTasks = new HashMap<>();
    /**
     * Highest history index handed out, mirrored to KEY_MAX_INDEX. It is volatile because getEntry
     * reads it on evaluation threads.
     */
    private volatile long mMaxIndex;
    /**
     * Saved entries count down from -1, so they never collide with history entries (positive) or
     * the main expression (0). The counter is not persisted.
     */
    private long mNextSavedIndex = -1L;
    /**
     * 0 when there is none. captureSelection with remember, captureResult and setSavedIndex set
     * it; clearAll resets it only when it points into the history.
     */
    private long mSavedIndex = 0L;
    private Uri mSavedUri;
    /**
     * Assigned only by restoreInstanceState. When it is positive, referencedEntries keeps the
     * entry it names.
     */
    private long mMemoryIndex = 0L;
    /**
     * The history entry holding the shown result of the main expression, 0 if none.
     */
    private long mResultIndex = 0L;

    /**
     * A history or saved expression.
     */
    private static final class Entry {
        final CalculatorExpression expr;
        final boolean degreeMode;
        final long timeStamp;
        /**
         * The result as shown when the entry was made (ASCII), or null.
         */
        final String resultText;
        /**
         * True for a saved result (pasted as its value) rather than a saved expression.
         */
        final boolean isResult;

        Entry(CalculatorExpression expr, boolean degreeMode, long timeStamp, String resultText,
                boolean isResult) {
            this.expr = expr;
            this.degreeMode = degreeMode;
            this.timeStamp = timeStamp;
            this.resultText = resultText;
            this.isResult = isResult;
        }
    }

    /**
     * An evaluated result and the digits computed so far.
     */
    private static final class ResultInfo {
        /**
         * Null when the evaluation ended in an error; then errorResId is nonzero.
         */
        RealValue value;
        int msd;
        int lsd;
        boolean negative;
        /**
         * round(|x| * 10^digitsPrec).
         */
        BigInteger digits;
        /**
         * The p of digits. Any fixed precision up to this one can be produced from digits by
         * rounding, without computing again.
         */
        int digitsPrec;
        /**
         * 0 means a result; otherwise the string resource reported to listeners.
         */
        int errorResId;
        /**
         * The timeout happened on a live preview; = tries again with the long timeout.
         */
        boolean quickTimeout;
        /**
         * Width of the view last delivered to; shownText lays out the stored result with it.
         */
        int maxChars = DEFAULT_MAX_CHARS;
        /**
         * The listener of the latest delivery; getResultText sends onReevaluate to it.
         */
        Listener listener;
        Future<?> digitsFuture;
        /**
         * Precision being computed by digitsFuture, or Integer.MIN_VALUE when none is running. A
         * request at or below it only waits for it.
         */
        int pendingPrec = Integer.MIN_VALUE;
        /**
         * Run on the main thread once the digits being computed arrive.
         */
        final List<Runnable> whenDigits = new ArrayList<>();
    }

    /**
     * How a result is laid out in a given number of characters.
     */
    static final class Layout {
        final boolean scientific;
        /**
         * Fixed: digits after the point. Scientific: digits after the mantissa's point.
         */
        final int prec;
        /**
         * Fixed: the most digits after the point scrolling can show.
         */
        final int maxPrec;
        /**
         * Trailing zeros are dropped (inexact values first shown).
         */
        final boolean strip;

        Layout(boolean scientific, int prec, int maxPrec, boolean strip) {
            this.scientific = scientific;
            this.prec = prec;
            this.maxPrec = maxPrec;
            this.strip = strip;
        }
    }

    /**
     * One evaluation of a copied expression. run reads the final fields and maxChars;
     * startEvaluation may still change listener, maxChars and required on the main thread while
     * run is in progress.
     */
    private final class EvalTask implements Runnable {
        final long index;
        final CalculatorExpression expr;
        final boolean degreeMode;
        Listener listener;
        int maxChars;
        boolean required;
        /**
         * Set on the main thread by cancel and onTimeout. From then on onTaskDone and onTimeout
         * ignore the task.
         */
        boolean cancelled;
        Future<?> future;
        /**
         * Posted when the task starts and removed when it finishes or is cancelled. Because it is
         * a single object, startEvaluation can remove it and post it again with the long delay.
         */
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                onTimeout(EvalTask.this);
            }
        };

        EvalTask(long index, CalculatorExpression expr, boolean degreeMode, Listener listener,
                int maxChars, boolean required) {
            this.index = index;
            this.expr = expr;
            this.degreeMode = degreeMode;
            this.listener = listener;
            this.maxChars = maxChars;
            this.required = required;
        }

        @Override
        public void run() {
            ResultInfo info = new ResultInfo();
            try {
                // valueOf resolves references to history and saved entries, evaluating them on
                // this thread when their values are not yet known.
                RealValue value = expr.evaluate(degreeMode, NumberFormatter.this::valueOf);
                // computeResult may itself throw an overflow Failure, which the first catch below
                // turns into an error resource.
                computeResult(info, value, maxChars);
            } catch (RealValue.Failure failure) {
                info.errorResId = errorResource(failure.kind);
            } catch (SeriesBase.AbortedException e) {
                // Cancelled or timed out; whoever stopped it reports.
                return;
            } catch (SeriesBase.PrecisionOverflowException | StackOverflowError | OutOfMemoryError e) {
                // Precision overflow, deep recursion and memory exhaustion are all reported as
                // overflow.
                info.errorResId = R.string.error_overflow;
            } catch (ArithmeticException e) {
                info.errorResId = R.string.error_nan;
            } catch (RuntimeException e) {
                LogUtils.error(TAG, "evaluation failed: " + e);
                // Any other runtime failure is logged and reported as aborted, so the listener
                // still hears an outcome.
                info.errorResId = R.string.error_aborted;
            }
            // The info goes back to the main thread on error too, because errors are cached in
            // mResults just like results.
            mMainHandler.post(() -> onTaskDone(this, info));
        }
    }

    /**
     * synchronized, so two first calls cannot create two instances. The application context is
     * used, or the given one if it is null.
     */
    public static synchronized NumberFormatter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NumberFormatter(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Reads the angle mode and the last history index from preferences synchronously. The storage
     * thread then queries the highest stored row, and the main thread raises mMaxIndex to it, so
     * new history indices do not reuse stored rows.
     */
    private NumberFormatter(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mDegreeMode = mPrefs.getBoolean(KEY_DEGREE_MODE, false);
        mMaxIndex = mPrefs.getLong(KEY_MAX_INDEX, 0L);
        // The stored rows win if the preference was lost.
        mStoreExecutor.execute(() -> {
            long stored = queryMaxStoredIndex();
            mMainHandler.post(() -> {
                if (stored > mMaxIndex) {
                    mMaxIndex = stored;
                    mPrefs.edit().putLong(KEY_MAX_INDEX, mMaxIndex).apply();
                }
            });
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void notifyChanged() {
        if (mCallback != null) {
            mCallback.onChanged();
        }
    }

    // region expressions

    /**
     * The expression at index: 0 is the main expression, positive indices are history entries,
     * negative ones saved expressions. Null if there is none.
     */
    public CalculatorExpression getExpr(long index) {
        if (index == 0L) {
            return mMainExpr;
        }
        Entry entry = getEntry(index);
        return entry == null ? null : entry.expr;
    }

    /**
     * The expression of a history (or saved) entry, or null.
     */
    public CalculatorExpression getHistoryExpr(long index) {
        // Unlike getExpr, index 0 gives null here, so history rows never show the main expression.
        return index == 0L ? null : getExpr(index);
    }

    public boolean getDegreeMode(long index) {
        if (index == 0L) {
            return mDegreeMode;
        }
        Entry entry = getEntry(index);
        // An index without an entry falls back to the current mode.
        return entry != null ? entry.degreeMode : mDegreeMode;
    }

    /**
     * Changes the angle mode of the main expression; a result that depends on it is dropped.
     */
    public void setDegreeMode(boolean degreeMode) {
        if (mDegreeMode == degreeMode) {
            return;
        }
        mDegreeMode = degreeMode;
        mPrefs.edit().putBoolean(KEY_DEGREE_MODE, degreeMode).apply();
        // The preference is written before this check, so the new mode persists even when the
        // cached result is kept.
        if (mMainExpr.isCollapsible()) {
            mainChanged();
        }
    }

    public int getExprLength() {
        return mMainExpr.getLength();
    }

    /**
     * Characters in the main expression, the measure of the 500-character input limit.
     */
    public int getInputLength() {
        return mMainExpr.getLength();
    }

    /**
     * Adds the key id at character offset cursor of the main expression. Returns how far the
     * cursor moves, or Integer.MIN_VALUE when the key is refused (see
     * CalculatorExpression.insert). atEnd tells whether the cursor is at the end of the formula;
     * only there may an operator replace the operators before it.
     */
    public int addKeyAt(int cursor, int id, boolean atEnd) {
        // digit_00 is refused here too, since codeForId has no code for it.
        int code = KeyCodeMapper.codeForId(id);
        if (code == -1) {
            return Integer.MIN_VALUE;
        }
        int length = mMainExpr.getLength();
        // The cursor is clamped to [0, length] and turned into a token index by tokenIndexForChar,
        // so a cursor inside a multi-character token such as "sin(" lands on a token boundary.
        int position = Math.max(0, Math.min(cursor, length));
        int tokenPos = mMainExpr.tokenIndexForChar(position);
        int newPos = mMainExpr.insert(tokenPos, code, atEnd);
        if (newPos < 0) {
            return Integer.MIN_VALUE;
        }
        mainChanged();
        // Measured from the unclamped cursor to the character offset of token newPos: if that
        // offset is 7 and the cursor was 3, this returns 4. A cursor beyond the end can give a
        // negative move.
        return mMainExpr.charOffsetOfToken(newPos) - cursor;
    }

    /**
     * Deletes the characters [start, end) of the main expression; a token partly inside goes
     * entirely.
     */
    public void delete(int start, int end) {
        // A negative start is raised to 0; end is passed on as given.
        mMainExpr.deleteChars(Math.max(start, 0), end);
        mainChanged();
    }

    public void clearMain() {
        // mainChanged then cancels any preview of the old expression and drops its result.
        mMainExpr = new CalculatorExpression();
        mainChanged();
    }

    /**
     * Replaces the main expression by the result of entry index, so typing continues from it. An
     * index without an entry clears the main expression.
     */
    public void collapse(long index) {
        // Only here is digitsAllowed true: continuing from a result may turn it back into plain
        // digits, while appendExpr and insertResultAt always insert a single value token.
        CalculatorExpression value = valueExpression(index, true);
        mMainExpr = value != null ? value : new CalculatorExpression();
        mainChanged();
    }

    /**
     * Appends the value of entry index (memory recall).
     */
    public void appendExpr(long index) {
        CalculatorExpression value = valueExpression(index, false);
        if (value != null) {
            // Appends after the last token, not at the cursor.
            mMainExpr.insertAll(mMainExpr.size(), value);
            mainChanged();
        }
    }

    /**
     * Inserts the value of entry index at the cursor; returns the cursor move or -1.
     */
    public int insertResultAt(int cursor, long index) {
        CalculatorExpression value = valueExpression(index, false);
        if (value == null) {
            // -1 when the entry is missing or has no stored result text.
            return -1;
        }
        return insertAt(cursor, value);
    }

    /**
     * Inserts a copy of the expression of entry index at the cursor, in parentheses if
     * parenthesize is set and it has operators; returns the cursor move or -1.
     */
    public int insertExprAt(int cursor, long index, boolean parenthesize) {
        CalculatorExpression source = getHistoryExpr(index);
        if (source == null || source.isEmpty()) {
            return -1;
        }
        CalculatorExpression copy = new CalculatorExpression();
        // Example: source "1+2" with parenthesize set is inserted as "(1+2)" when needsParentheses
        // holds, so the surrounding operators cannot split it.
        boolean wrap = parenthesize && source.needsParentheses();
        if (wrap) {
            copy.insertToken(0, CalculatorExpression.simpleToken(CalculatorExpression.C_LPAREN));
        }
        copy.insertAll(copy.size(), source);
        if (wrap) {
            copy.insertToken(copy.size(), CalculatorExpression.simpleToken(CalculatorExpression.C_RPAREN));
        }
        return insertAt(cursor, copy);
    }

    private int insertAt(int cursor, CalculatorExpression tokens) {
        // Same clamping as in addKeyAt. mainChanged runs even if insertAll changed nothing.
        int position = Math.max(0, Math.min(cursor, mMainExpr.getLength()));
        int tokenPos = mMainExpr.tokenIndexForChar(position);
        int newPos = mMainExpr.insertAll(tokenPos, tokens);
        mainChanged();
        return mMainExpr.charOffsetOfToken(newPos) - cursor;
    }

    /**
     * The value of entry index as expression tokens: the digits of a short exact result when
     * digitsAllowed, otherwise one pre-evaluated token. Null if the entry has no result.
     */
    private CalculatorExpression valueExpression(long index, boolean digitsAllowed) {
        Entry entry = index == 0L ? null : getEntry(index);
        // Entries without result text, such as errors and captured selections, have no value to
        // insert.
        if (entry == null || entry.resultText == null) {
            return null;
        }
        // The evaluated value comes from mValues. A saved result not yet found there uses the
        // value held in its single token.
        RealValue value = mValues.get(index);
        if (value == null && entry.isResult && entry.expr.size() == 1) {
            value = entry.expr.get(0).value;
        }
        // Only an exact, terminating rational qualifies; 1/8 gives "0.125", which becomes the
        // tokens 0 . 1 2 5. The lsd check matters because BigDecimal.divide without a MathContext
        // throws for a quotient such as 1/3. A plain string over 20 characters stays one value
        // token.
        if (digitsAllowed && value != null && value.isRational() && value.lsd() != Integer.MAX_VALUE) {
            String plain = new BigDecimal(value.num).divide(new BigDecimal(value.den)).toPlainString();
            if (plain.length() <= MAX_COLLAPSED_DIGITS) {
                return digitsExpression(plain);
            }
        }
        // A saved result stands for the history entry it came from, if any.
        long source = index;
        if (entry.isResult && entry.expr.size() == 1 && entry.expr.get(0).index != 0L) {
            source = entry.expr.get(0).index;
        }
        return CalculatorExpression.ofValue(source, entry.resultText, value);
    }

    private static CalculatorExpression digitsExpression(String plain) {
        CalculatorExpression result = new CalculatorExpression();
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            // A '-' becomes a subtraction token and '.' the point token. Every other character is
            // a digit, which holds for what toPlainString produces.
            int code = c == '-' ? CalculatorExpression.C_SUB
                    : c == '.' ? CalculatorExpression.C_POINT : c - '0';
            result.insertToken(result.size(), CalculatorExpression.simpleToken(code));
        }
        return result;
    }

    /**
     * Must run after every change to mMainExpr, since a running preview and the cached result at
     * index 0 belong to the old text. Cancelling is quiet, so no listener hears of it.
     */
    private void mainChanged() {
        cancel(0L, true);
        dropResult(0L);
    }

    private void dropResult(long index) {
        ResultInfo info = mResults.remove(index);
        // A digits computation still running for the dropped result is interrupted. Its posted
        // answer would be ignored anyway, because mResults no longer holds that info.
        if (info != null && info.digitsFuture != null) {
            info.digitsFuture.cancel(true);
        }
    }

    // endregion

    // region evaluation

    /**
     * Evaluates the expression at index as the user types and reports to listener. An expression
     * that is only a number reports onCancelled, since there is nothing to preview.
     */
    public void evaluateAndNotify(long index, Listener listener, CalculatorResult resultView) {
        CalculatorExpression expr = getExpr(index);
        // Cancelling first ensures that a preview started for earlier text cannot report after
        // this onCancelled.
        if (expr == null || !expr.hasInterestingOps()) {
            cancel(index, true);
            listener.onCancelled(index);
            return;
        }
        startEvaluation(index, listener, resultView, false);
    }

    /**
     * Evaluates the expression at index because its result was asked for (=, or a restored
     * result), with the long timeout.
     */
    public void requireResult(long index, Listener listener, CalculatorResult resultView) {
        startEvaluation(index, listener, resultView, true);
    }

    private void startEvaluation(long index, Listener listener, CalculatorResult resultView,
            boolean required) {
        // Width in characters measured by the result view, or 12 without a view.
        int maxChars = resultView != null ? resultView.getMaxChars() : DEFAULT_MAX_CHARS;
        ResultInfo info = mResults.get(index);
        // A cached result or error is delivered again at the new width. The one exception is a
        // live-preview timeout when a result is required: that entry is dropped and evaluated
        // again with the long timeout.
        if (info != null && !(required && info.quickTimeout)) {
            deliver(index, info, listener, maxChars);
            return;
        }
        dropResult(index);
        EvalTask running = mTasks.get(index);
        // A task already running for this index is reused. It reports to the newest listener and
        // width, and an upgrade to required restarts its timer with 15 s counted from now.
        if (running != null) {
            running.listener = listener;
            running.maxChars = maxChars;
            if (required && !running.required) {
                running.required = true;
                mMainHandler.removeCallbacks(running.timeout);
                mMainHandler.postDelayed(running.timeout, LONG_TIMEOUT_MS);
            }
            return;
        }
        CalculatorExpression expr = getExpr(index);
        if (expr == null) {
            listener.onError(index, R.string.error_syntax);
            return;
        }
        // The expression is copied, so edits made while the task runs cannot change what it
        // evaluates; the angle mode is fixed at start.
        EvalTask task = new EvalTask(index, expr.copy(), getDegreeMode(index), listener, maxChars,
                required);
        mTasks.put(index, task);
        task.future = mEvalExecutor.submit(task);
        // If the timer fires before the task finishes, onTimeout interrupts the future and reports
        // R.string.timeout.
        mMainHandler.postDelayed(task.timeout, required ? LONG_TIMEOUT_MS : QUICK_TIMEOUT_MS);
    }

    /**
     * Background part of an evaluation: exponent, exactness and the digits first shown.
     */
    private static void computeResult(ResultInfo info, RealValue value, int maxChars) {
        info.value = value;
        info.msd = value.decimalMsd();
        // A value whose leading digit reaches RealValue.MAX_DECIMAL_EXPONENT becomes an overflow
        // error here, on the evaluation thread.
        if (info.msd != Integer.MIN_VALUE && info.msd >= RealValue.MAX_DECIMAL_EXPONENT) {
            throw new RealValue.Failure(RealValue.Failure.OVERFLOW);
        }
        info.lsd = value.lsd();
        // Zero is never negative, so layout reserves no sign column for it.
        info.negative = info.msd != Integer.MIN_VALUE && value.signum() < 0;
        info.maxChars = maxChars;
        Layout layout = layout(info.msd, info.lsd, info.negative, maxChars);
        // In scientific layout prec counts mantissa digits, so msd is subtracted. Example: msd 5
        // with 6 mantissa digits needs 6 - 5 + 20 = 21 digits after the point.
        int prec = (layout.scientific ? layout.prec - info.msd : layout.prec) + HEADROOM_DIGITS;
        info.digits = value.scaledDecimal(prec).abs();
        info.digitsPrec = prec;
    }

    private void onTaskDone(EvalTask task, ResultInfo info) {
        // A result from a cancelled or replaced task is dropped. The identity check matters
        // because a newer task for the same index may already be in mTasks.
        if (task.cancelled || mTasks.get(task.index) != task) {
            return;
        }
        mTasks.remove(task.index);
        mMainHandler.removeCallbacks(task.timeout);
        // Cached before delivery, so later calls to startEvaluation and getResultText find it.
        mResults.put(task.index, info);
        deliver(task.index, info, task.listener, task.maxChars);
    }

    private void onTimeout(EvalTask task) {
        if (task.cancelled || mTasks.get(task.index) != task) {
            return;
        }
        mTasks.remove(task.index);
        // cancelled is set before the interrupt, so a result the task has already posted is
        // ignored in onTaskDone.
        task.cancelled = true;
        task.future.cancel(true);
        ResultInfo info = new ResultInfo();
        info.errorResId = R.string.timeout;
        info.quickTimeout = !task.required;
        // The timeout is cached like an error, so a later preview of the same index reports it
        // again without evaluating; only a required evaluation retries.
        mResults.put(task.index, info);
        task.listener.onError(task.index, R.string.timeout);
    }

    private void deliver(long index, ResultInfo info, Listener listener, int maxChars) {
        // Errors are reported again on each delivery; the listener and width are not stored for
        // them.
        if (info.errorResId != 0) {
            listener.onError(index, info.errorResId);
            return;
        }
        info.listener = listener;
        info.maxChars = maxChars;
        Layout layout = layout(info.msd, info.lsd, info.negative, maxChars);
        String wholePart = "";
        if (!layout.scientific) {
            // fixedText returns null when the computed digits do not reach layout.prec, which
            // happens when this view is wider than the one the task measured.
            String text = fixedText(info, layout.prec, layout.strip);
            if (text == null) {
                // A wider view than the one evaluated for: compute the digits, then report.
                requestDigits(index, info, layout.prec, () -> deliver(index, info, listener, maxChars));
                return;
            }
            int point = text.indexOf('.');
            // The text before the point, including '-' for a negative value.
            wholePart = point < 0 ? text : text.substring(0, point);
        }
        // In scientific layout wholePart stays empty and prec is the number of digits after the
        // mantissa's point.
        listener.onEvaluate(index, layout.prec, info.msd, info.lsd, wholePart);
    }

    /**
     * Stops the evaluation at index; unless quiet, its listener hears onCancelled. Returns true
     * if one was running.
     */
    public boolean cancel(long index, boolean quiet) {
        // The task leaves mTasks before its future is interrupted, so a result it already posted
        // fails the identity check in onTaskDone.
        EvalTask task = mTasks.remove(index);
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        task.future.cancel(true);
        mMainHandler.removeCallbacks(task.timeout);
        if (!quiet) {
            task.listener.onCancelled(index);
        }
        return true;
    }

    public void cancelAll(boolean quiet) {
        // Iterates over a copy of the keys because cancel removes entries from mTasks.
        for (Long index : new ArrayList<>(mTasks.keySet())) {
            cancel(index, quiet);
        }
    }

    /**
     * Forgets the result of the main expression, for example while unparsed text follows it.
     */
    public void clearPendingResult() {
        // The same steps as mainChanged, without any change to the expression.
        cancel(0L, true);
        dropResult(0L);
    }

    /**
     * Value of a history or saved entry, evaluating it (and what it refers to) when needed. Runs
     * on evaluation threads.
     */
    private RealValue valueOf(long index) {
        // Values are remembered in mValues. An entry that refers to other entries recurses through
        // this method, and a missing entry is a syntax failure.
        RealValue value = mValues.get(index);
        if (value != null) {
            return value;
        }
        Entry entry = getEntry(index);
        if (entry == null) {
            throw new RealValue.Failure(RealValue.Failure.SYNTAX);
        }
        // Evaluated in the entry's own angle mode, not the current one.
        value = entry.expr.evaluate(entry.degreeMode, this::valueOf);
        mValues.put(index, value);
        return value;
    }

    private static int errorResource(int kind) {
        switch (kind) {
            case RealValue.Failure.ZERO_DIVIDE:
                return R.string.error_zero_divide;
            case RealValue.Failure.NAN:
                return R.string.error_nan;
            case RealValue.Failure.OVERFLOW:
                return R.string.error_overflow;
            default:
                return R.string.error_syntax;
        }
    }

    // endregion

    // region result text

    /**
     * Lays out a result in maxChars characters. Exact results are shown whole when they fit.
     * Otherwise the digits after the point fill the remaining width and may be scrolled; a value
     * whose integer part does not fit, or whose leading digit would sit too far right, is shown in
     * scientific notation. The integer part is counted with a grouping separator every three
     * digits.
     */
    static Layout layout(int msd, int lsd, boolean negative, int maxChars) {
        // Zero is shown in fixed notation with no digits after the point.
        if (msd == Integer.MIN_VALUE) {
            return new Layout(false, 0, 0, false);
        }
        boolean exact = lsd != Integer.MAX_VALUE;
        int sign = negative ? 1 : 0;
        // Example: msd 4 (a value like 12345) gives 5 integer digits and width 5 + 4/3 = 6 with
        // one separator, plus 1 if negative. Below 1 the integer part is the single '0'.
        int intDigits = msd >= 0 ? msd + 1 : 1;
        int intWidth = sign + intDigits + (intDigits - 1) / 3;
        // An exact value scrolls only to its last nonzero digit (at least 0), an inexact one up to
        // MAX_PRECISION digits.
        int scrollLimit = exact ? Math.max(lsd, 0) : MAX_PRECISION;
        // An exact integer is shown whole when it fits; otherwise it falls through to scientific
        // notation.
        if (exact && lsd <= 0) {
            if (intWidth <= maxChars) {
                return new Layout(false, 0, 0, false);
            }
        } else if (exact && intWidth + 1 + lsd <= maxChars) {
            return new Layout(false, lsd, lsd, false);
        } else {
            // available is the room for digits after the point. Example: maxChars 12 and msd -9
            // give available 10, but only 10 - 9 + 1 = 2 significant digits would show, fewer than
            // MIN_SIGNIFICANT, so scientific notation is used. strip is set only for inexact
            // values.
            int available = maxChars - intWidth - 1;
            if (available >= 1 && (msd >= 0 || available + msd + 1 >= MIN_SIGNIFICANT)) {
                return new Layout(false, available, Math.max(available, scrollLimit), !exact);
            }
            // Here the integer part fills the width exactly. It is shown without a point but can
            // still scroll into the fraction.
            if (available < 1 && msd >= 0 && intWidth <= maxChars) {
                return new Layout(false, 0, scrollLimit, !exact);
            }
        }
        // The exponent takes 'E' plus its digits and sign; the mantissa gets the rest, minus its
        // leading digit and point. Example: maxChars 12, msd 15, positive gives a 3-character
        // exponent, 9 mantissa characters, so 7 digits after the mantissa's point.
        int exponentChars = 1 + Integer.toString(msd).length();
        int mantissaChars = maxChars - sign - exponentChars;
        int fraction = Math.max(mantissaChars - 2, 0);
        if (exact) {
            // lsd + msd counts an exact value's digits after its leading one: for 123.45, msd 2
            // plus lsd 2 gives 4. Only that many are shown.
            fraction = Math.min(fraction, Math.max(lsd + msd, 0));
        }
        return new Layout(true, fraction, 0, true);
    }

    /**
     * round(|x| * 10^p) from the computed digits, or null if they are not precise enough yet.
     * Exact values are computed directly.
     */
    private static BigInteger scaledAbs(ResultInfo info, int p) {
        // Rational values are rescaled directly at any precision, so for them this never returns
        // null.
        if (info.value.isRational()) {
            return info.value.scaledDecimal(p).abs();
        }
        if (p > info.digitsPrec) {
            return null;
        }
        if (p == info.digitsPrec) {
            return info.digits;
        }
        // Fewer digits than were computed are rounded from the stored ones: with digitsPrec 25 and
        // p 3 the digits are divided by 10^22, rounding.
        return SeriesBase.divideRounded(info.digits, BigInteger.TEN.pow(info.digitsPrec - p));
    }

    /**
     * The value with p digits after the point, in ASCII; null if those digits are not known yet.
     */
    private static String fixedText(ResultInfo info, int p, boolean strip) {
        BigInteger scaled = scaledAbs(info, p);
        if (scaled == null) {
            return null;
        }
        String digits = scaled.toString();
        // Pads with zeros so at least one digit stays before the point: scaled 5 with p 3 becomes
        // "0005", read as 0.005.
        if (p > 0 && digits.length() <= p) {
            StringBuilder padded = new StringBuilder();
            for (int i = digits.length(); i <= p; i++) {
                padded.append('0');
            }
            digits = padded.append(digits).toString();
        }
        String whole = digits.substring(0, digits.length() - p);
        String fraction = digits.substring(digits.length() - p);
        // Stripping may empty the fraction, in which case no point is written.
        if (strip) {
            int end = fraction.length();
            while (end > 0 && fraction.charAt(end - 1) == '0') {
                end--;
            }
            fraction = fraction.substring(0, end);
        }
        // A value that rounds to zero at this precision gets no minus sign.
        String sign = info.negative && scaled.signum() != 0 ? "-" : "";
        return fraction.isEmpty() ? sign + whole : sign + whole + "." + fraction;
    }

    /**
     * The value in scientific notation with fraction digits after the mantissa's point; null if
     * the digits are not known yet.
     */
    private static String scientificText(ResultInfo info, int fraction) {
        int exponent = info.msd;
        // Scaling by fraction - exponent gives fraction + 1 mantissa digits. Example: 12345.6 with
        // fraction 2 and exponent 4 gives round(123.456) = 123, printed as 1.23E4.
        BigInteger mantissa = scaledAbs(info, fraction - exponent);
        if (mantissa == null) {
            return null;
        }
        if (mantissa.toString().length() > fraction + 1) {
            // Rounding carried into a new digit: 9.99…E4 became 10.0…E4.
            exponent++;
            mantissa = scaledAbs(info, fraction - exponent);
            if (mantissa == null) {
                return null;
            }
        }
        String digits = mantissa.toString();
        StringBuilder text = new StringBuilder();
        if (info.negative) {
            text.append('-');
        }
        text.append(digits.charAt(0));
        int end = digits.length();
        // Trailing zeros of the mantissa are always dropped, even for inexact values, so 1.20E4
        // prints as 1.2E4.
        while (end > 1 && digits.charAt(end - 1) == '0') {
            end--;
        }
        if (end > 1) {
            text.append('.').append(digits, 1, end);
        }
        return text.append('E').append(exponent).toString();
    }

    /**
     * The result at index laid out in maxChars characters and scrolled by scrollDigits digits
     * after its first position, in ASCII ('-', '.', 'E'); the caller localizes it. Returns null
     * while the digits needed are computed in the background; the listener of the evaluation then
     * hears onReevaluate.
     */
    public String getResultText(long index, int scrollDigits, int maxChars) {
        ResultInfo info = mResults.get(index);
        // No text for an unknown index, an error, or a result dropped by mainChanged.
        if (info == null || info.errorResId != 0 || info.value == null) {
            return null;
        }
        Layout layout = layout(info.msd, info.lsd, info.negative, maxChars);
        String text;
        int prec;
        if (layout.scientific) {
            // This prec is used only for a digits request; the text itself uses layout.prec as the
            // number of mantissa digits.
            prec = layout.prec - info.msd;
            text = scientificText(info, layout.prec);
        } else {
            // Scrolling adds digits after the point, up to maxPrec: prec 9 with scroll 5 gives 14.
            // Trailing zeros are stripped only while unscrolled, so scrolling never shortens the
            // text.
            prec = Math.min(layout.prec + Math.max(scrollDigits, 0), layout.maxPrec);
            text = fixedText(info, prec, layout.strip && scrollDigits <= 0);
        }
        if (text == null) {
            Listener listener = info.listener;
            // The listener is taken now, so the digits are announced to the listener that was
            // current when they were requested.
            requestDigits(index, info, prec, () -> {
                if (listener != null) {
                    listener.onReevaluate(index);
                }
            });
        }
        return text;
    }

    /**
     * The result as first shown, from the digits already computed (which always cover it).
     */
    private String shownText(long index, ResultInfo info) {
        String text = getResultText(index, 0, info.maxChars);
        if (text == null) {
            // Fallback for when the stored width needs more than was computed: prints every digit
            // already computed, in fixed notation when digitsPrec is not negative, and otherwise
            // in scientific notation with the mantissa digits those cover.
            text = info.digitsPrec >= 0 ? fixedText(info, info.digitsPrec, true)
                    : scientificText(info, Math.max(0, info.digitsPrec + info.msd));
        }
        return text;
    }

    /**
     * How many digits beyond the first shown the result at index can be scrolled by.
     */
    public int getMaxScrollDigits(long index, int maxChars) {
        ResultInfo info = mResults.get(index);
        if (info == null || info.errorResId != 0 || info.value == null) {
            return 0;
        }
        Layout layout = layout(info.msd, info.lsd, info.negative, maxChars);
        // Scientific layouts never scroll; an exact value scrolls only as far as its last nonzero
        // digit.
        return layout.scientific ? 0 : layout.maxPrec - layout.prec;
    }

    private void requestDigits(long index, ResultInfo info, int prec, Runnable then) {
        info.whenDigits.add(then);
        // A request up to the precision already being computed only adds its callback. A larger
        // one interrupts the running computation, and all waiting callbacks then wait for the new
        // one.
        if (info.pendingPrec >= prec) {
            return;
        }
        if (info.digitsFuture != null) {
            info.digitsFuture.cancel(true);
        }
        // Ask for a good step more, so scrolling does not start a computation per digit.
        int target = prec + 100;
        info.pendingPrec = target;
        RealValue value = info.value;
        info.digitsFuture = mEvalExecutor.submit(() -> {
            BigInteger digits;
            try {
                digits = value.scaledDecimal(target).abs();
            } catch (RuntimeException | StackOverflowError e) {
                mMainHandler.post(() -> {
                    // Ignored when the result was dropped or a newer request has replaced this
                    // one. Otherwise the result becomes an overflow error and the waiting
                    // callbacks are discarded.
                    if (mResults.get(index) != info || info.pendingPrec != target) {
                        return;
                    }
                    info.pendingPrec = Integer.MIN_VALUE;
                    info.digitsFuture = null;
                    info.whenDigits.clear();
                    info.errorResId = R.string.error_overflow;
                    if (info.listener != null) {
                        info.listener.onError(index, info.errorResId);
                    }
                });
                return;
            }
            mMainHandler.post(() -> {
                // Only checks that the result is still current. The callbacks run from a copy
                // because they may call requestDigits and add to whenDigits again.
                if (mResults.get(index) != info) {
                    return;
                }
                info.digits = digits;
                info.digitsPrec = target;
                info.pendingPrec = Integer.MIN_VALUE;
                info.digitsFuture = null;
                List<Runnable> waiting = new ArrayList<>(info.whenDigits);
                info.whenDigits.clear();
                for (Runnable runnable : waiting) {
                    runnable.run();
                }
            });
        });
    }

    // endregion

    // region history

    public long getMaxIndex() {
        return mMaxIndex;
    }

    public long getMemoryIndex() {
        return mMemoryIndex;
    }

    /**
     * Adds the expression at index and its result as a new history entry (inHistory) or saved
     * entry, and returns the new index.
     */
    public long preserve(long index, boolean inHistory) {
        // The new entry copies the expression and angle mode and keeps the result text as first
        // shown; the text is null on error or while no result is cached. The computed value is
        // reused, so entries referring to this one need no new evaluation.
        CalculatorExpression expr = getExpr(index);
        if (expr == null) {
            return 0L;
        }
        ResultInfo info = mResults.get(index);
        String resultText = null;
        if (info != null && info.errorResId == 0 && info.value != null) {
            resultText = shownText(index, info);
        }
        Entry entry = new Entry(expr.copy(), getDegreeMode(index), System.currentTimeMillis(),
                resultText, false);
        long newIndex;
        if (inHistory) {
            // The index is taken and persisted to preferences first; the database write is queued
            // and happens later on the storage thread.
            newIndex = ++mMaxIndex;
            mPrefs.edit().putLong(KEY_MAX_INDEX, mMaxIndex).apply();
            storeEntry(newIndex, entry);
        } else {
            // Saved entries live only in memory and are never written to the table.
            newIndex = mNextSavedIndex--;
        }
        synchronized (mEntries) {
            mEntries.put(newIndex, entry);
        }
        if (info != null && info.value != null) {
            mValues.put(newIndex, info.value);
        }
        // Only preserving the main expression into the history makes the new entry the shown
        // result.
        if (index == 0L && inHistory) {
            mResultIndex = newIndex;
        }
        return newIndex;
    }

    /**
     * A result shown again after a restart was already added to the history; it is added only if
     * the newest entry is not this expression.
     */
    public void reuseResult() {
        // Nothing to add while the entry of the shown result still exists.
        if (mResultIndex != 0L && getEntry(mResultIndex) != null) {
            return;
        }
        Entry last = mMaxIndex > 0L ? getEntry(mMaxIndex) : null;
        // Expressions are compared by their serialized bytes. If the newest entry matches, it
        // becomes the result entry and receives the main result's value, and no duplicate is
        // added.
        if (last != null && Arrays.equals(encode(last.expr), encode(mMainExpr))) {
            mResultIndex = mMaxIndex;
            ResultInfo info = mResults.get(0L);
            if (info != null && info.value != null) {
                mValues.put(mMaxIndex, info.value);
            }
            return;
        }
        preserve(0L, true);
    }

    /**
     * Leaves the result state: the main expression no longer stands for the last history entry.
     */
    public void resetResultState() {
        mResultIndex = 0L;
    }

    /**
     * The result text of a history entry as stored (ASCII), or null.
     */
    public String getHistoryResult(long index) {
        Entry entry = getEntry(index);
        return entry == null ? null : entry.resultText;
    }

    /**
     * True if nothing kept (the main expression, memory, saved expressions) still needs a history
     * entry to be evaluated, so all entries can be deleted.
     */
    public boolean canClearAll() {
        return referencedEntries().isEmpty();
    }

    /**
     * Deletes the whole history and starts the numbering again.
     */
    public void clearAll() {
        synchronized (mEntries) {
            // Saved entries (negative indices) and the main expression stay. Only positive indices
            // leave memory, values, tasks and results.
            mEntries.keySet().removeIf(index -> index > 0L);
        }
        mValues.keySet().removeIf(index -> index > 0L);
        for (Long index : new ArrayList<>(mTasks.keySet())) {
            if (index > 0L) {
                cancel(index, true);
            }
        }
        for (Long index : new ArrayList<>(mResults.keySet())) {
            if (index > 0L) {
                dropResult(index);
            }
        }
        mMaxIndex = 0L;
        mResultIndex = 0L;
        // A last saved index pointing into the cleared history is forgotten; one pointing at a
        // saved expression stays.
        if (mSavedIndex > 0L) {
            mSavedIndex = 0L;
        }
        mPrefs.edit().putLong(KEY_MAX_INDEX, 0L).apply();
        // The delete runs on the storage thread after any writes already queued.
        mStoreExecutor.execute(() -> {
            SQLiteDatabase db = database();
            if (db != null) {
                db.delete(TABLE, null, null);
            }
        });
        notifyChanged();
    }

    /**
     * Clears the history where entries are still referenced: those (and what they refer to) stay
     * stored, every other entry is deleted, and the numbering goes on.
     */
    public void fakeClear() {
        // Kept entries stay both in memory and in the table; all others leave both. mMaxIndex is
        // not reset, so new entries continue after the old numbers.
        Set<Long> keep = referencedEntries();
        synchronized (mEntries) {
            mEntries.keySet().removeIf(index -> index > 0L && !keep.contains(index));
        }
        mValues.keySet().removeIf(index -> index > 0L && !keep.contains(index));
        List<String> args = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        for (Long index : keep) {
            placeholders.append(placeholders.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(index));
        }
        // With nothing to keep, the where clause is null and every row is deleted. Otherwise the
        // ids go in as bound arguments: keeping {3, 8} gives "_id NOT IN (?,?)".
        String where = args.isEmpty() ? null : BaseColumns._ID + " NOT IN (" + placeholders + ")";
        String[] whereArgs = args.isEmpty() ? null : args.toArray(new String[0]);
        mStoreExecutor.execute(() -> {
            SQLiteDatabase db = database();
            if (db != null) {
                db.delete(TABLE, where, whereArgs);
            }
        });
        notifyChanged();
    }

    /**
     * History entries needed by the main expression, memory and saved expressions, with the
     * entries those refer to in turn.
     */
    private Set<Long> referencedEntries() {
        Set<Long> found = new HashSet<>();
        mMainExpr.collectReferences(found);
        if (mMemoryIndex > 0L) {
            found.add(mMemoryIndex);
        }
        // Saved entries are copied out under the lock and walked afterwards, so collectReferences
        // runs without holding mEntries.
        List<Entry> saved = new ArrayList<>();
        synchronized (mEntries) {
            for (Map.Entry<Long, Entry> e : mEntries.entrySet()) {
                if (e.getKey() < 0L) {
                    saved.add(e.getValue());
                }
            }
        }
        for (Entry entry : saved) {
            entry.expr.collectReferences(found);
        }
        // Follows each history entry's own references until no new ones appear. closure.add
        // refuses indices already seen, so reference cycles end, and indices 0 and below are
        // skipped.
        Set<Long> closure = new HashSet<>();
        List<Long> pending = new ArrayList<>(found);
        while (!pending.isEmpty()) {
            Long index = pending.remove(pending.size() - 1);
            if (index <= 0L || !closure.add(index)) {
                continue;
            }
            // getEntry may load the entry from the database, so this can read from disk on the
            // calling thread.
            Entry entry = getEntry(index);
            if (entry != null) {
                Set<Long> more = new HashSet<>();
                entry.expr.collectReferences(more);
                pending.addAll(more);
            }
        }
        return closure;
    }

    /**
     * Loads the stored history entries after index into memory; run off the main thread.
     */
    public void loadHistory(long afterIndex) {
        // Rows are read newest first. An entry already in memory is not replaced, and rows with an
        // unknown record version or unreadable data are skipped.
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{BaseColumns._ID, COLUMN_INFO},
                BaseColumns._ID + ">?", new String[]{String.valueOf(afterIndex)},
                null, null, BaseColumns._ID + " DESC")) {
            while (cursor.moveToNext()) {
                long index = cursor.getLong(0);
                Entry entry = decodeEntry(cursor.getString(1));
                if (entry != null) {
                    synchronized (mEntries) {
                        if (!mEntries.containsKey(index)) {
                            mEntries.put(index, entry);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "loadHistory failed: " + e);
        }
    }

    private Entry getEntry(long index) {
        synchronized (mEntries) {
            Entry entry = mEntries.get(index);
            // The database is consulted only for a positive index, no higher than mMaxIndex, that
            // is not yet in memory. The lock is released during the query.
            if (entry != null || index <= 0L || index > mMaxIndex) {
                return entry;
            }
        }
        Entry loaded = loadEntry(index);
        if (loaded != null) {
            synchronized (mEntries) {
                mEntries.put(index, loaded);
            }
        }
        return loaded;
    }

    private Entry loadEntry(long index) {
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_INFO}, BaseColumns._ID + "=?",
                new String[]{String.valueOf(index)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return decodeEntry(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "loadEntry failed: " + e);
        }
        return null;
    }

    private void storeEntry(long index, Entry entry) {
        // The entry is encoded on the calling thread; only the write runs on the storage thread.
        // If encoding fails, nothing is written and the entry lives only in memory.
        String record = encodeEntry(entry);
        mStoreExecutor.execute(() -> {
            SQLiteDatabase db = database();
            if (db == null || record == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, index);
            values.put(COLUMN_INFO, record);
            // Replace on conflict, so a row already stored under this id is overwritten.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    private long queryMaxStoredIndex() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0L;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{"MAX(" + BaseColumns._ID + ")"},
                null, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "queryMaxStoredIndex failed: " + e);
            return 0L;
        }
    }

    /**
     * synchronized because both the storage thread and evaluation threads (through getEntry) reach
     * it. A failed open returns null, and the next call tries again.
     */
    private synchronized SQLiteDatabase database() {
        try {
            if (mDbHelper == null) {
                mDbHelper = new CalculatorProvider.DatabaseHelper(mContext);
            }
            return mDbHelper.getWritableDatabase();
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "history database unavailable: " + e);
            return null;
        }
    }

    private static String encodeEntry(Entry entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order is the record format: version, angle mode, time stamp, result text,
            // then the expression. decodeEntry reads them in the same order.
            out.writeInt(RECORD_VERSION);
            out.writeBoolean(entry.degreeMode);
            out.writeLong(entry.timeStamp);
            // writeUTF cannot take null, so a missing result is written as empty and decoded back
            // to null.
            out.writeUTF(entry.resultText == null ? "" : entry.resultText);
            entry.expr.write(out);
            out.flush();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    private static Entry decodeEntry(String record) {
        if (record == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    Base64.decode(record, Base64.NO_WRAP)));
            if (in.readInt() != RECORD_VERSION) {
                return null;
            }
            boolean degreeMode = in.readBoolean();
            long timeStamp = in.readLong();
            String resultText = in.readUTF();
            CalculatorExpression expr = CalculatorExpression.read(in);
            // Stored records always decode as expressions, never as saved results.
            return new Entry(expr, degreeMode, timeStamp, resultText.isEmpty() ? null : resultText, false);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] encode(CalculatorExpression expr) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            expr.write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream itself does not throw IOException, so any IOException here
            // comes from expr.write and becomes an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static CalculatorExpression decode(byte[] data) throws IOException {
        return CalculatorExpression.read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    // endregion

    // region clipboard

    /**
     * Saves the part [start, end) of the expression at index as a new saved expression and
     * returns its (negative) index, or 0 when the range cuts a token or is empty. With remember,
     * it becomes the last saved expression that getCapturedUri and isLastSaved refer to.
     */
    public long captureSelection(long index, int start, int end, boolean remember) {
        CalculatorExpression source = getExpr(index);
        if (source == null) {
            return 0L;
        }
        // subExpression gives null when the range cuts a token.
        CalculatorExpression part = source.subExpression(start, end);
        if (part == null || part.isEmpty()) {
            return 0L;
        }
        long saved = mNextSavedIndex--;
        synchronized (mEntries) {
            // Saved without result text, so valueExpression finds no value to insert for it.
            mEntries.put(saved, new Entry(part, getDegreeMode(index), System.currentTimeMillis(),
                    null, false));
        }
        if (remember) {
            mSavedIndex = saved;
            // Each call makes a fresh URI with a random UUID, so an earlier clip's URI no longer
            // passes isLastSaved.
            mSavedUri = makeUri(saved);
        }
        return saved;
    }

    /**
     * Saves the result of the expression at index, to be pasted as that value; returns its saved
     * index, or 0 if there is no result. It becomes the last saved expression.
     */
    public long captureResult(long index) {
        ResultInfo info = mResults.get(index);
        if (info == null || info.value == null || info.errorResId != 0) {
            return 0L;
        }
        String text = shownText(index, info);
        // For the main expression the source is the history entry holding its shown result, or 0
        // if there is none.
        long source = index == 0L ? mResultIndex : index;
        long saved = mNextSavedIndex--;
        CalculatorExpression value = CalculatorExpression.ofValue(source, text, info.value);
        synchronized (mEntries) {
            mEntries.put(saved, new Entry(value, getDegreeMode(index), System.currentTimeMillis(),
                    text, true));
        }
        // The value is cached under the saved index, so pasting it needs no evaluation.
        mValues.put(saved, info.value);
        mSavedIndex = saved;
        mSavedUri = makeUri(saved);
        return saved;
    }

    /**
     * The clipboard URI of a saved expression, or null for index 0.
     */
    public Uri getCapturedUri(long index) {
        if (index == 0L) {
            return null;
        }
        // Only the remembered index returns its stored URI. Any other index gets a new random URI,
        // different on every call.
        if (index == mSavedIndex && mSavedUri != null) {
            return mSavedUri;
        }
        return makeUri(index);
    }

    private Uri makeUri(long index) {
        // A tag URI: it names the saved expression without any provider behind it.
        return Uri.parse("tag:" + mContext.getPackageName() + ",calculator:"
                + UUID.randomUUID() + "/" + index);
    }

    public boolean isLastSaved(Uri uri) {
        return mSavedUri != null && mSavedUri.equals(uri);
    }

    public long getSavedIndex() {
        return mSavedIndex;
    }

    public boolean hasLastSaved() {
        return mSavedIndex != 0L && getExpr(mSavedIndex) != null;
    }

    /**
     * Makes a tapped history entry the last saved one, so it is inserted as an expression; a
     * clip copied earlier then pastes as plain text.
     */
    public void setSavedIndex(long index) {
        // Clearing the URI makes isLastSaved false for every earlier clip.
        mSavedIndex = index;
        mSavedUri = null;
    }

    /**
     * True if the saved entry at index stands for a value rather than an expression.
     */
    public boolean hasResult(long index) {
        Entry entry = index == 0L ? null : getEntry(index);
        return entry != null && entry.isResult;
    }

    // endregion

    // region state

    /**
     * Stores the main expression and the angle mode, so another screen or a restarted process
     * can load them.
     */
    public void saveExpr() {
        // apply writes the preferences asynchronously.
        mPrefs.edit()
                .putString(KEY_MAIN_EXPR, Base64.encodeToString(encode(mMainExpr), Base64.NO_WRAP))
                .putBoolean(KEY_DEGREE_MODE, mDegreeMode)
                .apply();
    }

    /**
     * True if saveExpr stored a main expression.
     */
    public boolean hasSavedExpression() {
        return mPrefs.contains(KEY_MAIN_EXPR);
    }

    /**
     * Loads the main expression and angle mode stored by saveExpr, if any.
     */
    public void loadExpressionState() {
        String stored = mPrefs.getString(KEY_MAIN_EXPR, null);
        // The angle mode is read even when no expression was stored.
        mDegreeMode = mPrefs.getBoolean(KEY_DEGREE_MODE, mDegreeMode);
        if (stored == null) {
            return;
        }
        try {
            // An unreadable expression is logged and replaced by an empty one, so loading still
            // completes.
            mMainExpr = decode(Base64.decode(stored, Base64.NO_WRAP));
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.error(TAG, "stored expression unreadable: " + e);
            mMainExpr = new CalculatorExpression();
        }
        // Drops any result cached for the previous main expression.
        mainChanged();
    }

    public void saveInstanceState(ObjectOutput out) throws IOException {
        // Order: version, angle mode, expression length and bytes, memory index, result index.
        // restoreInstanceState reads them in the same order.
        out.writeInt(STATE_VERSION);
        out.writeBoolean(mDegreeMode);
        byte[] expr = encode(mMainExpr);
        out.writeInt(expr.length);
        out.write(expr);
        out.writeLong(mMemoryIndex);
        out.writeLong(mResultIndex);
    }

    /**
     * After the instance state is written, the main expression is also stored, since the process
     * may now be stopped.
     */
    public void afterSaveState() {
        saveExpr();
    }

    public void restoreInstanceState(ObjectInput in) throws IOException {
        if (in.readInt() != STATE_VERSION) {
            throw new IOException("unknown state version");
        }
        boolean degreeMode = in.readBoolean();
        // The length prefix sizes the buffer; readFully throws if fewer bytes follow.
        byte[] expr = new byte[in.readInt()];
        in.readFully(expr);
        // The expression is decoded before any field changes, so a bad expression leaves the
        // current state in place.
        CalculatorExpression restored = decode(expr);
        mMemoryIndex = in.readLong();
        mResultIndex = in.readLong();
        mDegreeMode = degreeMode;
        mMainExpr = restored;
        mainChanged();
        // Lets the Callback update what depends on the restored memory index.
        notifyChanged();
    }

    // endregion
}
