// Stand-in for an internal of the ad SDK that the dislike list reports to: sends queued requests one
// after another on a background thread.
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManager {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ad-network");
        thread.setDaemon(true);
        return thread;
    });

    public void add(BaseRequest request) {
        executor.execute(request::perform);
    }
}
