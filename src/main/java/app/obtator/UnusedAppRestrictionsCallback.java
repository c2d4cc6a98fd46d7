/*
 * Binder interface for a callback object that can be passed between processes.
 * CallbackStub.asInterface turns a received IBinder into this interface. When the binder has a
 * local object registered under DESCRIPTOR, that object is returned directly; otherwise a
 * CallbackProxy wraps the binder. The proxy implements no calls and only hands back the wrapped
 * binder.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the callback used by the unused app restrictions backport service.
 */
public interface UnusedAppRestrictionsCallback extends IInterface {

    /**
     * Replacing '$' with '.' yields the dotted name that both sides use to identify this
     * interface.
     */
    String DESCRIPTOR =
            "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class CallbackStub extends Binder implements UnusedAppRestrictionsCallback {

        /**
         * A null binder gives null, which is passed on to registerCallback unchanged.
         */
        public static UnusedAppRestrictionsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(UnusedAppRestrictionsCallback.DESCRIPTOR);
            // queryLocalInterface finds the object only when it was attached to this binder in the
            // same process.
            if (localInterface != null && localInterface instanceof UnusedAppRestrictionsCallback) {
                return (UnusedAppRestrictionsCallback)localInterface;
            }
            return new CallbackProxy(iBinder);
        }

        public static class CallbackProxy implements UnusedAppRestrictionsCallback {
            public IBinder remote;

            public CallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
