// Stand-in for the analytics SDK's service manager, which is not on this class path: it queues the
// hits that trackers send and, on dispatch, moves them to the list of dispatched hits.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServiceManager {

    private static final AnalyticsServiceManager INSTANCE = new AnalyticsServiceManager();

    private final List<String> queued = new ArrayList<String>();
    private final List<String> dispatched = new ArrayList<String>();
    private int dispatchInterval;

    private AnalyticsServiceManager() {}

    public static AnalyticsServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDispatchInterval(int seconds) {
        dispatchInterval = seconds;
    }

    public synchronized void dispatch() {
        dispatched.addAll(queued);
        queued.clear();
    }

    synchronized void queue(String hit) {
        queued.add(hit);
    }

    /** Every hit sent so far, dispatched or still queued, oldest first. */
    public synchronized List<String> hits() {
        List<String> all = new ArrayList<String>(dispatched);
        all.addAll(queued);
        return all;
    }
}
