// Stand-in for the app's config web server (https://config.example/api/), which can't be had here: a small local
// HTTP server that serves the files of one folder (app-config.json, new-version.json, assistant-info.json and the
// images they name) under /api/; "${base}" in a JSON file stands for the server's own base URL. The app reads its
// base URL from the system property "galtator.config.url" when that is set.
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ConfigWebServer implements AutoCloseable {
    private final HttpServer server;

    private ConfigWebServer(HttpServer server) {
        this.server = server;
    }

    /** Serves dir's files on a free local port (0) or the given one. */
    public static ConfigWebServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath().substring("/api/".length()));
            boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                    && file.getParentFile().getCanonicalFile().equals(dir.getCanonicalFile());
            String guessedType = URLConnection.guessContentTypeFromName(file.getName());
            boolean json = guessedType == null || !guessedType.startsWith("image/");
            byte[] body = !found ? new byte[0] : json ? Files.readString(file.toPath()).replace("${base}", baseUrl(server))
                    .getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", json ? "application/json; charset=utf-8" : guessedType);
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new ConfigWebServer(server);
    }

    /** The base URL to put in "galtator.config.url". */
    public String baseUrl() {
        return baseUrl(server);
    }

    private static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** java ConfigWebServer.java [dir] [port]: serves until stopped. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "001_galtator/stubs/configserver");
        ConfigWebServer server = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("serving " + dir + " at " + server.baseUrl());
    }
}
