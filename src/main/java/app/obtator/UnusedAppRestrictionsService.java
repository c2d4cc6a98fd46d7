/*
 * Binder interface of a service with a single call, registerCallback. ServiceStub is its receiving
 * side: the constructor attaches the stub under DESCRIPTOR, and onTransact checks the caller's
 * interface token on call codes. It answers descriptor queries with the name.
 * FIRST_CALL_TRANSACTION turns the incoming binder into a callback with CallbackStub.asInterface
 * and passes it to the subclass's registerCallback. Every other code goes to Binder's default
 * handling.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the unused app restrictions backport service.
 */
public interface UnusedAppRestrictionsService extends IInterface {
    String DESCRIPTOR =
            "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void registerCallback(UnusedAppRestrictionsCallback callback);

    abstract class ServiceStub extends Binder implements UnusedAppRestrictionsService {
        /** Construct the stub and attach it to the interface. */
        public ServiceStub() {
            // Attaching makes queryLocalInterface on this binder return the stub itself, so
            // same-process callers skip parceling.
            this.attachInterface(this, UnusedAppRestrictionsService.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = UnusedAppRestrictionsService.DESCRIPTOR;
            // 1 to 0xFFFFFF is Binder's range for user call codes. For those, enforceInterface
            // checks that the caller wrote this descriptor as the token and throws if it did not.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // Reads the callback binder, registers it and writes nothing to the reply.
                case IBinder.FIRST_CALL_TRANSACTION: {
                    UnusedAppRestrictionsCallback arg0;
                    arg0 = UnusedAppRestrictionsCallback.CallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
