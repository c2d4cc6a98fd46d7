/*
 * Holds no digits of its own. A NumberFormatter and an index supply the result text for a given
 * scroll offset and character budget; the view only tracks how far it is scrolled and how many
 * characters fit. The evaluator reports back through onEvaluate, onError, onCancelled and
 * onReevaluate, and onEvaluate measures the fit, asks how many digits may be scrolled and redraws.
 * Scrolls and flings move a pixel position that is rounded to whole digits, and only a change in
 * that digit count asks the evaluator for new text. Evaluation requests wait until both an
 * evaluator and a listener are set.
 */
package com.android.calculator2.ui.widget.google;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.coloros.calculator.R;

import app.math.KeyCodeMapper;
import app.math.NumberFormatter;
import app.math.StringUtils;
import ui.res.Styleable;

/**
 * Shows the result of the expression at one evaluator index in one line. Digits that do not fit
 * are revealed by dragging or flinging the line to the left; the integer part carries grouping
 * separators. A long press offers copying the value (menuEnabled attribute).
 *
 * <p>The evaluation itself is requested by the owner, or by this view after its next layout
 * (setShouldEvaluateResult), since the number of characters that fit decides how the result is
 * laid out.</p>
 */
public class CalculatorResult extends AppCompatTextView {
    private static final int DEFAULT_MAX_CHARS = 12;
    /**
     * These are the values of setShouldEvaluateResult's request argument. mEvaluationRequest keeps
     * the pending one until evaluateIfRequested consumes it.
     */
    private static final int SHOULD_NOT_EVALUATE = 0;
    private static final int SHOULD_EVALUATE = 1;
    private static final int SHOULD_REQUIRE = 2;
    private static final char ELLIPSIS = '\u2026';

    private final boolean mMenuEnabled;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private NumberFormatter mEvaluator;
    private long mIndex;
    private int mEvaluationRequest = SHOULD_NOT_EVALUATE;
    private NumberFormatter.Listener mEvaluationListener;
    /**
     * True while a result (not an error) is shown.
     */
    private boolean mValid = false;
    /**
     * mMaxChars is the character budget behind the text now shown, and onLayout compares it with
     * getMaxChars to notice a change of width. mMaxScrollDigits is how many digits the evaluator
     * allows scrolling at that budget, with 0 meaning the line cannot scroll. mScrollPosition is
     * in px, and mScrollDigits is that position in whole digits.
     */
    private int mMaxChars = DEFAULT_MAX_CHARS;
    private int mMaxScrollDigits = 0;
    private int mScrollDigits = 0;
    private float mScrollPosition = 0.0F;
    private ActionMode mActionMode;

    public CalculatorResult(Context context) {
        this(context, null);
    }

    public CalculatorResult(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CalculatorResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CalculatorResult, defStyleAttr, 0);
        // The attribute defaults to true, so the copy menu is on unless the layout turns it off.
        mMenuEnabled = typedArray.getBoolean(Styleable.CalculatorResult_menuEnabled, true);
        typedArray.recycle();
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown returns true so the detector keeps receiving the rest of the gesture.
                // Stopping a running fling here means that touching a moving line holds it in
                // place.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // With nothing to scroll, the gesture is left unhandled, so onTouchEvent falls
                // back to TextView and the parent may intercept.
                if (mMaxScrollDigits <= 0) {
                    return false;
                }
                // distanceX is positive when the finger moves left, so adding it moves toward
                // later digits.
                scrollResultTo(mScrollPosition + distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mMaxScrollDigits <= 0) {
                    return false;
                }
                // The velocity is negated for the same reason. The fling runs in px from 0 to all
                // scrollable digits: 5 digits of 30 px give 0..150. computeScroll then feeds each
                // position to scrollResultTo.
                mScroller.fling((int) mScrollPosition, 0, (int) -velocityX, 0,
                        0, (int) (mMaxScrollDigits * digitWidth()), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                startCopyActionMode();
            }
        });
    }

    public void setEvaluator(NumberFormatter evaluator, long index) {
        mEvaluator = evaluator;
        mIndex = index;
        requestLayout();
    }

    /**
     * 0: do not evaluate; 1: evaluate as a preview; 2: the result is required. The request is
     * carried out after the next layout, once the width is known, and reported to listener.
     */
    public void setShouldEvaluateResult(int request, NumberFormatter.Listener listener) {
        mEvaluationRequest = request;
        mEvaluationListener = listener;
        if (request != SHOULD_NOT_EVALUATE) {
            requestLayout();
            // A view that is already laid out is evaluated from a post as well as after the
            // requested layout. Whichever runs first clears the request, so the evaluator is asked
            // only once.
            if (isLaidOut()) {
                post(this::evaluateIfRequested);
            }
        }
    }

    private void evaluateIfRequested() {
        int request = mEvaluationRequest;
        NumberFormatter.Listener listener = mEvaluationListener;
        // Without an evaluator or listener the request stays pending, and the next onLayout posts
        // another attempt.
        if (request == SHOULD_NOT_EVALUATE || mEvaluator == null || listener == null) {
            return;
        }
        // The request is cleared before the evaluator is called, so a second posted call, or a
        // layout caused by the result, does not start the same evaluation again.
        mEvaluationRequest = SHOULD_NOT_EVALUATE;
        if (request == SHOULD_REQUIRE) {
            mEvaluator.requireResult(mIndex, listener, this);
        } else if (request == SHOULD_EVALUATE) {
            mEvaluator.evaluateAndNotify(mIndex, listener, this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Evaluation is posted rather than run here, so the evaluator callbacks, which set text,
        // run after the layout pass.
        if (mEvaluationRequest != SHOULD_NOT_EVALUATE) {
            post(this::evaluateIfRequested);
        } else if (mValid && getMaxChars() != mMaxChars) {
            // The width changed: lay the result out again from its start.
            post(this::resetScrollAndRedisplay);
        }
    }

    /**
     * How many characters fit in one line at the current text size.
     */
    public int getMaxChars() {
        // The width inside the padding is divided by the width of a '0': 600 px available with 40
        // px digits gives 15 characters. Before the first layout the width is 0, so the default of
        // 12 is used. At least 1 is returned, so the evaluator never receives a zero budget.
        int available = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        float digitWidth = digitWidth();
        if (available <= 0 || digitWidth <= 0.0F) {
            return DEFAULT_MAX_CHARS;
        }
        return Math.max(1, (int) (available / digitWidth));
    }

    private float digitWidth() {
        float width = getPaint().measureText("0");
        // If measuring gives nothing, an estimate of 0.6 times the text size keeps divisions by
        // the digit width away from zero.
        return width > 0.0F ? width : getTextSize() * 0.6F;
    }

    /**
     * Shows a new result. Its layout comes from the evaluator for the current width; the integer
     * part is shown should those digits not be ready.
     */
    public void onEvaluate(long index, int initPrecOffset, int msd, int lsd, String truncatedWholePart) {
        mIndex = index;
        mValid = true;
        resetScrollAndRedisplay();
        // The line is empty here only when redisplay set nothing and the view had been cleared
        // before, for example after onCancelled. In that case the localized integer part fills it
        // without grouping.
        if (getText().length() == 0 && truncatedWholePart != null) {
            setText(KeyCodeMapper.translateResult(truncatedWholePart));
        }
    }

    private void resetScrollAndRedisplay() {
        mScroller.forceFinished(true);
        mScrollDigits = 0;
        mScrollPosition = 0.0F;
        // The budget is recomputed at the current width, so the evaluator's scroll limit and every
        // later getResultText use the same value.
        mMaxChars = getMaxChars();
        mMaxScrollDigits = mEvaluator != null ? mEvaluator.getMaxScrollDigits(mIndex, mMaxChars) : 0;
        redisplay();
    }

    public void onError(long index, int errorResourceId) {
        // With mValid false, redisplay, copying and the long-press menu do nothing until the next
        // onEvaluate. The resource id is shown as the text.
        mValid = false;
        stopActionMode();
        mScroller.forceFinished(true);
        mMaxScrollDigits = 0;
        setText(errorResourceId);
    }

    public void onCancelled(long index) {
        clear();
    }

    /**
     * More digits arrived; show them.
     */
    public void onReevaluate(long index) {
        // The scroll position is kept, so the new digits appear at the place the user is viewing.
        redisplay();
    }

    public void clear() {
        // mMaxChars is left as it was; with mValid false, onLayout ignores width changes until a
        // new result arrives.
        mValid = false;
        stopActionMode();
        mScroller.forceFinished(true);
        mScrollDigits = 0;
        mScrollPosition = 0.0F;
        mMaxScrollDigits = 0;
        setText("");
    }

    /**
     * Shows the result again at the current scroll position.
     */
    public void redisplay() {
        if (!mValid || mEvaluator == null) {
            return;
        }
        String text = mEvaluator.getResultText(mIndex, mScrollDigits, mMaxChars);
        if (text == null) {
            // The digits are being computed; onReevaluate comes when they are there.
            return;
        }
        setText(toDisplay(text));
    }

    /**
     * Localizes an ASCII result. Shown from its start it gets grouping separators in the integer
     * part; scrolled, it shows its last characters after an ellipsis.
     */
    private CharSequence toDisplay(String text) {
        String localized = KeyCodeMapper.translateResult(text);
        // Scrolled text longer than the budget is cut from the left. With mMaxChars 12, the last
        // 11 characters follow the ellipsis, so the line stays 12 characters wide.
        if (mScrollDigits > 0 && localized.length() > mMaxChars) {
            return ELLIPSIS + localized.substring(localized.length() - (mMaxChars - 1));
        }
        // Exponent notation gets no grouping; the test uses the ASCII text from before
        // translation.
        if (text.indexOf('E') >= 0) {
            return localized;
        }
        // The point is found in the ASCII text and its index is used in the localized text, so
        // translateResult must keep one character for each character. For "1234567.5", the first 7
        // characters are grouped and ".5" is appended unchanged.
        int point = text.indexOf('.');
        int integralEnd = point < 0 ? text.length() : point;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(StringUtils.groupDigitsSpanned(localized, 0, integralEnd));
        builder.append(localized, integralEnd, localized.length());
        return builder;
    }

    private void scrollResultTo(float position) {
        // The position is clamped to 0..max px and then rounded to whole digits: 95 px at 30 px
        // per digit is 3.17, which gives 3. Only a change in the digit count redraws, so small
        // drags do not ask the evaluator for text.
        float max = mMaxScrollDigits * digitWidth();
        mScrollPosition = Math.max(0.0F, Math.min(position, max));
        int digits = Math.round(mScrollPosition / digitWidth());
        if (digits != mScrollDigits) {
            mScrollDigits = digits;
            redisplay();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a fling runs, each frame takes the scroller's x and schedules the next frame. The
        // loop ends when computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollResultTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        // Once this view handles a gesture on a scrollable result, the parent is told not to
        // intercept, so horizontal drags keep reaching the line.
        if (handled && mMaxScrollDigits > 0 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void startCopyActionMode() {
        // A long press is ignored when the attribute turned the menu off, when an error or nothing
        // is shown, or when a menu is already open.
        if (!mMenuEnabled || !mValid || mActionMode != null) {
            return;
        }
        mActionMode = startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, android.R.id.copy, Menu.NONE, android.R.string.copy);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu never changes after creation, so false tells the framework that it
                // needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == android.R.id.copy) {
                    copyContent();
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }
        }, ActionMode.TYPE_FLOATING);
    }

    /**
     * Puts the value on the clipboard: its digits as text (as far as scrolled), and a URI by
     * which this app pastes the exact value back.
     */
    private void copyContent() {
        if (mEvaluator == null || !mValid) {
            return;
        }
        String text = mEvaluator.getResultText(mIndex, mScrollDigits, mMaxChars);
        // No clip is made while the digits are still being computed.
        if (text == null) {
            return;
        }
        // captureResult returns a handle, and getCapturedUri turns that handle into the URI stored
        // in the clip item beside the localized text.
        long saved = mEvaluator.captureResult(mIndex);
        Uri uri = mEvaluator.getCapturedUri(saved);
        ClipData.Item item = new ClipData.Item(KeyCodeMapper.translateResult(text), null, uri);
        ClipData clip = new ClipData("calculator result", new String[]{"text/plain"}, item);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), R.string.copy_toast_text, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            return true;
        }
        return false;
    }

    public boolean stopActionModeOrContextMenu() {
        // Only an action mode is ever opened by this view, so this gives the same result as
        // stopActionMode.
        return stopActionMode();
    }
}
