// Stand-in for the UI kit's COUIJumpPreference: a preference row that leads to another screen,
// marked with an arrow at its end.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends COUIPreference {

    private static final String ARROW_TAG = "coui_jump_preference_arrow";

    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        if (widgetFrame.findViewWithTag(ARROW_TAG) == null) {
            ArrowView arrow = new ArrowView(getContext());
            arrow.setTag(ARROW_TAG);
            int size = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
            widgetFrame.addView(arrow, new ViewGroup.LayoutParams(size, size));
        }
        widgetFrame.setVisibility(View.VISIBLE);
    }

    /** A chevron pointing to the end side. */
    private static final class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
            paint.setColor(0x4D000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float near = rtl ? w * 0.65f : w * 0.35f;
            float far = rtl ? w * 0.35f : w * 0.65f;
            path.reset();
            path.moveTo(near, h * 0.2f);
            path.lineTo(far, h * 0.5f);
            path.lineTo(near, h * 0.8f);
            canvas.drawPath(path, paint);
        }
    }
}
