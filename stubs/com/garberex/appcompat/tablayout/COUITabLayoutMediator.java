// Stand-in for the UI kit's COUITabLayoutMediator: keeps a COUITabLayout in step with a
// COUIViewPager2, through Material's TabLayoutMediator.
package com.garberex.appcompat.tablayout;

import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.google.android.material.tabs.TabLayoutMediator;

public class COUITabLayoutMediator {

    /** Sets up the tab for a page, e.g. its text. */
    public interface TabConfigurationStrategy {
        void onConfigureTab(COUITab tab, int position);
    }

    private final TabLayoutMediator mediator;

    public COUITabLayoutMediator(COUITabLayout tabLayout, COUIViewPager2 viewPager,
                                 TabConfigurationStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager.getViewPager2(),
                (tab, position) -> strategy.onConfigureTab((COUITab) tab, position));
    }

    /**
     * Builds one tab per page and links selection both ways. The pager must have its adapter
     * already.
     */
    public void attach() {
        mediator.attach();
    }
}
