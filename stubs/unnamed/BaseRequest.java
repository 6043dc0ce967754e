// Stand-in for an internal of the ad SDK that the dislike list reports to: an HTTP POST of a body to
// the ad server, whose reply is not read. A request without a URL fails, and is logged.
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseRequest {
    public final String url;
    public RequestOptions options;
    private final byte[] body;

    protected BaseRequest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    void perform() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (options != null) {
                connection.setConnectTimeout(options.timeoutMs);
                connection.setReadTimeout(options.timeoutMs);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            connection.getResponseCode();
        } catch (IOException e) {
            Log.w("AdRequest", "Request to " + url + " failed", e);
        }
    }
}
