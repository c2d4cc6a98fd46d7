// Stand-in for the UI kit's COUIRecyclerView: a RecyclerView with list dividers drawn for the
// view holders that ask for them, and an optional immediate press on touch-down.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class COUIRecyclerView extends RecyclerView {

    /** Implemented by view holders that want a divider under their row. */
    public interface DividerProvider {
        /** Whether a divider is drawn under this row. */
        boolean drawDivider();

        /** Space between the row's start edge and the divider. */
        int getDividerStartInset();

        /** Space between the divider and the row's end edge. */
        int getDividerEndInset();
    }

    /** Draws a hairline under each row whose holder is a DividerProvider that asks for it. */
    public static class ListDividerDecoration extends ItemDecoration {
        private final Paint paint = new Paint();
        private final int height;

        public ListDividerDecoration(Context context) {
            height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 3f));
            paint.setColor(0x1F000000);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                ViewHolder holder = parent.getChildViewHolder(child);
                if (!(holder instanceof DividerProvider)) {
                    continue;
                }
                DividerProvider provider = (DividerProvider) holder;
                if (!provider.drawDivider()) {
                    continue;
                }
                int start = provider.getDividerStartInset();
                int end = provider.getDividerEndInset();
                float left = child.getLeft() + (rtl ? end : start) + child.getTranslationX();
                float right = child.getRight() - (rtl ? start : end) + child.getTranslationX();
                float bottom = child.getBottom() + child.getTranslationY();
                paint.setAlpha(Math.round(0x1F * child.getAlpha()));
                canvas.drawRect(left, bottom - height, right, bottom, paint);
            }
        }
    }

    private boolean enablePointerDownAction = true;

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether a touch-down at once shows the row under the finger as pressed (without waiting for
     * the tap timeout). Off leaves pressing to the rows themselves.
     */
    public void setEnablePointerDownAction(boolean enable) {
        enablePointerDownAction = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (enablePointerDownAction && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && getScrollState() == SCROLL_STATE_IDLE) {
            View row = findChildViewUnder(e.getX(), e.getY());
            if (row != null && row.isClickable() && row.isEnabled()) {
                row.setPressed(true);
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
