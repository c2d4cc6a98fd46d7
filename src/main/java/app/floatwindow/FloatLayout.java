/*
 * Runs a calculator inside a draggable, resizable overlay window. Button clicks and hardware keys
 * become key ids that are appended to expression 0 of the shared NumberFormatter engine. The
 * engine reports back through onEvaluate, onError, onCancelled and onReevaluate, and the result
 * view is updated from those callbacks. The mState field decides how each key and callback is
 * handled, and setState resets scales and colours whenever input resumes. Touches on the root move
 * the window by rewriting the WindowManager.LayoutParams given to setParams, which must arrive
 * before any drag, resize or focus-flag change. TouchZoomListener resizes the window through
 * FloatLayoutZoomHelper, and position, size, transparency and the expression are persisted to
 * preferences.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.floatwindow.FloatGrid;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.FloatMainFrameLayout;
import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.android.calculator2.ui.widget.google.CalculatorResult;
import com.android.calculator2.ui.widget.google.CalculatorScrollView;
import com.coloros.calculator.R;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;

import app.calculator.display.CalculatorFragment;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DecimalSeparator;
import app.calculator.util.KeyDispatchUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PreferenceUtils;
import app.calculator.util.StatisticsUtils2;
import app.math.CalculatorExpression;
import app.math.KeyCodeMapper;
import app.math.NumberFormatter;
import calculator.widget.RoundRectHighlightView;
import sound.OsmUtils;
import androidx.core.content.ContextCompat;
import app.floatwindow.binder.FloatWindowBinder;

/**
 * Floating calculator window.
 *
 * <p>This class owns the formula/result widgets, the compact keyboard, the transparency control,
 * dragging and zooming of the window, and the calculator display state.</p>
 */
public class FloatLayout extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, CalculatorFormula.TextSizeChangeListener, NumberFormatter.Listener, KeyDispatchUtils.KeyEventFallback {
    private static final String TAG = "FloatLayout";
    /**
     * Cap on the engine's input length plus the pending characters plus the new text, enforced by
     * canAppendLength; for example, 498 committed characters and 2 pending leave no room, since
     * one more would give 501.
     */
    private static final int MAX_LENGTH = 500;

    public final WindowManager mWindowManager;
    /**
     * Current display state, read by nearly every key handler and engine callback; it changes
     * through setState, except in initFormulaViews, which assigns it directly before calling
     * refreshDisplay.
     */
    public CalculatorFragment.DisplayState mState;

    public CalculatorFormula mFormula;
    public CalculatorResult mResult;
    public CalculatorScrollView mFormulaContainer;
    public View mDelButton;

    public FloatMainFrameLayout mFloatMain;
    public FloatGrid mFloatKeyboard;
    public RoundRectHighlightView mFloatZoomView;
    public ImageButton mFloatTransparency;
    public ImageButton mFloatBackport;
    public ImageButton mFloatClose;
    public ImageView mFloatZoomBtn;
    public RelativeLayout mControlLayout;
    public View mControlLayoutPanle;
    public LinearLayout mFloatWindow;
    public COUISeekBar mControlSeekbar;

    /**
     * The running result animation started by showResult; its end listener sets this back to null.
     */
    public AnimatorSet mCurrentAnimator;

    public NumberFormatter mEngine;
    public Context mContext;

    /**
     * Holds whatever CalculatorUtils.isPortrait returns, refreshed in setParams and
     * onConfigurationChanged.
     */
    public boolean mIsLand = true;

    /**
     * The overlay's window parameters, supplied through setParams; dragging, resizing and the
     * focus-flag methods mutate this object in place and then push it with updateViewLayout.
     */
    public WindowManager.LayoutParams mLayoutParams;
    /**
     * Touch-down point relative to this view; dragging subtracts it from the raw coordinates so
     * the window keeps the same grab point under the finger.
     */
    public float mX;
    public float mY;

    /**
     * Records which flag set was last applied: 1 after updateFloatFlagInside (focusable) and 2
     * after refreshFlagOutside (not focusable). Each method rewrites the flags only from the other
     * state, so repeated touches don't trigger redundant updateViewLayout calls.
     */
    public int mLocalFlag = 1;

    // Used temporarily to store screen positions
    public int[] mLocation = null;

    /**
     * Screen height, recomputed in onScreenChanged; onTouchEvent only logs it.
     */
    public int mScreenHeight;

    /**
     * One-shot listener that scrolls the formula container to the formula's right edge so the end
     * of the expression stays in view. It removes itself, and returning false cancels this draw
     * pass so the next frame uses the new scroll offset.
     */
    public final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            mFormulaContainer.scrollTo(mFormula.getRight(), 0);

            ViewTreeObserver viewTreeObserver = mFormulaContainer.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(this);
            }
            return false;
        }
    };

    /**
     * Adapts TextView text colour to a Property so that ObjectAnimator.ofArgb in showResult can
     * animate it through getCurrentTextColor and setTextColor.
     */
    public final Property<TextView, Integer> mTextColorProperty = new Property(
            Integer.class, "textColor") {
        public Integer readTextColor(TextView view) {
            return view.getCurrentTextColor();
        }

        public void writeTextColor(TextView view, Integer color) {
            view.setTextColor(color);
        }

        public Object get(Object obj) {
            return readTextColor((TextView) obj);
        }

        public void set(Object obj, Object value) {
            writeTextColor((TextView) obj, (Integer) value);
        }
    };

    /**
     * After each formula edit, re-arms mPreDrawListener. Removing it before adding keeps at most
     * one registration, even when several edits land before a frame is drawn.
     */
    public final TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            ViewTreeObserver viewTreeObserver = mFormulaContainer.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(mPreDrawListener);
                viewTreeObserver.addOnPreDrawListener(mPreDrawListener);
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence sequence, int start, int end, int type) {
        }
    };

    /**
     * Touch-down position on the zoom button
     */
    public float mX0, mY0;
    // Zoom area of the floating window
    public float[] mZoomRect = {mX0, mY0, mX0, mY0};


    /**
     * Set when the window hands control back to the full Calculator; after that, onScreenChanged
     * returns at once.
     */
    public boolean mReturnCalculator;
    /**
     * Offset between the view's screen y and the window's params.y, captured on ACTION_DOWN. For
     * example, a view at screen y 300 with params.y 240 gives 60; a later raw y of 500 with mY 20
     * then yields params.y = 500 - 60 - 20 = 420.
     */
    public int mStatusBarHeight;

    /**
     * Screen position of the zoom highlight view, filled in on the zoom gesture's ACTION_DOWN and
     * handed to the zoom helper.
     */
    public int[] mZoomBtnLocation;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Theme and overlays go onto the context before inflate, so the inflated widgets resolve
        // their attributes against them.
        context.setTheme(R.style.calculator_theme);
        COUIThemeOverlay.getInstance().applyThemeOverlays(context);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.float_calculator_window, this);

        // From here on, the application context serves preferences, the engine, the keyboard and
        // activity starts. The constructor's context is used only for the theme, inflation, the
        // window manager and the binder.
        mContext = CalculatorApplication.getContext();

        mScreenHeight = CalculatorUtils.getAvailableHeight(mContext);

        // Must follow inflate, because it looks up children by id; it ends by calling
        // initFormulaViews.
        incitFloatViews(context);
    }

    /**
     * Wires the formula and result widgets to the shared engine, restores any saved expression,
     * and then picks the starting state from the application launch state. Launch state 1 is set
     * when = is pressed, and 4 when an error is dropped during typing. Any other value re-renders
     * and re-evaluates after layout.
     */
    private void initFormulaViews() {
        mDelButton = findViewById(R.id.del);
        // A long press on delete clears everything at once, whereas a click deletes a single
        // character through backspace.
        mDelButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                LogUtils.debug(TAG, "mDelButton onLongClick");
                clearAll();
                return true;
            }
        });

        mFormula = findViewById(R.id.formula);
        CalculatorUtils.setFormulaTextColor(mFormula, mContext);
        mResult = findViewById(R.id.result);
        mFormulaContainer = findViewById(R.id.formula_container);

        mEngine = NumberFormatter.getInstance(mContext);
        mResult.setEvaluator(mEngine, 0);

        COUIButton decimalButton = findViewById(R.id.dec_point);
        decimalButton.setText(DecimalSeparator.getDecimalSeparator());

        mFormula.setOnTextSizeChangeListener(this);
        mFormula.addTextChangedListener(mTextWatcher);

        // Saved engine state is restored first; if expression 0 is still null or empty afterwards,
        // loadExpression tries the stored state again and refreshes the formula.
        if (mEngine != null) {
            if (mEngine.hasSavedExpression()) {
                mEngine.loadExpressionState();
            }
            CalculatorExpression expression = mEngine.getExpr(0);
            if (expression == null || expression.isEmpty()) {
                loadExpression();
            }
        }
        if (CalculatorApplication.getLaunchState() == 1) {
            mState = CalculatorFragment.DisplayState.RESULT;
            refreshDisplay();
        } else if (CalculatorApplication.getLaunchState() == 4) {
            mState = CalculatorFragment.DisplayState.INPUT;
            refreshDisplay();
        } else {
            // Posting delays the redisplay until after the current layout pass, so the result view
            // has its size before evaluation output reaches it.
            mResult.post(new Runnable() {
                @Override
                public void run() {
                    redisplayAfterFormulaChange();
                }
            });
        }
    }

    /**
     * Red span marking the unparsed tail of the input, which updateFormulaText appends after the
     * engine's expression.
     */
    public ForegroundColorSpan mPendingSpan = new ForegroundColorSpan(Color.RED);
    /**
     * Represents remaining input that was passed in but has not yet been processed.
     */
    public String mPendingInput = null;

    /**
     * Append the text to the display at the current cursor position.
     *
     * <p>This skips space characters and the grouping separator in {@code toAppend}.
     *
     * @param toAppend            characters to append
     * @param needsEvaluating     if {@code true}, each key is added through {@link #appendKey(int, boolean)}
     */
    private void appendText(String toAppend, boolean needsEvaluating) {
        // Text left over from an earlier call is prepended, so a function name split across calls
        // can still be matched as a whole.
        if (mPendingInput != null) {
            toAppend = mPendingInput + toAppend;
        }
        final int textLength = toAppend.length();
        // In RESULT state, the key of the first character decides whether the shown result is
        // continued or cleared, through handleResultKey.
        if (mState == CalculatorFragment.DisplayState.RESULT && textLength != 0) {
            handleResultKey(KeyCodeMapper.keyForChar(toAppend.charAt(0)));
        }
        // If the text would pass MAX_LENGTH, nothing is appended, and both the expression and
        // mPendingInput stay as they were.
        if (!TextUtils.isEmpty(toAppend) && !canAppendLength(toAppend.length())) {
            return;
        }
        // Spaces and the character that translateResult maps ',' to are skipped; for example,
        // "1,234" appends the keys 1, 2, 3 and 4.
        final char groupingSeparator = KeyCodeMapper.translateResult(",").charAt(0);
        int pos = 0;
        while (pos < textLength) {
            final char c = toAppend.charAt(pos);
            if (!Character.isSpaceChar(c) && c != groupingSeparator) {
                final int index = KeyCodeMapper.keyForChar(c);
                if (index != -1) {
                    // With needsEvaluating set, appendKey also applies the ERROR/RESULT
                    // transitions and the negative-input rule; appendKeyCode only adds the key.
                    if (needsEvaluating) {
                        appendKey(index, false);
                    } else {
                        appendKeyCode(index);
                    }
                    // A surrogate means the key used a two-char code point, so the low half is
                    // skipped as well.
                    if (Character.isSurrogate(c)) {
                        pos++;
                    }
                } else {
                    // A character with no key must start a function name that funForString
                    // recognises. With no match, the rest becomes pending input, shown in red,
                    // until later text completes it.
                    final int id = KeyCodeMapper.funForString(toAppend, pos);
                    if (id == -1) {
                        // Stop. We cannot complete string.  Wait until next append() call.
                        mPendingInput = toAppend.substring(pos);
                        redisplayAfterFormulaChange();
                        return;
                    }
                    if (needsEvaluating) {
                        appendKey(id, false);
                    } else {
                        appendKeyCode(id);
                    }
                    // Square root gets its own left parenthesis, appended right after it.
                    if (id == R.id.op_sqrt) {
                        appendKeyCode(R.id.lparen);
                    }
                    // Moves to the function's '(' so that the pos++ below steps past it.
                    pos = toAppend.indexOf('(', pos);
                }
            }
            pos++;
        }
        // The whole string was consumed, so nothing is pending; the redisplay also starts a live
        // evaluation.
        mPendingInput = null;
        redisplayAfterFormulaChange();
    }

    private void announceCleared() {
        mResult.announceForAccessibility(getResources().getString(R.string.cleared));
    }

    /**
     * Cancels the engine's work on expression 0, and only while in INPUT state.
     */
    private void clearEngineInput() {
        if (mState == CalculatorFragment.DisplayState.INPUT) {
            mEngine.cancel(0, true);
        }
    }

    private boolean canAppendLength(int length) {
        // Pending characters count toward the limit together with the committed expression and the
        // requested length.
        final int currentExpressionLength = mEngine.getInputLength();
        return currentExpressionLength + getUnprocessedCharsLength() + length <= MAX_LENGTH;
    }

    private boolean hasPendingInput() {
        return mPendingInput != null && !mPendingInput.isEmpty();
    }

    private void clearAll() {
        // With an empty expression and no pending text this does nothing, so clearing an empty
        // display announces nothing.
        if (!mEngine.getExpr(0).isEmpty() || hasPendingInput()) {
            cancelEvaluationIfRunning(false);
            clearEngineInput();
            announceCleared();
            resetCalculator();
            onCancelled(0);
        }
    }

    private void backspace() {
        // When an evaluation was running, this key press only cancels it and deletes nothing.
        if (cancelEvaluationIfRunning(false)) {
            return;
        }
        setState(CalculatorFragment.DisplayState.INPUT);
        // The red pending tail is trimmed before the engine's expression, one character per press;
        // hasPendingInput guarantees at least one character.
        if (hasPendingInput()) {
            mPendingInput = mPendingInput.substring(0, mPendingInput.length() - 1);
        } else {
            mEngine.delete(mEngine.getExprLength() - 1, mEngine.getExprLength());
        }
        if (mEngine.getExpr(0).isEmpty() && !hasPendingInput()) {
            // Resulting formula won't be announced, since it coincides with empty formula.
            announceCleared();
        }
        redisplayAfterFormulaChange();
    }

    /**
     * Attempt to evaluate the current expression.
     *
     * <p>Only acts in the INPUT state. Pending unprocessed input is reported as a syntax error;
     * otherwise the expression is evaluated if it can be.
     */
    private void evaluateExpression() {
        // The pending-input branch sets EVALUATE before calling onError, so onError takes its
        // EVALUATE branch, which announces and shows the syntax error. An expression without
        // interesting ops is left untouched, so pressing = after a plain number does nothing. Both
        // branches set mExpressionPending so the next result is spoken.
        if (mState != CalculatorFragment.DisplayState.INPUT) {
            return;
        }
        if (hasPendingInput()) {
            CalculatorApplication.setLaunchState(1);
            setState(CalculatorFragment.DisplayState.EVALUATE);
            mExpressionPending = true;
            onError(0, R.string.error_syntax);
        } else if (mEngine.getExpr(0).hasInterestingOps()) {
            CalculatorApplication.setLaunchState(1);
            setState(CalculatorFragment.DisplayState.EVALUATE);
            mExpressionPending = true;
            try {
                // Exceptions thrown by requireResult are only logged.
                mEngine.requireResult(0, this, mResult);
            } catch (Throwable e) {
                LogUtils.error(TAG, String.valueOf(e));
            }
        }
    }

    /**
     * Shows the evaluation result, animated if {@code showAnimation} is set.
     *
     * @param initState commit the result from an init state instead of the current evaluation
     */
    private void showResult(boolean showAnimation, boolean initState) {
        // Swaps the roles of formula and result. The result is scaled to the formula's fitted size
        // and the formula to the result's size, using bottom-right and top-right pivots, and their
        // colours are exchanged. For example, a fit size of 36 with a result size of 24 gives
        // resultScale 1.5, and a result of 24 over a formula of 48 gives formulaScale 0.5.
        float resultScale;
        float formulaScale;

        // An empty result falls back to the formula's minimum text size.
        float formulaTextSize = mFormula.getMinimumTextSize();
        if (mResult.length() != 0) {
            formulaTextSize = mFormula.fitTextSize(mResult.getText().toString());
        }

        resultScale = formulaTextSize / mResult.getTextSize();

        formulaScale = mResult.getTextSize() / mFormula.getTextSize();
        mResult.setPivotX(mResult.getWidth() - mResult.getPaddingRight());
        mResult.setPivotY(mResult.getHeight() - mResult.getPaddingBottom());
        mFormula.setPivotX(mFormulaContainer.getWidth() - mFormula.getPaddingRight());
        mFormula.setPivotY(0f);

        int formulaColor = mFormula.getCurrentTextColor();
        int resultColor = mResult.getCurrentTextColor();

        // Restored states reuse the result already computed; otherwise the current evaluation is
        // kept through preserve.
        if (initState) {
            mEngine.reuseResult();
        } else {
            mEngine.preserve(0, true /* keep */);
        }

        // Without animation the final scales and colours are applied at once, and the state goes
        // straight to RESULT.
        if (!showAnimation) {
            mResult.setScaleX(resultScale);
            mResult.setScaleY(resultScale);
            mResult.setTextColor(formulaColor);
            mFormula.setScaleX(formulaScale);
            mFormula.setScaleY(formulaScale);
            mFormula.setTextColor(resultColor);

            setState(CalculatorFragment.DisplayState.RESULT);
            return;
        }

        mResult.announceForAccessibility(getResources().getString(R.string.desc_eq));
        mResult.announceForAccessibility(mResult.getText());
        // The state stays ANIMATE until the end listener switches to RESULT. toInitState maps
        // ANIMATE to INPUT through its default branch.
        setState(CalculatorFragment.DisplayState.ANIMATE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofPropertyValuesHolder(mResult,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, resultScale),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, resultScale)),
                ObjectAnimator.ofPropertyValuesHolder(mFormula,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, formulaScale),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, formulaScale)),
                ObjectAnimator.ofArgb(mResult, mTextColorProperty, formulaColor),
                ObjectAnimator.ofArgb(mFormula, mTextColorProperty, resultColor));
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(CalculatorFragment.DisplayState.RESULT);
                mCurrentAnimator = null;
            }
        });
        mCurrentAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * Called whenever the displayed formula changes.
     */
    private void redisplayAfterFormulaChange() {
        // Re-renders the formula, forces INPUT (which resets scales and colours) and clears the
        // result. A pending tail means there is no complete expression, so the engine's pending
        // result is dropped instead of starting an evaluation.
        LogUtils.debug(TAG, "redisplayAfterFormulaChange : Could do this more incrementally.");
        updateFormulaText();
        setState(CalculatorFragment.DisplayState.INPUT);
        mResult.clear();
        if (hasPendingInput()) {
            mEngine.clearPendingResult();
        } else {
            startEvaluation();
        }
    }

    private int getUnprocessedCharsLength() {
        if (TextUtils.isEmpty(mPendingInput)) {
            return 0;
        }
        return mPendingInput.length();
    }

    /**
     * Process app based on {@link CalculatorFragment.DisplayState}.
     */
    private void refreshDisplay() {
        // Re-renders the formula and asks the result view to evaluate again, with this as
        // listener: argument 1 in INPUT, and 2 otherwise, after mapping the state. That way the
        // later onEvaluate or onError shows the value as a restored result or error.
        updateFormulaText();
        if (mState == CalculatorFragment.DisplayState.INPUT) {
            mResult.setShouldEvaluateResult(1, this);
        } else {
            setState(toInitState(mState)); // We were displaying a result from the previous keystrokes.
            mResult.setShouldEvaluateResult(2, this);
        }
    }

    /**
     * Undoes showResult's scaling and any translation left by onTextSizeChanged, so new input
     * starts at natural size.
     */
    private void resetDisplay() {
        mResult.setText("");
        mResult.setScaleX(1f);
        mResult.setScaleY(1f);
        mFormula.setScaleX(1f);
        mFormula.setScaleY(1f);
        mFormula.setTranslationY(0f);
        mFormula.resetPivot();
        mFormula.requestFocus();
    }

    /**
     * If true, the next evaluation result should be reported to the user.
     */
    public boolean mExpressionPending = false;


    /**
     * Speaks only the first result after =. The flag is cleared before the empty and
     * speech-support checks, so results computed later while typing stay silent. The minus sign
     * U+2212 and '_' are replaced with '-' before speaking.
     */
    private void reportExpression(String result) {
        if (!mExpressionPending) {
            return;
        }
        mExpressionPending = false;
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if (!OsmUtils.isSpeechSupported(getContext())) {
            return;
        }
        result = result.replaceAll(String.valueOf('\u2212'), "-").replaceAll("_", "-");
        OsmUtils.speak(getContext(), result);
    }


    /**
     * Maps a restored state onto the state used while re-evaluating: RESULT becomes
     * INIT_FOR_RESULT so the value is shown as a result again, and ERROR becomes INIT so
     * onError shows the error again.
     */
    private CalculatorFragment.DisplayState toInitState(CalculatorFragment.DisplayState state) {
        // States not listed, such as ANIMATE, fall through to INPUT.
        switch (state) {
            case RESULT:
            case INIT_FOR_RESULT:
                return CalculatorFragment.DisplayState.INIT_FOR_RESULT;

            case EVALUATE:
            case INPUT:
                return state;

            case ERROR:
            case INIT:
                return CalculatorFragment.DisplayState.INIT;

            default:
                return CalculatorFragment.DisplayState.INPUT;
        }
    }

    private void handleResultKey(int id) {
        // After a result, binary operator and suffix keys continue from the last result; any other
        // key clears the expression instead.
        if (!KeyCodeMapper.isBinary(id) && !KeyCodeMapper.isSuffix(id)) {
            announceCleared();
            mEngine.clearMain();
        } else {
            // For binary and suffix keys, the expression is collapsed at the engine's maximum
            // index so the new key applies to the previous value.
            mEngine.collapse(mEngine.getMaxIndex());
        }
        setState(CalculatorFragment.DisplayState.INPUT);
    }

    /**
     * Does nothing when the state is unchanged. Entering INPUT stops the result view's evaluation
     * mode and resets the display. Every state except RESULT restores the default formula and
     * result colours, undoing the swap that showResult made, while RESULT keeps the swapped
     * colours.
     */
    private void setState(CalculatorFragment.DisplayState state) {
        if (mState != state) {
            if (state == CalculatorFragment.DisplayState.INPUT) {
                mResult.setShouldEvaluateResult(0, null);
                resetDisplay();
            }
            mState = state;
            if (mState != CalculatorFragment.DisplayState.RESULT) {
                CalculatorUtils.setFormulaTextColor(mFormula, mContext);
                mResult.setTextColor(ContextCompat.getColor(mContext, R.color.display_result_text_color));
            }
        }
    }

    // Add the given id to the end of the current expression.
    // Return false to indicate we failed because the expression was too long.
    public final boolean appendKey(int keyId, boolean checkLength) {
        // ERROR resumes input, and RESULT continues from or clears the previous value. After this,
        // appendKeyCode's own state checks find INPUT and do nothing.
        if (mState == CalculatorFragment.DisplayState.ERROR) {
            setState(CalculatorFragment.DisplayState.INPUT);
        } else if (mState == CalculatorFragment.DisplayState.RESULT) {
            handleResultKey(keyId);
        }
        // The limit is checked against the length of the key's display string, as returned by
        // toStringForId.
        if (checkLength && !canAppendLength(KeyCodeMapper.toStringForId(mContext, keyId).length())) {
            return false;
        }
        // In INPUT state, a minus sign starts negative input on the expression before the key is
        // added.
        if (mState == CalculatorFragment.DisplayState.INPUT && keyId == R.id.op_sub) {
            mEngine.getExpr(0).beginNegativeInput();
        }
        appendKeyCode(keyId);
        return true;
    }


    // No check for overly long input.
    public final void appendKeyCode(int key) {
        if (mState == CalculatorFragment.DisplayState.ERROR) {
            setState(CalculatorFragment.DisplayState.INPUT);
        } else if (mState == CalculatorFragment.DisplayState.RESULT) {
            handleResultKey(key);
        }
        // addKeyAt returns Integer.MIN_VALUE when the key is refused; here that is only logged,
        // and the caller is not told.
        if (mEngine.addKeyAt(mEngine.getExprLength(), key, true) == Integer.MIN_VALUE) {
            LogUtils.debug(TAG, "Some user visible feedback?");
        }
    }

    /**
     * 根据透明度 seek bar 的进度值，计算得到设置给{@link FloatLayout} 的 alpha：
     * alpha = 0.5f + progress / 200
     *
     * @param progress 透明seek bar 当前进度值。
     * @return {@link FloatLayout} 的 透明度 alpha。
     */
    public final float progressToAlpha(int progress) {
        // With the default progress of 100 this gives 1.0, and with 0 it gives 0.5; integer
        // progress is widened by 1.0f so the division isn't truncated.
        return 0.5f + 1.0f * progress / 200;
    }

    /**
     * Acts only in EVALUATE state. A true result tells backspace that the press was used up by the
     * cancellation; handleButtonClick ignores the return value.
     */
    public final boolean cancelEvaluationIfRunning(boolean requireReevaluation) {
        if (mState == CalculatorFragment.DisplayState.EVALUATE) {
            mEngine.cancel(0, requireReevaluation);
            return true;
        }
        return false;
    }

    /**
     * 关闭 float window 界面
     */
    public final void closeFloatWindow() {
        StatisticsUtils2.reportEvent(mContext, "20018007", "event_click_close_float_window_button", null);
        // Expression, position and, on tablets, size are all saved before the service stops the
        // window. The size saved is the inner size, converted from the view size by the zoom
        // helper.
        saveExpression();
        savePosition();
        if (CalculatorUtils.isTablet(mContext)) {
            saveSize(mZoomHelper.innerWidth(getWidth()), mZoomHelper.innerHeight(getHeight()));
        }

        // 停止 float window
        FloatWindowServiceController.getInstance().stopFloatWindow(mContext);
    }

    /**
     * Starts evaluating the current expression while in the INPUT state.
     */
    public void startEvaluation() {
        // Live evaluation while typing: onEvaluate delivers the result, and because the state is
        // still INPUT it stays a preview without the result animation.
        if (mState == CalculatorFragment.DisplayState.INPUT && mEngine.getExpr(0).hasInterestingOps()) {
            mEngine.evaluateAndNotify(0, this, mResult);
        }
    }

    public final void initKeyboard(Context context) {
        // The context argument is unused; the application context is passed instead.
        CalculatorUtils.initKeyboard(mFloatKeyboard, this, mContext, false);
    }

    public final void incitFloatViews(Context context) {
        // The binder is bound first, before the child lookups and listener setup below.
        FloatWindowBinder binder = new FloatWindowBinder(context);
        binder.bind(this);

        mFloatBackport = findViewById(R.id.float_window_back_port);
        mFloatClose = findViewById(R.id.float_window_close);
        mFloatTransparency = findViewById(R.id.float_window_transparency);
        mControlLayout = findViewById(R.id.control_layout);
        mControlSeekbar = findViewById(R.id.transparency_seekbar);
        mControlLayoutPanle = findViewById(R.id.transparency_control);
        mFloatMain = findViewById(R.id.float_window_main);
        mFloatZoomBtn = findViewById(R.id.float_zoom_btn);
        mFloatWindow = findViewById(R.id.float_window);
        mFloatKeyboard = findViewById(R.id.keyboard);

        // 初始化透明进度seek bar, 默认透明进度值是 100
        mTransparencyProgress = PreferenceUtils.getIntPreference("float_window_sp", "last_trasparency_progress", 100);
        mControlSeekbar.setProgress(mTransparencyProgress);
        // The restored progress is applied as alpha right away, so the window opens at its last
        // transparency.
        setAlpha(progressToAlpha(mTransparencyProgress));

        View controlCancel = findViewById(R.id.transparency_cancel);
        // Any touch on this view makes the window focusable again; returning false lets the touch
        // go on to other handlers.
        findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateFloatFlagInside();
                return false;
            }
        });

        controlCancel.setOnClickListener(this);
        mFloatBackport.setOnClickListener(this);
        mFloatBackport.setOnLongClickListener(this);

        mFloatClose.setOnClickListener(this);
        mFloatClose.setOnLongClickListener(this);

        mFloatTransparency.setOnClickListener(this);
        mFloatTransparency.setOnLongClickListener(this);

        // The zoom helper is created before the zoom button gets its listener, because every zoom
        // gesture goes through it.
        mZoomHelper = new FloatLayoutZoomHelper(mContext, this);
        mZoomHelper.initLayout();
        mFloatZoomBtn.setOnTouchListener(touchListener);

        mControlSeekbar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                // Alpha follows the slider live, but the progress is written to preferences only
                // when tracking stops, which also hides the panel.
                float alpha = progressToAlpha(progress);
                mTransparencyProgress = progress;
                setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                setControlPanelVisible(false);
                PreferenceUtils.savePreference("float_window_sp", "last_trasparency_progress", mTransparencyProgress);
            }
        });
        initKeyboard(context);

        initFormulaViews();
    }

    // Resizes the float window by dragging the zoom button.
    public class TouchZoomListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mX0 = event.getX();
                    mY0 = event.getY();
                    if (mLocation == null) {
                        mLocation = new int[2];
                    }
                    if (mZoomBtnLocation == null) {
                        mZoomBtnLocation = new int[2];
                    }
                    getLocationOnScreen(mLocation);
                    mFloatZoomView.getLocationOnScreen(mZoomBtnLocation);
                    mZoomHelper.adjustPosition(mLocation, mZoomBtnLocation);
                    mFloatZoomView.setRectF(mZoomHelper.getRect());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveEndX = event.getX();
                    float moveEndY = event.getY();

                    // Deltas are in the button's own coordinates; a down at (10, 10) and a move to
                    // (60, 30) give a delta of (50, 20).
                    float moveX = moveEndX - mX0;
                    float moveY = moveEndY - mY0;

                    mZoomHelper.updateRect(mLocation, moveX, moveY);
                    mFloatZoomView.setRectF(mZoomHelper.getRect());
                    break;
                case MotionEvent.ACTION_UP:
                    mZoomHelper.clampRect();
                    int width = mZoomHelper.getRectWidth();
                    int height = mZoomHelper.getRectHeight();
                    updateWindowSize(width, height, true);
                    mFloatZoomView.clearRect();

                    StatisticsUtils2.reportEvent(mContext, "20018007", "event_touch_zoom_float_window_button", null);
                    saveSize(width, height);
                    savePosition();
                    refreshDisplay();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mFloatZoomView.clearRect();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public final void loadExpression() {
        // Does nothing until the engine exists; afterwards the formula view shows the loaded
        // expression.
        if (mEngine != null) {
            LogUtils.debug(TAG, "loadExp");
            mEngine.loadExpressionState();
            updateFormulaText();
        }
    }

    /**
     * 保存的 x 位置是否仍等于最大可移动距离。
     *
     * @return true：相等（或尚未保存）； false: 不相等
     */
    public final boolean isPositionSaved() {
        // Missing preferences default to the drag range, so a window that was never moved counts
        // as still at the range. Tablets in landscape use their own key.
        boolean position = false;
        if (CalculatorUtils.isTablet(mContext) && !CalculatorUtils.isPortrait(mContext)) {
            int lastPosX = PreferenceUtils.getIntPreference("float_window_sp", "last_land_position_x",
                    (int) getFloatLayoutZoomHelper().getDragRangeX());
            if (lastPosX == (int) getFloatLayoutZoomHelper().getDragRangeX()) {
                position = true;
            }
        } else {
            int lastPosX = PreferenceUtils.getIntPreference("float_window_sp", "last_position_x",
                    (int) getFloatLayoutZoomHelper().getDragRangeX());
            if (lastPosX == (int) getFloatLayoutZoomHelper().getDragRangeX()) {
                position = true;
            }
        }
        return position;
    }

    public FloatLayoutZoomHelper getFloatLayoutZoomHelper() {
        return mZoomHelper;
    }

    public void resetCalculator() {
        // Drops pending text and the result before clearing the engine, then returns to INPUT and
        // redraws the empty formula.
        mPendingInput = null;
        mResult.clear();
        mEngine.clearMain();

        setState(CalculatorFragment.DisplayState.INPUT);
        updateFormulaText();
    }

    public final void handleButtonClick(View view, int id) {
        // Any real button stops the pending spoken report; NO_ID leaves it in place.
        if (id != View.NO_ID) {
            mExpressionPending = false;  // Cancel any pending report if user does something else.
        }
        switch (id) {
            case R.id.eq:
                evaluateExpression();
                break;
            case R.id.del:
                backspace();
                break;
            case R.id.clr:
                clearAll();
                break;
            case R.id.transparency_cancel:
                setControlPanelVisible(false);
                break;
            case View.NO_ID:
                break;
            // The double zero is sent as two digit_0 keys, and the second is tried only if the
            // first fitted. If the second doesn't fit, the display still refreshes with one zero.
            // With pending text, the "00" string goes through appendText instead.
            case R.id.digit_00:
                cancelEvaluationIfRunning(false);
                if (hasPendingInput()) {
                    appendText(KeyCodeMapper.toStringForId(mContext, R.id.digit_00), true);
                } else if (appendKey(R.id.digit_0, true)) {
                    appendKey(R.id.digit_0, true);
                    redisplayAfterFormulaChange();
                }
                break;
            default:
                // A running evaluation is cancelled before the key is appended, and with pending
                // text the key's string joins that text so a function name can still be completed.
                cancelEvaluationIfRunning(false);
                if (hasPendingInput()) {
                    appendText(KeyCodeMapper.toStringForId(mContext, id), true);
                } else {
                    if (appendKey(id, true)) {
                        redisplayAfterFormulaChange();
                    }
                }
                break;
        }
    }

    @Override
    public void onCancelled(long index) {
        setState(CalculatorFragment.DisplayState.INPUT);
        mResult.onCancelled(index);
    }

    /**
     * While the controller reports dragging, the status bar height is subtracted from y, so the
     * stored value matches window coordinates. Tablets in landscape store under separate keys,
     * which isPositionSaved reads back.
     */
    public final void savePosition() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (CalculatorUtils.isTablet(getContext()) && !CalculatorUtils.isPortrait(getContext())) {
            PreferenceUtils.savePreference("float_window_sp", "last_land_position_x", location[0]);
            if (FloatWindowServiceController.getInstance().getDragging()) {
                PreferenceUtils.savePreference("float_window_sp", "last_land_position_y", location[1] - CalculatorUtils.getStatusBarHeight(mContext));
            } else {
                PreferenceUtils.savePreference("float_window_sp", "last_land_position_y", location[1]);
            }
        } else {
            PreferenceUtils.savePreference("float_window_sp", "last_position_x", location[0]);
            if (FloatWindowServiceController.getInstance().getDragging()) {
                PreferenceUtils.savePreference("float_window_sp", "last_position_y", location[1] - CalculatorUtils.getStatusBarHeight(mContext));
            } else {
                PreferenceUtils.savePreference("float_window_sp", "last_position_y", location[1]);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // MotionEvent.ACTION_UP has the same value, 1, as KeyEvent.ACTION_UP, so this check
        // matches the key release. Back is consumed in both branches.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == MotionEvent.ACTION_UP) {
            // 返回键：透明度调节栏显示时先关闭调节栏，否则执行 closeFloatWindow() 关闭 float window.
            if (mControlLayoutPanle.getVisibility() == VISIBLE) {
                setControlPanelVisible(false);
            } else {
                LogUtils.debug(TAG, "KEYCODE_BACK float_window_close");
                closeFloatWindow();
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key-down events go to KeyDispatchUtils with this as fallback, and its answer is
            // returned as is; other actions reach the default dispatch.
            KeyDispatchUtils keyDispatch = KeyDispatchUtils.INSTANCE;
            return keyDispatch.dispatchKeyToButtonWithOps(1, event, getContext(), this, this);
        }
        LogUtils.debug(TAG, "dispatchKeyEvent action=" + event.getAction() + ",code = " + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    /**
     * 保存 float window 的 width，height
     */
    public final void saveSize(int width, int height) {
        // Both values go under the same preference file as the position and transparency keys.
        PreferenceUtils.savePreference("float_window_sp", "last_width", width);
        PreferenceUtils.savePreference("float_window_sp", "last_height", height);
    }

    public void updateFormulaText() {
        // Rebuilt from scratch on every call: the engine's spannable expression, followed by the
        // red pending tail.
        SpannableStringBuilder formulaText = mEngine.getExpr(0).toSpannableStringBuilder(mContext);
        if (mPendingInput != null) {
            formulaText.append(mPendingInput, mPendingSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mFormula.setFormulaText(formulaText);
    }

    public void saveExpression() {
        // Once the hand-back path sets mSended, further calls save nothing.
        if (mEngine != null && !mSended) {
            LogUtils.debug(TAG, "saveExpr");
            mEngine.saveExpr();
        }
    }

    /**
     * @param isPositionSaved 为 true 时同时更新悬浮窗的位置与 WindowManager 布局参数
     */
    public void updateWindowSize(int width, int height, boolean isPositionSaved) {
        // When the flag is set and the window is still at the drag range, x snaps to the range,
        // and y does too on tablets and large folded screens. Otherwise x moves by the width
        // change so the right edge stays put; for example, x 100, current width 600 and new window
        // width 500 give x 200. The inner layouts below are resized whatever the flag.
        if (isPositionSaved) {
            if (isPositionSaved()) {
                // 位置未改变过时，直接设置为最大可移动距离
                mLayoutParams.x = (int) getFloatLayoutZoomHelper().getDragRangeX();
                if (CalculatorUtils.isTablet(getContext())
                        || CalculatorUtils.isLargeScreenFolded(getContext())) {
                    mLayoutParams.y = (int) getFloatLayoutZoomHelper().getDragRangeY();
                }
            } else {
                mLayoutParams.x = mLayoutParams.x + getWidth() - mZoomHelper.toWindowWidth(width);
            }
            mLayoutParams.width = mZoomHelper.toWindowWidth(width);
            mLayoutParams.height = mZoomHelper.toWindowHeight(height);
            mWindowManager.updateViewLayout(FloatLayout.this, mLayoutParams);
        }

        LogUtils.verbose(TAG, "width: " + width + " height: " + height);

        ViewGroup.LayoutParams fState = mFloatMain.getLayoutParams();
        // The main frame takes the window size converted by the helper, while the control row and
        // the inner window take the raw width and height.
        fState.width = mZoomHelper.toWindowWidth(width);
        fState.height = mZoomHelper.toWindowHeight(height);
        mFloatMain.setLayoutParams(fState);

        ViewGroup.LayoutParams cState = mControlLayout.getLayoutParams();
        cState.width = width;
        mControlLayout.setLayoutParams(cState);

        ViewGroup.LayoutParams wState = mFloatWindow.getLayoutParams();
        wState.width = width;
        wState.height = height;
        mFloatWindow.setLayoutParams(wState);
    }

    public FloatLayoutZoomHelper mZoomHelper;
    public int mTransparencyProgress;

    @Override
    public void onError(long index, int error) {
        // Launch state 3 is set before the index check. Only expression 0 is expected. In EVALUATE
        // the error is announced and shown, and in restored INIT states it is shown silently. A
        // timeout is shown in any state. Other errors while typing just clear the live preview and
        // set launch state 4, unless the state is already ERROR.
        CalculatorApplication.setLaunchState(3);
        if (index != 0) {
            throw new AssertionError("Unexpected error source");
        }
        if (mState == CalculatorFragment.DisplayState.EVALUATE) {
            mResult.announceForAccessibility(getResources().getString(error));
            setState(CalculatorFragment.DisplayState.ERROR);
            mResult.onError(index, error);
        } else if (mState == CalculatorFragment.DisplayState.INIT
                || mState == CalculatorFragment.DisplayState.INIT_FOR_RESULT) {
            setState(CalculatorFragment.DisplayState.ERROR);
            mResult.onError(index, error);
        } else if (error == R.string.timeout) {
            setState(CalculatorFragment.DisplayState.ERROR);
            mResult.onError(index, error);
        } else {
            if (mState != CalculatorFragment.DisplayState.ERROR) {
                mResult.clear();
                CalculatorApplication.setLaunchState(4);
            }
        }
    }

    /**
     * 根据 transparencyPanelVisible 值，显示透明度调节控制信息。
     *
     * @param transparencyPanelVisible true：显示透明度调节控制区域；false： 显示输入关闭、还原和透明度按钮
     */
    public final void setControlPanelVisible(boolean transparencyPanelVisible) {
        // The panel is hidden with INVISIBLE, so it keeps its space, while the button row is
        // hidden with GONE.
        mControlLayoutPanle.setVisibility(transparencyPanelVisible ? VISIBLE : INVISIBLE);
        mControlLayout.setVisibility(transparencyPanelVisible ? GONE : VISIBLE);
    }

    @Override
    public void onTextSizeChanged(final TextView textView, float newTextSize) {
        if (mState != CalculatorFragment.DisplayState.INPUT) {
            // Only animate text changes that occur from user input.
            return;
        }
        // Calculate the values needed to perform the scale and translation animations,
        // maintaining the same apparent baseline for the displayed text.
        final float textScale = newTextSize / textView.getTextSize();
        // The text starts at the old size and shrinks or grows back into place around its end and
        // bottom. For example, 48 to 36 gives textScale 0.75, and a width of 400 with 20 end
        // padding gives translationX 0.25 × 180 = 45.
        final float translationX = (1.0f - textScale) *
                (textView.getWidth() / 2.0f - textView.getPaddingEnd());
        final float translationY = (1.0f - textScale) *
                (textView.getHeight() / 2.0f - textView.getPaddingBottom());
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(textView, View.SCALE_X, textScale, 1.0f),
                ObjectAnimator.ofFloat(textView, View.SCALE_Y, textScale, 1.0f),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, translationX, 0.0f),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, translationY, 0.0f));
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The seek bar and control row are laid out again for the new configuration.
        mControlSeekbar.requestLayout();
        mControlLayout.requestLayout();

        mIsLand = CalculatorUtils.isPortrait(mContext);
    }

    // 强制float window获取focus
    public final void updateFloatFlagInside() {
        LogUtils.debug(TAG, "updateFloatFlagInSide mLocalFlag=" + mLocalFlag);
        if (mLocalFlag == 2) {
            // The flags are replaced as a whole rather than combined, which drops the
            // FLAG_NOT_FOCUSABLE that refreshFlagOutside set. Outside touches are still reported
            // and, being non-modal, pass through.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mWindowManager.updateViewLayout(FloatLayout.this, mLayoutParams);
            mLocalFlag = 1;
        }
    }

    /**
     * Set when control goes back to the full Calculator; saveExpression checks it.
     */
    public boolean mSended = false;
    @Override
    public void onClick(View view) {
        // Every click first makes the window focusable again.
        updateFloatFlagInside();

        int id = view.getId();

        // Saves the expression, marks it as handed over and saves the position, then starts
        // Calculator. CLEAR_TOP is used when activities exist, and CLEAR_TASK otherwise. After the
        // position is saved once more, the overlay stops.
        if (id == R.id.float_window_back_port) {
            mReturnCalculator = true;
            StatisticsUtils2.reportSwitchFloatWindow(mContext, 2);
            saveExpression();
            mSended = true;
            savePosition();
            Intent intent = new Intent(mContext, Calculator.class);
            if (FloatWindowServiceController.getInstance().hasActivities()) {
                LogUtils.debug(TAG, "onClick float_window_back_port existCalculator");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                LogUtils.debug(TAG, "onClick float_window_back_port not existCalculator");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("dispatch_param", 0);
            mContext.startActivity(intent);
            savePosition();
            FloatWindowServiceController.getInstance().stopFloatWindow(mContext);
        } else if (id == R.id.float_window_close) {
            LogUtils.debug(TAG, "onClick float_window_close");
            closeFloatWindow();
        } else if (id == R.id.float_window_transparency) {
            StatisticsUtils2.reportEvent(mContext, "20018007", "event_click_transparence_button", null);
            setControlPanelVisible(true);
        } else {
            // Any key except = sets launch state 2; = leaves evaluateExpression to set 1.
            if (CalculatorApplication.getLaunchState() != 2 && id != R.id.eq) {
                CalculatorApplication.setLaunchState(2);
            }
            handleButtonClick(view, id);
        }
    }

    // 强制float window失去focus
    public final void refreshFlagOutside() {
        LogUtils.debug(TAG, "updateFloatFlagOutSide mLocalFlag=" + mLocalFlag);
        if (mLocalFlag == 1) {
            // FLAG_NOT_FOCUSABLE replaces all other flags, including FLAG_WATCH_OUTSIDE_TOUCH, so
            // further outside touches aren't reported until updateFloatFlagInside restores it.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWindowManager.updateViewLayout(FloatLayout.this, mLayoutParams);
            mLocalFlag = 2;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long presses on the back, close and transparency buttons are consumed and do nothing
        // else.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        LogUtils.debug(TAG, "mScreenHeight:" + mScreenHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标，即以此View左上角为原点
                mX = event.getX();
                mY = event.getY();
                if (null == mLocation) {
                    mLocation = new int[2];
                }
                //获取到状态栏高度
                getLocationOnScreen(mLocation);
                mStatusBarHeight = mLocation[1] - mLayoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The raw y is moved into window coordinates by the offset from ACTION_DOWN, and
                // the grab point is subtracted so the window keeps its position under the finger.
                y = y - mStatusBarHeight;

                mLayoutParams.x = Math.round(x - mX);
                mLayoutParams.y = Math.round(y - mY);
                // y is clamped at 0, so the window can't be dragged above the top of its area.
                if (mLayoutParams.y < 0) {
                    mLayoutParams.y = 0;
                }
                mWindowManager.updateViewLayout(this, mLayoutParams);
                break;
            case MotionEvent.ACTION_UP:
                getLocationOnScreen(mLocation);
                // The stored y is limited to where the view actually ended up, before the position
                // is saved and the drag is reported.
                if (mLayoutParams.y > mLocation[1] - mStatusBarHeight) {
                    mLayoutParams.y = mLocation[1] - mStatusBarHeight;
                }
                StatisticsUtils2.reportEvent(mContext, "20018007", "event_touch_move_float_window_button", null);
                savePosition();
                break;
            // Reported only while FLAG_WATCH_OUTSIDE_TOUCH is set; it hands focus back so other
            // apps receive keyboard input.
            case MotionEvent.ACTION_OUTSIDE:
                refreshFlagOutside();
        }
        return true;
    }

    /**
     * Field initialisers run before the rest of the constructor body, so this listener exists when
     * incitFloatViews attaches it.
     */
    public TouchZoomListener touchListener = new TouchZoomListener();

    public void setFloatZoomView(RoundRectHighlightView rectView) {
        // Must be set before any zoom gesture or onScreenChanged call, since both use this view.
        mFloatZoomView = rectView;
    }

    public void setParams(WindowManager.LayoutParams params) {
        // The same params object is shared with the zoom helper, which gets it only once it
        // exists.
        mLayoutParams = params;
        mIsLand = CalculatorUtils.isPortrait(mContext);
        if (null != mZoomHelper) {
            mZoomHelper.setLayoutParams(mLayoutParams);
        }
    }

    public void onScreenChanged(boolean landscape) {
        if (mReturnCalculator) {
            return;
        }

        if (mZoomHelper != null) {
            mZoomHelper.updateOrientation(landscape);
            // mZoomRect holds the values mX0 and mY0 had at construction, which are 0.
            mFloatZoomView.setRectF(mZoomRect);
        }

        if (mContext != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // In landscape the raw display height is used, otherwise the available height from
            // CalculatorUtils.
            mScreenHeight = landscape ? dm.heightPixels : CalculatorUtils.getAvailableHeight(mContext);
        }
    }

    @Override
    public void onReevaluate(long index) {
        // Re-evaluation is handled entirely by the result view.
        mResult.onReevaluate(index);
    }

    @Override
    public void onEvaluate(long index, int initPrecOffset, int msd, int lsd, String truncatedWholePart) {
        // Same single-expression rule as onError.
        if (index != 0) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        // The result view is updated first, so reportExpression speaks the new text.
        mResult.onEvaluate(index, initPrecOffset, msd, lsd, truncatedWholePart);

        reportExpression(mResult.getText().toString());

        if (mState != CalculatorFragment.DisplayState.INPUT) {
            // in these states result will not update as we type
            showResult(mState == CalculatorFragment.DisplayState.EVALUATE, mState == CalculatorFragment.DisplayState.INIT_FOR_RESULT || mState == CalculatorFragment.DisplayState.RESULT);
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Calls the FrameLayout dispatch directly, skipping this class's override, so a fallback
        // from KeyDispatchUtils can't re-enter it.
        return super.dispatchKeyEvent(event);
    }
}
