/*
 * Keeps the context given at construction. bind writes that context's application context into the
 * layout's mContext field, so the layout never holds the service context itself.
 */
package app.floatwindow.binder;

import android.content.Context;

import app.floatwindow.FloatLayout;

/**
 * Binds a float window layout to the application context of the service that shows it, before
 * FloatLayout looks up its own views.
 */
public class FloatWindowBinder {

    private final Context context;

    public FloatWindowBinder(Context context) {
        this.context = context;
    }

    public void bind(FloatLayout layout) {
        layout.mContext = context.getApplicationContext();
    }
}
