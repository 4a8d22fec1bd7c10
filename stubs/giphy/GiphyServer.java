// Stand-in for the Giphy API server (api.giphy.com), which can't be reached here. It searches the GIF files of a
// folder by name and serves them, on a loopback port; point the app at it with the JVM's http.proxyHost/http.proxyPort.
package giphy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiphyServer {
    private final File folder;
    private final HttpServer server;

    public GiphyServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String host = uri.getHost() != null ? uri.getHost() : "127.0.0.1:" + getPort();
        byte[] body = null;
        String type = "image/gif";
        if (path.startsWith("/media/")) {
            File file = new File(folder, new File(path.substring("/media/".length())).getName());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        } else if (path.matches("/v1/(gifs|stickers)/search")) {
            body = search(query(uri.getRawQuery()), host).getBytes("UTF-8");
            type = "application/json";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String search(Map<String, String> query, String host) {
        String q = query.getOrDefault("q", "").toLowerCase();
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        List<String> matches = new ArrayList<>();
        String[] names = folder.list();
        // Matches file names as a case-insensitive substring, sorted by name, rather than by
        // Giphy's own search; an empty q finds nothing.
        if (names != null && !q.isEmpty()) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.toLowerCase().endsWith(".gif") && name.toLowerCase().contains(q)) {
                    matches.add(name);
                }
            }
        }
        StringBuilder data = new StringBuilder();
        int end = Math.min(matches.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            String name = matches.get(i);
            if (data.length() > 0) {
                data.append(',');
            }
            // The id is the file name without .gif, and each url points back at this server.
            data.append("{\"id\":\"").append(name.substring(0, name.length() - 4))
                    .append("\",\"images\":{\"fixed_width_small\":{\"url\":\"http://").append(host)
                    .append("/media/").append(name).append("\"}}}");
        }
        return "{\"data\":[" + data + "],\"pagination\":{\"total_count\":" + matches.size()
                + ",\"count\":" + Math.max(0, end - offset) + ",\"offset\":" + offset
                + "},\"meta\":{\"status\":200,\"msg\":\"OK\"}}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** Starts the server: GiphyServer <folder of .gif files> [port]. */
    public static void main(String[] args) throws IOException {
        GiphyServer server = new GiphyServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Giphy stand-in on 127.0.0.1:" + server.getPort() + " serving " + args[0]);
    }
}
