/*
 * Defines a binder callback contract with one method, onReceiveResult, and a Stub that turns
 * incoming transactions into calls on it. Stub.asInterface converts a raw IBinder into an
 * IResultReceiver: it returns the local object when the binder lives in this process, and
 * otherwise a Proxy that just wraps the binder. On the receiving side, onTransact checks the
 * interface token, unpacks a result code and an optional Bundle, and passes them to the subclass's
 * onReceiveResult.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;

/**
 * Interface for interprocess callback
 */
@SuppressWarnings("unused")
public interface IResultReceiver extends IInterface {
    abstract class Stub extends Binder implements IResultReceiver {
        /**
         * Interface token that INTERFACE_TRANSACTION replies with and that enforceInterface
         * checks, so both ends must use the same string or the transaction is rejected.
         */
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        private static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object inside the
            // same process, so asInterface skips the proxy there.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IResultReceiver) {
                    return ((IResultReceiver) iin);
                } else {
                    return new IResultReceiver.Stub.Proxy(obj);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, @NonNull Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send:
                    // Wire layout is the interface token, the result code int, then a presence
                    // int: nonzero means a Bundle parcel follows, and zero gives a null
                    // resultData.
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    Bundle resultData;
                    if (0 != data.readInt()) {
                        resultData = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }
                    this.onReceiveResult(resultCode, resultData);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResultReceiver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public void onReceiveResult(int resultCode, Bundle resultData) {
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }

    void onReceiveResult(int resultCode, Bundle resultData);
}
