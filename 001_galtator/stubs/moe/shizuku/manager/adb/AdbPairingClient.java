/*
 * Stand-in for the wireless-debugging pairing client of the Shizuku manager
 * (moe.shizuku.manager.adb.AdbPairingClient; not published to any registry). Over TLS with the
 * AdbKey's own key and certificate it hands the pairing code to the daemon's stand-in
 * (stubs/adbd/AdbDaemon), which pairs that key when the code is the one it shows: a plain exchange,
 * not ADB's SPAKE2 pairing. Only the members the app calls.
 */
package moe.shizuku.manager.adb;

import com.galtator.assistant.sdk.adb.key.AdbKey;

import java.io.IOException;

public class AdbPairingClient {
    private final String host;
    private final int port;
    private final String pairCode;
    private final AdbKey key;

    public AdbPairingClient(String host, int port, String pairCode, AdbKey key) {
        this.host = host;
        this.port = port;
        this.pairCode = pairCode;
        this.key = key;
    }

    /** True once the daemon has taken the key under the pairing code. */
    public boolean start() throws IOException {
        try (AdbClient client = new AdbClient(host, port, key)) {
            client.open();
            return "OKAY".equals(client.send(pairCode));
        }
    }
}
