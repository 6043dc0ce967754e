// Stand-in for the ad server that the ad SDK reports events to: a small HTTP server on this
// machine (loopback) that takes the JSON events posted under /api/ad/union/ and keeps them, in
// order, for whoever started it. Point the SDK at it with the system property "adsdk.server".
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventServer implements Closeable {
    private final HttpServer server;
    private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    /** Starts on the given port of the loopback address; 0 takes a free port. */
    public AdEventServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/ad/union/", this::handle);
        server.start();
    }

    /** The value for the "adsdk.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next event received, or null if none comes within the time given. */
    public JSONObject takeEvent(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "{\"message\":\"POST only\"}";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                JSONObject event = new JSONObject(body);
                int actions = event.getJSONArray("actions").length();
                events.add(event);
                status = 200;
                reply = "{\"message\":\"success\",\"received\":" + actions + "}";
            } catch (JSONException e) {
                status = 400;
                reply = "{\"message\":\"bad event\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
