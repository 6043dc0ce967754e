// Stand-in for the tracker factory of the analytics SDK, which is not on this class path: it hands
// out one AnalyticsTracker per account, each recording what it is given.
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class TrackerFactory {

    private final Map<String, AnalyticsTracker> trackers = new HashMap<String, AnalyticsTracker>();

    private TrackerFactory() {}

    public static TrackerFactory create(Context context) {
        return new TrackerFactory();
    }

    public synchronized AnalyticsTracker getTracker(String account) {
        AnalyticsTracker tracker = trackers.get(account);
        if (tracker == null) {
            tracker = new AnalyticsTracker(account);
            trackers.put(account, tracker);
        }
        return tracker;
    }
}
