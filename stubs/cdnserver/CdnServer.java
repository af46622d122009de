/*
 * Stand-in for the app's two content servers (the CDNs behind the remote-config values
 * call_themes_108 and ringtone_108, each a baseUrl), which cannot be reached here. It serves, over
 * HTTP on 127.0.0.1 only, the files of a folder laid out as the app's configs name them:
 * call_themes/index.json (the index themeindex.CallThemeIndexParser reads),
 * call_themes/videos/<id>.mp4 and call_themes/thumbnails/<id>.jpg; ringtones/index.json (the index
 * ringtonedata.RingtoneIndexParser reads: [{"id", "title", "flags"}], flags as
 * com.dalberex.iosdialer.nbbringtone.NbbRingtone decodes them) and ringtones/<id>.mp3. The shipped
 * folder stubs/cdnserver/files holds plain placeholder clips and six two-second sine tones (made
 * with ffmpeg's lavfi sine source and libmp3lame). Started by the tests that need it; by hand (port
 * 8089 is the default base URL of both configs):
 *   java stubs/cdnserver/CdnServer.java stubs/cdnserver/files 8089
 */
package cdnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class CdnServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_FOLDER = "stubs/cdnserver/files";

    private final Path root;
    private final HttpServer server;

    /** Port 0 takes any free port (see getBaseUrl). */
    public CdnServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public CdnServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's remote config gives (baseUrl), with its trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(exchange, 405, null);
                return;
            }
            String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            send(exchange, 200, method.equals("HEAD") ? null : file);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, Path body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, Files.size(body));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(body, out);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : DEFAULT_FOLDER);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        CdnServer s = new CdnServer(folder, port).start();
        System.out.println("Content server on " + s.getBaseUrl() + " serving " + s.root);
    }
}
