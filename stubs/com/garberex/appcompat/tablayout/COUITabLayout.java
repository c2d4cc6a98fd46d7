// Stand-in for the UI kit's COUITabLayout: Material's TabLayout whose tabs are COUITabs.
package com.garberex.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class COUITabLayout extends TabLayout {

    /** Tab selection events, with the kit tab type. */
    public interface OnTabSelectedListener extends TabLayout.BaseOnTabSelectedListener<COUITab> {
    }

    public COUITabLayout(Context context) {
        super(context);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Every tab is a fresh COUITab; tabs are not shared through Material's pool of plain tabs. */
    @Override
    protected Tab createTabFromPool() {
        return new COUITab();
    }

    @Override
    protected boolean releaseFromTabPool(Tab tab) {
        return false;
    }

    @Override
    public COUITab getTabAt(int index) {
        return (COUITab) super.getTabAt(index);
    }

    @SuppressWarnings("deprecation")
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        super.addOnTabSelectedListener(listener);
    }
}
