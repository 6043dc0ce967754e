// Stand-in for an internal of the ad SDK that the dislike list reports to: an HTTP request to the ad
// server. Method 0 is GET and 1 is POST; the reply body goes to the callback, if any.
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class BaseRequest {
    public final int method;
    public final String url;
    public RequestOptions options;
    private final byte[] body;
    private final Consumer<String> callback;

    protected BaseRequest(int method, String url, byte[] body, Consumer<String> callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    void perform() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (options != null) {
                connection.setConnectTimeout(options.timeoutMs);
                connection.setReadTimeout(options.timeoutMs);
            }
            connection.setRequestMethod(method == 1 ? "POST" : "GET");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(reply);
                }
            }
            if (callback != null) {
                callback.accept(reply.toString(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.w("AdRequest", "Request to " + url + " failed", e);
        }
    }
}
