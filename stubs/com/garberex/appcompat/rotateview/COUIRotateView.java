// Stand-in for the UI kit's COUIRotateView: an expand/collapse arrow that points down when
// collapsed and up when expanded.
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {

    private static final long ROTATE_DURATION = 200L;

    private boolean expanded;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();

    public COUIRotateView(Context context) {
        this(context, null);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        arrowPaint.setColor(0xFF8C8C8C);
    }

    /**
     * Turns the arrow to the state: 180 degrees expanded, 0 collapsed. A laid-out view turns with a
     * short animation, which animate().cancel() stops where it is; otherwise it jumps.
     */
    public void setExpanded(boolean expanded) {
        float target = expanded ? 180f : 0f;
        boolean changed = this.expanded != expanded;
        this.expanded = expanded;
        if (changed && isLaidOut() && isAttachedToWindow()) {
            animate().rotation(target).setDuration(ROTATE_DURATION).start();
        } else {
            animate().cancel();
            setRotation(target);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            return;
        }
        // Without an image the view draws its own chevron pointing down.
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        arrowPath.reset();
        arrowPath.moveTo(cx - size / 2f, cy - size / 4f);
        arrowPath.lineTo(cx, cy + size / 4f);
        arrowPath.lineTo(cx + size / 2f, cy - size / 4f);
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
