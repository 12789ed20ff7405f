/*
 * Hand-codes a two-method Binder callback. The stub unpacks incoming transactions into
 * onDataReceived or onResult calls. The proxy packs the same calls into parcels and sends them
 * through a remote IBinder, and the default implementation does nothing. Both sides must agree on
 * the descriptor, the transaction codes and the field order of each parcel, and a proxy replays a
 * call on the process-wide fallback when the remote side does not handle its code.
 */
package com.galtator.exsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface EngineDataCallback extends IInterface {
    /**
     * Sent as transaction 1: the three ints travel in argument order and the list comes last, so
     * the stub must read them in that order.
     */
    void onDataReceived(int sessionHashCode, int data, int what, List list) throws RemoteException;

    /**
     * Sent as transaction 2; result may be null, which travels as a lone 0 flag instead of a
     * parceled event.
     */
    void onResult(EngineEvent result) throws RemoteException;

    public static abstract class EngineDataCallbackStub extends Binder implements EngineDataCallback {
        /**
         * Written first by every proxy call and checked by enforceInterface, so a parcel with
         * another token is rejected; it is also the reply to INTERFACE_TRANSACTION.
         */
        public static final String DESCRIPTOR = "com.galtator.exsocket.IEngineDataCallback";
        public static final int TRANSACTION_onDataReceived = 1;
        public static final int TRANSACTION_onResult = 2;

        /**
         * Registering the descriptor lets queryLocalInterface hand this object to callers in the
         * same process, so they bypass the proxy.
         */
        public EngineDataCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EngineDataCallback getDefaultImpl() {
            return EngineDataCallbackProxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder, this stub when it lives in the same process, and
         * otherwise a new proxy wrapping the binder.
         */
        public static EngineDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof EngineDataCallback)) ? new EngineDataCallbackProxy(binder) : (EngineDataCallback) localInterface;
        }

        /**
         * Stores the fallback once: a null argument returns false and stores nothing, and any call
         * after a fallback is stored throws, even with null.
         */
        public static boolean setDefaultImpl(EngineDataCallback impl) {
            if (EngineDataCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                EngineDataCallbackProxy.sDefaultImpl = impl;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads fields back in exactly the order the proxy wrote them; codes other than 1, 2 and
         * INTERFACE_TRANSACTION go to Binder's own handling.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the three reads bind to
                // sessionHashCode, data and what in order; list elements resolve with this class's
                // loader.
                onDataReceived(data.readInt(), data.readInt(), data.readInt(), data.readArrayList(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                // A leading int of 0 means a null result. Any other value means an EngineEvent
                // follows.
                onResult(data.readInt() != 0 ? EngineEvent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class EngineDataCallbackProxy implements EngineDataCallback {
            /**
             * Static, so one fallback serves every proxy in the process.
             */
            public static EngineDataCallback sDefaultImpl;
            public IBinder mRemote;

            public EngineDataCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return EngineDataCallbackStub.DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Flags 0 make a blocking two-way call; reply.readException rethrows any exception the
             * remote side wrote instead of writeNoException.
             */
            @Override // com.galtator.exsocket.EngineDataCallback
            public void onDataReceived(int sessionHashCode, int data, int what, List list) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(EngineDataCallbackStub.DESCRIPTOR);
                    parcel.writeInt(sessionHashCode);
                    parcel.writeInt(data);
                    parcel.writeInt(what);
                    parcel.writeList(list);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a fallback exists, is the call replayed locally.
                    if (!this.mRemote.transact(1, parcel, reply, 0) && EngineDataCallbackStub.getDefaultImpl() != null) {
                        EngineDataCallbackStub.getDefaultImpl().onDataReceived(sessionHashCode, data, what, list);
                        reply.recycle();
                        parcel.recycle();
                        return;
                    }
                    reply.readException();
                    reply.recycle();
                    parcel.recycle();
                } catch (Throwable th) {
                    // Both pooled parcels are returned on the error path too before the throwable
                    // is rethrown.
                    reply.recycle();
                    parcel.recycle();
                    throw th;
                }
            }

            @Override // com.galtator.exsocket.EngineDataCallback
            public void onResult(EngineEvent result) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(EngineDataCallbackStub.DESCRIPTOR);
                    // This presence flag must come before the event so the stub knows whether to
                    // call EngineEvent.CREATOR.
                    if (result != null) {
                        parcel.writeInt(1);
                        result.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(2, parcel, reply, 0) && EngineDataCallbackStub.getDefaultImpl() != null) {
                        EngineDataCallbackStub.getDefaultImpl().onResult(result);
                        reply.recycle();
                        parcel.recycle();
                        return;
                    }
                    reply.readException();
                    reply.recycle();
                    parcel.recycle();
                } catch (Throwable th) {
                    reply.recycle();
                    parcel.recycle();
                    throw th;
                }
            }
        }
    }

    /**
     * Ignores every call and has no binder, so it can serve as a silent fallback for
     * setDefaultImpl.
     */
    public static class EngineDataCallbackDefaultImpl implements EngineDataCallback {
        public EngineDataCallbackDefaultImpl() {
        }

        @Override // com.galtator.exsocket.EngineDataCallback
        public void onDataReceived(int sessionHashCode, int data, int what, List list) throws RemoteException {
        }

        @Override // com.galtator.exsocket.EngineDataCallback
        public void onResult(EngineEvent result) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
