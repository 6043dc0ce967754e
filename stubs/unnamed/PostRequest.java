// Stand-in for an internal of the ad SDK that the dislike list reports to: a request that posts a body.
// The dislike list posts with method 1 and no reply callback, the only way it is used.
package unnamed;

import java.util.function.Consumer;

public class PostRequest extends BaseRequest {
    public PostRequest(int method, String url, byte[] body, Consumer<String> callback) {
        super(url, body);
    }
}
