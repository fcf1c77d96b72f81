/*
 * Wraps an IResultReceiver binder so that a result callback can be parcelled and handed to another
 * component. Writing it to a parcel lazily creates a ReceiverStub, which routes incoming
 * transactions to this object's overridable onReceiveResult. Reading it back through CREATOR gives
 * an instance that holds that binder as an IResultReceiver.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Support version of the receiver result.
 *
 * @see android.os.ResultReceiver
 */
@SuppressWarnings("unused")
public class ResultReceiver implements Parcelable {
    IResultReceiver receiver;

    final Handler handler = null;

    class ResultRunnable implements Runnable {
        final int resultCode;

        final Bundle resultData;

        ResultRunnable(int code, Bundle data) {
            resultCode = code;
            resultData = data;
        }

        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    ResultReceiver(Parcel in) {
        // In the process that wrote the parcel, asInterface yields the ReceiverStub itself;
        // anywhere else it yields a Proxy around the binder.
        receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Override to handle the result delivered
     *
     * @param resultCode Result code
     * @param resultData Result data
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        // Only a binder is written, and no file descriptors, hence 0.
        return 0;
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The lock makes concurrent writes create a single stub, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ReceiverStub();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @NonNull
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
