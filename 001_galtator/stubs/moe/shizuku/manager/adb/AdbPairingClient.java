/*
 * Stand-in for the wireless-debugging pairing client of the Shizuku manager
 * (moe.shizuku.manager.adb.AdbPairingClient; not published to any registry). A device's ADB daemon
 * can't be had here: start opens the TLS connection to host:port as the real client does and fails as
 * it does when nothing answers there (an IOException); the pairing exchange itself is not spoken, so
 * it never reports a pairing as done. Only the members the app calls.
 */
package moe.shizuku.manager.adb;

import com.galtator.assistant.sdk.adb.key.AdbKey;

import java.io.IOException;
import java.net.Socket;

public class AdbPairingClient {
    private final String host;
    private final int port;
    private final AdbKey key;

    public AdbPairingClient(String host, int port, String pairCode, AdbKey key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    /** True once the daemon has taken the key under the pairing code. */
    public boolean start() throws IOException {
        try (Socket socket = key.getSslContext().getSocketFactory().createSocket(host, port)) {
            return false;
        }
    }
}
