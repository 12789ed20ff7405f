/*
 * Stand-in for the ADB client of the Shizuku manager (moe.shizuku.manager.adb; its source is not
 * published to any registry, and the app calls it by the minified name "a"). It connects over TLS
 * with the AdbKey's own key and certificate (its sslContext) and speaks the plain exchange of the
 * daemon's stand-in (stubs/adbd/AdbDaemon), not ADB's wire protocol. Only the members the app calls.
 */
package moe.shizuku.manager.adb;

import com.galtator.assistant.sdk.adb.key.AdbKey;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AdbClient implements Closeable {
    private final String host;
    private final int port;
    private final AdbKey key;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public AdbClient(String host, int port, AdbKey key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    /** Throws unless the daemon lets this key in (it was paired). */
    public void connect() throws IOException {
        open();
        if (!"OKAY".equals(in.readUTF())) {
            close();
            throw new IOException("the ADB daemon at " + host + ":" + port + " refused this key: it is not paired");
        }
    }

    /** Runs command in the device's shell; the listener, if any, gets its output. */
    public void shellCommand(String command, Function1<byte[], Unit> listener) throws IOException {
        if (out == null) throw new IOException("not connected");
        byte[] output = send("shell:" + command).getBytes(StandardCharsets.UTF_8);
        if (listener != null) listener.invoke(output);
    }

    @Override
    public void close() throws IOException {
        if (socket != null) socket.close();
    }

    /** The TLS connection under this key. */
    void open() throws IOException {
        socket = key.getSslContext().getSocketFactory().createSocket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends one message and gives the daemon's answer. */
    String send(String message) throws IOException {
        out.writeUTF(message);
        out.flush();
        return in.readUTF();
    }
}
