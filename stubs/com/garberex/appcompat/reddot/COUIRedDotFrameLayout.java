// Stand-in for the UI kit's COUIRedDotFrameLayout: a frame that can show a red dot (or a red
// badge with text) at its top end corner, over its content.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class COUIRedDotFrameLayout extends FrameLayout {

    /** Dot mode: a plain small dot. */
    private static final int MODE_DOT = 1;

    private final RedDotView redDotView;

    public COUIRedDotFrameLayout(Context context) {
        this(context, null);
    }

    public COUIRedDotFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIRedDotFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        redDotView = new RedDotView(context);
        redDotView.setVisibility(GONE);
        addView(redDotView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public RedDotView getRedDotView() {
        return redDotView;
    }

    /**
     * Shows the dot at the top end corner: mode 1 a plain dot, any other mode a badge holding
     * text. offsetEnd moves it in from the end edge and offsetTop down from the top edge.
     */
    public void showReddot(int mode, String text, int offsetEnd, int offsetTop) {
        redDotView.setContent(mode == MODE_DOT ? null : text);
        LayoutParams params = (LayoutParams) redDotView.getLayoutParams();
        params.setMarginEnd(offsetEnd);
        params.topMargin = offsetTop;
        redDotView.setLayoutParams(params);
        redDotView.bringToFront();
        redDotView.executeScaleAnim(true);
    }

    /** The dot itself. */
    public static class RedDotView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final float density;
        private String content;

        public RedDotView(Context context) {
            super(context);
            density = getResources().getDisplayMetrics().density;
            paint.setColor(0xFFFF4C4C);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(10 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setContent(String content) {
            this.content = TextUtils.isEmpty(content) ? null : content;
            requestLayout();
            invalidate();
        }

        /** Scales the dot in (show) or out (hide), leaving it visible or gone at the end. */
        public void executeScaleAnim(final boolean show) {
            animate().cancel();
            if (show) {
                setVisibility(VISIBLE);
                setScaleX(0f);
                setScaleY(0f);
                animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
            } else if (getVisibility() == VISIBLE) {
                animate().scaleX(0f).scaleY(0f).setDuration(200L)
                        .withEndAction(() -> setVisibility(GONE)).start();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int dot = Math.round(6 * density);
            if (content == null) {
                setMeasuredDimension(dot, dot);
                return;
            }
            int height = Math.round(16 * density);
            int width = Math.max(height, Math.round(textPaint.measureText(content) + 8 * density));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            rect.set(0, 0, getWidth(), getHeight());
            float radius = getHeight() / 2f;
            canvas.drawRoundRect(rect, radius, radius, paint);
            if (content != null) {
                float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(content, getWidth() / 2f, baseline, textPaint);
            }
        }
    }
}
