/*
 * Decides which touch gestures this scroll container takes from its children. The constructor
 * reads multi-window, rotation and full-screen state from an Activity context to set mIsIntercept.
 * When mIsIntercept is false, onInterceptTouchEvent claims vertical moves, measured against the Y
 * recorded at the last ACTION_DOWN. Otherwise, touches inside the fl_root child, found after
 * inflation, stay with the children, and all other touches get the NestedScrollView default.
 */
package com.android.calculator2.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.coloros.calculator.R;

import util.DisplayUtils;

public class ExchangeRateScrollView extends NestedScrollView {
    public boolean mIsIntercept = true;
    public Float mDownY;
    public View mRootView;

    public ExchangeRateScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        updateMultiWindowState(context);
    }

    /**
     * Rounds the event coordinates by adding 0.5 and truncating, so a getX of 10.6 becomes 11. The
     * point is then compared inclusively against the view's X/Y position plus its size.
     */
    public final boolean isTouchInsideView(View view, MotionEvent motionEvent) {
        int viewLeft = (int) view.getX();
        int viewTop = (int) view.getY();
        int x = (int) (motionEvent.getX() + 0.5f);
        int y = (int) (motionEvent.getY() + 0.5f);
        if (x < viewLeft || x > viewLeft + view.getWidth() || y < viewTop || y > viewTop + view.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    public final void updateMultiWindowState(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Rotation counts as enabled only if it is supported, its state is nonzero and it is
            // not disabled.
            boolean isMultiWindowRotateEnable = (!DisplayUtils.isRotateSupported()) || DisplayUtils.getRotateState(activity) == 0 || DisplayUtils.isRotateDisabled(activity) ? false : true;
            boolean isMultiWindowFullScreenEnable = DisplayUtils.isFullScreenSupported(context) && DisplayUtils.isFullScreenEnabled(context);
            // Outside multi-window mode, mIsIntercept keeps its current value, which starts as
            // true.
            if (activity.isInMultiWindowMode()) {
                if (!isMultiWindowFullScreenEnable && !isMultiWindowRotateEnable) {
                    this.mIsIntercept = false;
                } else {
                    this.mIsIntercept = true;
                }
            }
        }
    }

    public final boolean shouldInterceptMove(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            return false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A move at exactly the down Y falls through and returns false.
            if (event.getY() < mDownY) {
                // 手指上滑
                return true;
            } else if (event.getY() > mDownY) {
                // 如果滚动条可以滚动，则拦截向下移动事件
                return getScrollY() > 0;
            }
        }
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mRootView = findViewById(R.id.fl_root);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning false leaves the fling to the nested child rather than consuming it here
        // first.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // 多窗口模式下不支持旋转和全屏时，拦截move事件
        if (!mIsIntercept && shouldInterceptMove(motionEvent)) {
            return true;
        }

        // This check runs after the multi-window check, so intercepted moves inside fl_root are
        // still taken.
        if (mRootView != null && isTouchInsideView(mRootView, motionEvent)) {
            return false;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}
