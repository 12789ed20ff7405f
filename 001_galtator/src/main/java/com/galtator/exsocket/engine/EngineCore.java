/*
 * Runs the engine's listening socket on its own thread and gives each accepted ROM connection a
 * reader thread that turns frames into Handler messages. A hello frame (what 6007) tells the
 * session which ROM it belongs to. receive never adds to sessions, though: query finds a session
 * only after attachSession has put it there. Each outgoing command gets a serial of the form
 * romId:command:count, which is returned to the caller so later answers can be matched.
 * setDataDirPath must be called before start, because run builds the socket path from it.
 */
package com.galtator.exsocket.engine;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.util.Pair;

import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.DebugConfig;
import com.galtator.exsocket.protocol.ProtocolMessage;
import com.galtator.exsocket.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine side of the ROM connection: listens on the socket "ex_engine" of the socket folder, where
 * each ROM's agent connects and says hello (romId, input type); after that the ROM's messages reach
 * the handler as what 6000-6038 with a ProtocolMessage, and commands go to the ROM's session.
 */
public class EngineCore implements Runnable {
    /**
     * Used as the command number by signal(), with the signal value carried in CommandArgs.code.
     */
    public static final int SIGNAL = -1;
    public final Handler handler;
    public final Map<Integer, EngineSession> sessions = new ConcurrentHashMap<>();
    /**
     * Per ROM, requests keyed by the text of their extra; a null extra becomes the key "null", and
     * a second request with the same extra replaces the first.
     */
    public final Map<Integer, Map<String, EngineRequest>> requests = new ConcurrentHashMap<>();
    public final AtomicInteger serials = new AtomicInteger();
    public String dataDirPath;
    public String socketName = "ex_engine";
    public LocalSocket localSocket;

    public EngineCore(Handler handler) {
        this.handler = handler;
    }

    public void setDataDirPath(String dataDirPath) {
        this.dataDirPath = dataDirPath;
    }

    public void start() {
        new Thread(this, "EngineCore").start();
    }

    @Override
    public void run() {
        try {
            // dataDirPath is joined to the socket name with no separator, so it must end with one,
            // e.g. "/data/x/" gives "/data/x/ex_engine".
            new File(dataDirPath).mkdirs();
            File socketFile = new File(dataDirPath + socketName);
            // A socket file left from an earlier run would make bind fail with the address in use,
            // so it is removed first.
            socketFile.delete();
            localSocket = new LocalSocket(LocalSocket.SOCKET_STREAM);
            localSocket.bind(new LocalSocketAddress(socketFile.getPath(), LocalSocketAddress.Namespace.FILESYSTEM));
            // Wraps the already bound filesystem socket so accept can be used; the name
            // constructor of LocalServerSocket would bind in the abstract namespace instead.
            LocalServerSocket server = new LocalServerSocket(localSocket.getFileDescriptor());
            while (true) {
                LocalSocket socket = server.accept();
                // One thread per connection, so a slow ROM does not hold up accepting others; the
                // loop ends only when accept throws.
                new Thread(() -> receive(new EngineSession(socket)), "EngineSession").start();
            }
        } catch (IOException e) {
            LogUtils.error("exvmoseng", "engine socket: " + e);
        }
    }

    /** Reads one ROM's frames: a hello (what 6007), then what and a ProtocolMessage each. */
    public final void receive(EngineSession session) {
        try {
            InputStream is = session.socket.getInputStream();
            Parcel parcel;
            while ((parcel = EngineSession.readFrame(is)) != null) {
                int what = parcel.readInt();
                Message msg = handler.obtainMessage(what);
                // The hello carries romId, then the input type string. The session learns its ROM
                // here, and the handler gets session and string as a Pair, with the ROM also in
                // arg1.
                if (what == 6007) {
                    session.romId = parcel.readInt();
                    msg.arg1 = session.romId;
                    msg.obj = new Pair<>(session, parcel.readString());
                } else {
                    msg.obj = ProtocolMessage.readFrom(parcel);
                }
                // The payload has already been read into objects, so the parcel can go back to the
                // pool before the message is posted.
                parcel.recycle();
                msg.sendToTarget();
            }
        } catch (Exception e) {
            LogUtils.error("exvmoseng", "engine session: " + e);
        } finally {
            // The two-argument remove drops the entry only while it still maps to this session, so
            // a newer connection that replaced it for the same ROM stays registered; a session
            // that never said hello has romId -1.
            sessions.remove(session.romId, session);
            session.close();
        }
    }

    public void attachSession(int romId, EngineSession session) {
        sessions.put(romId, session);
    }

    public void registerEvent(int romId, EngineRequest request) {
        requests.computeIfAbsent(romId, k -> new ConcurrentHashMap<>()).put(String.valueOf(request.extra), request);
    }

    /** Sends a command to the ROM; its answers come back as events whose extra is the serial returned. */
    public String query(int romId, int command, CommandArgs args) {
        // Built before the session check, so the counter advances even when no session exists;
        // e.g. the 5th query overall, for ROM 3 and command 7, gives "3:7:5".
        String serial = romId + ":" + command + ":" + serials.incrementAndGet();
        EngineSession session = sessions.get(romId);
        if (session == null) {
            LogUtils.warn("engine: no session for rom " + romId + ", command " + command);
            return null;
        }
        try {
            // EngineSession.send is synchronized, so frames from concurrent callers on one session
            // do not interleave.
            session.send(command, romId, serial, args);
        } catch (IOException e) {
            LogUtils.error("exvmoseng", "send " + command + ": " + e);
            return null;
        }
        if (DebugConfig.debug) {
            LogUtils.debug("exvmoseng", "command " + command + " -> rom " + romId + " " + serial);
        }
        return serial;
    }

    public void execute(int romId, int command, CommandArgs args) {
        query(romId, command, args);
    }

    public void invoke(int romId, int command, CommandArgs args) {
        query(romId, command, args);
    }

    /** A command for every attached ROM. */
    public void send(int command, CommandArgs args) {
        // The key view of a ConcurrentHashMap may be iterated while sessions come and go; each ROM
        // gets its own serial, and a failed send to one does not stop the rest.
        for (Integer romId : sessions.keySet()) {
            query(romId, command, args);
        }
    }

    public void signal(int romId, int signal) {
        query(romId, SIGNAL, new CommandArgs(signal, null));
    }
}
