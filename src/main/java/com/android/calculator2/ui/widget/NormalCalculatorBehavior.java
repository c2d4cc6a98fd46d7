/*
 * Bottom-sheet behavior that passes sheet events on to a list of callbacks, sets the peek height
 * from the parent's height, and filters touches. init installs sheetCallback as the base class's
 * callback, while the overridden add and remove methods only edit the local list that
 * sheetCallback walks. While touchLocked is true, both touch hooks return false and the sheet
 * ignores input. Otherwise a downward drag must travel at least minSlideDistance pixels before the
 * base class may intercept it.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.coloros.calculator.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.calculator.util.LogUtils;

public class NormalCalculatorBehavior extends BottomSheetBehavior {
    private static final String TAG = "NormalCalculatorBehavior";
    /**
     * Pixel threshold read from resources in init.
     */
    public int minSlideDistance;
    public int peekHeight;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; the move check measures from it.
     */
    public float touchDownY;
    /**
     * Created on the first add, so it stays null until then; the forwarding loops and remove check
     * for that null.
     */
    public List<BottomSheetCallback> callbacks;
    public boolean touchLocked = false;

    // Forwards every sheet event to all registered callbacks
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int newState) {
            if (callbacks != null) {
                for (int i = 0, size = callbacks.size(); i < size; i++) {
                    final BottomSheetCallback callback = callbacks.get(i);
                    if (callback != null) {
                        callback.onStateChanged(view, newState);
                    }
                }
            }
        }

        @Override
        public void onSlide(View view, float slideOffset) {
            if (callbacks != null) {
                for (int i = 0, size = callbacks.size(); i < size; i++) {
                    final BottomSheetCallback callback = callbacks.get(i);
                    if (callback != null) {
                        callback.onSlide(view, slideOffset);
                    }
                }
            }
        }
    };

    public NormalCalculatorBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    @Override
    public void addBottomSheetCallback(BottomSheetCallback bottomSheetCallback) {
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
        }
        callbacks.add(bottomSheetCallback);
    }

    @Override
    public void removeBottomSheetCallback(BottomSheetCallback callback) {
        if (callback == null) {
            return;
        } else if (callbacks == null) {
            return;
        }
        callbacks.remove(callback);
    }

    public final void init(Context context) {
        // init runs after the field initializers, so sheetCallback is already set when it is
        // passed here.
        setBottomSheetCallback(sheetCallback);
        this.minSlideDistance = context.getResources().getDimensionPixelSize(
                R.dimen.science_calculator_min_slide);
        LogUtils.debug(TAG, "mScienceCalculatorMinSlide = " + this.minSlideDistance);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View child,
                                         MotionEvent event) {
        if (touchLocked) {
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownY = event.getY();
            return super.onInterceptTouchEvent(coordinatorLayout, child, event);
        }
        // Downward drags shorter than the minimum slide distance are not intercepted
        float touchMoveY = event.getY() - touchDownY;
        // Example: with minSlideDistance 30, a move 20px below the down point returns false and a
        // move of 30px or more defers to the base class; upward or zero moves always defer.
        if (touchMoveY > 0.0f) {
            if (touchMoveY >= ((float) minSlideDistance)) {
                return super.onInterceptTouchEvent(coordinatorLayout, child, event);
            }
            return false;
        }
        return super.onInterceptTouchEvent(coordinatorLayout, child, event);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec,
                                  int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Peek height is about 69.7% of the parent's height, truncated. For example, 2000px gives
        // 1393px, and it is recomputed on every measure pass.
        this.peekHeight = (int) (0.6969697f * ((float) View.MeasureSpec
                .getSize(parentHeightMeasureSpec)));
        setPeekHeight(this.peekHeight);
        // Returning false leaves the child's measurement to the CoordinatorLayout's default.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View child,
                                MotionEvent event) {
        if (touchLocked) {
            return false;
        }
        return super.onTouchEvent(coordinatorLayout, child, event);
    }
}
