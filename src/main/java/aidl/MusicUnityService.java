/*
 * Defines a binder interface with one call, executeAsync, that sends a protocol string, an
 * optional Bundle of parameters and an ExecuteCallback binder to another process. Proxy writes the
 * token, string, presence flag, Bundle and callback binder in that order and makes a blocking
 * two-way transaction. Stub.onTransact reads them back in the same order, turns the callback
 * binder into an ExecuteCallback and calls executeAsync. The reply carries only the exception
 * status, so any result has to travel through the callback's onResult.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (AIDL form) of the music app's unity service: runs a named protocol with its
 * parameters and answers through the callback.
 */
public interface MusicUnityService extends IInterface {

    void executeAsync(String protocol, Bundle params, ExecuteCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements MusicUnityService {
        // The host app checks this exact string, so it keeps the interface's old name.
        static final String DESCRIPTOR = "aidl.BitmapCache";
        static final int TRANSACTION_executeAsync = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MusicUnityService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MusicUnityService) {
                return (MusicUnityService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_executeAsync) {
                data.enforceInterface(DESCRIPTOR);
                String protocol = data.readString();
                Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // A null binder becomes a null callback through asInterface; a binder from the
                // same process is used directly, otherwise calls go through
                // ExecuteCallback.Stub.Proxy.
                ExecuteCallback callback = ExecuteCallback.Stub.asInterface(data.readStrongBinder());
                executeAsync(protocol, params, callback);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements MusicUnityService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void executeAsync(String protocol, Bundle params, ExecuteCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(protocol);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sends the callback's binder rather than the object, so the receiver can call
                    // back across processes; a null callback goes out as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call: the caller blocks until the remote
                    // onTransact returns, and readException rethrows any exception the remote side
                    // wrote into the reply.
                    remote.transact(TRANSACTION_executeAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
