/*
 * Drives the calculator screen. initView picks one of several keypad layouts from the window,
 * fold, zoom and orientation state, looks up the formula and result views, and binds them to the
 * NumberFormatter evaluator. Key clicks, pastes and history taps go through addButton or addChars
 * into the evaluator at mCursorPosition. refreshDisplay then redraws the formula and asks for a
 * live evaluation, whose callbacks (onEvaluate, onError, onCancelled) move mDisplayState and,
 * after equals, animate the result into place through showResult. Layout changes go through
 * rebuildView, which saves state into the activity's saved bundle before calling initView again,
 * and CalculatorHandler runs deferred expression loading, rebuilds and scrolling from its message
 * queue.
 */
package app.calculator.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.activity.BaseActivity;
import com.android.calculator2.advanced.CalculatorFrameLayout;
import com.android.calculator2.ui.widget.BottomFadingRecyclerView;
import com.android.calculator2.ui.widget.COUIButton;
import com.android.calculator2.ui.widget.CalculatorDrawerLayout;
import com.android.calculator2.ui.widget.CalculatorGrid;
import com.android.calculator2.ui.widget.CalculatorPortGrid;
import com.android.calculator2.ui.widget.HistoryRelativeLayout;
import com.android.calculator2.ui.widget.WrapperDrawerLayout;
import com.android.calculator2.ui.widget.google.AlertDialogFragment;
import com.android.calculator2.ui.widget.google.CalculatorFormula;
import com.android.calculator2.ui.widget.google.CalculatorResult;
import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.framework.flags.Flags;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import sound.OsmUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import calculator.widget.EggScaleView;

import anim.ScienceAnimatorListener;
import app.calculator.util.AnimationInterpolators;
import app.calculator.util.BitmapCache;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DecimalSeparator;
import app.calculator.util.DensityUtils;
import app.calculator.util.HandlerThreadManager;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.StatisticsUtils2;
import app.calculator.util.FeatureFlags;
import app.formula.input.FormulaTextWatcher;
import app.math.CalculatorExpression;
import app.math.HistoryAdapter;
import app.math.KeyCodeMapper;
import app.math.NumberFormatter;
import app.math.StringUtils;

/**
 * Fragment that hosts the calculator display and keypad and handles input and evaluation.
 */
public class CalculatorFragment extends LocaleUtils
        implements CalculatorFormula.TextSizeChangeListener, CalculatorGrid.HistoryChangeListener,
        AlertDialogFragment.DialogListener, NumberFormatter.Listener, HistoryAdapter.Listener,
        PowerStateListener, View.OnClickListener {
    private static final String TAG = "CalculatorFragment";

    /**
     * Message codes handled by CalculatorHandler. The pre-draw listener posts MSG_LOAD_EXPRESSION
     * 64 ms late, refreshUi posts MSG_REFRESH_UI, and onResume and loadExpression post
     * MSG_FORMULA_SCROLL_TO_END. Each sender removes any pending copy first, so bursts collapse
     * into one run.
     */
    private static final int MSG_LOAD_EXPRESSION = 1;
    private static final int MSG_REFRESH_UI = 2;
    private static final int MSG_UPDATE_ADAPTER = 3;
    private static final int MSG_FORMULA_SCROLL_TO_END = 4;

    /**
     * Frames behind the inverse-function keys, index-aligned with mInverseFunctions;
     * onInverseToggled shows or hides them together with the keys.
     */
    public View[] mInverseFunctionFrames;
    /**
     * Created lazily in onCreate, onStart or onConfigurationChanged. mWindowLayoutConsumer is
     * registered on it in onStart and onConfigurationChanged and removed in onStop.
     */
    public WindowInfoTrackerCallbackAdapter mWindowInfoAdapter;
    public ViewStub mEggLayoutStub;
    public View mEggLineView;
    public View mEggCircleView;
    public LottieAnimationView mEggAnimationView;
    public FrameLayout mEggContainer;
    public FrameLayout mEggScaleContainer;
    /**
     * Current display state. setState changes it and reacts to the change, but initState,
     * restoreResultState, initView and the restoreInstanceState fallback also assign it directly,
     * which skips setState's view reset.
     */
    public DisplayState mDisplayState;
    /**
     * Fetched again through NumberFormatter.getInstance on every initView. Index 0L is used
     * throughout for the main expression the user is editing.
     */
    public NumberFormatter mEvaluator;
    public AnimatorSet mEggAnimatorSet;
    public CalculatorFormula mFormulaView;
    public Animator mEggLineAnimator;
    public FormulaTextWatcher mTextWatcher;
    public Animator mDismissAnimator;
    public CalculatorResult mResultView;
    public HorizontalScrollView mFormulaHScroll;
    public View mTransformationView;
    public WrapperDrawerLayout mDrawerLayout;
    public View mDrawerShadowView;
    public View mDeleteButton;
    public Toast mToast;
    public BottomFadingRecyclerView mHistoryRecyclerView;
    public HistoryAdapter mHistoryAdapter;
    public Button mRadModeButton;
    public Button mDegButton;
    public CalculatorGrid mScienceGrid;
    public CalculatorGrid mNumericGrid;
    public TextView mInvToggle;
    public View[] mPrimaryFunctions;
    public View[] mInverseFunctions;
    /**
     * Holds the showResult animation only while it runs and is cleared in its end listener.
     * onClick ends it so that a new key lands in RESULT state, and stopEvaluation cancels it.
     */
    public Animator mCurrentAnimator;
    public View mRootView;
    public Context mContext;
    /**
     * Insertion point in the evaluator's expression, counted in the same units as getExprLength
     * plus the unprocessed tail. setCursorPositionStart and checkCursorAtEnd keep it inside that
     * range.
     */
    public int mCursorPosition;
    public HistoryRelativeLayout mHistoryLayout;
    public CalculatorFrameLayout mCalculatorFrame;
    /**
     * Snapshot of whether the main expression was empty when the history adapter was built;
     * clearHistory passes it back to the adapter.
     */
    public boolean mFormulaEmpty;
    public int mScreenWidthDp;
    public int mScreenHeightDp;
    public float mFontScale;
    public int mDensityDpi;
    public View[] mPrimaryFunctionFrames;
    public boolean mIsEggShown = false;
    public boolean mIsResumed = false;
    public boolean mUseNarrowMargin = false;
    public boolean mIsVisibleToUser = false;
    public boolean mLandscapeMode = false;
    public boolean mMultiWindowModeChanged = false;
    // 1 = portrait, 2 = landscape
    public int mOrientation = 1;
    /**
     * Cursor position read from the "focus_psoition" key in onCreate. loadExpression applies it
     * once when the formula lacks focus and then resets it to -1.
     */
    public int mOldCursorPositionStart = -1;
    /**
     * Selection start captured in onPause while the formula has focus. onSaveInstanceState writes
     * it only when it is 0 or more, and onResume resets it to -1.
     */
    public int mFocusPosition = -1;
    /**
     * Adapter position of the first visible history item, saved before a rebuild by
     * saveHistoryScrollPosition and used once by restoreHistoryScrollPosition.
     */
    public int mScrollHistoryIndex = 0;
    /**
     * That item's top divided by its height, so the partial scroll survives a change of item size.
     * 0.0 means nothing saved.
     */
    public double mVisibleItemScrollYPercent = 0.0;
    /**
     * Division sign, minus sign, plus, multiplication sign and percent, used by endsWithOperator.
     * An ASCII hyphen is not in the set.
     */
    public char[] mOperators = {'\u00f7', '\u2212', '+', '\u00d7', '%'};
    /**
     * Keys that are enabled or disabled together when the science panel opens or closes.
     * findAdvancedButtons resolves each id into mAdvancedButtons at the same index.
     */
    public int[] mAdvancedButtonIds = new int[]{R.id.fun_sin, R.id.fun_arcsin,
            R.id.fun_cos, R.id.fun_arccos,
            R.id.fun_tan, R.id.fun_arctan,
            R.id.rad_mode, R.id.deg,
            R.id.fun_log, R.id.fun_10pow,
            R.id.fun_ln, R.id.fun_exp,
            R.id.lparen, R.id.rparen,
            R.id.toggle_inv, R.id.op_fact,
            R.id.op_pow, R.id.op_sqrt,
            R.id.const_pi, R.id.const_e};
    /**
     * Sized from mAdvancedButtonIds; findAdvancedButtons refills it only while the two lengths
     * match.
     */
    public View[] mAdvancedButtons = new View[mAdvancedButtonIds.length];
    /**
     * Set by every init*View method. When true, updateAdvancedButtonsEnabled enables the science
     * keys even if the activity reports the science panel closed.
     */
    public boolean mIsUnFoldLayout = false;
    /**
     * Set by initView for some zoom types. When set, the frame is shifted down by
     * oslo_multi_display_move_bottom after layout.
     */
    public boolean mMoveFrameDown = false;

    //get the int color to the textView
    public final Property<TextView, Integer> textColorProperty
            = new Property<TextView, Integer>(Integer.class, "textColor") {

        @Override
        public Integer get(TextView textView) {
            return textView.getCurrentTextColor();
        }

        @Override
        public void set(TextView textView, Integer value) {
            textView.setTextColor(value.intValue());
        }
    };

    /**
     * Registered on the evaluator in initView and removed in onDestroyView; each evaluator change
     * refreshes whether the formula can be long-pressed.
     */
    public final NumberFormatter.Callback mFormulaListener = new NumberFormatter.Callback() {
        @Override
        public void onChanged() {
            mFormulaView.updateLongClickable();
        }
    };

    /**
     * A memory index of 0 means no stored value, so the formula's context menu can hide memory
     * recall.
     */
    public final DisplayMemoryOperations mMemoryOpsListener = new DisplayMemoryOperations() {
        @Override
        public boolean hasMemoryValues() {
            return mEvaluator.getMemoryIndex() != 0L;
        }
    };

    /**
     * Context-menu actions on the formula view: memory recall, paste, cut and building the copy
     * URI.
     */
    public final CalculatorFormula.ContextMenuClickListener mContextMenuClickListener
            = new CalculatorFormula.ContextMenuClickListener() {
        @Override
        public void onMemoryRecall() {
            // Recall starts a new expression if a result was showing, then appends the stored
            // memory entry at the end.
            clearIfResult();
            if (mEvaluator.getMemoryIndex() != 0L) {
                mEvaluator.appendExpr(mEvaluator.getMemoryIndex());
                refreshDisplay();
            }
        }

        @Override
        public boolean onPaste(ClipData clip, boolean clear) {
            // Only the first clip item is used; a clip with no items reports that nothing was
            // pasted.
            ClipData.Item firstItem = (clip.getItemCount() == 0) ? null : clip.getItemAt(0);
            if (firstItem == null) {
                return false;
            }
            // Stop any running evaluation, drop the selected text and pin the cursor to the
            // selection start before inserting, so the paste replaces the selection.
            cancelEvaluation();
            deleteSelectionIfAny();
            setCursorPositionStart(getSafeSelectionStart());
            String pasteStr = firstItem.coerceToText(mContext).toString();
            // When a result is shown, the first pasted character decides how input resumes: a
            // binary or suffix operator keeps the result as the left operand, anything else clears
            // it.
            if (mDisplayState == DisplayState.RESULT && !pasteStr.isEmpty()) {
                switchToInput(isBinaryOrSuffix(KeyCodeMapper.keyForChar(pasteStr.charAt(0))));
            }
            if (handleUnprocessed(pasteStr)) {
                return true;
            }
            // A clip whose URI is the evaluator's last saved one is pasted as a stored expression
            // instead of text. A negative saved index is read with getExpr and a non-negative one
            // from history.
            Uri uri = firstItem.getUri();
            if (uri != null && mEvaluator.isLastSaved(uri)) {
                long idx = mEvaluator.getSavedIndex();
                CalculatorExpression expr;
                if (idx < 0L) {
                    expr = mEvaluator.getExpr(idx);
                } else {
                    expr = mEvaluator.getHistoryExpr(idx);
                }
                if (expr == null || expr.isEmpty()) {
                    LogUtils.error(TAG, "onPaste calculatorExpr null");
                    return false;
                }
                clearIfResult();
                // The stored expression still counts against the 500-character input limit before
                // it is inserted.
                if (checkInputLength(expr.getLength())) {
                    pasteExpression(mEvaluator.hasResult(idx), idx);
                    refreshDisplay();
                }
            } else {
                // Plain text goes through addChars with explicit false, so it must first pass
                // StringUtils.isValidNumber.
                addChars(firstItem.coerceToText(getActivity()).toString(), false);
            }
            return true;
        }

        @Override
        public void onCut() {
            // Copying the selection is handled elsewhere; cut only has to remove the selected
            // part, which onDelete does through deleteAtCursor.
            cancelEvaluation();
            TextView formulaView = mFormulaView;
            if (formulaView != null && formulaView.hasSelection()) {
                onDelete();
            }
        }

        @Override
        public Uri getCopyUri() {
            // Without a selection there is nothing to capture and null is returned. Otherwise the
            // selected range of the main expression is captured and turned into a URI.
            if (!mFormulaView.hasSelection()) {
                return null;
            }
            return mEvaluator.getCapturedUri(mEvaluator.captureSelection(0L, getSafeSelectionStart(),
                    getSafeSelectionEnd(), true));
        }
    };

    /**
     * Scrolls the formula's horizontal scroller to the view's new right edge after each layout,
     * keeping the end of the formula in sight.
     */
    public View.OnLayoutChangeListener mFormulaLayoutListener
            = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mFormulaHScroll != null) {
                mFormulaHScroll.scrollTo(right, 0);
            }
        }
    };

    /**
     * Added in onStart. On the first draw it removes itself and schedules MSG_LOAD_EXPRESSION 64
     * ms later. If the formula view is missing it returns false, which cancels that draw pass and
     * leaves the listener in place.
     */
    public ViewTreeObserver.OnPreDrawListener mPreDrawListener
            = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            View textView = mFormulaView;
            if (textView == null) {
                LogUtils.debug(TAG, "formulaText onPreDraw text == null");
                return false;
            }
            ViewTreeObserver observer = textView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            }
            if (mCalcHandler != null) {
                mCalcHandler.removeMessages(MSG_LOAD_EXPRESSION);
                mCalcHandler.sendEmptyMessageDelayed(MSG_LOAD_EXPRESSION, 64L);
            }
            return true;
        }
    };

    /**
     * Registered in onCreate and unregistered and set to null in onDestroy. It holds the fragment
     * only weakly.
     */
    public IOplusZoomWindowObserver mZoomWindowObserver = new ZoomWindowObserver(this);
    /**
     * Tail of entered text that could not be mapped to keys. It is drawn in red after the formula,
     * counts toward the length limit, and null or "" both mean there is none.
     */
    public String mUnprocessedChars = "";
    /**
     * Set by loadExpression when launch state 3 is restored, so onError shows the error even
     * outside EVALUATE; onError clears it afterwards.
     */
    public boolean mShowRestoredError = false;
    public boolean mIsResultState = false;
    public boolean mHideResult = false;
    public boolean mTabletopMode = false;
    public boolean mZoomWindowMode = false;
    public boolean mLandZoomMode = false;
    public boolean mFrameMoveEnabled = false;
    /**
     * Set when equals starts an evaluation, read once by speakResult, and cleared by any click
     * that carries a view id.
     */
    public boolean mNeedSpeakResult = false;
    /**
     * Frame centre in parent coordinates, captured once by a global-layout listener in initView.
     * While it is 0 the frame is treated as unmeasured and moveCalculatorFrame does nothing.
     */
    public float mCalculatorFrameLocationY = 0.0F;
    /**
     * The same centre in screen coordinates; the gap between the two values gives the frame's
     * offset inside the window.
     */
    public float mCalculatorFrameScreenY = 0.0F;
    /**
     * Operator image sizes written by computeButtonSizes only when it returns true, and then
     * applied by initOperatorButtons.
     */
    public int mButtonHeight = 0;
    public int mButtonWidth = 0;
    public int mDelButtonHeight = 0;
    public int mDelButtonWidth = 0;
    public int mClrButtonWidth = 0;
    public int mClrButtonHeight = 0;
    // 0 = normal, 1 = zoom window, 2 = multi window, 3 = split screen on large devices
    public int mWindowMode = 0;
    /**
     * Feeds fold-posture updates into mTabletopMode.
     */
    public final WindowLayoutConsumer mWindowLayoutConsumer = new WindowLayoutConsumer();
    /**
     * Backing list shared with HistoryAdapter. showResult inserts a null entry at index 0 for each
     * new result, and clearHistory empties it.
     */
    public ArrayList mHistoryList = new ArrayList<>();
    public ForegroundColorSpan mUnprocessedSpan = new ForegroundColorSpan(Color.RED);
    /**
     * True once the easter-egg animation has ended or been cancelled. The next click, history tap
     * or formula focus then dismisses the egg instead of doing its usual work.
     */
    public boolean mEggDismissible = false;
    /**
     * Read from a platform flag in initView on newer SDKs. When true, the egg uses the
     * line-and-circle animation instead of the scaled circle.
     */
    public boolean mConfidentialODC = false;
    /**
     * Holds the fragment weakly, so pending messages do not keep a destroyed fragment alive.
     */
    public CalculatorHandler mCalcHandler = new CalculatorHandler(this);

    private void showToast(String text) {
        // Cancels the previous toast so that only the newest message is visible.
        Toast toast = mToast;
        if (toast != null) {
            toast.cancel();
        }
        mToast = CalculatorUtils.makeStyledToast(mContext, text);
        mToast.show();
    }

    /**
     * Speaks a finished result at most once per equals press, because mNeedSpeakResult is cleared
     * before the other checks.
     */
    private void speakResult(String result) {
        LogUtils.error(TAG, "speakResult " + result + "  needSpeakResult  " + mNeedSpeakResult);
        if (!mNeedSpeakResult) {
            return;
        }
        mNeedSpeakResult = false;
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if (!OsmUtils.isSpeechEnabled(getContext())) {
            return;
        }
        // Both the minus sign and underscores become ASCII hyphens before speaking, so "−12" is
        // spoken as "-12".
        String text = result.replaceAll(String.valueOf('\u2212'), "-").replaceAll("_", "-");
        OsmUtils.speak(requireContext(), text);
    }

    private boolean stopActionModeOrContextMenu() {
        // Short-circuit: the formula's action mode is finished only when the result view had
        // nothing to stop.
        return mResultView.stopActionModeOrContextMenu() || mFormulaView.finishActionMode();
    }

    private void switchToInputForKey(int id) {
        switchToInput(isBinaryOrSuffix(id));
    }

    /**
     * Leaves a shown result. With collapse true, the result is folded into the expression at the
     * newest history index so input continues from it; with false, the main expression is cleared
     * and the clear is announced. Resetting the cursor and setting INPUT before redisplay lets
     * setState reset the views, and the cursor then goes to the end of the redrawn formula.
     */
    private void switchToInput(boolean collapse) {
        resetCursor();
        mEvaluator.resetResultState();
        if (collapse) {
            mEvaluator.collapse(mEvaluator.getMaxIndex());
        } else {
            announceClearedForAccessibility();
            mEvaluator.clearMain();
        }
        setState(DisplayState.INPUT);
        redisplayFormula();
        setCursorPositionStart(mFormulaView.length());
    }

    /**
     * Parses text one character at a time into keys. Any unprocessed tail is prepended so it is
     * tried again, and the whole string must fit under the 500-character limit before anything is
     * added.
     */
    private void addChars(String moreChars, boolean explicit) {
        LogUtils.debug(TAG, "addChars moreChars = " + moreChars + " explicit = " + explicit);
        if (mUnprocessedChars != null) {
            moreChars = mUnprocessedChars + moreChars;
        }
        int length = moreChars.length();
        if (mDisplayState == DisplayState.RESULT && length != 0) {
            switchToInputForKey(KeyCodeMapper.keyForChar(moreChars.charAt(0)));
        }
        if (!TextUtils.isEmpty(moreChars) && !checkInputLength(moreChars.length())) {
            return;
        }
        // The grouping separator for the current locale, taken from the translated form of ",", is
        // skipped like whitespace.
        char groupingSeparator = KeyCodeMapper.translateResult(",").charAt(0);
        boolean validText;
        // Key presses and search intents pass explicit true and skip the validity check; pasted or
        // history text must be a valid number string.
        if (!explicit) {
            validText = StringUtils.isValidNumber(moreChars);
            LogUtils.debug(TAG, "addChars vaildText  " + validText);
        } else {
            validText = true;
        }
        int current = 0;
        while (current < length && validText) {
            char c = moreChars.charAt(current);
            if (!Character.isSpaceChar(c) && c != groupingSeparator) {
                int key = KeyCodeMapper.keyForChar(c);
                if (key == -1) {
                    // A character with no key may start a function name. For "sin(30)", 's' finds
                    // the sin function, current jumps to index 4 just after '(', and '3', '0' and
                    // ')' are then added as keys.
                    int funId = KeyCodeMapper.funForString(moreChars, current);
                    if (funId != -1) {
                        addButton(funId, false);
                        // The square-root key is followed by an explicit left parenthesis key.
                        if (funId == R.id.op_sqrt) {
                            addButton(R.id.lparen, false);
                        }
                        current = moreChars.indexOf('(', current) + 1;
                        continue;
                    }
                    // The first character that is neither a key nor a function stops parsing here;
                    // the loop ends because validText becomes false.
                    mUnprocessedChars = moreChars.substring(current);
                    if (!TextUtils.isEmpty(mUnprocessedChars)) {
                        current++;
                        validText = false;
                        continue;
                    }
                    refreshDisplay();
                    return;
                }
                addButton(key, false);
                // A surrogate pair is one character made of two chars, so the index moves past
                // both.
                if (Character.isSurrogate(c)) {
                    current += 2;
                    continue;
                }
            }
            current++;
        }
        // Text that failed the validity check or stopped parsing shows the "not supported" toast
        // only when it came from paste or history.
        if (!validText && !explicit) {
            showToast(getString(R.string.text_not_support_paste));
        }
        // Whatever tail was kept during parsing is discarded here before redrawing.
        mUnprocessedChars = null;
        refreshDisplay();
    }

    /**
     * Adds one key at the cursor and returns the evaluator's change in length, or
     * Integer.MIN_VALUE when the key was refused. An error state returns to INPUT, and a shown
     * result is first collapsed or cleared depending on the key.
     */
    private int addButton(int id, boolean explicit) {
        haveUnprocessed();
        DisplayState state = mDisplayState;
        if (state == DisplayState.ERROR) {
            setState(DisplayState.INPUT);
        } else if (state == DisplayState.RESULT) {
            switchToInputForKey(id);
        }
        // Only key presses are checked against the length limit here; addChars has already checked
        // the whole string.
        if (explicit && !checkInputLength(KeyCodeMapper.toStringForId(mContext, id).length())) {
            return Integer.MIN_VALUE;
        }
        // Clamps the cursor and tells the evaluator whether the key is being appended at the end.
        boolean atEnd = checkCursorAtEnd();
        int delta = mEvaluator.addKeyAt(mCursorPosition, id, atEnd);
        // On success the cursor moves past the inserted text. For example, a delta of 4 with the
        // cursor at 2 leaves it at 6.
        if (delta != Integer.MIN_VALUE) {
            setCursorPositionStart(mCursorPosition + delta);
        }
        return delta;
    }

    private void announceClearedForAccessibility() {
        mResultView.announceForAccessibility(getResources().getString(R.string.cleared));
    }

    /**
     * Binary operators and suffix operators can follow a previous result, so these keys keep it
     * instead of clearing it.
     */
    private static boolean isBinaryOrSuffix(int id) {
        return KeyCodeMapper.isBinary(id) || KeyCodeMapper.isSuffix(id);
    }

    private void cancelEvaluation() {
        // Cancels only the main expression's evaluation.
        mEvaluator.cancel(0L, true);
    }

    private void cancelEvaluationIfInput() {
        if (mDisplayState == DisplayState.INPUT) {
            mEvaluator.cancel(0L, true);
        }
    }

    /**
     * Clamps the cursor to the formula and returns whether it sits at the end.
     */
    private boolean checkCursorAtEnd() {
        // End of the formula counts the unprocessed tail too. With an expression length of 7 and 2
        // unprocessed chars, a cursor at 12 is clamped to 9 and true is returned, while -1 becomes
        // 0 and false is returned.
        int end = mEvaluator.getExprLength() + getUnprocessedLength();
        int position = mCursorPosition;
        if (position < 0 || position > end) {
            if (position < 0) {
                mCursorPosition = 0;
                return false;
            }
            mCursorPosition = end;
        }
        return mCursorPosition == end;
    }

    public static void updateDrawableColor(GradientDrawable drawable, ValueAnimator animator) {
        // Used by createColorAnimator on every frame to push the current ARGB value into the
        // circle's drawable.
        drawable.setColor(((Integer) animator.getAnimatedValue()).intValue());
    }

    private boolean checkInputLength(int addedLength) {
        // The limit covers the evaluator's input, the unprocessed tail and the text about to be
        // added. With 495 + 0 + 6 = 501 the toast is shown and false is returned.
        if (mEvaluator.getInputLength() + getUnprocessedLength() + addedLength > 500) {
            showToast(getString(R.string.max_input_tip));
            return false;
        }
        return true;
    }

    private void onClear() {
        // Focus is dropped first so the cursor and selection do not survive the clear.
        if (mFormulaView.hasFocus()) {
            mFormulaView.clearFocus();
        }
        // With nothing typed and no unprocessed tail there is nothing to clear, and no
        // announcement is made.
        if (mEvaluator.getExpr(0L).isEmpty() && !haveUnprocessed()) {
            return;
        }
        cancelEvaluation();
        cancelEvaluationIfInput();
        announceClearedForAccessibility();
        // resetInput empties the expression and redraws; onCancelled then returns the result view
        // to INPUT.
        resetInput();
        onCancelled(0L);
    }

    /**
     * Starts a fresh expression only when a result is showing; otherwise the current input is
     * kept.
     */
    private void clearIfResult() {
        if (mDisplayState == DisplayState.RESULT) {
            setState(DisplayState.INPUT);
            resetCursor();
            mEvaluator.clearMain();
        }
    }

    /**
     * Removes one character or the selection. When that empties everything, the clear is announced
     * and focus dropped.
     */
    private void onDelete() {
        LogUtils.debug(TAG, "onDelete");
        deleteAtCursor();
        if (mEvaluator.getExpr(0L).isEmpty() && !haveUnprocessed()) {
            announceClearedForAccessibility();
            mFormulaView.clearFocus();
        }
        refreshDisplay();
    }

    private void onEquals() {
        // "1+=" opens the easter egg
        if (CalculatorUtils.isAlwaysSupported() && mFormulaView.getText().length() == 2
                && "1+".equals(mFormulaView.getText().toString())) {
            showEasterEgg();
            return;
        }
        // Equals does nothing outside INPUT, so pressing it again on a shown result changes
        // nothing.
        if (mDisplayState == DisplayState.INPUT) {
            // A leftover unprocessed tail cannot be evaluated; EVALUATE is set first so that
            // onError shows a syntax error at once.
            if (haveUnprocessed()) {
                CalculatorApplication.setLaunchState(1);
                setState(DisplayState.EVALUATE);
                mNeedSpeakResult = true;
                onError(0L, R.string.error_syntax);
            } else if (mEvaluator.getExpr(0L).hasInterestingOps()) {
                // Launch state 1 is recorded only when a live preview result is already showing.
                if (!mResultView.getText().toString().isEmpty()) {
                    CalculatorApplication.setLaunchState(1);
                }
                setState(DisplayState.EVALUATE);
                mNeedSpeakResult = true;
                try {
                    // The outcome arrives later through onEvaluate or onError; anything thrown
                    // while starting is only logged and the state stays EVALUATE.
                    mEvaluator.requireResult(0L, this, mResultView);
                } catch (Throwable e) {
                    LogUtils.error(TAG, String.valueOf(e));
                }
            }
        }
    }

    /**
     * Clears selected text so the next insertion replaces it.
     */
    private void deleteSelectionIfAny() {
        if (mFormulaView.hasSelection()) {
            deleteAtCursor();
        }
    }

    /**
     * Deletes the selection, or one character before the cursor. With the cursor at 4 and no
     * selection, start becomes 3, the formula selection is set to 3..4 and that character is
     * removed.
     */
    private void deleteAtCursor() {
        cancelEvaluation();
        setState(DisplayState.INPUT);
        int start = getSafeSelectionStart();
        int end = getSafeSelectionEnd();
        // Without a selection, the selection end already equals the cursor, so only the start
        // moves back by one.
        if (!mFormulaView.hasSelection()) {
            start = mCursorPosition;
            if (start > 0) {
                start--;
                mFormulaView.setSelectionRange(start, end);
            }
        }
        // While an unprocessed tail exists, deletion trims its last character and leaves the
        // evaluator untouched.
        if (haveUnprocessed()) {
            String unprocessed = mUnprocessedChars;
            mUnprocessedChars = unprocessed.substring(0, unprocessed.length() - 1);
        } else {
            mEvaluator.delete(start, end);
        }
        // The cursor lands where the deleted range began.
        setCursorPositionStart(start);
    }

    /**
     * Moves a freshly evaluated or restored result into the formula's place. animate is true when
     * equals was pressed, and restored is true when coming back to a result state.
     */
    private void showResult(boolean animate, boolean restored) {
        // The result is scaled to the size the formula would use for that text, and the formula
        // shrinks to its minimum size, so the two views trade places.
        float resultScale = mFormulaView.fitTextSize(mResultView.getText().toString())
                / mResultView.getTextSize();
        float formulaScale = mFormulaView.getMinimumTextSize() / mFormulaView.getTextSize();
        // Pivots sit on the inner bottom-right corner, so scaling keeps the text's end edge fixed.
        mResultView.setPivotX(mResultView.getWidth() - mResultView.getPaddingRight());
        mResultView.setPivotY(mResultView.getHeight() - mResultView.getPaddingBottom());
        mFormulaView.setPivotX(mFormulaView.getWidth() - mFormulaView.getPaddingRight());
        mFormulaView.setPivotY(mFormulaHScroll.getHeight() - mFormulaHScroll.getPaddingBottom());
        // Vertical shift for the formula. For a 100 px tall result scaled by 1.5 this is 100 × (1
        // − 1.5) = −50.
        float formulaTranslationY = mResultView.getHeight() * (1.0F - resultScale);
        if (mHideResult) {
            mResultView.setY(mResultView.getBottom());
        }
        int formulaTextColor;
        // The screen-sticking state has its own formula colour; the result takes whichever colour
        // applies.
        if (FeatureFlags.getScreenStickingState()) {
            formulaTextColor = mContext.getResources()
                    .getColor(R.color.display_formula_text_color_sticking, null);
        } else {
            formulaTextColor = mContext.getResources().getColor(R.color.display_formula_text_color, null);
        }
        int resultTextColor = ContextCompat.getColor(mContext, R.color.display_result_text_color);
        // A restored result is reused. A new one is preserved into history, and a null placeholder
        // at the front of the list makes room for it in the adapter.
        if (restored) {
            mEvaluator.reuseResult();
        } else {
            mEvaluator.preserve(0L, true);
            ArrayList list = mHistoryList;
            if (list != null && mHistoryAdapter != null) {
                list.add(0, null);
                mHistoryAdapter.notifyDataSetChanged();
            }
        }
        if (animate) {
            mResultView.announceForAccessibility(getResources().getString(R.string.desc_eq));
            mResultView.announceForAccessibility(mResultView.getText());
            // ANIMATE holds input back until the animation ends; the end listener moves to RESULT,
            // closes menus and clears the animator field.
            setState(DisplayState.ANIMATE);
            AnimatorSet animatorSet = new AnimatorSet();
            Animator[] animators = new Animator[5];
            animators[0] = ObjectAnimator.ofPropertyValuesHolder(mResultView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, resultScale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, resultScale));
            animators[1] = ObjectAnimator.ofPropertyValuesHolder(mFormulaView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, formulaScale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, formulaScale));
            // The colours are swapped: the result view takes the formula colour and the formula
            // view takes the result colour. setState undoes this on leaving RESULT.
            animators[2] = ObjectAnimator.ofArgb(mResultView, textColorProperty, formulaTextColor);
            animators[3] = ObjectAnimator.ofArgb(mFormulaView, textColorProperty, resultTextColor);
            animators[4] = ObjectAnimator.ofPropertyValuesHolder(mFormulaView,
                    PropertyValuesHolder.ofFloat(View.Y, 0.0F, formulaTranslationY));
            animatorSet.playTogether(animators);
            animatorSet.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    setState(DisplayState.RESULT);
                    stopActionModeOrContextMenu();
                    mFormulaView.clearFocus();
                    mCurrentAnimator = null;
                }
            });
            mCurrentAnimator = animatorSet;
            animatorSet.start();
        } else {
            // The no-animation path sets the same end values at once and goes straight to RESULT.
            mResultView.setScaleX(resultScale);
            mResultView.setScaleY(resultScale);
            mResultView.setTextColor(formulaTextColor);
            mFormulaView.setScaleX(formulaScale);
            mFormulaView.setScaleY(formulaScale);
            mFormulaView.setTextColor(resultTextColor);
            mFormulaView.setTranslationY(formulaTranslationY);
            setState(DisplayState.RESULT);
        }
    }

    /**
     * Redraws after any edit. INPUT is set before clearing the result so setState resets scale and
     * colours. A live evaluation starts only when no unprocessed tail remains; otherwise any
     * pending result is dropped.
     */
    protected void refreshDisplay() {
        redisplayFormula();
        setState(DisplayState.INPUT);
        mResultView.clear();
        if (haveUnprocessed()) {
            mEvaluator.clearPendingResult();
        } else {
            evaluateIfNeeded();
        }
    }

    private int moveCursorToEnd() {
        // Puts the selection at the end of the shown text and returns that offset.
        int length = mFormulaView.getText().toString().length();
        mFormulaView.setSelection(length);
        return length;
    }

    /**
     * Loads the saved expression. With launch state 1 it is shown as a result with the cursor at
     * its end. The state is assigned directly, so setState's view reset is not run.
     */
    private void initState() {
        if (CalculatorApplication.getLaunchState() == 1) {
            mEvaluator.loadExpressionState();
            setCursorPositionStart(mEvaluator.getExprLength());
            redisplayFormula();
            mDisplayState = DisplayState.RESULT;
        } else {
            mEvaluator.loadExpressionState();
            redisplayFormula();
        }
    }

    private void unregisterZoomWindowObserver() {
        // Unregisters only once, because the field is set to null afterwards.
        if (mZoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(mZoomWindowObserver);
            mZoomWindowObserver = null;
        }
    }

    /**
     * getSelectionEnd returns -1 when the text has no selection; the cursor is then moved to the
     * end and that offset is used.
     */
    private int getSafeSelectionEnd() {
        int selectionEnd = mFormulaView.getSelectionEnd();
        if (selectionEnd == -1) {
            return moveCursorToEnd();
        }
        return selectionEnd;
    }

    /**
     * The cursor goes back to 0 and the unprocessed tail becomes "", which haveUnprocessed treats
     * like null.
     */
    private void resetCursor() {
        mCursorPosition = 0;
        mUnprocessedChars = "";
    }

    private int getSafeSelectionStart() {
        int selectionStart = mFormulaView.getSelectionStart();
        if (selectionStart == -1) {
            return moveCursorToEnd();
        }
        return selectionStart;
    }

    /**
     * Rebuilds the display after a view rebuild or restore. The formula is redrawn unless a result
     * state is being restored, and the result view is told how to evaluate: mode 1 for INPUT, or
     * mode 2 with a layout pass after the state is mapped.
     */
    private void restoreDisplay() {
        updateDegreeModeViews(mEvaluator.getDegreeMode(0L));
        DisplayState state = mDisplayState;
        if (state != DisplayState.RESULT && state != DisplayState.INIT_FOR_RESULT) {
            redisplayFormula();
        }
        DisplayState savedState = mDisplayState;
        if (savedState == DisplayState.INPUT) {
            mResultView.setShouldEvaluateResult(1, this);
        } else {
            setState(mapSavedState(savedState));
            mResultView.setShouldEvaluateResult(2, this);
            mResultView.requestLayout();
        }
    }

    /**
     * Undoes the scale and shift applied by showResult. Focus is requested only when touch
     * exploration is off.
     */
    private void resetDisplayViews() {
        mResultView.setText("");
        mResultView.setScaleX(1.0F);
        mResultView.setScaleY(1.0F);
        mFormulaView.setScaleX(1.0F);
        mFormulaView.setScaleY(1.0F);
        mFormulaView.setTranslationY(0.0F);
        if (!CalculatorUtils.isTouchExplorationEnabled(mContext)) {
            mFormulaView.requestFocus();
        }
    }

    private int getUnprocessedLength() {
        // Both null and "" count as zero length.
        if (TextUtils.isEmpty(mUnprocessedChars)) {
            return 0;
        }
        return mUnprocessedChars.length();
    }

    private boolean haveUnprocessed() {
        String unprocessed = mUnprocessedChars;
        return unprocessed != null && !unprocessed.isEmpty();
    }

    /**
     * Layout variant for one device class. Every init*View method follows the same order: inflate,
     * find the science grid, wire the drawer (which needs the grid as a listener), find advanced
     * keys, bind the keyboard, post the animation listeners, then restore panel state.
     */
    public final void initFlatbedView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView flatbed");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = true;
        mRootView = inflater.inflate(R.layout.activity_calculator_flatbed, group, false);
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        restorePortState();
    }

    /**
     * Fold portrait variant; it also registers the fragment for history translation updates and
     * adds bottom padding to the history panel.
     */
    public final void initFoldPortView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView fold port");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = true;
        ((Calculator) mContext).setLandscapeLayout(false);
        mRootView = inflater.inflate(R.layout.activity_calculator_fold_port, group, false);
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        mScienceGrid.setmHistoryChangeInter(this);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        initOperatorButtons(mRootView, false, false, false);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        updateHistoryLayoutPaddingBottom();
        restorePortState();
    }

    /**
     * Binds the shared history list to a new adapter and snapshots the expression and result state
     * before loading history in the background.
     */
    public final void initHistoryAdapter() {
        mHistoryAdapter = new HistoryAdapter(mContext, mHistoryList);
        mHistoryAdapter.setEvaluator(mEvaluator);
        mHistoryAdapter.setListener(this);
        RecyclerView recyclerView = mHistoryRecyclerView;
        if (recyclerView != null) {
            HistoryAdapter adapter = mHistoryAdapter;
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
        CalculatorExpression expr = mEvaluator.getExpr(0L);
        mFormulaEmpty = expr == null || expr.isEmpty();
        mIsResultState = isResultState();
        loadHistoryAsync();
    }

    public final void initHistoryUI(View view) {
        LogUtils.debug(TAG, "initHistoryUI");
        mHistoryRecyclerView = (BottomFadingRecyclerView) view.findViewById(R.id.history_recycler_view);
        // Span count comes from the layout type, and orientation 1 is the vertical orientation
        // constant; the item animator is removed so list changes are not animated.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(
                CalculatorUtils.getLayoutType((Activity) mContext), 1);
        mHistoryRecyclerView.setLayoutManager(manager);
        mHistoryRecyclerView.setItemAnimator(null);
        initHistoryAdapter();
    }

    /**
     * Computes the operator image sizes and stores them in the size fields only when it returns
     * true; buttonHeight arrives as the zero key's text size. A small window scales the resource
     * sizes by 0.7 or 0.82 depending on screen height. usePortGridScale multiplies fixed
     * dimensions by CalculatorPortGrid.widthScale. Otherwise the delete key keeps its resource
     * aspect ratio at buttonHeight plus dimens_2dp, and clear becomes square at that height. A
     * zero delete height stores nothing and returns false.
     */
    public boolean computeButtonSizes(boolean usePortGridScale, boolean smallWindow, int buttonHeight) {
        // defaultSize and buttonWidth start from the same resource; buttonHeight is replaced by
        // defaultSize in the branches that do not use the passed-in value.
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button);
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button);
        int delHeight = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_del);
        int delWidth = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_del_width);
        int clrHeight = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_cls);
        int clrWidth = getResources().getDimensionPixelSize(R.dimen.zoom_calculator_button_cls);
        // Delete key height for the last branch: the zero key's text size plus 2 dp.
        int adjustedHeight = getResources().getDimensionPixelSize(R.dimen.dimens_2dp) + buttonHeight;
        // Width-to-height ratio of the delete key. With a width of 60 and height of 40 it is 1.5,
        // so a 50 px adjusted height gives a 75 px width below; a zero height falls back to 1.
        float delRatio = delHeight == 0 ? 1.0F : (float) delWidth / delHeight;
        boolean resized = true;
        if (smallWindow) {
            int[] screenSize = CalculatorUtils.getWindowSize(mContext);
            if (screenSize != null && screenSize.length == 2) {
                float scale;
                // Screens shorter than oslo_multi_min_screen_height use 0.7, others 0.82. A 100 px
                // resource becomes 70 or 82 px.
                if (screenSize[1] < getResources().getDimensionPixelOffset(R.dimen.oslo_multi_min_screen_height)) {
                    scale = 0.7F;
                } else {
                    scale = 0.82F;
                }
                delHeight = (int) (delHeight * scale);
                delWidth = (int) (delWidth * scale);
                clrHeight = (int) (clrHeight * scale);
                clrWidth = (int) (clrWidth * scale);
                buttonWidth = (int) (buttonWidth * scale);
                buttonHeight = (int) (defaultSize * scale);
            } else {
                buttonHeight = defaultSize;
            }
        } else if (usePortGridScale) {
            // Each size is multiplied by the port grid's width scale; buttons use 20 dp, delete 21
            // dp high, clear 23 dp square.
            buttonHeight = (int) (CalculatorPortGrid.widthScale
                    * getResources().getDimensionPixelSize(R.dimen.dimens_20dp));
            buttonWidth = (int) (CalculatorPortGrid.widthScale
                    * getResources().getDimensionPixelSize(R.dimen.dimens_20dp));
            delHeight = (int) (CalculatorPortGrid.widthScale
                    * getResources().getDimensionPixelSize(R.dimen.dimens_21dp));
            delWidth = (int) (CalculatorPortGrid.widthScale
                    * getResources().getDimensionPixelSize(R.dimen.oslo_multi_min_del_width));
            clrHeight = (int) (CalculatorPortGrid.widthScale
                    * getResources().getDimensionPixelSize(R.dimen.dimens_23dp));
            clrWidth = (int) (CalculatorPortGrid.widthScale
                    * getResources().getDimensionPixelSize(R.dimen.dimens_23dp));
        } else if (delHeight != 0) {
            delWidth = (int) (adjustedHeight * delRatio);
            buttonWidth = buttonHeight;
            delHeight = adjustedHeight;
            clrHeight = delHeight;
            clrWidth = clrHeight;
        } else {
            resized = false;
            buttonHeight = defaultSize;
        }
        if (resized) {
            mButtonHeight = buttonHeight;
            mButtonWidth = buttonWidth;
            mDelButtonHeight = delHeight;
            mDelButtonWidth = delWidth;
            mClrButtonHeight = clrHeight;
            mClrButtonWidth = clrWidth;
        }
        return resized;
    }

    /**
     * Landscape phone variant. It hides the status bar and marks the activity's layout as
     * landscape.
     */
    public final void initLandView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView land");
        Window window = requireActivity().getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
        controller.setSystemBarsBehavior(2);
        mIsUnFoldLayout = false;
        mLandscapeMode = true;
        ((Calculator) mContext).setLandscapeLayout(true);
        if (CalculatorUtils.isScreenHeightCompact(mContext)) {
            mRootView = inflater.inflate(R.layout.activity_calculator_land_dragonfly, group, false);
        } else {
            mRootView = inflater.inflate(R.layout.activity_calculator_land, group, false);
        }
        mNumericGrid = (CalculatorGrid) mRootView.findViewById(R.id.pad_numeric);
        // Outside folded or compact screens, the numeric pad gets a 4 dp bottom margin, and phones
        // also get the narrow result margins.
        if (!PrefsCache.isFoldedOrCompact(mContext)) {
            View numericGrid = mNumericGrid;
            if (numericGrid != null) {
                RelativeLayout.LayoutParams layoutParams;
                if (numericGrid.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    layoutParams = (RelativeLayout.LayoutParams) mNumericGrid.getLayoutParams();
                } else {
                    layoutParams = null;
                }
                if (layoutParams != null) {
                    layoutParams.bottomMargin = DensityUtils.dpToPx(CalculatorApplication.getAppContext(), 4.0F);
                    if (!CalculatorUtils.isTabletDevice(mContext)) {
                        mUseNarrowMargin = true;
                    }
                    mNumericGrid.setLayoutParams(layoutParams);
                }
            }
        }
        initAdvancedViews(mRootView);
        CalculatorUtils.initKeyboard(mNumericGrid, this, mContext, false);
        ((Calculator) mContext).setTabViewVisibility(View.GONE);
        initOperatorButtons(mRootView, false, false, false);
    }

    /**
     * Reloads history only when the history panel has been inflated; the load runs on a shared
     * handler thread and fills a new list.
     */
    public final void loadHistoryAsync() {
        ViewGroup historyLayout = mHistoryLayout;
        if (historyLayout != null && historyLayout.getChildCount() != 0) {
            ArrayList list = new ArrayList<>();
            HandlerThreadManager.getInstance().post(new HistoryLoadTask(this, list));
        }
    }

    /**
     * The four arrays are index-aligned: each primary key's inverse sits at the same index
     * (sin/arcsin, cos/arccos, tan/arctan, ln/exp, log/10^x, sqrt/square).
     */
    public final void initAdvancedViews(View view) {
        mInvToggle = (TextView) view.findViewById(R.id.toggle_inv);
        mRadModeButton = (Button) view.findViewById(R.id.rad_mode);
        mDegButton = (Button) view.findViewById(R.id.deg);
        mPrimaryFunctions = new View[]{view.findViewById(R.id.fun_sin),
                view.findViewById(R.id.fun_cos),
                view.findViewById(R.id.fun_tan),
                view.findViewById(R.id.fun_ln),
                view.findViewById(R.id.fun_log),
                view.findViewById(R.id.op_sqrt)};
        mPrimaryFunctionFrames = new View[]{view.findViewById(R.id.fun_sin_frame),
                view.findViewById(R.id.fun_cos_frame),
                view.findViewById(R.id.fun_tan_frame),
                view.findViewById(R.id.fun_ln_frame),
                view.findViewById(R.id.fun_log_frame),
                view.findViewById(R.id.op_sqrt_frame)};
        mInverseFunctions = new View[]{view.findViewById(R.id.fun_arcsin),
                view.findViewById(R.id.fun_arccos),
                view.findViewById(R.id.fun_arctan),
                view.findViewById(R.id.fun_exp),
                view.findViewById(R.id.fun_10pow),
                view.findViewById(R.id.op_sqr)};
        mInverseFunctionFrames = new View[]{view.findViewById(R.id.fun_arcsin_frame),
                view.findViewById(R.id.fun_arccos_frame),
                view.findViewById(R.id.fun_arctan_frame),
                view.findViewById(R.id.fun_exp_frame),
                view.findViewById(R.id.fun_10pow_frame),
                view.findViewById(R.id.op_sqr_frame)};
        // Angle keys show the evaluator's current mode, and inverse mode is restored from the
        // activity's saved bundle when one exists.
        updateDegreeModeViews(mEvaluator.getDegreeMode(0L));
        if (Calculator.getSavedState() != null) {
            onInverseToggled(Calculator.getSavedState().getBoolean("Calculator_inverse_mode"));
        }
    }

    public final void refreshUi() {
        // Only one pending rebuild is kept; several calls before it runs cause a single rebuild.
        mCalcHandler.removeMessages(MSG_REFRESH_UI);
        mCalcHandler.sendEmptyMessage(MSG_REFRESH_UI);
    }

    /**
     * Landscape zoom window variant. It marks the activity as being in land zoom mode.
     */
    public final void initLandZoomView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView land zoom");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = false;
        Calculator calculator = (Calculator) mContext;
        calculator.landZoomMode = true;
        calculator.setLandscapeLayout(false);
        mRootView = inflater.inflate(R.layout.activity_calculator_land_zoom, group, false);
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        mScienceGrid.setmHistoryChangeInter(this);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        initOperatorButtons(mRootView, false, false, false);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        int navigationBarHeight = PrefsCache.getNavigationBarHeight();
        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.dimens_14dp);
        // A visible navigation bar takes the 0 dp margin; without one the history panel keeps 14
        // dp above the bottom.
        int bottomMargin = navigationBarHeight > 0 ? getResources().getDimensionPixelSize(R.dimen.dimens_0dp)
                : defaultMargin;
        ViewGroup.MarginLayoutParams layoutParams = (CalculatorDrawerLayout.LayoutParams) mHistoryLayout.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        mHistoryLayout.setLayoutParams(layoutParams);
        restorePortState();
        CalculatorDrawerLayout.LayoutParams scienceLayoutParams =
                (CalculatorDrawerLayout.LayoutParams) mScienceGrid.getLayoutParams();
    }

    public final void updateHistoryLayoutPaddingBottom() {
        if (mHistoryLayout == null) {
            return;
        }
        LogUtils.info(TAG, "updateHistoryLayoutPaddingBottom");
        // Adds to the current bottom padding: 24 dp with gesture navigation and a bar height, 36
        // dp otherwise. A second call would add again.
        int paddingBottom = mHistoryLayout.getPaddingBottom();
        boolean gestureBarShown = PrefsCache.isGestureNavigation();
        int gestureBarHeight = PrefsCache.getNavigationBarHeight();
        int bottom = paddingBottom + (gestureBarShown && gestureBarHeight > 0
                ? DensityUtils.dpToPx(getContext(), 24.0F) : DensityUtils.dpToPx(getContext(), 36.0F));
        View historyLayout = mHistoryLayout;
        historyLayout.setPadding(historyLayout.getPaddingLeft(), mHistoryLayout.getPaddingTop(),
                mHistoryLayout.getPaddingRight(), bottom);
    }

    /**
     * Inflates the history children the first time the panel is needed; later calls only reload
     * the list. In tabletop mode the panel is told science is open.
     */
    public void inflateHistoryView() {
        HistoryRelativeLayout historyLayout = mHistoryLayout;
        if (historyLayout != null) {
            CalculatorGrid grid = mScienceGrid;
            if (grid != null) {
                if (mTabletopMode) {
                    historyLayout.setmOpenScience(true);
                } else {
                    historyLayout.setmOpenScience(grid.isOpenScience());
                }
                if (mHistoryLayout.getChildCount() > 0) {
                    loadHistoryAsync();
                    return;
                }
                LayoutInflater layoutInflater = getLayoutInflater();
                HistoryRelativeLayout layout = mHistoryLayout;
                if (layout != null) {
                    layoutInflater.inflate(R.layout.merge_history_childs, layout, true);
                    initHistoryUI(mHistoryLayout);
                }
            }
        }
    }

    /**
     * Reuses the existing animation view if there is one. The asset is chosen by SDK, the
     * confidential flag and dark mode, and the listeners unlock formula input and make the egg
     * dismissible when playback stops.
     */
    public final void initEggAnimationView() {
        if (mEggAnimationView == null) {
            mEggAnimationView = new LottieAnimationView(mContext);
        }
        LogUtils.debug(TAG, "is vendor apk = base");
        if (CalculatorUtils.isSdkAbove35() && !mConfidentialODC) {
            if (CalculatorUtils.isDarkMode(mContext)) {
                mEggAnimationView.setAnimation("never_settle_animation_oos16_dark.json");
            } else {
                mEggAnimationView.setAnimation("never_settle_animation_oos16_light.json");
            }
        } else if (CalculatorUtils.isAlwaysSupported()) {
            mEggAnimationView.setAnimation("never_settle_animation.json");
        }
        mEggAnimationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEggAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                mEggDismissible = true;
                mFormulaView.setUserInteractionEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mEggDismissible = true;
                mFormulaView.setUserInteractionEnabled(true);
            }
        });
        mEggContainer.setAlpha(1.0F);
    }

    /**
     * Landscape tablet variant with both science and numeric grids.
     */
    public final void initLandTabletView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView land oslo");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = true;
        mRootView = inflater.inflate(R.layout.activity_calculator_land_tablet, group, false);
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        mNumericGrid = (CalculatorGrid) mRootView.findViewById(R.id.pad_numeric);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        updateHistoryLayoutPaddingBottom();
        restorePortState();
    }

    /**
     * Moves the frame so its centre lands at the given fraction of the way to the target. With
     * halfScreen 1000, screenY 1200 and locationY 900, offset = (1000 − 300) / 2 − 900 = −550.
     * Fraction 1 gives −550; with frame move enabled, fraction 0 gives moveBottom instead of 0.
     */
    public final void moveCalculatorFrame(float fraction) {
        if (mCalculatorFrameLocationY != 0.0F && isAdded()) {
            float halfScreen = CalculatorUtils.getActivityHeight() / 2.0F
                    - getResources().getDimensionPixelOffset(R.dimen.dp_30);
            float screenY = mCalculatorFrameScreenY;
            float locationY = mCalculatorFrameLocationY;
            float offset = (halfScreen - (screenY - locationY)) / 2.0F - locationY;
            if (mFrameMoveEnabled) {
                int moveBottom = getResources()
                        .getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
                mCalculatorFrame.setTranslationY(offset * fraction + moveBottom * (1.0F - fraction));
            } else {
                mCalculatorFrame.setTranslationY(offset * fraction);
            }
            return;
        }
        // Not yet measured or not attached; the request is only logged.
        LogUtils.debug(TAG, " mCalculatorFrameLocationY = " + mCalculatorFrameLocationY + " isAdded " + isAdded());
    }

    /**
     * Portrait multi-window variant for larger devices.
     */
    public final void initPortMultiView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView port olso");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = true;
        mRootView = inflater.inflate(R.layout.activity_calculator_unfold_port_muti, group, false);
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        initOperatorButtons(mRootView, false, false, false);
        restorePortState();
    }

    /**
     * Portrait variant covering zoom windows, larger portrait screens and phones. padSplit means
     * window mode 3.
     */
    public final void initPortView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView port");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = false;
        mLandscapeMode = false;
        BaseActivity activity = (Calculator) mContext;
        boolean padSplit = mWindowMode == 3;
        boolean osloPort = PrefsCache.isTabletDevice() && (!activity.isInMultiWindowMode() || padSplit);
        // Stays {0, 0} unless the phone layout resolves a real screen size, and is then used for
        // the small-screen check.
        int[] layoutSize = new int[2];
        if (mZoomWindowMode) {
            mRootView = inflater.inflate(R.layout.activity_calculator_zoom_port, group, false);
        } else if (osloPort) {
            LogUtils.info(TAG, "initView port oslo");
            mRootView = inflater.inflate(R.layout.activity_calculator_port_olso, group, false);
        } else {
            layoutSize = LayoutUtils.resolveScreenSize(mContext, true);
            mRootView = inflater.inflate(R.layout.activity_calculator_port, group, false);
        }
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        mTransformationView = mRootView.findViewById(R.id.transformation_view);
        if (FeatureFlags.isDisabledFeature()) {
            View transformationView = mTransformationView;
            if (transformationView != null) {
                transformationView.setVisibility(View.GONE);
            }
        }
        updateHistoryLayoutPaddingBottom();
        if (mZoomWindowMode) {
            // Zoom windows need three keyboard dimensions. The third scales the history top
            // margin, chosen by fold or tablet; this path then returns early.
            double[] zoomSize = PrefsCache.getKeyboardDimensions(mContext);
            if (zoomSize.length == 3) {
                boolean foldingScreen = CalculatorUtils.isFolded(mContext);
                boolean tableScreen = CalculatorUtils.isTablet(mContext);
                LogUtils.info(TAG, "isFoldingScreenState=" + foldingScreen + "isTableScreen=" + tableScreen);
                int marginTopRes = foldingScreen ? R.dimen.zoom_port_fold_history_margin_top_min
                        : tableScreen ? R.dimen.zoom_port_Oslo_history_margin_top_min
                        : R.dimen.zoom_port_history_margin_top_min;
                int marginTop = (int) (zoomSize[2] * getResources().getDimensionPixelSize(marginTopRes));
                ViewGroup.MarginLayoutParams layoutParams = (CalculatorDrawerLayout.LayoutParams) mHistoryLayout.getLayoutParams();
                layoutParams.topMargin = marginTop;
                mHistoryLayout.setLayoutParams(layoutParams);
                initOperatorButtons(mRootView, true, false, false);
                restorePortState();
                return;
            }
        } else if (LayoutUtils.isSmallScreen(mContext, layoutSize)) {
            ((Calculator) mContext).setTabViewVisibility(View.GONE);
        } else {
            ((Calculator) mContext).setTabViewVisibility(View.VISIBLE);
        }
        // Non-compact zoom types align the history panel with the grid's height difference and
        // resize operator images; compact types keep layout sizes.
        if (!PrefsCache.isCompactZoomType(mContext)) {
            ViewGroup.MarginLayoutParams layoutParams = (CalculatorDrawerLayout.LayoutParams) mHistoryLayout.getLayoutParams();
            layoutParams.topMargin = mScienceGrid.getHeightDifference();
            mHistoryLayout.setLayoutParams(layoutParams);
            initOperatorButtons(mRootView, true, true, osloPort);
        } else {
            initOperatorButtons(mRootView, false, false, false);
        }
        restorePortState();
    }

    /**
     * Inserts a stored result or expression at the cursor and moves the cursor past it. A delta of
     * -1 means nothing was inserted.
     */
    public final void pasteExpression(boolean hasResult, long index) {
        int delta;
        if (hasResult) {
            delta = mEvaluator.insertResultAt(mCursorPosition, index);
        } else {
            delta = mEvaluator.insertExprAt(mCursorPosition, index, false);
        }
        if (delta != -1) {
            setCursorPositionStart(mCursorPosition + delta);
        }
    }

    /**
     * Builds the whole view tree for the current configuration. It runs in onCreateView and again
     * from rebuildView, so every mode flag is reset before a layout is chosen.
     */
    public final void initView(LayoutInflater inflater, ViewGroup group, boolean isZoomRefresh) {
        // Cached preferences and bitmaps are dropped so each rebuild reads the current
        // configuration.
        PrefsCache.clear(mContext);
        BitmapCache.clear();
        if (CalculatorUtils.isSdkAbove35()) {
            mIsEggShown = false;
            // The confidential flag may be missing from the platform; both an exception and
            // NoSuchMethodError leave it unchanged.
            try {
                mConfidentialODC = Flags.coloros1600ConfidentialOdc();
            } catch (Exception e) {
                LogUtils.error(TAG, "coloros1600ConfidentialOdc error = " + e.getMessage());
            } catch (NoSuchMethodError e) {
                LogUtils.info(TAG, "no such method error");
            }
        }
        mUseNarrowMargin = false;
        int windowType = CalculatorUtils.getWindowModeType(mContext);
        Window window = requireActivity().getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.show(WindowInsetsCompat.Type.statusBars());
        controller.setSystemBarsBehavior(1);
        ((Calculator) mContext).setTabViewVisibility(View.VISIBLE);
        mScreenHeightDp = getResources().getConfiguration().screenHeightDp;
        mScreenWidthDp = getResources().getConfiguration().screenWidthDp;
        mFontScale = getResources().getConfiguration().fontScale;
        mMoveFrameDown = false;
        mZoomWindowMode = false;
        mLandZoomMode = false;
        mCalculatorFrameLocationY = 0.0F;
        // Landscape counts only when the screen is not a maximal fold screen; otherwise portrait
        // is used.
        if (!CalculatorUtils.isPortrait(mContext) && !CalculatorUtils.isMaxFoldScreen(mContext)) {
            mOrientation = 2;
        } else {
            mOrientation = 1;
        }
        mEvaluator = NumberFormatter.getInstance(mContext);
        mEvaluator.setCallback(mFormulaListener);
        LogUtils.debug(TAG, "mScreenHeightDp = " + mScreenHeightDp + "mScreenWidthDp =" + mScreenWidthDp
                + " mOrientation=" + mOrientation);
        // Three routes: zoom windows by aspect ratio type, large folded or pad screens through the
        // fold portrait view, and everything else by zoom type and orientation.
        boolean foldUnfolded = CalculatorUtils.isLargeScreenFolded(mContext);
        boolean foldPort = CalculatorUtils.shouldUsePadLayout(mContext);
        mZoomWindowMode = CalculatorUtils.isFlashCardZoom(mContext);
        updateWindowMode();
        if (mZoomWindowMode) {
            if (3 == PrefsCache.getAspectRatioType(mContext)) {
                initPortView(inflater, group);
            } else {
                mLandZoomMode = true;
                initLandZoomView(inflater, group);
            }
        } else if (!foldUnfolded && !foldPort) {
            mTabletopMode = false;
            int osloType = CalculatorUtils.getZoomType(mContext);
            // A zoom-triggered refresh ignores the zoom type unless it is 16, so it falls to the
            // default branches.
            if (isZoomRefresh && osloType != 16) {
                osloType = 0;
            }
            LogUtils.debug(TAG, "isZoomRefresh = " + isZoomRefresh + " osloType =" + osloType);
            // Landscape mapping: type 1 tablet landscape, 2, 16 and 18 portrait with the frame
            // moved down, 4 and 8 flatbed, otherwise the landscape phone layout.
            if (mOrientation == 2) {
                if (osloType == 1) {
                    initLandTabletView(inflater, group);
                } else if (osloType == 2) {
                    mMoveFrameDown = true;
                    initPortView(inflater, group);
                } else if (osloType == 4 || osloType == 8) {
                    initFlatbedView(inflater, group);
                } else if (osloType == 16 || osloType == 18) {
                    mMoveFrameDown = true;
                    initPortView(inflater, group);
                } else if (mZoomWindowMode) {
                    initPortView(inflater, group);
                } else {
                    initLandView(inflater, group);
                }
            } else if (osloType == 1) {
                initPortView(inflater, group);
            } else if (osloType == 2 || osloType == 4 || osloType == 8) {
                initPortMultiView(inflater, group);
            } else if (osloType == 21) {
                initDragonflyPortView(inflater, group);
            } else {
                mMoveFrameDown = true;
                initPortView(inflater, group);
            }
        } else {
            initFoldPortView(inflater, group);
        }
        // These ids exist in each layout variant, so the shared setup below works whichever
        // variant was inflated.
        mFormulaView = (CalculatorFormula) mRootView.findViewById(R.id.formula);
        CalculatorUtils.setFormulaTextColor(mFormulaView, mContext);
        mTextWatcher = new FormulaTextWatcher(this);
        mFormulaView.addTextChangedListener(mTextWatcher);
        mResultView = (CalculatorResult) mRootView.findViewById(R.id.result);
        if (CalculatorUtils.isFoldedMultiWindow(mContext)) {
            TextView resultView = mResultView;
            // Converts the current pixel size back to a unit value and halves it for folded
            // multi-window.
            resultView.setTextSize(DensityUtils.pxToDp(mContext, resultView.getTextSize()) * 0.5F);
        }
        if (mUseNarrowMargin) {
            int paddingStart = mResultView.getPaddingStart();
            int paddingTop = mResultView.getPaddingTop();
            int paddingEnd = getResources().getDimensionPixelSize(R.dimen.dimens_2dp);
            int paddingBottom = mResultView.getPaddingBottom();
            mResultView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
        mCalculatorFrame = (CalculatorFrameLayout) mRootView.findViewById(R.id.calculator_frame);
        if (foldUnfolded && CalculatorUtils.isPocketFullScreen(mContext)) {
            // Full-screen pockets on large folds centre the frame in the content by removing
            // margins and tying top and bottom to calculator_content.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mCalculatorFrame.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.topToTop = R.id.calculator_content;
            layoutParams.bottomToBottom = R.id.calculator_content;
            mCalculatorFrame.setLayoutParams(layoutParams);
        } else if (mZoomWindowMode && !mLandZoomMode && PrefsCache.getKeyboardDimensions(mContext)[1] > 700.0) {
            mCalculatorFrame.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimens_25dp), 0,
                    getResources().getDimensionPixelOffset(R.dimen.dimens_25dp), 0);
        }
        CalculatorFrameLayout calculatorFrame = mCalculatorFrame;
        if (calculatorFrame != null) {
            calculatorFrame.setFormula(mFormulaView);
            mCalculatorFrame.setResult(mResultView);
            boolean displayMoveSupported = PrefsCache.isTablet();
            // The frame's centre can only be read after layout. The listener captures it once,
            // caches the activity height, applies the first move, and removes itself only after a
            // successful capture.
            if (foldUnfolded && !CalculatorUtils.shouldUsePadLayout(mContext) || displayMoveSupported) {
                mCalculatorFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mCalculatorFrameLocationY == 0.0F) {
                            // Frame movement during panel animation is on only on tablets and only
                            // while the science panel is closed.
                            mFrameMoveEnabled = !((Calculator) mContext).isScienceCalculatorOpen() && displayMoveSupported;
                            mCalculatorFrameLocationY = mCalculatorFrame.getTop()
                                    + mCalculatorFrame.getHeight() / 2.0F;
                            int[] location = new int[2];
                            mCalculatorFrame.getLocationOnScreen(location);
                            mCalculatorFrameScreenY = location[1] + mCalculatorFrame.getHeight() / 2.0F;
                            LogUtils.debug(TAG, " onGlobalLayout Y = " + mCalculatorFrameScreenY + "  "
                                    + mCalculatorFrame.getBottom());
                            CalculatorUtils.cacheActivityHeight(getActivity());
                            if (mTabletopMode) {
                                moveCalculatorFrame(1.0F);
                            } else if (!displayMoveSupported || mOrientation != 2) {
                                moveCalculatorFrame(0.0F);
                            }
                            mCalculatorFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
            // Starting offset: with science open the frame is lowered only when history is also
            // open and this layout moves the frame down.
            if (((Calculator) mContext).isScienceCalculatorOpen()) {
                if (mMoveFrameDown && ((Calculator) mContext).isHistoryOpen()) {
                    moveFrameDown();
                } else {
                    mCalculatorFrame.setTranslationY(0.0F);
                }
            } else if (mMoveFrameDown) {
                moveFrameDown();
            }
            // Window type 1 shrinks the result text to 0.82 and lowers the frame margin; types 6,
            // 7 and 8 use the multi-window result margin.
            if (CalculatorUtils.getWindowModeType(mContext) == 1) {
                mResultView.setTextSize(DensityUtils.pxToDp(getContext(), mResultView.getTextSize()) * 0.82F);
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) mCalculatorFrame.getLayoutParams();
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.oslo_multi_min_port_frame_margin_bottom)
                        - DensityUtils.pxToDp(mContext, 15.0F);
                mCalculatorFrame.setLayoutParams(layoutParams);
            } else if (windowType != 7 && windowType != 6 && windowType != 8) {
                if (!mZoomWindowMode) {
                    int windowHeight = CalculatorUtils.getWindowHeight(mContext);
                    int windowHeightDp = DensityUtils.pxToDp(mContext, windowHeight);
                    // Unrotated fold devices with button navigation and a window under 699 dp get
                    // the smaller bottom margin.
                    if (CalculatorUtils.getDisplayRotation(mContext) == 0 && CalculatorUtils.isScreenFoldFeature()
                            && !PrefsCache.isGestureNavigation() && windowHeightDp < 699) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCalculatorFrame.getLayoutParams();
                        layoutParams.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.oslo_multi_min_port_frame_margin_bottom)
                                - DensityUtils.pxToDp(mContext, 15.0F);
                        mCalculatorFrame.setLayoutParams(layoutParams);
                    }
                }
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) mCalculatorFrame.getLayoutParams();
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.multi_min_port_frame_result_margin_bottom)
                        - DensityUtils.pxToDp(mContext, 15.0F);
                mCalculatorFrame.setLayoutParams(layoutParams);
            }
        }
        mFormulaHScroll = (HorizontalScrollView) mRootView.findViewById(R.id.formula_container);
        if (mUseNarrowMargin) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFormulaHScroll.getLayoutParams();
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimens_2dp);
            mFormulaHScroll.setLayoutParams(layoutParams);
        }
        mResultView.setEvaluator(mEvaluator, 0L);
        mDeleteButton = mRootView.findViewById(R.id.del);
        // Posted so the listener is attached after the button has been laid out; a long press
        // stops menus and clears everything.
        mDeleteButton.post(new Runnable() {
            @Override
            public void run() {
                if (mDeleteButton != null) {
                    mDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            LogUtils.debug(TAG, "mDelButton onLongClick");
                            stopActionModeOrContextMenu();
                            onClear();
                            return true;
                        }
                    });
                }
            }
        });
        ((TextView) mRootView.findViewById(R.id.dec_point)).setText(DecimalSeparator.getDecimalSeparator());
        mFormulaView.setOnContextMenuClickListener(mContextMenuClickListener);
        mFormulaView.setOnDisplayMemoryOperationsListener(mMemoryOpsListener);
        mFormulaView.setOnFocusChangeListener((view, hasFocus) -> onFormulaFocusChanged(view, hasFocus));
        mFormulaView.setOnTextSizeChangeListener(this);
        // A saved bundle restores the previous state. A fresh start uses INPUT and non-inverse
        // keys and, once the formula is laid out, checks the launch intent for an expression.
        if (Calculator.getSavedState() != null) {
            restoreInstanceState(Calculator.getSavedState());
        } else {
            mDisplayState = DisplayState.INPUT;
            onInverseToggled(false);
            mFormulaView.post(new Runnable() {
                @Override
                public void run() {
                    getExpressionFromSearch();
                }
            });
        }
        Intent intent = getActivity().getIntent();
        // The mini_jump extra set to true starts with a cleared display; false or absent restores
        // the saved expression.
        if (intent.hasExtra("mini_jump")) {
            if (intent.getBooleanExtra("mini_jump", false)) {
                onClear();
            } else {
                initState();
                restoreDisplay();
            }
        } else {
            initState();
            restoreDisplay();
        }
    }

    /**
     * Slides the frame over 400 ms between 0 and moveBottom; moveBack runs from moveBottom back to
     * 0.
     */
    public final void animateFrameMove(boolean moveBack) {
        int moveBottom = getResources().getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                if (moveBack) {
                    mCalculatorFrame.setTranslationY((1.0F - animatedFraction) * moveBottom);
                } else {
                    mCalculatorFrame.setTranslationY(animatedFraction * moveBottom);
                }
            }
        });
        animator.setDuration(400L);
        animator.setInterpolator(AnimationInterpolators.INSTANCE.getMoveInterpolator());
        animator.start();
    }

    public void setViewSize(View view, int height, int width) {
        // The view must be inside a FrameLayout because its layout params are cast to
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Follows the science panel animation by fraction × moveBottom, unless tabletop mode holds the
     * frame. Movement is recorded as enabled only while closing on a tablet in portrait.
     */
    public final void translateCalculatorFrame(float fraction, boolean closing) {
        int moveBottom = getResources().getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom);
        boolean moveEnabled;
        if (closing && PrefsCache.isTablet()) {
            moveEnabled = mOrientation == 1;
        } else {
            moveEnabled = false;
        }
        mFrameMoveEnabled = moveEnabled;
        if (mTabletopMode) {
            return;
        }
        mCalculatorFrame.setTranslationY(fraction * moveBottom);
    }

    public void refreshUiIfMultiWindowChanged() {
        if (mMultiWindowModeChanged) {
            refreshUi();
            mMultiWindowModeChanged = false;
        }
    }

    public boolean isResultState() {
        DisplayState state = mDisplayState;
        // Both a shown result and a restored one waiting to be shown count as result state.
        return state == DisplayState.INIT_FOR_RESULT || state == DisplayState.RESULT;
    }

    /**
     * Checks only the last character. "12+" and "3−" with the minus sign give true; "" and "3-"
     * with an ASCII hyphen give false.
     */
    public final boolean endsWithOperator(String text) {
        boolean empty = text.isEmpty();
        boolean result = false;
        if (!empty) {
            char last = text.charAt(text.length() - 1);
            if (new String(mOperators).indexOf(last) != -1) {
                result = true;
            }
        }
        return result;
    }

    public final void onFormulaFocusChanged(View view, boolean hasFocus) {
        // Focusing the formula while the egg can be dismissed dismisses it once.
        if (mEggDismissible && hasFocus) {
            dismissEgg();
            mEggDismissible = false;
        }
    }

    /**
     * Maps a saved state to the one to resume in: result states wait for a result, error and INIT
     * restart, EVALUATE and INPUT stay, and anything else (ANIMATE) becomes INPUT.
     */
    public final DisplayState mapSavedState(DisplayState state) {
        switch (state) {
            case RESULT:
            case INIT_FOR_RESULT:
                return DisplayState.INIT_FOR_RESULT;
            case ERROR:
            case INIT:
                return DisplayState.INIT;
            case EVALUATE:
            case INPUT:
                return state;
            default:
                return DisplayState.INPUT;
        }
    }

    public void clearHistory() {
        StatisticsUtils2.reportEvent(mContext, "STATISTICS_APP_ID", "event_clear_history_records", null);
        long remainCount;
        // When everything can be cleared, nothing remains; otherwise a fake clear keeps entries
        // and the current top index is stored.
        if (mEvaluator.canClearAll()) {
            LogUtils.debug(TAG, "clear");
            mEvaluator.clearAll();
            remainCount = 0L;
        } else {
            remainCount = (int) mEvaluator.getMaxIndex();
            LogUtils.debug(TAG, "fakeClear remainHistroyCount " + remainCount);
            mEvaluator.fakeClear();
        }
        // getHistoryCount subtracts this stored count. With a stored 40 and a maximum index of 43,
        // three entries show.
        mContext.getSharedPreferences("SP_NAME_EXPR", 0).edit()
                .putLong("SP_KEY_REMAIN_HISTROY_COUNT", remainCount).apply();
        mHistoryList.clear();
        mHistoryAdapter.setResultState(mIsResultState);
        mHistoryAdapter.setHideResult(mHideResult);
        mHistoryAdapter.setFormulaEmpty(mFormulaEmpty);
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the unprocessed tail and the result preview, empties the main expression and redraws
     * it in INPUT.
     */
    public void resetInput() {
        mUnprocessedChars = null;
        mResultView.clear();
        mEvaluator.clearMain();
        setState(DisplayState.INPUT);
        redisplayFormula();
    }

    /**
     * Clears only in RESULT, INPUT or ERROR; an evaluation, animation or init state keeps its
     * expression.
     */
    public final void clearMainExpression() {
        DisplayState state = mDisplayState;
        if (state == DisplayState.RESULT || state == DisplayState.INPUT || state == DisplayState.ERROR) {
            setState(DisplayState.INPUT);
            resetCursor();
            mEvaluator.clearMain();
        }
    }

    /**
     * Returns -1 for a too-fast click, 1 after opening history and 0 after closing it.
     */
    public int onClickHistoryToggle() {
        if (CalculatorUtils.isFastClick()) {
            return -1;
        }
        LogUtils.debug(TAG, "onClickHistoryToggle");
        CalculatorDrawerLayout drawerLayout = mDrawerLayout;
        boolean historyOpen = drawerLayout != null ? drawerLayout.isDrawerOpen(Gravity.START) : false;
        Calculator calculator = (Calculator) mContext;
        boolean scienceOpen = calculator.isScienceCalculatorOpen();
        if (!historyOpen) {
            // The frame slides only when science is open and the app is not in multi-window.
            boolean moveFrame = CalculatorUtils.isInMultiWindow(mContext) ? false : scienceOpen;
            mScienceGrid.setOpenHistory(true);
            setSwitchMenuStatus(false, false);
            inflateHistoryView();
            StatisticsUtils2.reportEvent(mContext, "STATISTICS_APP_ID", "event_open_history_records", null);
            mHistoryAdapter.notifyDataSetChanged();
            // The slide and menu switch are skipped on large folds, pad layouts, land zoom and
            // flexible multi-window.
            if (!CalculatorUtils.isLargeScreenFolded(mContext) && !CalculatorUtils.shouldUsePadLayout(mContext) && moveFrame
                    && !mLandZoomMode && !CalculatorUtils.isFlexibleMultiWindow(mContext)) {
                animateFrameMove(false);
                setMenuItemVisible(false);
            }
            CalculatorDrawerLayout drawer = mDrawerLayout;
            if (drawer != null) {
                drawer.openDrawer(Gravity.START);
            }
            calculator.showHistoryToolbar();
            return 1;
        }
        calculator.updateToolbarLayout();
        mScienceGrid.setOpenHistory(false);
        CalculatorDrawerLayout drawer = mDrawerLayout;
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
        // On close, science menus return and the frame slides back up, with the same screen
        // checks; with science closed the science menu is offered again.
        if (scienceOpen) {
            setSwitchMenuStatus(false, true);
            if (!CalculatorUtils.isLargeScreenFolded(mContext) && !CalculatorUtils.shouldUsePadLayout(mContext)
                    && !CalculatorUtils.isInMultiWindow(mContext) && !CalculatorUtils.isFlexibleMultiWindow(mContext)) {
                animateFrameMove(true);
                setMenuItemVisible(true);
            }
        } else {
            setSwitchMenuStatus(true, false);
        }
        return 0;
    }

    /**
     * Disables the science keys at once and, where the frame can move, feeds the close animation's
     * progress to translateCalculatorFrame.
     */
    public void closeScienceCalculator() {
        CalculatorGrid grid = mScienceGrid;
        if (grid != null) {
            disableAdvancedButtons(grid);
            LogUtils.debug(TAG, "closeScienceCalculator");
            StatisticsUtils2.reportCloseScienceCalculator(mContext);
            if (!CalculatorUtils.isLargeScreenFolded(mContext) && !CalculatorUtils.shouldUsePadLayout(mContext)
                    && !CalculatorUtils.isFlexibleMultiWindow(mContext)) {
                mScienceGrid.closeScience(new ScienceAnimatorListener() {
                    @Override
                    public void onAnimationProgress(float fraction) {
                        translateCalculatorFrame(fraction, true);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        setMenuItemVisible(false);
                    }
                });
            }
        }
    }

    public final void onAngleModeChanged(boolean degreeMode) {
        // A collapsible shown result is folded into the expression first, so the new angle mode
        // re-evaluates the whole calculation.
        if (mDisplayState == DisplayState.RESULT && mEvaluator.getExpr(0L).isCollapsible()) {
            mEvaluator.collapse(mEvaluator.getMaxIndex());
            redisplayFormula();
        }
        mEvaluator.setDegreeMode(degreeMode);
        updateDegreeModeViews(degreeMode);
        // Back to INPUT with no result shown; evaluation restarts only when no unprocessed tail is
        // waiting.
        setState(DisplayState.INPUT);
        mResultView.clear();
        if (!haveUnprocessed()) {
            evaluateIfNeeded();
        }
    }

    public final void postInitScienceAnimatorListeners() {
        View rootView = mRootView;
        if (rootView != null && mScienceGrid != null) {
            // Posted so the grid is laid out; the grid is checked again because a rebuild may have
            // replaced it.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (mScienceGrid != null) {
                        initScienceAnimatorListeners();
                    }
                }
            });
        }
    }

    /**
     * Shows either the primary or the inverse keys and frames, using INVISIBLE so the grid keeps
     * its cells. Does nothing before the inverse toggle is found.
     */
    public final void onInverseToggled(boolean showInverse) {
        TextView invToggle = mInvToggle;
        if (invToggle == null) {
            return;
        }
        invToggle.setSelected(showInverse);
        if (showInverse) {
            mInvToggle.setContentDescription(mContext.getString(R.string.desc_inv_on));
            mInvToggle.setTextColor(COUIContextUtil.getAttrColor(mContext,
                    com.garberex.appcompat.R.attr.couiColorPrimary));
            for (View view : mPrimaryFunctions) {
                view.setVisibility(View.INVISIBLE);
            }
            for (View view : mPrimaryFunctionFrames) {
                view.setVisibility(View.INVISIBLE);
            }
            for (View view : mInverseFunctions) {
                view.setVisibility(View.VISIBLE);
            }
            for (View view : mInverseFunctionFrames) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            mInvToggle.setContentDescription(mContext.getString(R.string.desc_inv_off));
            mInvToggle.setTextColor(COUIContextUtil.getAttrColor(mContext, R.attr.couiColorSecondNeutral));
            for (View view : mPrimaryFunctions) {
                view.setVisibility(View.VISIBLE);
            }
            for (View view : mPrimaryFunctionFrames) {
                view.setVisibility(View.VISIBLE);
            }
            for (View view : mInverseFunctions) {
                view.setVisibility(View.INVISIBLE);
            }
            for (View view : mInverseFunctionFrames) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Highlights the active angle key in the primary colour and the other in the secondary neutral
     * colour; missing views or context skip it.
     */
    public final void updateDegreeModeViews(boolean degreeMode) {
        TextView selectedView;
        if (degreeMode) {
            selectedView = mDegButton;
        } else {
            selectedView = mRadModeButton;
        }
        TextView unselectedView;
        if (!degreeMode) {
            unselectedView = mDegButton;
        } else {
            unselectedView = mRadModeButton;
        }
        if (selectedView != null && unselectedView != null) {
            Context context = mContext;
            if (context != null) {
                selectedView.setTextColor(COUIContextUtil.getAttrColor(context,
                        com.garberex.appcompat.R.attr.couiColorPrimary));
                unselectedView.setTextColor(COUIContextUtil.getAttrColor(mContext,
                        R.attr.couiColorSecondNeutral));
            }
        }
    }

    @Override
    public void onDialogClick(AlertDialogFragment fragment, int which) {}

    /**
     * Back to INPUT and the result view drops the cancelled evaluation.
     */
    @Override
    public void onCancelled(long index) {
        setState(DisplayState.INPUT);
        mResultView.onCancelled(index);
    }

    /**
     * Looks the advanced keys up again in the given grid, then disables each one found.
     */
    public final void disableAdvancedButtons(CalculatorGrid grid) {
        findAdvancedButtons(grid);
        for (View view : mAdvancedButtons) {
            if (view != null) {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Writes display state, unprocessed text, the serialised evaluator and inverse mode. Nothing
     * is written before initView has set the evaluator.
     */
    public void saveInstanceState(Bundle bundle) {
        if (mEvaluator != null) {
            bundle.putInt("Calculator_display_state", mDisplayState.ordinal());
            bundle.putCharSequence("Calculator_unprocessed_chars", mUnprocessedChars);
            ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
            try (ObjectOutput out = new ObjectOutputStream(byteArrayStream)) {
                mEvaluator.saveInstanceState(out);
            } catch (IOException e) {
                // Writing into a byte array stream does not do real I/O, so an IOException is
                // treated as impossible.
                throw new AssertionError("Impossible IO exception", e);
            }
            bundle.putByteArray("Calculator_eval_state", byteArrayStream.toByteArray());
            View invToggle = mInvToggle;
            if (invToggle != null) {
                bundle.putBoolean("Calculator_inverse_mode", invToggle.isSelected());
            }
            // Called after the evaluator state has been written into the bundle.
            mEvaluator.afterSaveState();
        }
    }

    public final void applyLandscapeLayout() {
        if (getActivity() != null) {
            ((Calculator) getActivity()).setLandscapeLayout(true);
        }
    }

    /**
     * Enables the science keys at once and, where the frame can move, feeds the open animation's
     * progress to translateCalculatorFrame.
     */
    public void openScienceCalculator() {
        CalculatorGrid grid = mScienceGrid;
        if (grid != null) {
            enableAdvancedButtons(grid);
            LogUtils.debug(TAG, "openScienceCalculator");
            StatisticsUtils2.reportOpenScienceCalculator(mContext, 1);
            if (!CalculatorUtils.isLargeScreenFolded(mContext) && !CalculatorUtils.shouldUsePadLayout(mContext)
                    && !CalculatorUtils.isFlexibleMultiWindow(mContext)) {
                mScienceGrid.openScience(new ScienceAnimatorListener() {
                    @Override
                    public void onAnimationProgress(float fraction) {
                        translateCalculatorFrame(fraction, false);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        setMenuItemVisible(true);
                    }
                });
            }
        }
    }

    @Override
    public void onFrameMoveProgress(float fraction) {
        moveCalculatorFrame(fraction);
    }

    /**
     * Runs from MSG_LOAD_EXPRESSION after the first draw. Launch state 1 restores a shown result;
     * otherwise the expression is reloaded, the cursor placed, the formula scrolled to the end and
     * a live evaluation started.
     */
    public final void loadExpression() {
        LogUtils.debug(TAG, "drawFormulaAndReslut loadExp");
        if (mEvaluator != null) {
            if (CalculatorApplication.getLaunchState() == 1) {
                setCursorPositionStart(mEvaluator.getExprLength());
                restoreResultState();
            } else {
                mEvaluator.loadExpressionState();
                View formulaView;
                // A cursor saved before recreation is applied once while the formula lacks focus;
                // otherwise the cursor goes to the end.
                if (mOldCursorPositionStart >= 0 && (formulaView = mFormulaView) != null && !formulaView.hasFocus()) {
                    setCursorPositionStart(mOldCursorPositionStart);
                    mFormulaView.requestFocus();
                    mOldCursorPositionStart = -1;
                } else {
                    setCursorPositionStart(mEvaluator.getExprLength());
                }
                Handler handler = mCalcHandler;
                if (handler != null) {
                    handler.removeMessages(MSG_FORMULA_SCROLL_TO_END);
                    mCalcHandler.sendEmptyMessage(MSG_FORMULA_SCROLL_TO_END);
                }
                // Launch state 3 is set by onError, so a restored error is shown again.
                if (CalculatorApplication.getLaunchState() == 3) {
                    mShowRestoredError = true;
                }
                refreshDisplay();
            }
            if (getActivity() != null) {
                loadHistoryAsync();
            }
        }
    }

    /**
     * Adds the circle and the animation to their containers and locks formula input until playback
     * stops. The circle grows from 0 after a 1216 ms delay over 300 ms; the colour changes run
     * after that scale set.
     */
    public final void startEggScaleAnimation() {
        mEggScaleContainer.addView(mEggCircleView);
        mEggContainer.addView(mEggAnimationView);
        mEggAnimationView.setVisibility(View.VISIBLE);
        mEggAnimationView.playAnimation();
        mFormulaView.setUserInteractionEnabled(false);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mEggCircleView, View.SCALE_X, 0.0F, 1.0F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mEggCircleView, View.SCALE_Y, 0.0F, 1.0F);
        scaleXAnimator.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F));
        scaleYAnimator.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F));
        scaleXAnimator.setDuration(300L).setStartDelay(1216L);
        scaleYAnimator.setDuration(300L).setStartDelay(1216L);
        // Colour steps by delay and duration: step 1 at 0 for 217 ms, step 2 at 0 for 200 ms, step
        // 3 at 217 for 416 ms, step 4 at 200 for 500 ms.
        ValueAnimator colorAnimator1 = createColorAnimator(mEggCircleView,
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_1, null),
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_2, null),
                217L, 0L);
        ValueAnimator colorAnimator2 = createColorAnimator(mEggCircleView,
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_2, null),
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_3, null),
                200L, 0L);
        ValueAnimator colorAnimator3 = createColorAnimator(mEggCircleView,
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_3, null),
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_4, null),
                416L, 217L);
        ValueAnimator colorAnimator4 = createColorAnimator(mEggCircleView,
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_4, null),
                mContext.getResources().getColor(R.color.op_never_settle_bg_color_oos_16_5, null),
                500L, 200L);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleXAnimator, scaleYAnimator);
        AnimatorSet colorSet = new AnimatorSet();
        colorSet.playTogether(colorAnimator1, colorAnimator2, colorAnimator3, colorAnimator4);
        mEggAnimatorSet = new AnimatorSet();
        mEggAnimatorSet.play(scaleSet).before(colorSet);
        mEggAnimatorSet.start();
    }

    /**
     * Looks the advanced keys up again in the given grid, then enables each one found.
     */
    public final void enableAdvancedButtons(CalculatorGrid grid) {
        findAdvancedButtons(grid);
        for (View view : mAdvancedButtons) {
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    public final void updateAdvancedButtonsEnabled() {
        boolean scienceOpen;
        // Science keys are usable when the activity's science panel is open or the layout is an
        // unfolded one.
        if (!((Calculator) mContext).isScienceCalculatorOpen() && !mIsUnFoldLayout) {
            scienceOpen = false;
        } else {
            scienceOpen = true;
        }
        LogUtils.debug(TAG, "powerAdvanceButtonsAble openScienceCalculator =" + scienceOpen
                + "mIsUnFoldLayout =" + mIsUnFoldLayout);
        if (scienceOpen) {
            enableAdvancedButtons(mScienceGrid);
        } else {
            disableAdvancedButtons(mScienceGrid);
        }
    }

    public void evaluateIfNeeded() {
        // Live evaluation runs only while typing and only when hasInterestingOps is true for the
        // expression; the result arrives through onEvaluate or onError.
        if (mDisplayState == DisplayState.INPUT && mEvaluator.getExpr(0L).hasInterestingOps()) {
            mEvaluator.evaluateAndNotify(0L, this, mResultView);
        }
    }

    /**
     * Cancels every evaluation and any running result animation.
     */
    public void stopEvaluation() {
        NumberFormatter evaluator = mEvaluator;
        if (evaluator != null) {
            evaluator.cancelAll(true);
        }
        Animator animator = mCurrentAnimator;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public Context getContext() {
        // Caches the first context seen. Until the fragment is added, or if no context was found,
        // the application context is returned.
        if (mContext == null) {
            mContext = super.getContext();
        }
        if (isAdded()) {
            Context context = mContext;
            if (context != null) {
                return context;
            }
        }
        return CalculatorApplication.getAppContext();
    }

    @Override
    public void onPowerStateChanged() {
        updateAdvancedButtonsEnabled();
    }

    /**
     * Only window type 5 can be small. 280 dp wide is small; 320 dp wide is small only when at
     * least 680 dp tall, so 320 × 700 is small and 320 × 600 is not.
     */
    public boolean isSmallWindow() {
        if (mContext == null) {
            mContext = getActivity();
        }
        int[] windowSize = CalculatorUtils.getWindowSize(mContext);
        int windowType = CalculatorUtils.getWindowModeType(mContext);
        boolean smallWindow = false;
        if (windowType == 5) {
            int widthDp = DensityUtils.pxToDp(mContext, windowSize[0]);
            if (widthDp < 300 || widthDp < 360 && DensityUtils.pxToDp(mContext, windowSize[1]) >= 680) {
                smallWindow = true;
            }
        }
        return smallWindow;
    }

    @Override
    public void onHistoryItemClick(CharSequence text) {
        // The egg blocks history taps: a dismissible egg is dismissed, and a running egg animation
        // ignores the tap.
        if (mEggDismissible) {
            dismissEgg();
            mEggDismissible = false;
            return;
        }
        AnimatorSet animatorSet = mEggAnimatorSet;
        if (animatorSet == null || !animatorSet.isRunning()) {
            LottieAnimationView animationView = mEggAnimationView;
            if (animationView == null || !animationView.isAnimating()) {
                if (mEvaluator.getExpr(0L).hasContent()) {
                    LogUtils.debug(TAG, "event_click_history_records_to_calculator");
                    StatisticsUtils2.reportEvent(mContext, "STATISTICS_APP_ID",
                            "event_click_history_records_to_calculator", null);
                }
                // Launch state 2 marks fresh input; any selection is replaced and the cursor
                // pinned before the insert.
                CalculatorApplication.setLaunchState(2);
                cancelEvaluation();
                deleteSelectionIfAny();
                setCursorPositionStart(getSafeSelectionStart());
                if (mDisplayState == DisplayState.RESULT) {
                    switchToInput(true);
                }
                if (handleUnprocessed(text.toString())) {
                    return;
                }
                stopActionModeOrContextMenu();
                // With a saved history entry the stored expression is pasted. If the formula ends
                // in an operator it is kept, so "5+" followed by a tap gives "5+" plus the entry;
                // otherwise the main expression is replaced.
                if (mEvaluator.hasLastSaved()) {
                    long index = mEvaluator.getSavedIndex();
                    String formula = mFormulaView.getText().toString();
                    if (!formula.isEmpty() && endsWithOperator(formula)) {
                        clearIfResult();
                    } else {
                        clearMainExpression();
                    }
                    CalculatorExpression expr = mEvaluator.getHistoryExpr(index);
                    // The entry must fit under the length limit; after insertion the cursor is
                    // synced to the formula and focus is given to it.
                    if (expr != null && checkInputLength(expr.getLength())) {
                        pasteExpression(false, index);
                        refreshDisplay();
                        setCursorPositionStart(mCursorPosition);
                        mFormulaView.setSelection(mCursorPosition);
                        if (!mFormulaView.hasFocus()) {
                            mFormulaView.requestFocus();
                        }
                    }
                } else {
                    // Without a saved entry, the tapped text is parsed like pasted text.
                    addChars(text.toString(), false);
                }
            }
        }
    }

    public void redisplayFormula() {
        Activity activity = getActivity();
        // Skipped while the activity is finishing, destroyed or the fragment detached.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !isDetached()) {
            SpannableStringBuilder formula = mEvaluator.getExpr(0L).toSpannableStringBuilder(mContext);
            if (haveUnprocessed()) {
                // The unprocessed tail is drawn in red after the parsed expression.
                formula.append(mUnprocessedChars, mUnprocessedSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The cursor uses expression length plus tail length, so a mismatch here is logged.
            if (formula.length() != mEvaluator.getExprLength() + getUnprocessedLength()) {
                LogUtils.error(TAG, "Formula length " + formula.length()
                        + " differs from internal expression length = " + mEvaluator.getExprLength()
                        + " + unprocessedChars.length() = " + getUnprocessedLength());
            }
            mFormulaView.setFormulaText(formula);
            return;
        }
        LogUtils.debug(TAG, "redisplayFormula activity is null or detach");
    }

    public void getExpressionFromSearch() {
        // Handles a launch intent carrying an expression: the expression is parsed as explicit
        // input, bypassing the validity check, and saved at once; failures are only logged.
        Intent intent = getActivity().getIntent();
        if (intent != null && "com.oplus.calculator.EVALUATE_EXPRESSION".equals(intent.getAction())
                && intent.hasExtra("expression")) {
            try {
                String expression = intent.getStringExtra("expression");
                if (!TextUtils.isEmpty(expression) && mEvaluator != null) {
                    LogUtils.info(TAG, "expression = " + expression);
                    mEvaluator.clearMain();
                    addChars(expression, true);
                    mEvaluator.saveExpr();
                }
            } catch (Exception e) {
                LogUtils.info(TAG, "getExpressionFromSearch has exception");
            }
        }
    }

    @Override
    public void onHistoryTranslationChanged(float translationY) {
        mHistoryLayout.setTranslationY(translationY);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHistoryRecyclerView.getLayoutParams();
        layoutParams.bottomMargin = (int) translationY;
        mHistoryRecyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onError(long index, int errorResourceId) {
        if (!isAdded()) {
            return;
        }
        CalculatorApplication.setLaunchState(3);
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        DisplayState state = mDisplayState;
        // After equals, or for a restored error, the error is announced and shown, and the
        // restored flag is cleared.
        if (state != DisplayState.EVALUATE && !mShowRestoredError) {
            // While typing, only a timeout is shown; other errors just clear the preview and
            // record launch state 4, so an unfinished entry such as "5+" shows no error.
            if (state != DisplayState.INIT && state != DisplayState.INIT_FOR_RESULT) {
                if (errorResourceId == R.string.timeout) {
                    setState(DisplayState.ERROR);
                    mResultView.onError(index, errorResourceId);
                } else if (state != DisplayState.ERROR) {
                    mResultView.clear();
                    CalculatorApplication.setLaunchState(4);
                }
            } else {
                setState(DisplayState.ERROR);
                mResultView.onError(index, errorResourceId);
            }
        } else {
            mResultView.announceForAccessibility(getResources().getString(errorResourceId));
            setState(DisplayState.ERROR);
            mResultView.onError(index, errorResourceId);
            mShowRestoredError = false;
        }
    }

    public long getHistoryCount() {
        // History entries the user can see: the top index minus the count kept by a fake clear.
        return mEvaluator.getMaxIndex() - mContext.getSharedPreferences("SP_NAME_EXPR", 0)
                .getLong("SP_KEY_REMAIN_HISTROY_COUNT", 0L);
    }

    /**
     * Redraws the formula and marks it as a result directly; restoreDisplay then maps RESULT to
     * INIT_FOR_RESULT and asks the result view to evaluate.
     */
    public final void restoreResultState() {
        redisplayFormula();
        mDisplayState = DisplayState.RESULT;
        restoreDisplay();
    }

    @Override
    public void onTextSizeChanged(TextView textView, float oldSize) {
        // Only handled while typing; sizes changed during result states are ignored.
        if (mDisplayState != DisplayState.INPUT) {
            return;
        }
        mFormulaView.resetPivot();
        float textScale = oldSize / textView.getTextSize();
        // Drops that exceed a ratio of 2 are only logged. For example, 96 px shrinking to 40 px
        // gives 2.4.
        if (textScale > 2.0F) {
            LogUtils.debug(TAG, "onTextSizeChanged() textScale =" + textScale);
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(textView, View.SCALE_X, 1.0F, 1.0F),
                ObjectAnimator.ofFloat(textView, View.SCALE_Y, 1.0F, 1.0F),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, 0.0F, 0.0F),
                ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, 0.0F, 0.0F));
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    public boolean isLandscapeMode() {
        return mLandscapeMode;
    }

    /**
     * Reads the keys written by saveInstanceState. The display state is stored as its ordinal and
     * looked up in DisplayState.values().
     */
    public final void restoreInstanceState(Bundle bundle) {
        setState(DisplayState.values()[bundle.getInt("Calculator_display_state", DisplayState.INPUT.ordinal())]);
        CharSequence unprocessed = bundle.getCharSequence("Calculator_unprocessed_chars");
        if (unprocessed != null) {
            mUnprocessedChars = unprocessed.toString();
        }
        // If the evaluator state cannot be read back, the display falls back to INPUT with an
        // empty expression.
        byte[] state = bundle.getByteArray("Calculator_eval_state");
        if (state != null) {
            try (ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(state))) {
                mEvaluator.restoreInstanceState(in);
            } catch (Throwable ignored) {
                mDisplayState = DisplayState.INPUT;
                mEvaluator.clearMain();
            }
        }
        onInverseToggled(bundle.getBoolean("Calculator_inverse_mode"));
    }

    @Override
    public void onClick(View view) {
        StatisticsUtils2.reportCalculatorButtonClick(mContext, view.getId());
        // The egg gates all keys: a dismissible egg is dismissed, and a running egg animation
        // ignores the key.
        if (mEggDismissible) {
            dismissEgg();
            mEggDismissible = false;
            return;
        }
        AnimatorSet animatorSet = mEggAnimatorSet;
        if (animatorSet == null || !animatorSet.isRunning()) {
            LottieAnimationView animationView = mEggAnimationView;
            if (animationView == null || !animationView.isAnimating()) {
                TextView formulaView = mFormulaView;
                if (formulaView == null) {
                    return;
                }
                if (!formulaView.hasSelection()) {
                    stopActionModeOrContextMenu();
                }
                // A running result animation is finished at once so the key acts on RESULT state.
                Animator animator = mCurrentAnimator;
                if (animator != null) {
                    animator.end();
                }
                cancelEvaluationIfInput();
                int id = view.getId();
                setCursorPositionStart(getSafeSelectionStart());
                // Every key except equals records launch state 2; speech is turned off so only
                // equals speaks.
                if (CalculatorApplication.getLaunchState() != 2 && id != R.id.eq) {
                    CalculatorApplication.setLaunchState(2);
                }
                if (KeyCodeMapper.isInputKey(id)) {
                    ((Calculator) getActivity()).setIsContinueScience(true);
                }
                if (id != View.NO_ID) {
                    mNeedSpeakResult = false;
                }
                switch (id) {
                    case View.NO_ID:
                        return;
                    case R.id.clr:
                        onClear();
                        return;
                    // Angle keys cancel the current evaluation and re-evaluate in the chosen mode.
                    case R.id.deg:
                        cancelEvaluation();
                        onAngleModeChanged(true);
                        return;
                    case R.id.del:
                        onDelete();
                        break;
                    case R.id.eq:
                        ((Calculator) getActivity()).setIsContinueScience(false);
                        onEquals();
                        break;
                    case R.id.rad_mode:
                        cancelEvaluation();
                        onAngleModeChanged(false);
                        return;
                    case R.id.toggle_inv: {
                        // Inverse mode flips, and a shown result is redrawn.
                        boolean selected = !mInvToggle.isSelected();
                        mInvToggle.setSelected(selected);
                        onInverseToggled(selected);
                        if (mDisplayState == DisplayState.RESULT) {
                            mResultView.redisplay();
                        }
                        LogUtils.debug(TAG, "toggle_inv ");
                        break;
                    }
                    default: {
                        // A second decimal separator straight after one is ignored.
                        if (view.getId() == R.id.dec_point && mContext != null
                                && mFormulaView.getText() != null
                                && mFormulaView.getText().toString().endsWith(DecimalSeparator.getDecimalSeparator())) {
                            return;
                        }
                        Context context = mContext;
                        if ((context == null || !CalculatorUtils.isTouchExplorationEnabled(context))
                                && !mFormulaView.hasFocus()) {
                            mFormulaView.requestFocus();
                        }
                        cancelEvaluation();
                        deleteSelectionIfAny();
                        setCursorPositionStart(getSafeSelectionStart());
                        // With an unprocessed tail, the key's text is sent through addChars, which
                        // prepends the tail and tries both again.
                        if (haveUnprocessed()) {
                            Context currentContext = mContext;
                            if (currentContext != null) {
                                if (id != R.id.digit_00) {
                                    addChars(KeyCodeMapper.toStringForId(currentContext, id), true);
                                    break;
                                }
                                addChars(KeyCodeMapper.toStringForId(currentContext, R.id.digit_00), true);
                            }
                            break;
                        }
                        if (id != R.id.digit_00) {
                            if (addButton(id, true) != Integer.MIN_VALUE) {
                                refreshDisplay();
                            }
                            break;
                        }
                        // "00" is entered as two zeros
                        if (addButton(R.id.digit_0, true) != Integer.MIN_VALUE) {
                            // The second zero is added only when the first one was accepted, so
                            // the length limit stops both together.
                            addButton(R.id.digit_0, true);
                            refreshDisplay();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateWindowMode();
        // A nine-to-one pad split outside zoom hides both menu items.
        if (mWindowMode == 3 && !mZoomWindowMode && CalculatorUtils.isPadNineToOneSplit(mContext)) {
            setSwitchMenuStatus(false, false);
        }
        boolean inZoomWindow = CalculatorUtils.isFlashCardZoom(mContext) && !mZoomWindowMode;
        // Rebuilds only when screen size, font scale or density changed, or a zoom window has just
        // started.
        if (configuration.screenHeightDp == mScreenHeightDp && configuration.screenWidthDp == mScreenWidthDp
                && configuration.fontScale == mFontScale && configuration.densityDpi == mDensityDpi
                && !inZoomWindow) {
            LogUtils.debug(TAG, "onConfigurationChanged CalculatorFragment currentWindowMetrics , " + configuration);
            return;
        }
        LogUtils.debug(TAG, "onConfigurationChanged CalculatorFragment currentWindowMetrics ,screenHeightDp = "
                + configuration.screenHeightDp + "screenWidthDp =" + configuration.screenWidthDp);
        // The expression and history scroll position are saved before the view tree is replaced.
        saveExpression("onSaveExpr onConfigurationChanged");
        saveHistoryScrollPosition();
        mDensityDpi = configuration.densityDpi;
        // Cleared so callbacks during the rebuild do not touch the old drawer.
        mDrawerLayout = null;
        rebuildView(false);
        // Fold and compact screens re-register for fold posture after the rebuild.
        if (CalculatorUtils.isScreenFoldFeature() || CalculatorUtils.isScreenHeightCompact(mContext)) {
            if (mWindowInfoAdapter == null) {
                mWindowInfoAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(mContext));
            }
            mWindowInfoAdapter.addWindowLayoutInfoListener(getActivity(), Runnable::run, mWindowLayoutConsumer);
        }
        updateAdvancedButtonsEnabled();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogUtils.debug(TAG, "onCreate");
        // The activity is used as the context from here on.
        mContext = getActivity();
        setHasOptionsMenu(true);
        if (bundle != null) {
            // Cursor position saved before the activity was recreated; loadExpression applies it.
            mOldCursorPositionStart = bundle.getInt("focus_psoition", -1);
            LogUtils.debug(TAG, "onCreate() mOldCursorPositionStart: " + mOldCursorPositionStart);
        }
        if (mZoomWindowObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(mZoomWindowObserver);
        }
        // Flash-card zoom and fold devices get a window-info adapter for posture updates.
        if (CalculatorUtils.isFlashCardZoom(mContext) || CalculatorUtils.isScreenFoldFeature()) {
            mWindowInfoAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(mContext));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        LogUtils.debug(TAG, "onCreateView");
        // initView assigns mRootView, which becomes the fragment's view.
        initView(inflater, group, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterZoomWindowObserver();
    }

    @Override
    public void onDestroyView() {
        // Stops egg animations and empties the egg container, then unhooks listeners that point
        // back to this fragment before the views are released.
        super.onDestroyView();
        Animator lineAnimator = mEggLineAnimator;
        if (lineAnimator != null) {
            lineAnimator.cancel();
        }
        Animator dismissAnimator = mDismissAnimator;
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
        }
        ViewGroup eggContainer = mEggContainer;
        if (eggContainer != null) {
            eggContainer.removeAllViewsInLayout();
            mEggDismissible = false;
            mEggContainer = null;
        }
        TextView formulaView = mFormulaView;
        if (formulaView != null) {
            FormulaTextWatcher textWatcher = mTextWatcher;
            if (textWatcher != null) {
                formulaView.removeTextChangedListener(textWatcher);
            }
        }
        mDrawerShadowView = null;
        NumberFormatter evaluator = mEvaluator;
        if (evaluator != null) {
            evaluator.setCallback(null);
        }
        View deleteButton = mDeleteButton;
        if (deleteButton != null) {
            deleteButton.setOnLongClickListener(null);
        }
        mDrawerLayout = null;
        BitmapCache.clear();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.debug(TAG, "isInMultiWindowMode:" + isInMultiWindowMode);
        mMultiWindowModeChanged = true;
        if (!CalculatorUtils.isScreenFoldFeature() && !CalculatorUtils.isTablet(mContext)) {
            saveExpression("onMultiWindowModeChanged");
            rebuildView(false);
        }
        if (CalculatorUtils.isScreenFoldFeature()) {
            saveExpression("onMultiWindowModeChanged");
            rebuildView(false);
        }
        if (CalculatorUtils.isTablet(mContext)) {
            refreshUiIfMultiWindowChanged();
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug(TAG, "onPause()");
        super.onPause();
        // The selection start is kept for onSaveInstanceState, and focus is dropped before the
        // expression is saved.
        View formulaView = mFormulaView;
        if (formulaView != null && formulaView.hasFocus()) {
            mFocusPosition = mFormulaView.getSelectionStart();
            mFormulaView.clearFocus();
        }
        saveExpression("onPause saveExpr");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        mIsResumed = true;
        mFocusPosition = -1;
        // Puts the cursor at the end and scrolls the formula there once the message runs.
        if (mCalcHandler != null) {
            setCursorPositionStart(mEvaluator.getExprLength());
            mCalcHandler.removeMessages(MSG_FORMULA_SCROLL_TO_END);
            mCalcHandler.sendEmptyMessage(MSG_FORMULA_SCROLL_TO_END);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogUtils.debug(TAG, "onSaveInstanceState");
        // The focus position is written only when onPause caught one.
        if (mFormulaView != null) {
            int focusPosition = mFocusPosition;
            if (focusPosition >= 0) {
                bundle.putInt("focus_psoition", focusPosition);
            }
        }
        // Records whether the history drawer is open on the grid so a rebuild can restore it.
        CalculatorDrawerLayout drawerLayout = mDrawerLayout;
        if (drawerLayout != null) {
            CalculatorGrid grid = mScienceGrid;
            if (grid != null) {
                grid.setOpenHistory(drawerLayout.isDrawerOpen(Gravity.START));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "onStart");
        // Removing before adding keeps a single copy of the listener after repeated starts.
        ViewTreeObserver observer = mFormulaView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mPreDrawListener);
            observer.addOnPreDrawListener(mPreDrawListener);
        }
        // Posture updates are received only between onStart and onStop.
        if (CalculatorUtils.isLargeScreenFolded(mContext) || CalculatorUtils.isScreenFoldFeature()) {
            if (mWindowInfoAdapter == null) {
                mWindowInfoAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(mContext));
            }
            mWindowInfoAdapter.addWindowLayoutInfoListener(getActivity(), Runnable::run, mWindowLayoutConsumer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop");
        // Pending loads still run from the handler, but a new draw no longer schedules one.
        ViewTreeObserver observer = mFormulaView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mPreDrawListener);
        }
        WindowInfoTrackerCallbackAdapter adapter = mWindowInfoAdapter;
        if (adapter != null) {
            adapter.removeWindowLayoutInfoListener(mWindowLayoutConsumer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Posted so the egg stub and advanced keys are handled after the view is attached and laid
        // out.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (CalculatorUtils.isAlwaysSupported()) {
                    resetEggLayout();
                }
                updateAdvancedButtonsEnabled();
            }
        });
    }

    /**
     * Landscape animates the view's background colour directly. Portrait tints the circle's
     * GradientDrawable and returns null when the background is not one.
     */
    public final ValueAnimator createColorAnimator(View view, int fromColor, int toColor, long duration,
            long startDelay) {
        ValueAnimator animator;
        if (mLandscapeMode) {
            animator = ObjectAnimator.ofArgb(view, "backgroundColor", fromColor, toColor);
        } else {
            Drawable background = mEggCircleView.getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) background;
                animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
                animator.addUpdateListener(valueAnimator -> updateDrawableColor(drawable, valueAnimator));
            } else {
                animator = null;
            }
        }
        if (animator != null) {
            animator.setDuration(duration).setStartDelay(startDelay);
        }
        return animator;
    }

    /**
     * Saves the current state into the activity's saved bundle, creating one if needed, then
     * rebuilds the views inside the same container. initView restores from that bundle, so the
     * order matters.
     */
    public final void rebuildView(boolean isZoomRefresh) {
        if (Calculator.getSavedState() == null) {
            Calculator.setSavedState(new Bundle());
        }
        if (Calculator.getSavedState() != null) {
            saveInstanceState(Calculator.getSavedState());
        }
        ViewGroup view = (ViewGroup) getView();
        if (view != null) {
            view.removeAllViewsInLayout();
            initView(LayoutInflater.from(getActivity()), view, isZoomRefresh);
            view.addView(mRootView);
        }
        if (CalculatorUtils.isAlwaysSupported()) {
            resetEggLayout();
        }
    }

    public final boolean handleUnprocessed(String text) {
        if (haveUnprocessed()) {
            LogUtils.error(TAG, "handleUnprocessedChars haveUnprocessed true");
        }
        return false;
    }

    /**
     * Restores the history drawer and science panel from the activity. Open history takes
     * priority, opening the drawer without animation and hiding both menu items.
     */
    public final void restorePortState() {
        Calculator calculator = (Calculator) mContext;
        boolean scienceOpen = calculator.isScienceCalculatorOpen();
        boolean historyOpen = calculator.isHistoryOpen();
        boolean scienceStatus = true;
        if (historyOpen) {
            CalculatorGrid grid = mScienceGrid;
            if (grid != null) {
                if (scienceOpen) {
                    grid.setOpenScience(true);
                }
                mScienceGrid.setOpenHistory(true);
            }
            setSwitchMenuStatus(false, false);
            CalculatorDrawerLayout drawerLayout = mDrawerLayout;
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.START, false);
            }
            inflateHistoryView();
            calculator.showHistoryToolbar();
        } else {
            calculator.updateToolbarLayout();
            if (scienceOpen) {
                CalculatorGrid grid = mScienceGrid;
                if (grid != null) {
                    grid.setOpenScience(true);
                    mScienceGrid.setScienceDefaultValue(0.0F);
                }
                // In a pad split with the nine-to-one layout, both menu items are hidden.
                if (mWindowMode == 3) {
                    LogUtils.debug(TAG, "restorePortState isPadNineToOneSplit = true");
                    if (CalculatorUtils.isPadNineToOneSplit(mContext)) {
                        setSwitchMenuStatus(false, false);
                        return;
                    }
                }
                setSwitchMenuStatus(false, true);
            } else {
                // With science closed, the science menu is offered except in landscape on a
                // nine-to-one pad split.
                setSwitchMenuStatus(!CalculatorUtils.isPortrait(mContext) && CalculatorUtils.isPadNineToOneSplit(mContext)
                        ? false : scienceStatus, false);
            }
        }
    }

    public void saveExpression(String reason) {
        // Does nothing before initView has set the evaluator; the reason is only logged.
        if (mEvaluator != null) {
            LogUtils.debug(TAG, reason);
            mEvaluator.saveExpr();
        }
    }

    @Override
    public void onReevaluate(long index) {
        mResultView.onReevaluate(index);
    }

    /**
     * Fades the egg out over 275 ms, then removes its views. With touch exploration the formula
     * text is cleared and focus dropped.
     */
    public final void dismissEgg() {
        FrameLayout eggContainer = mEggContainer;
        if (eggContainer != null) {
            mDismissAnimator = ObjectAnimator.ofFloat(eggContainer, View.ALPHA, 1.0F, 0.0F);
            mDismissAnimator.setDuration(275L);
            mDismissAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
            mDismissAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mEggAnimationView.setVisibility(View.GONE);
                    mEggContainer.removeAllViewsInLayout();
                    mIsEggShown = false;
                    if (CalculatorUtils.isTouchExplorationEnabled(mContext)) {
                        mFormulaView.setText("");
                        mFormulaView.clearFocus();
                    }
                }
            });
            mDismissAnimator.start();
        }
    }

    /**
     * Records the first visible item and its offset ratio. A top of -30 on a 120 px item gives
     * -0.25.
     */
    public final void saveHistoryScrollPosition() {
        RecyclerView recyclerView = mHistoryRecyclerView;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mHistoryRecyclerView.getLayoutManager();
            int count = layoutManager.getSpanCount();
            int[] positions = new int[count];
            layoutManager.findFirstVisibleItemPositions(positions);
            if (count > 0) {
                mScrollHistoryIndex = positions[0];
                LogUtils.debug(TAG, "mScrollHistoryIndex =" + mScrollHistoryIndex);
                View itemView = layoutManager.findViewByPosition(mScrollHistoryIndex);
                if (itemView != null) {
                    LogUtils.debug(TAG, "view.getTop() =" + itemView.getTop());
                    mVisibleItemScrollYPercent = (double) itemView.getTop() / itemView.getHeight();
                }
            }
        }
    }

    /**
     * Menus are closed when the fragment becomes hidden after it has been resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(TAG, "setUserVisibleHint");
        mIsVisibleToUser = isVisibleToUser;
        if (!isVisibleToUser && mIsResumed) {
            stopActionModeOrContextMenu();
        }
    }

    public final void findAdvancedButtons(CalculatorGrid grid) {
        // Only runs while the two arrays are the same length; each slot gets the view with the
        // matching id.
        if (grid != null && mAdvancedButtons.length == mAdvancedButtonIds.length) {
            for (int i = 0; i < mAdvancedButtonIds.length; i++) {
                mAdvancedButtons[i] = grid.findViewById(mAdvancedButtonIds[i]);
            }
        }
    }

    /**
     * Scrolls back to the saved item with the saved ratio times the current first item's height,
     * so 120 × -0.25 gives -30. A ratio of 0.0 means nothing to restore, and both values are reset
     * after use.
     */
    public void restoreHistoryScrollPosition() {
        LogUtils.debug(TAG, "updateAdapter mVisibleItemScrollYPersent =" + mVisibleItemScrollYPercent);
        RecyclerView recyclerView = mHistoryRecyclerView;
        if (recyclerView == null) {
            return;
        }
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null && mVisibleItemScrollYPercent != 0.0) {
            int count = layoutManager.getSpanCount();
            int[] positions = new int[count];
            layoutManager.findFirstVisibleItemPositions(positions);
            View itemView;
            if (count > 0) {
                itemView = layoutManager.findViewByPosition(positions[0]);
            } else {
                itemView = null;
            }
            if (itemView != null) {
                ((StaggeredGridLayoutManager) mHistoryRecyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(mScrollHistoryIndex,
                                (int) (itemView.getHeight() * mVisibleItemScrollYPercent));
            }
            mVisibleItemScrollYPercent = 0.0;
            mScrollHistoryIndex = 0;
        }
    }

    @Override
    public void onEvaluate(long index, int initPrecOffset, int msd, int lsd, String truncatedWholePart) {
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        mResultView.onEvaluate(index, initPrecOffset, msd, lsd, truncatedWholePart);
        speakResult(mResultView.getText().toString());
        DisplayState state = mDisplayState;
        if (state != DisplayState.INPUT) {
            showResult(state == DisplayState.EVALUATE,
                    state == DisplayState.INIT_FOR_RESULT || state == DisplayState.RESULT);
            mCursorPosition = 0;
        }
    }

    /**
     * Links each text key to its operator image and sizes the images. Tablet portrait keeps layout
     * sizes, land zoom and small windows make each image a square of the zero key's text size, and
     * other layouts resize only when asked or in window type 1.
     */
    public final void initOperatorButtons(View view, boolean resizeButtons, boolean usePortGridScale,
            boolean osloPort) {
        COUIButton imgClrButton = (COUIButton) view.findViewById(R.id.img_clr);
        COUIButton imgPctButton = (COUIButton) view.findViewById(R.id.img_op_pct);
        COUIButton imgDelButton = (COUIButton) view.findViewById(R.id.img_del);
        COUIButton imgDivButton = (COUIButton) view.findViewById(R.id.img_op_div);
        COUIButton imgMulButton = (COUIButton) view.findViewById(R.id.img_op_mul);
        COUIButton imgSubButton = (COUIButton) view.findViewById(R.id.img_op_sub);
        COUIButton imgAddButton = (COUIButton) view.findViewById(R.id.img_op_add);
        COUIButton imgEqButton = (COUIButton) view.findViewById(R.id.img_eq);
        COUIButton clrButton = (COUIButton) view.findViewById(R.id.clr);
        COUIButton pctButton = (COUIButton) view.findViewById(R.id.op_pct);
        COUIButton delButton = (COUIButton) view.findViewById(R.id.del);
        COUIButton divButton = (COUIButton) view.findViewById(R.id.op_div);
        COUIButton mulButton = (COUIButton) view.findViewById(R.id.op_mul);
        COUIButton subButton = (COUIButton) view.findViewById(R.id.op_sub);
        COUIButton addButton = (COUIButton) view.findViewById(R.id.op_add);
        COUIButton eqButton = (COUIButton) view.findViewById(R.id.eq);
        TextView zeroButton = (COUIButton) view.findViewById(R.id.digit_0);
        COUIButton[] imageButtons = {imgClrButton, imgPctButton, imgDelButton, imgDivButton, imgMulButton,
                imgSubButton, imgAddButton, imgEqButton};
        // Key-up feedback is turned off for each of the eight image buttons.
        for (int i = 0; i < 8; i++) {
            COUIButton button = imageButtons[i];
            if (button != null) {
                button.setKeyUpFeedback(false);
            }
        }
        boolean smallWindow = isSmallWindow();
        int zeroTextSize = (int) zeroButton.getTextSize();
        if (!osloPort) {
            if (!mLandZoomMode && !smallWindow) {
                boolean minWindow;
                if (CalculatorUtils.getWindowModeType(mContext) == 1) {
                    minWindow = true;
                } else {
                    minWindow = false;
                }
                if ((resizeButtons || minWindow) && computeButtonSizes(usePortGridScale, minWindow, zeroTextSize)) {
                    setViewSize(imgClrButton, mClrButtonHeight, mClrButtonWidth);
                    setViewSize(imgPctButton, mButtonHeight, mButtonWidth);
                    setViewSize(imgDelButton, mDelButtonHeight, mDelButtonWidth);
                    setViewSize(imgDivButton, mButtonHeight, mButtonWidth);
                    setViewSize(imgMulButton, mButtonHeight, mButtonWidth);
                    setViewSize(imgSubButton, mButtonHeight, mButtonWidth);
                    setViewSize(imgAddButton, mButtonHeight, mButtonWidth);
                    setViewSize(imgEqButton, mButtonHeight, mButtonWidth);
                }
            } else {
                for (int i = 0; i < 8; i++) {
                    COUIButton button = imageButtons[i];
                    if (button != null) {
                        setViewSize(button, zeroTextSize, zeroTextSize);
                    }
                }
            }
        }
        clrButton.setAssociationView(imgClrButton);
        pctButton.setAssociationView(imgPctButton);
        delButton.setAssociationView(imgDelButton);
        divButton.setAssociationView(imgDivButton);
        mulButton.setAssociationView(imgMulButton);
        subButton.setAssociationView(imgSubButton);
        addButton.setAssociationView(imgAddButton);
        eqButton.setAssociationView(imgEqButton);
    }

    /**
     * Sets the cursor and clamps it into the formula through checkCursorAtEnd.
     */
    public void setCursorPositionStart(int position) {
        mCursorPosition = position;
        LogUtils.debug(TAG, "setCursorPositionStart " + position);
        checkCursorAtEnd();
    }

    /**
     * Puts the frame at the moved-down offset without animation.
     */
    public final void moveFrameDown() {
        View calculatorFrame = mCalculatorFrame;
        if (calculatorFrame != null) {
            calculatorFrame.setTranslationY(getResources()
                    .getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom));
        }
    }

    /**
     * Shows the simple or the science menu item, never both; it does nothing when the activity is
     * not a Calculator.
     */
    public final void setMenuItemVisible(boolean visible) {
        if (!(getActivity() instanceof Calculator)) {
            return;
        }
        LogUtils.debug(TAG, "setMenuItemVisible = " + visible);
        Calculator activity = (Calculator) getActivity();
        activity.setSimpleMenuVisible(visible);
        activity.setScienceMenuVisible(!visible);
    }

    /**
     * The menu items switch at the end of the panel animations.
     */
    public final void initScienceAnimatorListeners() {
        mScienceGrid.setCloseScienceAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setMenuItemVisible(false);
            }
        });
        mScienceGrid.setOpenScienceAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setMenuItemVisible(true);
            }
        });
    }

    /**
     * Sets the window mode from the zoom flag and multi-window state; pad layouts and folded
     * multi-window count as split.
     */
    public final void updateWindowMode() {
        if (mZoomWindowMode) {
            mWindowMode = 1;
        } else if (getActivity().isInMultiWindowMode()) {
            if (!CalculatorUtils.shouldUsePadLayout(mContext) && !CalculatorUtils.isFoldedMultiWindow(mContext)) {
                mWindowMode = 2;
            } else {
                mWindowMode = 3;
            }
        } else {
            mWindowMode = 0;
        }
    }

    /**
     * Compact portrait variant.
     */
    public final void initDragonflyPortView(LayoutInflater inflater, ViewGroup group) {
        LogUtils.info(TAG, "initView dragonfly port");
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsUnFoldLayout = false;
        mLandscapeMode = false;
        mRootView = inflater.inflate(R.layout.activity_calculator_port_dragonfly, group, false);
        mScienceGrid = (CalculatorGrid) mRootView.findViewById(R.id.science_GridLayout);
        mScienceGrid.setmHistoryChangeInter(this);
        initDrawerLayout();
        initAdvancedViews(mRootView);
        initOperatorButtons(mRootView, false, false, false);
        CalculatorUtils.initKeyboard(mScienceGrid, this, mContext, false);
        postInitScienceAnimatorListeners();
        mHistoryLayout = (HistoryRelativeLayout) mRootView.findViewById(R.id.history_view);
        mTransformationView = mRootView.findViewById(R.id.transformation_view);
        restorePortState();
    }

    /**
     * Setting the same state again does nothing. Entering INPUT resets the result's evaluation
     * mode and undoes showResult's scale and shift. Every state except RESULT restores the default
     * text colours.
     */
    public final void setState(DisplayState state) {
        if (mDisplayState != state) {
            if (state == DisplayState.INPUT) {
                mResultView.setShouldEvaluateResult(0, null);
                resetDisplayViews();
            }
            mDisplayState = state;
            if (state != DisplayState.RESULT) {
                CalculatorUtils.setFormulaTextColor(mFormulaView, mContext);
                mResultView.setTextColor(ContextCompat.getColor(mContext, R.color.display_result_text_color));
            }
        }
    }

    /**
     * Needs mScienceGrid set first, because the grid is added as a drawer listener. A scrim colour
     * of 0 leaves the content uncovered.
     */
    public final void initDrawerLayout() {
        mDrawerLayout = (WrapperDrawerLayout) mRootView.findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(0);
        mDrawerLayout.setDrawerElevation(0.0F);
        mDrawerLayout.addDrawerListener(mScienceGrid);
        mDrawerLayout.addDrawerListener(new CalculatorDrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == 0 && mDrawerLayout != null) {
                    mDrawerLayout.isDrawerOpen(Gravity.START);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The shadow fades with the drawer's slide offset.
                if (mDrawerShadowView != null) {
                    mDrawerShadowView.setAlpha(slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setSwitchMenuStatus(false, false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {}
        });
        CalculatorGrid grid = mScienceGrid;
        if (grid != null) {
            grid.setPowerStateListener(this);
        }
    }

    /**
     * Does nothing when the activity is not a Calculator.
     */
    public final void setSwitchMenuStatus(boolean scienceStatus, boolean simpleStatus) {
        if (getActivity() instanceof Calculator) {
            LogUtils.debug(TAG, "setSwitchMenuStatus scienceStatus=" + scienceStatus + "simpleStatus=" + simpleStatus);
            ((Calculator) getActivity()).setScienceMenuVisible(scienceStatus);
            ((Calculator) getActivity()).setSimpleMenuVisible(simpleStatus);
        }
    }

    /**
     * Hides the egg stub and empties any previous egg so a rebuild starts without an egg.
     */
    public final void resetEggLayout() {
        mEggLayoutStub = (ViewStub) mRootView.findViewById(R.id.easter_egg_layout_stub);
        mEggLayoutStub.setVisibility(View.GONE);
        mEggDismissible = false;
        mIsEggShown = false;
        ViewGroup eggContainer = mEggContainer;
        if (eggContainer != null) {
            eggContainer.removeAllViewsInLayout();
        }
    }

    /**
     * Clears the display, inflates the egg stub and sizes the container to cover from the root top
     * down to the keypad top.
     */
    public final void showEasterEgg() {
        mIsEggShown = true;
        onClear();
        mEggLayoutStub.setVisibility(View.VISIBLE);
        mEggContainer = (FrameLayout) mRootView.findViewById(R.id.easter_egg_layout);
        if (mEggContainer == null) {
            LogUtils.error(TAG, "Easter Egg layout cannot be load");
            return;
        }
        View drawerLayout = mDrawerLayout;
        int bottom;
        // The bottom edge is the drawer top, otherwise the numeric pad top, otherwise 0.
        if (drawerLayout != null) {
            bottom = drawerLayout.getTop();
        } else {
            View numericGrid = mNumericGrid;
            if (numericGrid != null) {
                bottom = numericGrid.getTop();
            } else {
                bottom = 0;
            }
        }
        LogUtils.debug(TAG, "bottom " + bottom + " mDrawerLayout " + (mDrawerLayout == null));
        int height = bottom - mRootView.getTop();
        ViewGroup.LayoutParams layoutParams = mEggContainer.getLayoutParams();
        layoutParams.height = height;
        mEggContainer.setLayoutParams(layoutParams);
        // Newer SDKs without the confidential flag use a centred circle. It can only be sized
        // after layout, so the setup waits for the first global layout.
        if (CalculatorUtils.isSdkAbove35() && !mConfidentialODC) {
            mEggContainer.setVisibility(View.VISIBLE);
            mEggContainer.setAlpha(1.0F);
            mEggScaleContainer = new EggScaleView(mContext);
            FrameLayout.LayoutParams scaleParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mEggScaleContainer.setLayoutParams(scaleParams);
            mEggContainer.addView(mEggScaleContainer);
            mEggScaleContainer.setForceDarkAllowed(false);
            mEggScaleContainer.setBackground(getResources().getDrawable(R.drawable.egg_scale_bg));
            mEggScaleContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mEggScaleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int measuredWidth = mEggScaleContainer.getMeasuredWidth();
                    int measuredHeight = mEggScaleContainer.getMeasuredHeight();
                    // diameter of a circle covering the whole container
                    int diameter = (int) Math.sqrt((double) (measuredWidth / 2 * measuredWidth / 2)
                            + measuredHeight / 2 * measuredHeight / 2) * 2;
                    mEggCircleView = new View(mContext);
                    FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(diameter, diameter,
                            Gravity.CENTER);
                    mEggCircleView.setLayoutParams(circleParams);
                    mEggCircleView.setScaleY(0.0F);
                    mEggCircleView.setScaleX(0.0F);
                    mEggCircleView.setBackground(getResources().getDrawable(R.drawable.eggs_round_bg));
                    Drawable background = mEggCircleView.getBackground();
                    if (background instanceof GradientDrawable) {
                        ((GradientDrawable) background)
                                .setColor(getResources().getColor(R.color.op_never_settle_bg_color_oos_16_1));
                    }
                    initEggAnimationView();
                    startEggScaleAnimation();
                }
            });
        } else {
            // Otherwise a 4 dp line slides in from the left over 367 ms, then the circle grows
            // vertically over 800 ms. The animation view is added and played when the line ends,
            // and formula input is locked while the line moves.
            float density = getResources().getDisplayMetrics().density;
            mEggLineView = new View(mContext);
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(density * 4.0F), Gravity.CENTER);
            mEggLineView.setLayoutParams(lineParams);
            mEggLineView.setBackgroundColor(getResources().getColor(R.color.op_never_settle_bg_color));
            mEggContainer.addView(mEggLineView);
            mEggCircleView = new View(mContext);
            FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mEggCircleView.setLayoutParams(circleParams);
            mEggCircleView.setScaleY(0.0F);
            if (mLandscapeMode) {
                mEggCircleView.setBackgroundColor(getResources().getColor(R.color.op_never_settle_bg_color));
            } else {
                mEggCircleView.setBackground(getResources().getDrawable(R.drawable.round_bg));
            }
            initEggAnimationView();
            mEggContainer.setVisibility(View.VISIBLE);
            mEggContainer.setAlpha(1.0F);
            mEggLineAnimator = ObjectAnimator.ofFloat(mEggLineView, View.TRANSLATION_X, -mRootView.getWidth(), 0.0F);
            mEggLineAnimator.setInterpolator(new PathInterpolator(0.17F, 0.0F, 0.1F, 1.0F));
            mEggLineAnimator.setDuration(367L);
            mEggLineAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    mFormulaView.setUserInteractionEnabled(true);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mEggContainer.addView(mEggCircleView);
                    mEggContainer.addView(mEggAnimationView);
                    mEggAnimationView.setVisibility(View.VISIBLE);
                    mEggAnimationView.playAnimation();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    mFormulaView.setUserInteractionEnabled(false);
                }
            });
            ObjectAnimator circleAnimator = ObjectAnimator.ofFloat(mEggCircleView, View.SCALE_Y, 0.0F, 1.0F);
            circleAnimator.setInterpolator(new PathInterpolator(0.17F, 0.0F, 0.1F, 1.0F));
            circleAnimator.setDuration(800L);
            mEggAnimatorSet = new AnimatorSet();
            mEggAnimatorSet.playSequentially(mEggLineAnimator, circleAnimator);
            mEggAnimatorSet.start();
        }
    }

    /**
     * Lets the formula view ask whether memory holds a value.
     */
    public interface DisplayMemoryOperations {
        boolean hasMemoryValues();
    }

    /**
     * Refreshes the layout when the zoom window of this app is shown or hidden.
     */
    public static class ZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        /**
         * Weak, so the registered observer does not keep a destroyed fragment alive.
         */
        public WeakReference<CalculatorFragment> mFragmentRef;

        public ZoomWindowObserver(CalculatorFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        public void onInputMethodChanged(boolean isShown) {
            LogUtils.debug(TAG, " onInputMethodChanged");
        }

        public void onZoomWindowDied(String packageName) {
            LogUtils.debug(TAG, " onZoomWindowDied");
        }

        /**
         * Reacts only to this app's package. Phones refresh when in landscape; large folds and
         * tablets switch to the landscape layout and refresh on compact landscape screens.
         */
        public void onZoomWindowHide(OplusZoomWindowInfo info) {
            CalculatorFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.mContext != null) {
                if (info != null && fragment.mContext.getPackageName().equals(info.zoomPkg)) {
                    if (!CalculatorUtils.isLargeScreenFolded(fragment.mContext)
                            && !CalculatorUtils.isTablet(fragment.mContext)) {
                        if (fragment.mOrientation == 2) {
                            fragment.refreshUi();
                        }
                        return;
                    }
                    fragment.applyLandscapeLayout();
                    if (CalculatorUtils.isScreenHeightCompact(fragment.mContext) && fragment.mOrientation == 2) {
                        fragment.refreshUi();
                    }
                    return;
                }
                LogUtils.debug(TAG, " onZoomWindowHide is error");
            }
        }

        /**
         * Compact landscape screens outside multi-window refresh at once. Otherwise phones or
         * non-zoom layouts refresh in landscape, and large folds and tablets switch to landscape
         * and refresh if a multi-window change is pending.
         */
        public void onZoomWindowShow(OplusZoomWindowInfo info) {
            CalculatorFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.mContext != null && fragment.getActivity() != null) {
                if (info != null && fragment.mContext.getPackageName().equals(info.zoomPkg)) {
                    if (CalculatorUtils.isScreenHeightCompact(fragment.mContext) && fragment.mLandscapeMode
                            && fragment.getActivity() != null
                            && !fragment.getActivity().isInMultiWindowMode()) {
                        LogUtils.debug(TAG, " onZoomWindowShow dragonfly updateUI ");
                        fragment.refreshUi();
                        return;
                    }
                    if (!CalculatorUtils.isLargeScreenFolded(fragment.mContext)
                            && !CalculatorUtils.isTablet(fragment.mContext) || !fragment.mZoomWindowMode) {
                        if (fragment.mLandscapeMode) {
                            fragment.refreshUi();
                        }
                        return;
                    }
                    fragment.applyLandscapeLayout();
                    fragment.refreshUiIfMultiWindowChanged();
                    return;
                }
                fragment.refreshUiIfMultiWindowChanged();
                LogUtils.debug(TAG, " onZoomWindowShow is error");
            }
        }
    }

    /**
     * Tracks the tabletop posture of foldable devices.
     */
    public class WindowLayoutConsumer implements Consumer<WindowLayoutInfo> {

        /**
         * Tabletop mode is entered for a tabletop fold, or for a half-opened fold with
         * Orientation.HORIZONTAL. A flat fold, any other half-opened fold or any other folding state leaves
         * it. The science grid is told only when the flag actually changes.
         */
        @Override
        public void accept(WindowLayoutInfo layoutInfo) {
            // Each folding feature is checked in turn, and each can switch the flag.
            for (DisplayFeature displayFeature : layoutInfo.getDisplayFeatures()) {
                if (displayFeature instanceof FoldingFeature) {
                    FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                    if (CalculatorUtils.isHalfOpenHorizontal(foldingFeature)) {
                        if (!mTabletopMode) {
                            mTabletopMode = true;
                            mScienceGrid.enterTabletopMode(mTabletopMode);
                        }
                        continue;
                    }
                    if (CalculatorUtils.isFlatFolded(foldingFeature)) {
                        if (mTabletopMode) {
                            mTabletopMode = false;
                            mScienceGrid.exitTabletopMode(mTabletopMode);
                        }
                        continue;
                    }
                    if (CalculatorUtils.isHalfOpenVertical(foldingFeature)) {
                        if (foldingFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL) {
                            if (!mTabletopMode) {
                                mTabletopMode = true;
                                mScienceGrid.enterTabletopMode(mTabletopMode);
                            }
                            continue;
                        }
                        if (mTabletopMode) {
                            mTabletopMode = false;
                            mScienceGrid.exitTabletopMode(mTabletopMode);
                        }
                        continue;
                    }
                    if (mTabletopMode) {
                        mTabletopMode = false;
                        mScienceGrid.exitTabletopMode(mTabletopMode);
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment.
     */
    public static class CalculatorHandler extends Handler {
        public final WeakReference<CalculatorFragment> mFragmentRef;

        public CalculatorHandler(CalculatorFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the fragment is collected are dropped.
            super.handleMessage(message);
            CalculatorFragment fragment = mFragmentRef.get();
            if (fragment == null) {
                return;
            }
            int what = message.what;
            if (what == MSG_LOAD_EXPRESSION) {
                fragment.loadExpression();
            } else if (what == MSG_REFRESH_UI) {
                // Saves the expression and clears cached preferences before rebuilding; flash-card
                // zoom rebuilds in zoom-refresh mode.
                fragment.saveExpression("REFRESH_UI");
                PrefsCache.clear(fragment.mContext);
                if (CalculatorUtils.isFlashCardZoom(fragment.mContext)) {
                    fragment.rebuildView(true);
                } else {
                    fragment.rebuildView(false);
                }
            } else if (what == MSG_UPDATE_ADAPTER) {
                fragment.restoreHistoryScrollPosition();
            } else if (what == MSG_FORMULA_SCROLL_TO_END) {
                LogUtils.debug(TAG, "handleMessage FORMULA_SCROLL_TO_END");
                if (fragment.mFormulaHScroll != null && fragment.mFormulaView != null) {
                    // Scrolls to the formula's full width so its end is in view.
                    fragment.mFormulaHScroll.scrollTo(fragment.mFormulaView.getWidth(), 0);
                }
            }
        }
    }

    /**
     * Display state machine. Typing stays in INPUT; equals goes to EVALUATE, then ANIMATE during
     * showResult, then RESULT. INIT and INIT_FOR_RESULT are restored states waiting for
     * evaluation, and ERROR shows an error until the next key.
     */
    public enum DisplayState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR
    }
}
