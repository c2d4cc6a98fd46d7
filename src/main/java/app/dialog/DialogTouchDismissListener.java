/*
 * Lets touches inside a dialog's content area pass through and hands touches outside it to the
 * dialog's own onTouchEvent. The content bounds are rebuilt on every touch from the stored
 * left/top offset plus the position and size of the android.R.id.content view, so resizes are
 * picked up; a finger lift outside the bounds reaches the dialog as ACTION_OUTSIDE.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogTouchDismissListener implements View.OnTouchListener {

  public final Dialog dialog;
  public final int left;
  public final int top;
  public final int touchSlop;

  public DialogTouchDismissListener(Dialog dialog, Rect rect) {
    this.dialog = dialog;
    this.left = rect.left;
    this.top = rect.top;
    touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {

    View contentView = view.findViewById(android.R.id.content);
    // Only the offset's left and top are kept; width and height come from the content view, e.g.
    // left 40, content left 10 and width 300 give an x range of 50 to 350.
    int absoluteLeft = left + contentView.getLeft();
    int absoluteRight = absoluteLeft + contentView.getWidth();
    int absoluteTop = top + contentView.getTop();
    int absoluteBottom = absoluteTop + contentView.getHeight();


    RectF rectF = new RectF(absoluteLeft,absoluteTop,absoluteRight,absoluteBottom);
    if(rectF.contains(event.getX(),event.getY())) {
      // Returning false leaves a touch inside the content to normal view dispatch.
      return false;
    }

    //不处于dialog内容区域内，
    // 则将事件交给dialog onTouchEvent处理，
    // 抬起事件转为ACTION_OUTSIDE
    MotionEvent event1 = MotionEvent.obtain(event);
    // The copy from obtain is changed instead of the caller's event, so only the dialog sees the
    // rewritten action.
    if(event.getAction()==MotionEvent.ACTION_UP)
      event1.setAction(MotionEvent.ACTION_OUTSIDE);
    view.performClick();
    return dialog.onTouchEvent(event1);
  }
}
