// Stand-in for the UI kit's COUIViewPager2: a page container holding AndroidX's ViewPager2 (its
// only child) and driving it with a COUIFragmentStateAdapter.
package com.garberex.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.coloros.calculator.R;
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter;

public class COUIViewPager2 extends FrameLayout {

    private final ViewPager2 viewPager;
    private COUIFragmentStateAdapter adapter;

    public COUIViewPager2(Context context) {
        this(context, null);
    }

    public COUIViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        // A fixed id, so the pager's page and fragment states are saved and restored.
        viewPager.setId(R.id.coui_view_pager_inner);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The ViewPager2 inside. */
    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    public COUIFragmentStateAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(COUIFragmentStateAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter != null ? adapter.getDelegate() : null);
        syncNestedScrolling();
    }

    public int getOffscreenPageLimit() {
        return viewPager.getOffscreenPageLimit();
    }

    /** Pages kept alive on each side of the current one. */
    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public boolean isUserInputEnabled() {
        return viewPager.isUserInputEnabled();
    }

    /** false stops swiping between pages; pages then change only in code (e.g. from tabs). */
    public void setUserInputEnabled(boolean enabled) {
        viewPager.setUserInputEnabled(enabled);
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    /**
     * Nested scrolling set on the pager (child 0) applies to the page list inside it, so turning
     * it off there keeps swipes from driving enclosing scroll views.
     */
    private void syncNestedScrolling() {
        View pages = viewPager.getChildAt(0);
        if (pages != null && pages.isNestedScrollingEnabled() != viewPager.isNestedScrollingEnabled()) {
            pages.setNestedScrollingEnabled(viewPager.isNestedScrollingEnabled());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncNestedScrolling();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        syncNestedScrolling();
        return super.dispatchTouchEvent(ev);
    }
}
