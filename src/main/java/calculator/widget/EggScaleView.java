package calculator.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Full-size layer of the easter egg. The expanding circle is added to it once its size is known
 * and is clipped to its bounds while it grows past them.
 */
public class EggScaleView extends FrameLayout {

    public EggScaleView(Context context) {
        super(context);
        setClipChildren(true);
        setClipToPadding(true);
    }
}
