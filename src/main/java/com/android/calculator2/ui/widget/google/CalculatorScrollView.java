/*
 * A horizontal scroll view whose children are measured with an unbounded width. Both measure
 * overrides turn the width spec into UNSPECIFIED while keeping its size.
 * makeScrollChildMeasureSpec then gives match-parent or wrap-content children that size, less
 * padding or margins, as an UNSPECIFIED hint.
 */
package com.android.calculator2.ui.widget.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class CalculatorScrollView extends HorizontalScrollView {
    public CalculatorScrollView(Context context) {
        this(context, null);
    }

    public CalculatorScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CalculatorScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Example: UNSPECIFIED 500 with padding 40 and MATCH_PARENT (-1) gives UNSPECIFIED 460.
     * Bounded specs or exact child sizes go to getChildMeasureSpec.
     */
    public static int makeScrollChildMeasureSpec(int spec, int padding, int childDimension) {
        if (MeasureSpec.getMode(spec) != 0 || (childDimension != -1 && childDimension != -2)) {
            return getChildMeasureSpec(spec, padding, childDimension);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(spec) - padding), 0);
    }

    @Override
    public void measureChild(View view, int i, int i2) {
        // Horizontal padding is not subtracted from the width, while vertical padding is
        // subtracted from the height.
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(i), 0);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        view.measure(makeScrollChildMeasureSpec(makeMeasureSpec, 0, layoutParams.width), makeScrollChildMeasureSpec(i2, getPaddingTop() + getPaddingBottom(), layoutParams.height));
    }

    @Override
    public void measureChildWithMargins(View view, int i, int i2, int i3, int i4) {
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(i), 0);
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
        // Horizontal margins come off the width hint; vertical padding and margins come off the
        // height.
        view.measure(makeScrollChildMeasureSpec(makeMeasureSpec, marginLayoutParams.leftMargin + marginLayoutParams.rightMargin, marginLayoutParams.width), makeScrollChildMeasureSpec(i3, getPaddingTop() + getPaddingBottom() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin, marginLayoutParams.height));
    }
}
