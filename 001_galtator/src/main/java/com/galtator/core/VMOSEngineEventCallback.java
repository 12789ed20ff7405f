/*
 * Binder interface for one call, onEngineEvent, which takes an optional Bundle and returns an
 * optional Bundle. asInterface hands back the local Stub when the binder lives in this process and
 * otherwise wraps it in Proxy, which marshals the call. Stub.onTransact unmarshals it on the
 * receiving side and writes the reply in the same layout. Both sides encode a Bundle as a 1 flag
 * followed by its contents, or a lone 0 for null, so the two must stay in step.
 */
package com.galtator.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface VMOSEngineEventCallback extends IInterface {
    public static abstract class Stub extends Binder implements VMOSEngineEventCallback {
        public static final String DESCRIPTOR = "com.galtator.core.IVMOSEngineEventCallback";
        public static final int TRANSACTION_onEngineEvent = 1;

        public static class Proxy implements VMOSEngineEventCallback {
            public static VMOSEngineEventCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.galtator.core.IVMOSEngineEventCallback";
            }

            public Bundle onEngineEvent(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galtator.core.IVMOSEngineEventCallback");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking two-way call; if transact reports the code
                    // unhandled and a default implementation was registered, that local object
                    // answers instead of the remote side.
                    if (!this.mRemote.transact(TRANSACTION_onEngineEvent, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().onEngineEvent(bundle);
                    }
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it, so in-process callers skip parceling.
            attachInterface(this, "com.galtator.core.IVMOSEngineEventCallback");
        }

        public static VMOSEngineEventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.galtator.core.IVMOSEngineEventCallback");
            return (localInterface == null || !(localInterface instanceof VMOSEngineEventCallback)) ? new Proxy(iBinder) : (VMOSEngineEventCallback) localInterface;
        }

        public static VMOSEngineEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(VMOSEngineEventCallback impl) {
            // Only one default may ever be set: a second call throws even when passed null, and a
            // first call with null returns false and sets nothing.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onEngineEvent) {
                // INTERFACE_TRANSACTION is answered with the
                // descriptor.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.galtator.core.IVMOSEngineEventCallback");
                return true;
            }
            // Fails the call if the caller wrote a different interface token.
            data.enforceInterface("com.galtator.core.IVMOSEngineEventCallback");
            Bundle result = onEngineEvent(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                // The flag marks the bundle as being written as a return value.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
    }

    /**
     * Does nothing: returns null for both the binder and the result.
     */
    public static class NullImpl implements VMOSEngineEventCallback {
        public IBinder asBinder() {
            return null;
        }

        public Bundle onEngineEvent(Bundle bundle) throws RemoteException {
            return null;
        }
    }

    Bundle onEngineEvent(Bundle bundle) throws RemoteException;
}
