/*
 * Runs a local stream-socket server in which each accepted connection becomes a PluginSession, and
 * handles what those sessions report through a Handler on replyHandler's looper. A session is
 * filed in sessionMap under its romId and process name only after it sends a what 9 message, so
 * sendToSessions and sendAndAwait reach it only from then on. Action messages become EngineEvent
 * messages for replyHandler, and answer messages complete a pending EngineMessage. start must be
 * called to run the accept loop on its own thread.
 */
package com.galtator.exsocket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.galtator.exsocket.engine.EngineMessage;
import com.galtator.exsocket.utils.IoUtils;
import com.galtator.exsocket.utils.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginServer implements Runnable {
    /**
     * Shares replyHandler's looper and dispatches through callback; every session's receiver posts
     * here.
     */
    public Handler handler;
    public LocalServerSocket serverSocket;
    /**
     * Runs on replyHandler's looper, so cacheSession and forwardAction never overlap. What 16 answers
     * a sendAndAwait; other what values are consumed and dropped.
     */
    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (what == 9) {
                PluginServer.this.cacheSession(msg);
            } else if (what == 15) {
                PluginServer.this.forwardAction(msg, what);
            } else if (what == 16) {
                EngineMessage.complete((Map) msg.obj);
            }
            return true;
        }
    };
    public LocalSocket localSocket;
    public Handler replyHandler;
    /**
     * Joined to socketName with no separator, so it must end with one: "dir/" gives
     * "dir/ex_plugin".
     */
    public String socketDir;
    public String socketName = "ex_plugin";
    /**
     * Maps romId to process name to session; an inner map is created on the first what 9 for a
     * romId.
     */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<String, PluginSession>> sessionMap = new ConcurrentHashMap<>();
    /**
     * Checked before each blocking accept, so setting it ends the loop only after the next
     * connection arrives or accept fails.
     */
    public boolean stopped;

    public PluginServer(String socketDir, Handler replyHandler) {
        this.socketDir = socketDir;
        this.replyHandler = replyHandler;
        this.handler = new Handler(replyHandler.getLooper(), this.callback);
    }

    public static boolean isDebug() {
        return DebugConfig.enabled;
    }


    /**
     * Reads the map the receiver built for what 9, which also carries the sending session itself.
     */
    public final void cacheSession(Message msg) {
        Map map = (Map) msg.obj;
        int romId = (Integer) map.get("romId");
        String processName = (String) map.get("processName");
        if (isDebug()) {
            LogUtils.debug("exvmosplugin", "cacheSession  romID :" + romId + " processName: " + processName);
        }
        PluginSession session = (PluginSession) map.get("session");
        ConcurrentHashMap<String, PluginSession> sessions = this.sessionMap.get(romId);
        if (sessions == null) {
            sessions = new ConcurrentHashMap<>();
            this.sessionMap.put(romId, sessions);
        }
        // a newer session for the same process replaces the old one
        IoUtils.close(sessions.get(processName));
        sessions.put(processName, session);
    }


    /**
     * Its only caller passes what 15; the event goes to replyHandler as what 6035, so it is
     * handled on that same looper.
     */
    public final void forwardAction(Message msg, int actionType) {
        Map map = (Map) msg.obj;
        int action = (Integer) map.get("action");
        int romId = (Integer) map.get("romId");
        String serial = (String) map.get("serial");
        String data = (String) map.get("data");
        if (PluginServer.isDebug()) {
            LogUtils.debug("exvmosplugin", "action: " + action + " data : " + data);
        }
        Message message = this.replyHandler.obtainMessage(6035);
        message.obj = new EngineEvent(romId, actionType, 0, -1, action, null, data, serial);
        message.sendToTarget();
    }


    /**
     * Queues the message to the listed processes, then blocks the caller for at most 5000 ms while
     * a what 16 answer reaches EngineMessage.complete. Calling it on replyHandler's looper thread
     * would block the thread that must process that answer.
     */
    public String sendAndAwait(int romid, String[] processList, int action, Parcelable data) {
        EngineMessage engineMessage = new EngineMessage(action, data);
        sendToSessions(romid, processList, engineMessage);
        engineMessage.await(5000L);
        return engineMessage.result;
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * Sends only to names present under romId; missing names and an unknown romId are only logged,
     * and nothing is thrown.
     */
    public void sendToSessions(int romId, String[] processList, EngineMessage message) {
        if (isDebug()) {
            LogUtils.debug("exvmosplugin", "session send " + romId + " mSessionMap " + this.sessionMap);
        }
        ConcurrentHashMap<String, PluginSession> sessions = this.sessionMap.get(romId);
        if (sessions != null) {
            for (String processName : processList) {
                PluginSession session = sessions.get(processName);
                if (session != null) {
                    session.send(message);
                } else if (isDebug()) {
                    LogUtils.debug("exvmosplugin", "session lost romId: " + romId + "  processName:" + processName);
                }
            }
            return;
        }
        if (isDebug()) {
            LogUtils.debug("exvmosplugin", "session lost romId: " + romId);
        }
    }

    /**
     * Deletes a leftover socket file so bind can create the path anew, then accepts until stopped;
     * any exception, from bind or accept, ends the server for good.
     */
    @Override
    public void run() {
        try {
            this.localSocket = new LocalSocket(LocalSocket.SOCKET_STREAM);
            if (isDebug()) {
                LogUtils.debug("exvmosplugin", "server " + this.socketDir + this.socketName);
            }
            File file = new File(this.socketDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File socketFile = new File(this.socketDir + this.socketName);
            if (socketFile.exists()) {
                socketFile.delete();
                if (isDebug()) {
                    LogUtils.debug("exvmosplugin", "server socket file exists");
                }
            }
            this.localSocket.bind(new LocalSocketAddress(this.socketDir + this.socketName, LocalSocketAddress.Namespace.FILESYSTEM));
            this.serverSocket = new LocalServerSocket(this.localSocket.getFileDescriptor());
            while (!this.stopped) {
                if (isDebug()) {
                    LogUtils.debug("exvmosplugin", "ready");
                }
                LocalSocket socket = this.serverSocket.accept();
                if (socket != null) {
                    // The session starts its own threads and is not kept here until it announces
                    // itself with what 9.
                    new PluginSession(socket, this.handler, "exvmosplugin");
                    if (isDebug()) {
                        LogUtils.debug("exvmosplugin", "server socket accept suc");
                    }
                } else if (isDebug()) {
                    LogUtils.debug("exvmosplugin", "server socket error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isDebug()) {
                LogUtils.debug("exvmosplugin", "server socket error ");
            }
        }
    }
}
