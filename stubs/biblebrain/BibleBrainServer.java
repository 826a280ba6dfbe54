/*
 * Keeps one map from request path to file: addChapter stores the audio under
 * /audio/{fileset}/{book}/{chapter}/{file name}, and addFile stores a file under /files/{name}.
 * answerChapter checks the key before the path, then answers with a stored path that starts with
 * the chapter's prefix. serveFile turns /stream/ back into /audio/ and looks the path up in the
 * same map.
 */
package biblebrain;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bible Brain audio API server, which can't be had here. It listens on
 * loopback only and answers from the chapters it is given:
 * GET /api/bibles/filesets/{fileset}/{book}/{chapter}[/stream]?key=... gives
 * {"data":[{"book_id":...,"chapter_start":...,"path":...}]} with the address of the chapter's
 * audio (a stream address for /stream), 403 for a wrong key and 404 for a chapter it doesn't
 * hold. It serves the audio files that it names, and plain files under /files/{name}.
 */
public class BibleBrainServer {
    private final HttpServer server;
    private final String key;
    private final Map<String, File> files = new ConcurrentHashMap<>();

    public BibleBrainServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/bibles/filesets/", this::answerChapter);
        server.createContext("/", this::serveFile);
    }

    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void addChapter(String fileset, String book, int chapter, File audio) {
        files.put(chapterPath(fileset, book, chapter) + "/" + audio.getName(), audio);
    }

    public void addFile(File file) {
        files.put("/files/" + file.getName(), file);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String chapterPath(String fileset, String book, int chapter) {
        return "/audio/" + fileset + "/" + book + "/" + chapter;
    }

    private void answerChapter(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] parts = uri.getPath().substring("/api/bibles/filesets/".length()).split("/");
        String query = "&" + (uri.getRawQuery() != null ? uri.getRawQuery() : "") + "&";
        if (!query.contains("&key=" + key + "&")) {
            send(exchange, 403, "{\"error\":\"invalid key\"}");
            return;
        }
        if (parts.length < 3) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        boolean stream = parts.length > 3 && parts[3].equals("stream");
        int chapter = parseChapter(parts[2]);
        String prefix = chapterPath(parts[0], parts[1], chapter) + "/";
        for (String path : files.keySet()) {
            if (path.startsWith(prefix)) {
                String address = getAddress() + (stream ? path.replaceFirst("^/audio/", "/stream/") : path);
                send(exchange, 200, "{\"data\":[{\"book_id\":\"" + parts[1] + "\",\"chapter_start\":"
                        + chapter + ",\"path\":\"" + address + "\"}]}");
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"not found\"}");
    }

    private static int parseChapter(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/stream/", "/audio/");
        File file = files.get(path);
        if (file == null || !file.exists()) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
