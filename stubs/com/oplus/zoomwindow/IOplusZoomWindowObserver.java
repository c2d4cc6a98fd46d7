// Stand-in for the vendor OS framework's zoom window observer interface (a binder interface in
// the framework): told when a zoom window is shown, hidden or dies, and when the input method
// changes inside it.
package com.oplus.zoomwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusZoomWindowObserver extends IInterface {

    void onZoomWindowShow(OplusZoomWindowInfo info);

    void onZoomWindowHide(OplusZoomWindowInfo info);

    void onZoomWindowDied(String packageName);

    void onInputMethodChanged(boolean isShown);

    /** Base class the app's observers extend. */
    abstract class Stub extends Binder implements IOplusZoomWindowObserver {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
