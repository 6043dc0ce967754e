// Stand-in for an internal of the ad SDK that the dislike list reports to: the ad server's URLs and
// request bodies. The server is set by the system property "adsdk.server" and is this machine
// (loopback) unless set otherwise.
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UrlUtils {
    public static String buildUrl(String path) {
        return System.getProperty("adsdk.server", "http://127.0.0.1:8080") + path;
    }

    public static byte[] toRequestBody(JSONObject body) {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
