/*
 * Stand-in for the app's content server, which can't be had here. Run with
 * `java stubs/ContentServer.java [data folder] [port]` (defaults: stubs, 8642). It serves
 * /categories: the JSON array in categories.json, and
 * /articles: the entries of articles.json (one per line), paged by page (from 1) and num.
 * The query's other parameters (language, versionCode, ...) are accepted and not read.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ContentServer {
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/categories", exchange -> send(exchange, Files.readString(dir.resolve("categories.json"))));
        server.createContext("/articles", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            List<String> entries = Files.readAllLines(dir.resolve("articles.json")).stream()
                    .map(String::trim).filter(line -> line.startsWith("{"))
                    .map(line -> line.endsWith(",") ? line.substring(0, line.length() - 1) : line)
                    .collect(Collectors.toList());
            int num = Integer.parseInt(query.getOrDefault("num", String.valueOf(entries.size())));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int from = Math.min(entries.size(), Math.max(0, (page - 1) * num));
            int to = Math.min(entries.size(), from + num);
            send(exchange, "[" + String.join(",", entries.subList(from, to)) + "]");
        });
        server.start();
        System.out.println("Content server on http://127.0.0.1:" + port + " serving " + dir.toAbsolutePath());
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
