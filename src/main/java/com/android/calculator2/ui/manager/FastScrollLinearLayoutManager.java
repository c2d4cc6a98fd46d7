/*
 * Makes RecyclerView smooth scrolls finish quickly over long distances by giving each request a
 * LinearSmoothScroller whose timing is capped, while the scroll direction still comes from this
 * layout manager.
 */
package com.android.calculator2.ui.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollLinearLayoutManager extends LinearLayoutManager {
  public FastScrollLinearLayoutManager(Context paramContext) {
      super(paramContext);
  }
  
  @Override
  public void smoothScrollToPosition(RecyclerView paramRecyclerView, RecyclerView.State state, final int position) {
    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(paramRecyclerView.getContext()) {
        @Override
        public float calculateSpeedPerPixel(DisplayMetrics param1DisplayMetrics) {
        return super.calculateSpeedPerPixel(param1DisplayMetrics);
      }
      
      // Caps the distance used for the duration so long jumps finish quickly.
      @Override
      public int calculateTimeForScrolling(int param1Int) {
        // For example, a 3000 px scroll is timed as if it were 400 px, so it takes no longer than
        // a 400 px scroll.
        if (param1Int > 400)
          param1Int = 400; 
        return super.calculateTimeForScrolling(param1Int);
      }
      
      @Override
      public PointF computeScrollVectorForPosition(int param1Int) {
        // Delegates to LinearLayoutManager so the scroller knows which way to travel before the
        // target view has been laid out.
        return FastScrollLinearLayoutManager.this.computeScrollVectorForPosition(param1Int);
      }
    };
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }
}
