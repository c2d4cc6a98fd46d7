package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the app's formula fields: a TextView that subclasses make editable (editable buffer,
 * arrow-key movement) without the soft keyboard or the stock EditText selection API, so they can
 * keep their own cursor and context-menu handling.
 */
public class EditTextBase extends TextView {

    public EditTextBase(Context context) {
        super(context);
    }

    public EditTextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
