/*
 * Defines a five-method Binder service for starting and stopping a rom, sending data and passing
 * requests, together with its stub, proxy and no-op implementation. Each proxy method writes the
 * descriptor and its arguments into a parcel and sends it under a fixed transaction code. The
 * stub's onTransact reads the fields back in the same order and calls the matching method.
 * CommandArgs may be null and travels behind a 1 or 0 presence flag. When the remote side does not
 * handle a code, the proxy replays the call on the fallback set through setDefaultImpl, if one
 * exists.
 */
package com.galtator.exsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface RomService extends IInterface {
    /**
     * Transaction 3; args may be null.
     */
    public void queryRequest(int romId, int what, CommandArgs args) throws RemoteException;

    /**
     * Transaction 2; the fields travel as int, string, int, then the list.
     */
    public void sendData(int sessionHashCode, String serial, int resultCode, List list) throws RemoteException;

    /**
     * Transaction 5; same parcel layout as queryRequest, only the code differs.
     */
    public void sendRequest(int romId, int what, CommandArgs args) throws RemoteException;

    /**
     * Transaction 1 with both ints in argument order; stopRom uses the same layout under code 4.
     */
    public void startRom(int romId, int pid) throws RemoteException;

    public void stopRom(int romId, int pid) throws RemoteException;

    /**
     * As an interface member it is implicitly public and static, so subclasses need no outer
     * instance and supply the five methods.
     */
    abstract class RomServiceStub extends Binder implements RomService {
        /**
         * Numbered out of declaration order; onTransact and each proxy method use bare literals,
         * so any change here must be mirrored in both.
         */
        public static final int TRANSACTION_queryRequest = 3;
        public static final int TRANSACTION_sendData = 2;
        public static final int TRANSACTION_sendRequest = 5;
        public static final int TRANSACTION_startRom = 1;
        public static final int TRANSACTION_stopRom = 4;
        /**
         * Written first by every proxy call and checked by enforceInterface before any field is
         * read.
         */
        public static final String DESCRIPTOR = "com.galtator.exsocket.IRomService";

        public RomServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RomService getDefaultImpl() {
            return RomServiceProxy.sDefaultImpl;
        }

        /**
         * Null binder gives null, a same-process stub is returned directly, and anything else is
         * wrapped in a new proxy.
         */
        public static RomService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof RomService)) ? new RomServiceProxy(binder) : (RomService) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Routes code 1 to startRom, 2 to sendData, 3 to queryRequest, 4 to stopRom and 5 to
         * sendRequest; unknown codes fall through to Binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Shared by codes 3 and 5 and left null when their presence flag is 0.
                CommandArgs commandArgs = null;
                if (code != 2) {
                    if (code != 3) {
                        if (code == 4) {
                            data.enforceInterface(DESCRIPTOR);
                            stopRom(data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        } else if (code == 5) {
                            data.enforceInterface(DESCRIPTOR);
                            int romId = data.readInt();
                            int what = data.readInt();
                            if (data.readInt() != 0) {
                                commandArgs = CommandArgs.CREATOR.createFromParcel(data);
                            }
                            sendRequest(romId, what, commandArgs);
                            reply.writeNoException();
                            return true;
                        } else if (code != INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        } else {
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        int romId = data.readInt();
                        int what = data.readInt();
                        if (data.readInt() != 0) {
                            commandArgs = CommandArgs.CREATOR.createFromParcel(data);
                        }
                        queryRequest(romId, what, commandArgs);
                        reply.writeNoException();
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, matching the proxy's write order of
                    // int, string, int, list.
                    sendData(data.readInt(), data.readString(), data.readInt(), data.readArrayList(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                startRom(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Only the first non-null argument is stored; null returns false, and any call once a
         * fallback exists throws.
         */
        public static boolean setDefaultImpl(RomService romService) {
            if (RomServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (romService == null) {
                return false;
            } else {
                RomServiceProxy.sDefaultImpl = romService;
                return true;
            }
        }

        public static class RomServiceProxy implements RomService {
            /**
             * One fallback for every proxy in the process.
             */
            public static RomService sDefaultImpl;
            public IBinder mRemote;

            public RomServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return RomServiceStub.DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Parcels are recycled in finally, which also covers the early return after a fallback
             * call.
             */
            @Override // com.galtator.exsocket.RomService
            public void startRom(int romId, int pid) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(RomServiceStub.DESCRIPTOR);
                    parcel.writeInt(romId);
                    parcel.writeInt(pid);
                    // false means code 1 went unhandled remotely; with no fallback set, the reply
                    // is still checked by readException.
                    if (!this.mRemote.transact(1, parcel, reply, 0) && RomServiceStub.getDefaultImpl() != null) {
                        RomServiceStub.getDefaultImpl().startRom(romId, pid);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void sendData(int sessionHashCode, String serial, int resultCode, List list) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(RomServiceStub.DESCRIPTOR);
                    parcel.writeInt(sessionHashCode);
                    parcel.writeString(serial);
                    parcel.writeInt(resultCode);
                    // A null list is written as a null marker, which readArrayList on the stub
                    // side turns back into null.
                    parcel.writeList(list);
                    if (!this.mRemote.transact(2, parcel, reply, 0) && RomServiceStub.getDefaultImpl() != null) {
                        RomServiceStub.getDefaultImpl().sendData(sessionHashCode, serial, resultCode, list);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same layout as startRom; only code 4 tells the two apart on the stub side.
             */
            @Override // com.galtator.exsocket.RomService
            public void stopRom(int romId, int pid) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(RomServiceStub.DESCRIPTOR);
                    parcel.writeInt(romId);
                    parcel.writeInt(pid);
                    if (!this.mRemote.transact(4, parcel, reply, 0) && RomServiceStub.getDefaultImpl() != null) {
                        RomServiceStub.getDefaultImpl().stopRom(romId, pid);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void sendRequest(int romId, int what, CommandArgs commandArgs) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(RomServiceStub.DESCRIPTOR);
                    parcel.writeInt(romId);
                    parcel.writeInt(what);
                    // Flag 1 followed by the args, or 0 alone; onTransact reads this flag before
                    // deciding to call CommandArgs.CREATOR.
                    if (commandArgs != null) {
                        parcel.writeInt(1);
                        commandArgs.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(5, parcel, reply, 0) && RomServiceStub.getDefaultImpl() != null) {
                        RomServiceStub.getDefaultImpl().sendRequest(romId, what, commandArgs);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.galtator.exsocket.RomService
            public void queryRequest(int romId, int what, CommandArgs commandArgs) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(RomServiceStub.DESCRIPTOR);
                    parcel.writeInt(romId);
                    parcel.writeInt(what);
                    if (commandArgs != null) {
                        parcel.writeInt(1);
                        commandArgs.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Identical parcel to sendRequest's; only code 3 sends it to queryRequest.
                    if (!this.mRemote.transact(3, parcel, reply, 0) && RomServiceStub.getDefaultImpl() != null) {
                        RomServiceStub.getDefaultImpl().queryRequest(romId, what, commandArgs);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Implicitly public and static as an interface member; every method ignores its arguments and
     * asBinder returns null, so it suits setDefaultImpl as a silent fallback.
     */
    class RomServiceDefaultImpl implements RomService {
        public RomServiceDefaultImpl() {
        }

        @Override // com.galtator.exsocket.RomService
        public void startRom(int romId, int pid) throws RemoteException {
        }

        @Override // com.galtator.exsocket.RomService
        public void sendData(int sessionHashCode, String serial, int resultCode, List list) throws RemoteException {
        }

        @Override // com.galtator.exsocket.RomService
        public void stopRom(int romId, int pid) throws RemoteException {
        }

        @Override // com.galtator.exsocket.RomService
        public void sendRequest(int romId, int what, CommandArgs commandArgs) throws RemoteException {
        }

        @Override // com.galtator.exsocket.RomService
        public void queryRequest(int romId, int what, CommandArgs commandArgs) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
