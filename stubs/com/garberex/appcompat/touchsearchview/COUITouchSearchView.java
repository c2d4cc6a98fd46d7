// Stand-in for the UI kit's COUITouchSearchView: a vertical A-Z index bar; touching or dragging
// along it reports the key under the finger and shows that key in a bubble beside the bar.
package com.garberex.appcompat.touchsearchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garberex.appcompat.contextutil.COUIContextUtil;

import java.util.ArrayList;
import java.util.List;

public class COUITouchSearchView extends View {

    /** One entry of the index. */
    public static class IndexIndicationKey {
        /** Text shown for the key and reported when it is touched. */
        public String keyText;
        /** Whether the list holds anything under this key; keys without value are drawn dimmed and not reported. */
        public boolean hasValue;
    }

    /** Receives the touched keys. */
    public interface TouchSearchActionListener {
        /** A key was touched or dragged onto. */
        void onKey(CharSequence key);

        /** A key was held without moving. */
        void onLongKey(CharSequence key);

        /** The bubble showing a key was tapped. */
        void onNameClick(CharSequence key);
    }

    private final List<IndexIndicationKey> keys = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float preferredKeyHeight;
    private final PopupWindow popup;
    private final TextView popupText;
    private final Runnable longPress = this::onLongPress;
    private final Runnable closeRunnable = this::closing;
    private TouchSearchActionListener listener;
    private String collectKey;
    private Drawable collectDrawable;
    private boolean firstKeyIsCharacter = true;
    private int touchedIndex = -1;
    private int highlightColor;
    private int normalColor;

    public COUITouchSearchView(Context context) {
        this(context, null);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        preferredKeyHeight = 18 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        normalColor = COUIContextUtil.getAttrColor(context, android.R.attr.textColorSecondary, 0x8C000000);
        highlightColor = COUIContextUtil.getAttrColor(context,
                com.garberex.appcompat.R.attr.couiColorPrimary, 0xFF0066FF);

        popupText = new TextView(context);
        popupText.setGravity(Gravity.CENTER);
        popupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        popupText.setTextColor(0xFFFFFFFF);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(highlightColor);
        popupText.setBackground(bubble);
        popupText.setOnClickListener(v -> {
            if (listener != null && touchedIndex >= 0 && touchedIndex < keys.size()) {
                listener.onNameClick(keys.get(touchedIndex).keyText);
            }
        });
        int bubbleSize = Math.round(56 * density);
        popup = new PopupWindow(popupText, bubbleSize, bubbleSize, false);
        popup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The keys from top to bottom. A non-empty collectKey adds a key above them for the collected
     * entries, drawn with the collect drawable when there is one.
     */
    public void setKeys(List<IndexIndicationKey> keys, String collectKey) {
        this.keys.clear();
        this.collectKey = TextUtils.isEmpty(collectKey) ? null : collectKey;
        if (this.collectKey != null) {
            IndexIndicationKey collect = new IndexIndicationKey();
            collect.keyText = this.collectKey;
            collect.hasValue = true;
            this.keys.add(collect);
        }
        if (keys != null) {
            this.keys.addAll(keys);
        }
        touchedIndex = -1;
        requestLayout();
        invalidate();
    }

    /** false draws the first key with the collect drawable instead of its text. */
    public void setFirstKeyIsCharacter(boolean firstKeyIsCharacter) {
        this.firstKeyIsCharacter = firstKeyIsCharacter;
        invalidate();
    }

    /** Icon for the collect key; null draws its text. */
    public void setKeyCollectDrawable(Drawable drawable) {
        collectDrawable = drawable;
        invalidate();
    }

    public void setTouchSearchActionListener(TouchSearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * The height the bar needs within the available height: a fixed height per key, never more
     * than what is available (keys then get less room each).
     */
    public int makeTouchSearchLimitHeight(int availableHeight) {
        int preferred = Math.round(preferredKeyHeight * keys.size()) + getPaddingTop() + getPaddingBottom();
        return Math.max(0, Math.min(availableHeight, preferred));
    }

    /** Hides the key bubble and clears the touched key. */
    public void closing() {
        removeCallbacks(closeRunnable);
        removeCallbacks(longPress);
        if (popup.isShowing()) {
            popup.dismiss();
        }
        if (touchedIndex != -1) {
            touchedIndex = -1;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(24 * density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(preferredKeyHeight * keys.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float keyHeight() {
        int count = keys.size();
        if (count == 0) {
            return 0f;
        }
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float keyHeight = keyHeight();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < keys.size(); i++) {
            IndexIndicationKey key = keys.get(i);
            float top = getPaddingTop() + i * keyHeight;
            boolean useIcon = collectDrawable != null
                    && ((i == 0 && !firstKeyIsCharacter) || (collectKey != null && i == 0));
            if (useIcon) {
                int size = Math.round(Math.min(keyHeight, 14 * density));
                int left = Math.round(cx - size / 2f);
                int iconTop = Math.round(top + (keyHeight - size) / 2f);
                collectDrawable.setBounds(left, iconTop, left + size, iconTop + size);
                collectDrawable.draw(canvas);
                continue;
            }
            if (key.keyText == null) {
                continue;
            }
            int color = i == touchedIndex ? highlightColor : normalColor;
            textPaint.setColor(key.hasValue ? color : (normalColor & 0x00FFFFFF) | 0x4D000000);
            float baseline = top + keyHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(key.keyText, cx, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keys.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(closeRunnable);
                touchKey(indexAt(event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                touchKey(indexAt(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                postDelayed(closeRunnable, 500L);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int indexAt(float y) {
        float keyHeight = keyHeight();
        if (keyHeight <= 0f) {
            return -1;
        }
        int index = (int) ((y - getPaddingTop()) / keyHeight);
        return Math.max(0, Math.min(keys.size() - 1, index));
    }

    private void touchKey(int index) {
        if (index < 0 || index == touchedIndex) {
            return;
        }
        touchedIndex = index;
        invalidate();
        IndexIndicationKey key = keys.get(index);
        removeCallbacks(longPress);
        if (!key.hasValue) {
            return;
        }
        showBubble(index, key.keyText);
        if (listener != null) {
            listener.onKey(key.keyText);
        }
        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
    }

    private void onLongPress() {
        if (listener != null && touchedIndex >= 0 && touchedIndex < keys.size()) {
            listener.onLongKey(keys.get(touchedIndex).keyText);
        }
    }

    private void showBubble(int index, CharSequence text) {
        if (getWindowToken() == null) {
            return;
        }
        popupText.setText(text);
        int[] location = new int[2];
        getLocationInWindow(location);
        int size = popup.getWidth();
        int gap = Math.round(16 * density);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int x = rtl ? location[0] + getWidth() + gap : location[0] - gap - size;
        int y = Math.round(location[1] + getPaddingTop() + (index + 0.5f) * keyHeight() - size / 2f);
        if (popup.isShowing()) {
            popup.update(x, y, size, size);
        } else {
            popup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closing();
        super.onDetachedFromWindow();
    }
}
