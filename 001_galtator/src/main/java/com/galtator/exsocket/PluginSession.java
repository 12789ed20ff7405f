/*
 * Wraps one accepted local socket in a pair of threads. The sender writes queued EngineMessage
 * parcels as length-prefixed frames. The receiver reads frames back into Parcels and posts them as
 * Messages to the server's Handler, passing its owning session along with what 9 so the server can
 * store it and later call send. Closing the session closes the socket and stops both loops, and
 * the receiver closes the session itself when the peer goes away.
 */
package com.galtator.exsocket;

import android.net.LocalSocket;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

import com.galtator.exsocket.engine.EngineMessage;
import com.galtator.exsocket.utils.IoUtils;
import com.galtator.exsocket.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class PluginSession implements Closeable {
    public DataReceiver receiver;
    public LocalSocket socket;

    /**
     * Only names the two threads; PluginServer passes the same label for every session, and the
     * process name used as a lookup key arrives later in the what 9 message.
     */
    public String processName;
    public DataSender sender;


    public static class DataSender implements Runnable, Closeable {
        public LocalSocket socket;
        public boolean closed = false;
        /**
         * Unbounded, so producers never wait for space; the sender thread is its only consumer.
         */
        public LinkedBlockingQueue<EngineMessage> queue = new LinkedBlockingQueue<>();
        /**
         * Reused for every frame, which is safe because only the sender thread writes it.
         */
        public byte[] lengthPrefix = new byte[4];

        public DataSender(LocalSocket socket) {
            this.socket = socket;
        }

        /**
         * An interrupt while putting is printed and the message is dropped.
         */
        public void enqueue(EngineMessage msg) {
            try {
                this.queue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void close() throws IOException {
            // Set before the wake message is queued, so the sender sees it when take returns.
            this.closed = true;
            // wakes the sender thread blocked on the queue
            enqueue(new EngineMessage(0));
        }

        @Override
        public void run() {
            OutputStream os = null;
            try {
                os = this.socket.getOutputStream();
                while (!this.closed) {
                    EngineMessage msg = null;
                    while (msg == null) {
                        msg = this.queue.take();
                    }
                    // Drops a message taken after close, so the wake message itself is never
                    // written.
                    if (!this.closed) {
                        byte[] data = msg.parcel.marshall();
                        // 4-byte big-endian length prefix
                        this.lengthPrefix[0] = (byte) ((data.length >> 24) & 255);
                        this.lengthPrefix[1] = (byte) ((data.length >> 16) & 255);
                        this.lengthPrefix[2] = (byte) ((data.length >> 8) & 255);
                        this.lengthPrefix[3] = (byte) (data.length & 255);
                        // A 300-byte parcel gives prefix bytes 0, 0, 1, 44, since 300 = 256 + 44;
                        // readFrame reverses this.
                        os.write(this.lengthPrefix);
                        os.write(data);
                    }
                }
            } catch (Exception e) {
                // A write error, for example once the socket is closed, ends the thread; finally
                // closes the stream.
                e.printStackTrace();
            } finally {
                IoUtils.close(os);
                if (PluginServer.isDebug()) {
                    LogUtils.debug("exvmosplugin", "session Sender close ");
                }
            }
        }
    }

    public static class DataReceiver implements Runnable, Closeable {
        public Handler handler;
        public boolean closed = false;
        public LocalSocket socket;
        public PluginSession session;

        public DataReceiver(LocalSocket socket, Handler handler, PluginSession session) {
            this.socket = socket;
            this.handler = handler;
            this.session = session;
        }

        @Override
        public void close() throws IOException {
            // Only sets the flag; a read already blocked ends because PluginSession.close closes
            // the socket first.
            this.closed = true;
        }

        /**
         * Frames whose first int is not 0 are dropped; parse errors are caught so one bad frame
         * does not end the receive loop.
         */
        public final void handlePacket(Parcel parcel) {
            int actionType = parcel.readInt();
            if (actionType == 0) {
                try {
                    dispatchMessage(parcel, actionType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * After actionType the body holds what and serial. For 9, romId and processName follow;
         * for 15 (an action) and 16 (an answer), action, romId and data follow. Any other what still sends a message, with an
         * empty map.
         */
        public final void dispatchMessage(Parcel parcel, int actionType) throws Exception {
            int what = parcel.readInt();
            String serial = parcel.readString();
            // obtainMessage targets the server's handler, so sendToTarget delivers on
            // replyHandler's looper.
            Message msg = this.handler.obtainMessage();
            msg.what = what;
            Map params = new HashMap<>();
            if (what != 9) {
                if (what == 15 || what == 16) {
                    params.put("action", parcel.readInt());
                    params.put("romId", parcel.readInt());
                    params.put("serial", serial);
                    params.put("data", parcel.readString());
                }
            } else {
                int romId = parcel.readInt();
                String processName = parcel.readString();
                params.put("romId", romId);
                params.put("processName", processName);
                // Handing over this session lets cacheSession store it as the target for later
                // sends.
                params.put("session", this.session);
            }
            msg.obj = params;
            msg.sendToTarget();
        }

        @Override
        public void run() {
            InputStream is = null;
            try {
                is = this.socket.getInputStream();
                while (!this.closed) {
                    // null means end of stream or an invalid length; either ends the loop and,
                    // through finally, the session.
                    byte[] data = readFrame(is);
                    if (data == null) {
                        break;
                    }
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(data, 0, data.length);
                    // unmarshall leaves the position at the end, so rewind before handlePacket
                    // reads the first int.
                    parcel.setDataPosition(0);
                    handlePacket(parcel);
                    parcel.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(is);
                // the peer is gone or sent a bad frame: the socket closes and the sender wakes and ends
                IoUtils.close(this.session);
                if (PluginServer.isDebug()) {
                    LogUtils.debug("exvmosplugin", "session DataReceiver close ");
                }
            }
        }

        // reads one frame: a 4-byte big-endian length followed by that many bytes
        public final byte[] readFrame(InputStream is) throws IOException {
            // read may return fewer bytes than asked, so this loops until all four length bytes
            // are in.
            byte[] buf4 = new byte[4];
            int offset = 0;
            int remain = 4;
            while (true) {
                int read = is.read(buf4, offset, remain);
                if (read < 0) {
                    if (PluginServer.isDebug()) {
                        LogUtils.debug("exvmosplugin", "length read fail");
                    }
                    return null;
                }
                offset += read;
                int left = remain - read;
                if (left <= 0) {
                    int len = (buf4[0] & 255) << 24;
                    int length = len | ((buf4[1] & 255) << 16) | ((buf4[2] & 255) << 8) | (buf4[3] & 255);
                    // A length with the top bit set is negative as an int and is rejected, capping
                    // frames at 2^31 - 1 bytes.
                    if (length < 0) {
                        if (PluginServer.isDebug()) {
                            LogUtils.debug("exvmosplugin", "data length invalid");
                        }
                        return null;
                    }
                    // the buffer grows with the bytes actually received
                    int chunkSize = Math.min(length, 8192);
                    ByteArrayOutputStream msgData = new ByteArrayOutputStream(chunkSize);
                    byte[] chunk = new byte[chunkSize];
                    // A length of 0 skips the loop and returns an empty array.
                    int dataRemain = length;
                    while (dataRemain > 0) {
                        // A length of 20000 uses an 8192-byte chunk and takes at least three
                        // reads: 8192, 8192 and 3616 bytes.
                        int dataRead = is.read(chunk, 0, Math.min(dataRemain, chunk.length));
                        if (dataRead < 0) {
                            if (PluginServer.isDebug()) {
                                LogUtils.debug("exvmosplugin", "data read fail");
                            }
                            return null;
                        }
                        msgData.write(chunk, 0, dataRead);
                        dataRemain -= dataRead;
                    }
                    return msgData.toByteArray();
                } else {
                    // Partial length read: ask next only for the missing bytes, at the new offset.
                    remain = left;
                }
            }
        }
    }

    /**
     * Both threads run from construction, sender first, so its queue is being drained before the
     * receiver can register this session.
     */
    public PluginSession(LocalSocket socket, Handler handler, String processName) {
        this.socket = socket;
        this.sender = new DataSender(socket);
        this.processName = processName;
        new Thread(this.sender, "PluginSender-" + processName).start();
        this.receiver = new DataReceiver(socket, handler, this);
        new Thread(this.receiver, "PluginReceiver-" + processName).start();
    }


    /**
     * Returns at once; the sender thread writes frames later in enqueue order.
     */
    public void send(EngineMessage msg) {
        this.sender.enqueue(msg);
    }

    /**
     * Closing the socket first unblocks the receiver's read, and closing the sender then wakes its
     * blocked take.
     */
    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        if (PluginServer.isDebug()) {
            LogUtils.debug("exvmosplugin", "session close ");
        }
        IoUtils.close(this.socket);
        IoUtils.close(this.sender);
        IoUtils.close(this.receiver);
    }
}
