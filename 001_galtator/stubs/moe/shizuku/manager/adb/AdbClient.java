/*
 * Stand-in for the ADB client of the Shizuku manager (moe.shizuku.manager.adb; its source is not
 * published to any registry, and the app calls it by the minified name "a"). A device's ADB daemon
 * can't be had here: connect opens the TLS connection to host:port the way the real client does and
 * fails as it does when nothing answers there (an IOException); past that, the daemon's protocol is
 * not spoken, so no connection ever comes up. Only the members the app calls.
 */
package moe.shizuku.manager.adb;

import com.galtator.assistant.sdk.adb.key.AdbKey;

import java.io.IOException;
import java.net.Socket;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AdbClient {
    private final String host;
    private final int port;
    private final AdbKey key;

    public AdbClient(String host, int port, AdbKey key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    public void connect() throws IOException {
        try (Socket socket = key.getSslContext().getSocketFactory().createSocket(host, port)) {
            throw new IOException("no ADB daemon protocol at " + host + ":" + port + " in this stand-in");
        }
    }

    public void shellCommand(String command, Function1<byte[], Unit> listener) throws IOException {
        // connect never succeeds here, so there is no connection to run the command on.
        throw new IOException("not connected");
    }
}
