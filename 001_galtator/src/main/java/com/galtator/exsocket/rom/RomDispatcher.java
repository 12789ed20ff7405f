package com.galtator.exsocket.rom;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcel;

import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.engine.EngineSession;
import com.galtator.exsocket.protocol.ProtocolMessage;
import com.galtator.exsocket.utils.IoUtils;
import com.galtator.exsocket.utils.LogUtils;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-ROM agent's channel to the host: the engine socket (hello, then the host's commands in and
 * the answers out as ProtocolMessages) and the plug-in socket (registered as the agent's process; its
 * actions go out as what 15 and the host's plug-in commands are answered as what 16).
 */
public class RomDispatcher {
    public static final String PROCESS_NAME = "com.android.secex";
    static final int CONNECT_TRIES = 100;
    static final long CONNECT_RETRY_MILLIS = 100;
    private static final RomDispatcher INSTANCE = new RomDispatcher();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public int romId;
    public LocalSocket engineSocket;
    public LocalSocket pluginSocket;

    public static RomDispatcher getInstance() {
        return INSTANCE;
    }

    /** Connects to ex_engine and ex_plugin in socketDir (the guest's /dev/socket/socket/). */
    public synchronized void start(int romId, String socketDir) throws IOException {
        stop();
        this.romId = romId;
        engineSocket = connect(socketDir + "ex_engine");
        pluginSocket = connect(socketDir + "ex_plugin");
        Parcel hello = Parcel.obtain();
        hello.writeInt(6007);
        hello.writeInt(romId);
        hello.writeString("exrom");
        write(engineSocket, hello);
        Parcel register = pluginPacket(9, "");
        register.writeInt(romId);
        register.writeString(PROCESS_NAME);
        write(pluginSocket, register);
        LocalSocket engine = engineSocket;
        LocalSocket plugin = pluginSocket;
        new Thread(() -> receive(engine, false), "RomEngine").start();
        new Thread(() -> receive(plugin, true), "RomPlugin").start();
    }

    public synchronized void stop() {
        IoUtils.close(engineSocket);
        IoUtils.close(pluginSocket);
        engineSocket = null;
        pluginSocket = null;
    }

    /** Connects to a host socket, trying again while the host (started apart from the guest) has not bound it yet. */
    static LocalSocket connect(String path) throws IOException {
        for (int tries = 1; ; tries++) {
            LocalSocket socket = new LocalSocket(LocalSocket.SOCKET_STREAM);
            try {
                socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                return socket;
            } catch (IOException e) {
                IoUtils.close(socket);
                if (tries >= CONNECT_TRIES) {
                    throw e;
                }
            }
            try {
                Thread.sleep(CONNECT_RETRY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted connecting to " + path);
            }
        }
    }

    static void write(LocalSocket socket, Parcel parcel) throws IOException {
        OutputStream os = socket.getOutputStream();
        synchronized (socket) {
            EngineSession.writeFrame(os, parcel);
        }
    }

    Parcel pluginPacket(int what, String serial) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        parcel.writeInt(what);
        parcel.writeString(serial);
        return parcel;
    }

    /** Host frames: engine ones are command, romId, serial, args; plug-in ones actionType, action, serial, args. */
    final void receive(LocalSocket socket, boolean plugin) {
        try {
            InputStream is = socket.getInputStream();
            Parcel in;
            while ((in = EngineSession.readFrame(is)) != null) {
                if (plugin) {
                    in.readInt();
                }
                int command = in.readInt();
                if (!plugin) {
                    in.readInt();
                }
                String serial = in.readString();
                CommandArgs args = in.readParcelable(CommandArgs.class.getClassLoader());
                in.recycle();
                executor.execute(() -> answer(socket, plugin, command, serial, args));
            }
        } catch (Exception e) {
            LogUtils.error("exvmosR", "host connection: " + e);
        }
    }

    final void answer(LocalSocket socket, boolean plugin, int command, String serial, CommandArgs args) {
        ProtocolMessage answer = ExRomService.handle(command, args);
        if (answer == null) {
            return;
        }
        answer.id = command;
        answer.romId = romId;
        answer.extra = serial;
        try {
            if (plugin) {
                Parcel out = pluginPacket(16, serial);
                out.writeInt(command);
                out.writeInt(romId);
                out.writeString(answer.payload instanceof List ? new JSONArray((List) answer.payload).toString() : (String) answer.payload);
                write(socket, out);
            } else {
                sendMessage(answer.payload instanceof List ? 6000 : answer.status != 0 ? 6001 : 6022, answer);
            }
        } catch (IOException e) {
            LogUtils.error("exvmosR", "answer " + command + ": " + e);
        }
    }

    /** An engine message (what 6000-6038) to the host. */
    public void sendMessage(int what, ProtocolMessage msg) throws IOException {
        msg.romId = romId;
        Parcel out = Parcel.obtain();
        out.writeInt(what);
        msg.writeTo(out);
        write(engineSocket, out);
    }

    /** A text to the host as an engine message (what, e.g. 6013 the clipboard, 6014 the volume's mute). */
    public void sendText(int what, String text) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.payload = new CommandArgs(0, text);
        try {
            sendMessage(what, msg);
        } catch (Exception e) {
            LogUtils.error("exvmosR", "send " + what + ": " + e);
        }
    }

    /** A ROM report (what, e.g. 20 media session) with its arguments: a common sub-command (6015) of the host. */
    public void send(int what, CommandArgs args) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.code = what;
        msg.payload = args;
        try {
            sendMessage(6015, msg);
        } catch (Exception e) {
            LogUtils.error("exvmosR", "send " + what + ": " + e);
        }
    }

    /** A plug-in action (what 15) with its data, handed to the host's listeners as an engine event. */
    public void sendAction(int action, String data) throws IOException {
        Parcel out = pluginPacket(15, "");
        out.writeInt(action);
        out.writeInt(romId);
        out.writeString(data);
        write(pluginSocket, out);
    }
}
