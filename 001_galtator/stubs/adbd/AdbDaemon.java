/*
 * Stand-in for a device's ADB daemon (adbd) with wireless debugging on, which can't be had here: two TLS ports on
 * 127.0.0.1, announced for DNS-SD discovery (running(), services()) as _adb-tls-pairing._tcp and
 * _adb-tls-connect._tcp. The pairing port takes the client's certificate and the six-digit code that this daemon
 * shows (pairingCode(), printed at start, where a device shows it to the user); the right code makes the
 * certificate's key a paired key. The connect port lets in a paired key only and runs shell commands on the device
 * state it keeps (device_config values), answering with each command's output. A plain exchange, not ADB's wire
 * protocol or its SPAKE2 pairing: after the TLS handshake each side sends modified UTF-8 strings (DataOutputStream):
 * the pairing code, answered "OKAY" or "FAIL"; at connect "OKAY" or "FAIL" for the key, then "shell:" and a command,
 * answered with its output.
 */
package adbd;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class AdbDaemon implements Closeable {
    private static final List<AdbDaemon> running = new CopyOnWriteArrayList<>();
    private static final char[] STORE_PASSWORD = "adbd".toCharArray();

    /** Any client certificate is taken at the handshake: the exchange after it decides (the code, a paired key). */
    private static final X509TrustManager ANY_CLIENT = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private interface Exchange {
        void run(SSLSocket socket, DataInputStream in, DataOutputStream out) throws IOException;
    }

    private final String name = "adb-" + Integer.toHexString(new SecureRandom().nextInt());
    private final String pairingCode = String.format("%06d", new SecureRandom().nextInt(1_000_000));
    private final Set<ByteBuffer> pairedKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, String> deviceConfig = new ConcurrentHashMap<>();
    private final SSLServerSocket pairing;
    private final SSLServerSocket connect;

    private AdbDaemon(SSLContext tls) throws IOException {
        pairing = listen(tls, this::pair);
        connect = listen(tls, this::serve);
    }

    /** Starts a daemon on two free ports of 127.0.0.1 under a new key of its own, with a new pairing code. */
    public static AdbDaemon start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=adbd");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                subject, BigInteger.ONE, new Date(0), new Date(4102444800000L), subject, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("adbd", pair.getPrivate(), STORE_PASSWORD, new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLSv1.3");
        tls.init(keys.getKeyManagers(), new TrustManager[]{ANY_CLIENT}, new SecureRandom());
        AdbDaemon daemon = new AdbDaemon(tls);
        running.add(daemon);
        System.out.println("adbd: pairing port " + daemon.pairing.getLocalPort() + ", connect port "
                + daemon.connect.getLocalPort() + ", pairing code " + daemon.pairingCode);
        return daemon;
    }

    /** The daemons running in this process, whose services DNS-SD discovery finds. */
    public static List<AdbDaemon> running() {
        return running;
    }

    /** The name this daemon's services are announced under. */
    public String name() {
        return name;
    }

    /** The port of each service this daemon announces, by service type. */
    public Map<String, Integer> services() {
        return Map.of("_adb-tls-pairing._tcp", pairing.getLocalPort(), "_adb-tls-connect._tcp", connect.getLocalPort());
    }

    /** The code the device shows for pairing. */
    public String pairingCode() {
        return pairingCode;
    }

    /** A device_config value, null while unset. */
    public String deviceConfig(String namespace, String key) {
        return deviceConfig.get(namespace + "/" + key);
    }

    @Override
    public void close() throws IOException {
        running.remove(this);
        pairing.close();
        connect.close();
    }

    private static SSLServerSocket listen(SSLContext tls, Exchange exchange) throws IOException {
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        daemonThread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    daemonThread(() -> {
                        try (socket) {
                            exchange.run(socket, new DataInputStream(socket.getInputStream()),
                                    new DataOutputStream(socket.getOutputStream()));
                        } catch (IOException ended) {
                            // the client went away or failed the handshake
                        }
                    });
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return server;
    }

    private static void daemonThread(Runnable run) {
        Thread thread = new Thread(run, "adbd");
        thread.setDaemon(true);
        thread.start();
    }

    private static ByteBuffer clientKey(SSLSocket socket) throws IOException {
        return ByteBuffer.wrap(socket.getSession().getPeerCertificates()[0].getPublicKey().getEncoded());
    }

    private static void send(DataOutputStream out, String message) throws IOException {
        out.writeUTF(message);
        out.flush();
    }

    private void pair(SSLSocket socket, DataInputStream in, DataOutputStream out) throws IOException {
        ByteBuffer key = clientKey(socket);
        boolean right = pairingCode.equals(in.readUTF());
        if (right) pairedKeys.add(key);
        send(out, right ? "OKAY" : "FAIL");
    }

    private void serve(SSLSocket socket, DataInputStream in, DataOutputStream out) throws IOException {
        if (!pairedKeys.contains(clientKey(socket))) {
            send(out, "FAIL");
            return;
        }
        send(out, "OKAY");
        for (String request; (request = in.readUTF()).startsWith("shell:"); ) {
            send(out, shell(request.substring("shell:".length()).trim().split("\\s+")));
        }
    }

    /** Runs one shell command on the device's state and gives its output. */
    private String shell(String[] argv) {
        if (argv[0].equals("device_config") && argv.length == 5 && argv[1].equals("put")) {
            deviceConfig.put(argv[2] + "/" + argv[3], argv[4]);
            return "";
        }
        return "/system/bin/sh: " + argv[0] + ": not found\n";
    }
}
