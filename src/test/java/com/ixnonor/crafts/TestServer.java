package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The content server's address on loopback, answering each path with the body a test gives it. */
public class TestServer {
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Whole URI including the query, appended from server threads in arrival order.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile long delayMillis;
    private final HttpServer server;

    public TestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Only the path picks the body, so the query never changes the answer.
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Connection", "close");
            // A length of -1 means no body, so an empty stored string answers 200 with no content.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Looper time is simulated; these real 50 ms sleeps, 200 of them, make up the ten
            // seconds.
            Thread.sleep(50);
        }
        return false;
    }
}
