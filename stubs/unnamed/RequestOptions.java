// Stand-in for an internal of the ad SDK that the dislike list reports to: a request's options.
package unnamed;

public class RequestOptions {
    public int timeoutMs;
}
