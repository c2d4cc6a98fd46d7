// Stand-in for the UI kit's COUIEditText: an AppCompat edit text with an optional clear icon and a
// box (filled, outlined or underlined) drawn around the text.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIEditText extends AppCompatEditText {

    /** No box: the edit text keeps its own background. */
    private static final int MODE_BACKGROUND_NONE = 0;
    /** A tinted rounded box behind the text. */
    private static final int MODE_BACKGROUND_FILL = 1;
    /** A rounded outline around the text. */
    private static final int MODE_BACKGROUND_OUTLINE = 2;
    /** A line under the text. */
    private static final int MODE_BACKGROUND_LINE = 3;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();
    private final float density;
    private int boxBackgroundMode = MODE_BACKGROUND_NONE;
    private int defaultStrokeColor = 0x33000000;
    private boolean showDeleteIcon;
    private final DeleteDrawable deleteDrawable;

    public COUIEditText(Context context) {
        this(context, null);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        deleteDrawable = new DeleteDrawable(density);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon();
            }
        });
    }

    /** The field's text; an edit text always has one once constructed. */
    @NonNull
    @Override
    public Editable getText() {
        Editable text = super.getText();
        return text != null ? text : getEditableText();
    }

    /** Sets the text to be shown whole, without an ellipsis at the end. */
    public void setCouiEditTexttNoEllipsisText(CharSequence text) {
        setEllipsize(null);
        setText(text);
    }

    /** Shows a clear icon at the end while the field is focused and holds text. */
    public void setShowDeleteIcon(boolean show) {
        showDeleteIcon = show;
        updateDeleteIcon();
    }

    /** 0 none, 1 filled box, 2 outlined box, 3 underline; any box replaces the edit text's own background. */
    public void setBoxBackgroundMode(int mode) {
        if (boxBackgroundMode == mode) {
            return;
        }
        boxBackgroundMode = mode;
        if (mode != MODE_BACKGROUND_NONE) {
            setBackground(null);
        }
        invalidate();
    }

    /** Colour of the box outline or underline while the field is not focused. */
    public void setDefaultStrokeColor(int color) {
        defaultStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        if (deleteDrawable == null) {
            return;
        }
        boolean visible = showDeleteIcon && isEnabled() && hasFocus() && !TextUtils.isEmpty(getText());
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = visible ? deleteDrawable : null;
        if (drawables[2] != end && (drawables[2] == null || drawables[2] == deleteDrawable)) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        if (drawables[2] == deleteDrawable && event.getAction() == MotionEvent.ACTION_UP) {
            int iconWidth = deleteDrawable.getIntrinsicWidth() + getCompoundDrawablePadding();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            boolean onIcon = rtl ? x <= getPaddingLeft() + iconWidth
                    : x >= getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (boxBackgroundMode != MODE_BACKGROUND_NONE) {
            drawBox(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawBox(Canvas canvas) {
        float left = getScrollX();
        float top = getScrollY();
        float right = left + getWidth();
        float bottom = top + getHeight();
        int focusColor = COUIContextUtil.getAttrColor(getContext(),
                com.garberex.appcompat.R.attr.couiColorPrimary, defaultStrokeColor);
        int strokeColor = hasFocus() ? focusColor : defaultStrokeColor;
        float stroke = density;
        float radius = 8f * density;
        switch (boxBackgroundMode) {
            case MODE_BACKGROUND_FILL:
                boxPaint.setStyle(Paint.Style.FILL);
                boxPaint.setColor((strokeColor & 0x00FFFFFF) | 0x14000000);
                boxRect.set(left, top, right, bottom);
                canvas.drawRoundRect(boxRect, radius, radius, boxPaint);
                break;
            case MODE_BACKGROUND_OUTLINE:
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setStrokeWidth(stroke);
                boxPaint.setColor(strokeColor);
                boxRect.set(left + stroke / 2, top + stroke / 2, right - stroke / 2, bottom - stroke / 2);
                canvas.drawRoundRect(boxRect, radius, radius, boxPaint);
                break;
            case MODE_BACKGROUND_LINE:
                boxPaint.setStyle(Paint.Style.FILL);
                boxPaint.setColor(strokeColor);
                canvas.drawRect(left, bottom - stroke, right, bottom, boxPaint);
                break;
            default:
                break;
        }
    }

    /** A round grey button with a cross, drawn in code. */
    private static final class DeleteDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;
        private final float density;

        DeleteDrawable(float density) {
            this.density = density;
            this.size = Math.round(20 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x4D000000);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(1.5f * density);
            float d = r * 0.4f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
