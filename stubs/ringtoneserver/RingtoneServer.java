/*
 * Stand-in for the ringtone server (the CDN behind the remote-config value ringtone_108, baseUrl),
 * which cannot be reached here. It serves, over HTTP on 127.0.0.1 only, the files under the path
 * prefix ringtones/ of a folder: ringtones/index.json (the index ringtonedata.RingtoneIndexParser
 * reads: [{"id", "title", "flags"}], flags as com.dalberex.iosdialer.nbbringtone.NbbRingtone
 * decodes them) and ringtones/<id>.mp3, the audio files it names. The shipped folder
 * stubs/ringtoneserver/files holds six two-second sine tones (made with ffmpeg's lavfi sine
 * source and libmp3lame). Other paths get 404, so one process could also serve the call themes
 * from its own class. Started by the tests that need it; by hand (port 8089 is the default base
 * URL in res/values/ads.xml):
 *   java stubs/ringtoneserver/RingtoneServer.java stubs/ringtoneserver/files 8089
 */
package ringtoneserver;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RingtoneServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_FOLDER = "stubs/ringtoneserver/files";
    public static final String PREFIX = "/ringtones/";

    private final Path root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /** Port 0 takes any free port (see getBaseUrl). */
    public RingtoneServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.setExecutor(executor);
    }

    public RingtoneServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL for the remote config (baseUrl), with its trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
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
            if (!path.startsWith(PREFIX) || !file.startsWith(root.resolve("ringtones")) || !Files.isRegularFile(file)) {
                send(exchange, 404, null);
                return;
            }
            String name = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".json") ? "application/json" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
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

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args.length > 0 ? args[0] : DEFAULT_FOLDER);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        RingtoneServer server = new RingtoneServer(folder, port).start();
        System.out.println("Serving " + folder.toAbsolutePath() + PREFIX + " at " + server.getBaseUrl());
    }
}
