package widgetserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's widget server, which is not rebuilt: a plain local HTTP server on 127.0.0.1.
 * It answers each POST from the JSON it was given for the post's path (the vision widget's /widget/view,
 * /widget/list, ...), or, for a body with a "request" field (the UX widget's get_data / put_data), for
 * that request's name; anything else gets {"success":false}. It records every post it receives.
 * It also serves the files it was given (the images, GIFs and downloads that views name) to GET and HEAD, with
 * byte ranges ("Range: bytes=N-") answered 206, unless ignoreRanges is set.
 */
public class WidgetServer {
    /** A post the server received: its path and its body. */
    public static class Post {
        public final String path;
        public final String body;

        Post(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public JSONObject json() {
            return JSON.parseObject(body);
        }
    }

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Post> received = new CopyOnWriteArrayList<>();
    /** When set, files are served as a server without byte ranges serves them: "Range" is ignored, 200 and the whole file. */
    public volatile boolean ignoreRanges;

    public WidgetServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] file = files.get(path);
            if (file != null && !"POST".equals(exchange.getRequestMethod())) {
                String range = ignoreRanges ? null : exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
                received.add(new Post(path, range == null ? "" : range));
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length - from));
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(range == null ? 200 : 206, head ? -1 : file.length - from);
                try (OutputStream stream = exchange.getResponseBody()) {
                    if (!head) {
                        stream.write(file, from, file.length - from);
                    }
                }
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new Post(path, body));
            String answer = answers.get(path);
            if (answer == null) {
                try {
                    String request = JSON.parseObject(body).getString("request");
                    answer = request == null ? null : answers.get(request);
                } catch (RuntimeException notJson) {
                    answer = null;
                }
            }
            byte[] out = (answer == null ? "{\"success\":false}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    /** The server's address, http://127.0.0.1:port, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers posts to this path, or with this "request" name, with the given JSON. */
    public WidgetServer answer(String pathOrRequest, String json) {
        answers.put(pathOrRequest, json);
        return this;
    }

    /** Serves these bytes at this path to GET and HEAD. */
    public WidgetServer file(String path, byte[] bytes) {
        files.put(path, bytes);
        return this;
    }

    /** The posts received on a path, oldest first (for a file: the GETs and HEADs, with their Range header). */
    public List<Post> posts(String path) {
        List<Post> list = new CopyOnWriteArrayList<>();
        for (Post post : received) {
            if (post.path.equals(path)) {
                list.add(post);
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
    }
}
