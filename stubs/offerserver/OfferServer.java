// Stand-in for the offers server and the conversion server, which can't be had: a small HTTP
// server on loopback. It serves the offers feed (GET /offers/offersfeed) as the JSON the library's
// model reads, with the offers it was given less those for the asking app, the offer images
// (GET /images/...), and the conversion calls (GET /ConversionTracker/conversionTracker/...):
// storeEvent records which app sent a user to a store page, startEvent answers the conversion
// for the user and app, if any. The library is pointed here by the system property
// "liboffers.server" (see use()).
package offerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class OfferServer {

    private final HttpServer http;
    private final List<Map<String, Object>> offers = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final Map<String, Object> config = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final Map<String, String> storeEvents = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean feedDown;

    private OfferServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/offers/offersfeed", this::feed);
        http.createContext("/images/", this::image);
        http.createContext("/ConversionTracker/conversionTracker/", this::conversion);
        config.put("gameName", "Host game");
        config.put("countryCode", "GB");
        config.put("numberOfOffers", 3);
        config.put("numberOfOffersAutoReleased", 1);
        config.put("numberOfOffersCornerTap", 1);
        config.put("enforceOrder", false);
        config.put("telemetryStreams", "oev");
        config.put("googleAccount", "UA-0000-1");
        config.put("rotationAlgorithm", "ORDERED_LIST");
        config.put("bubbleSizeAdjust", 1.0);
        config.put("cornerPositionAdjust", 1.0);
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static OfferServer start() throws IOException {
        return new OfferServer();
    }

    /** Points the library at this server. */
    public OfferServer use() {
        System.setProperty("liboffers.server", address());
        return this;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("liboffers.server");
        http.stop(0);
    }

    /** Sets a field of the feed's offerConfig. */
    public OfferServer config(String key, Object value) {
        config.put(key, value);
        return this;
    }

    /**
     * Adds an offer. type is the feed's name for it ("weblink", "googleplay", "amazon", ...);
     * link is the web address of a weblink, else the bundle id of the app offered.
     */
    public OfferServer addOffer(long id, String name, String type, String link, double priority) {
        Map<String, Object> offer = new LinkedHashMap<String, Object>();
        offer.put("id", id);
        offer.put("name", name);
        offer.put("type", type);
        offer.put(type.equals("weblink") ? "href" : "targetBundleId", link);
        offer.put("imageName", "offer" + id + ".png");
        offer.put("weightedPriority", priority);
        offers.add(offer);
        return this;
    }

    /** While down, the feed answers 503. */
    public void setFeedDown(boolean down) {
        feedDown = down;
    }

    /** Each request so far, as "path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void feed(HttpExchange exchange) throws IOException {
        record(exchange);
        if (feedDown) {
            reply(exchange, 503, new byte[0], "text/plain");
            return;
        }
        String app = exchange.getRequestHeaders().getFirst("x-crystal-bundleid");
        List<Map<String, Object>> served = new ArrayList<Map<String, Object>>();
        synchronized (offers) {
            for (Map<String, Object> offer : offers) {
                if (app == null || !app.equals(offer.get("targetBundleId"))) {
                    Map<String, Object> copy = new LinkedHashMap<String, Object>(offer);
                    copy.put("image", address() + "/images/" + offer.get("imageName"));
                    served.add(copy);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("offerConfig", new LinkedHashMap<String, Object>(config));
        data.put("offers", served);
        reply(exchange, 200, new ObjectMapper().writeValueAsBytes(Collections.singletonMap("data", data)), "application/json");
    }

    /** A 32x32 PNG of one colour, taken from the image's name. */
    private void image(HttpExchange exchange) throws IOException {
        record(exchange);
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int colour = exchange.getRequestURI().getPath().hashCode() | 0x404040;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(exchange, 200, png.toByteArray(), "image/png");
    }

    private void conversion(HttpExchange exchange) throws IOException {
        record(exchange);
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw != null ? raw : "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String user = query.get("trackingId");
        String target = query.get("targetBundleId");
        if (user == null || target == null) {
            reply(exchange, 400, new byte[0], "text/plain");
        } else if (exchange.getRequestURI().getPath().endsWith("/storeEvent") && query.get("sourceBundleId") != null) {
            storeEvents.put(user + " " + target, query.get("sourceBundleId"));
            reply(exchange, 200, "stored".getBytes("UTF-8"), "text/plain");
        } else if (exchange.getRequestURI().getPath().endsWith("/startEvent")) {
            String source = storeEvents.get(user + " " + target);
            if (source == null) {
                reply(exchange, 204, null, "application/json");
            } else {
                Map<String, String> conversion = new LinkedHashMap<String, String>();
                conversion.put("trackingId", user);
                conversion.put("targetId", target);
                conversion.put("sourceId", source);
                reply(exchange, 200, new ObjectMapper().writeValueAsBytes(conversion), "application/json");
            }
        } else {
            reply(exchange, 404, new byte[0], "text/plain");
        }
    }

    private void record(HttpExchange exchange) {
        requests.add(exchange.getRequestURI().toString());
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, (body == null || body.length == 0) ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
