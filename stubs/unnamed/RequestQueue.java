// Stand-in for an internal of the ad SDK that the dislike list reports to: the process's one request
// queue, whose network manager exists once the queue is initialised.
package unnamed;

import android.content.Context;

public class RequestQueue {
    private static RequestQueue queue;

    public NetworkManager networkManager;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = new RequestQueue();
        }
        return queue;
    }

    public synchronized void init() {
        if (networkManager == null) {
            networkManager = new NetworkManager();
        }
    }
}
