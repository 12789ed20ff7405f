package com.galtator.exsocket.engine;

import android.net.LocalSocket;
import android.os.Parcel;

import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.PluginSession;
import com.galtator.exsocket.utils.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One ROM's connection to the engine socket. Frames are those of the plug-in socket (a 4-byte
 * big-endian length, then a marshalled Parcel). Host to ROM: command, romId, serial, CommandArgs.
 */
public class EngineSession implements Closeable {
    public final LocalSocket socket;
    public int romId = -1;

    public EngineSession(LocalSocket socket) {
        this.socket = socket;
    }

    public synchronized void send(int command, int romId, String serial, CommandArgs args) throws IOException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(command);
        parcel.writeInt(romId);
        parcel.writeString(serial);
        parcel.writeParcelable(args, 0);
        writeFrame(socket.getOutputStream(), parcel);
    }

    public static void writeFrame(OutputStream os, Parcel parcel) throws IOException {
        byte[] data = parcel.marshall();
        parcel.recycle();
        int n = data.length;
        os.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        os.write(data);
        os.flush();
    }

    /** The next frame as a Parcel at position 0, or null at end of stream. */
    public static Parcel readFrame(InputStream is) throws IOException {
        byte[] data = new PluginSession.DataReceiver(null, null, null).readFrame(is);
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Override
    public void close() {
        IoUtils.close(socket);
    }
}
