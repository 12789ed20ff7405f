/*
 * Defines the Binder contract between host clients and the engine service: clients register
 * per-ROM EngineDataCallback listeners, dispatch events, and send commands, signals and queries
 * for a ROM. EngineStub.asInterface returns the local object when the service is in the same
 * process and otherwise wraps the binder in EngineProxy. The proxy packs each call through call()
 * with transaction code 1-8 and the arguments in declared order. On the service side, onTransact
 * unpacks them in that same order and calls the matching method. Each of these transactions
 * replies with a no-exception header and one string, null for the void methods.
 */
package com.galtator.exsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the engine service (ExEngineService): the host clients register their callbacks
 * per ROM and send the ROM commands through it. Stub and proxy agree on codes 1-8 and argument order.
 */
public interface EngineInterface extends IInterface {
    void registerEngineDataCallback(int romId, EngineDataCallback callback) throws RemoteException;

    void dispatchEvent(EngineEvent event) throws RemoteException;

    String queryEngineResult(int romId, int command) throws RemoteException;

    void sendCommandArgs(int romId, int command, CommandArgs args) throws RemoteException;

    void sendSignal(int romId, int signal) throws RemoteException;

    void unregisterEngineDataCallback(int romId, EngineDataCallback callback) throws RemoteException;

    String queryPluginForResultWithArgs(int romId, String[] plugins, int command, CommandArgs args) throws RemoteException;

    String invokeCommand(int romId, int command, CommandArgs args) throws RemoteException;

    abstract class EngineStub extends Binder implements EngineInterface {
        public static final String DESCRIPTOR = "com.galtator.exsocket.IEngineInterface";

        public EngineStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null rather than a proxy; queryLocalInterface finds this stub only
         * when it was attached under DESCRIPTOR in the same process.
         */
        public static EngineInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EngineInterface ? (EngineInterface) local : new EngineProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with
            // DESCRIPTOR alone, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1-8 go to Binder's default handling, so the switch below can treat
            // every remaining code, default included, as one of the eight methods.
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException unless the parcel begins with the token that call() writes
            // with writeInterfaceToken, so a mismatched client is rejected before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            String ret = null;
            switch (code) {
                case 1:
                    // Java evaluates arguments left to right, which matches call() writing romId
                    // before the callback binder.
                    registerEngineDataCallback(data.readInt(), EngineDataCallback.EngineDataCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case 2:
                    // The leading int is the presence flag call() writes ahead of a Parcelable; 0
                    // means the proxy was given a null event.
                    dispatchEvent(data.readInt() != 0 ? EngineEvent.CREATOR.createFromParcel(data) : null);
                    break;
                case 3:
                    ret = queryEngineResult(data.readInt(), data.readInt());
                    break;
                case 4:
                    sendCommandArgs(data.readInt(), data.readInt(), readArgs(data));
                    break;
                case 5:
                    sendSignal(data.readInt(), data.readInt());
                    break;
                case 6:
                    unregisterEngineDataCallback(data.readInt(), EngineDataCallback.EngineDataCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case 7:
                    // Read order romId, plugin array, command, args matches call(7, romId,
                    // plugins, command, args); an array written as null comes back as null from
                    // createStringArray.
                    ret = queryPluginForResultWithArgs(data.readInt(), data.createStringArray(), data.readInt(), readArgs(data));
                    break;
                // Only code 8 reaches here, because codes outside 1-8 returned above.
                default:
                    ret = invokeCommand(data.readInt(), data.readInt(), readArgs(data));
                    break;
            }
            // The proxy reads this header with readException before the string, so it must be
            // written first.
            reply.writeNoException();
            reply.writeString(ret);
            return true;
        }

        /**
         * Mirrors the presence flag call() writes ahead of a Parcelable: 0 gives null, otherwise
         * code and text follow.
         */
        static CommandArgs readArgs(Parcel data) {
            return data.readInt() != 0 ? CommandArgs.CREATOR.createFromParcel(data) : null;
        }

        public static class EngineProxy implements EngineInterface {
            public final IBinder mRemote;

            public EngineProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Writes the token and the arguments (CommandArgs and EngineEvent behind a presence flag) and transacts. */
            public String call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // Encoding is chosen by runtime type: boxed ints, string arrays and
                        // callbacks each get their own form. Anything else, a null argument
                        // included, is written as a presence flag followed, when non-null, by its
                        // Parcelable body.
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof String[]) {
                            data.writeStringArray((String[]) arg);
                        } else if (arg instanceof EngineDataCallback) {
                            data.writeStrongBinder(((EngineDataCallback) arg).asBinder());
                        } else {
                            data.writeInt(arg != null ? 1 : 0);
                            if (arg != null) {
                                ((Parcelable) arg).writeToParcel(data, 0);
                            }
                        }
                    }
                    // Flags 0 makes this a blocking two-way call, so the reply is read only after
                    // the service's onTransact has returned.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, then reads the
                    // single string that onTransact writes.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws;
                    // the result string has already been copied out by then.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerEngineDataCallback(int romId, EngineDataCallback callback) throws RemoteException {
                call(1, romId, callback);
            }

            @Override
            public void dispatchEvent(EngineEvent event) throws RemoteException {
                // Only the event travels, behind its presence flag, since it carries its own
                // romId.
                call(2, event);
            }

            @Override
            public String queryEngineResult(int romId, int command) throws RemoteException {
                return call(3, romId, command);
            }

            @Override
            public void sendCommandArgs(int romId, int command, CommandArgs args) throws RemoteException {
                call(4, romId, command, args);
            }

            @Override
            public void sendSignal(int romId, int signal) throws RemoteException {
                call(5, romId, signal);
            }

            @Override
            public void unregisterEngineDataCallback(int romId, EngineDataCallback callback) throws RemoteException {
                call(6, romId, callback);
            }

            @Override
            public String queryPluginForResultWithArgs(int romId, String[] plugins, int command, CommandArgs args) throws RemoteException {
                return call(7, romId, plugins, command, args);
            }

            @Override
            public String invokeCommand(int romId, int command, CommandArgs args) throws RemoteException {
                return call(8, romId, command, args);
            }
        }
    }
}
