// Stand-in for an internal of the ad SDK that the dislike list reports to: the ad server's URLs and
// request bodies. The server is set by the system property "adsdk.server"; without it there is no
// URL and the request fails without being sent.
package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UrlUtils {
    public static String buildUrl(String path) {
        String server = System.getProperty("adsdk.server");
        return server == null ? null : server + path;
    }

    public static byte[] toRequestBody(JSONObject body) {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
