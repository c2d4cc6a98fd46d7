// Stand-in for the UI kit's COUITab: one tab of a COUITabLayout (a Material tab).
package com.garberex.appcompat.tablayout;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class COUITab extends TabLayout.Tab {

    /** The view that draws this tab in its layout, or null before the tab is added. */
    public View getView() {
        return view;
    }
}
