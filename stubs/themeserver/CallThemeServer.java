/*
 * Stand-in for the call-theme server (the CDN behind the remote-config value call_themes_108,
 * baseUrl), which cannot be reached here. It serves, over HTTP on 127.0.0.1 only, the files of a
 * folder laid out as the app's config names them: call_themes/index.json (the index
 * themeindex.CallThemeIndexParser reads), call_themes/videos/<id>.mp4 and
 * call_themes/thumbnails/<id>.jpg. The shipped folder stubs/themeserver/files holds plain
 * placeholder clips. Started by the tests that need it; by hand:
 *   java stubs/themeserver/CallThemeServer.java stubs/themeserver/files 8089
 */
package themeserver;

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

public class CallThemeServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_FOLDER = "stubs/themeserver/files";

    private final Path root;
    private final HttpServer server;

    public CallThemeServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public CallThemeServer start() {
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
        CallThemeServer s = new CallThemeServer(folder, port).start();
        System.out.println("Call theme server on " + s.getBaseUrl() + " serving " + s.root);
    }
}
