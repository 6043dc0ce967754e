// Stand-in for a tracker of the analytics SDK (see TrackerFactory): it keeps the app details and
// custom dimensions it is given, and queues each page view and event, with the dimensions set at
// that moment, in AnalyticsServiceManager.
package unnamed;

import java.util.TreeMap;

public final class AnalyticsTracker {

    private final String account;
    private final TreeMap<Integer, String> dimensions = new TreeMap<Integer, String>();
    private String appId;
    private String appName;
    private String appVersion;
    private int throttle;

    AnalyticsTracker(String account) {
        this.account = account;
    }

    public synchronized void setCustomDimension(int index, String value) {
        dimensions.put(index, value);
    }

    public synchronized void sendView(String path) {
        AnalyticsServiceManager.getInstance().queue(account + " view " + path + " " + dimensions);
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        AnalyticsServiceManager.getInstance().queue(account + " event " + category + "/" + action + "/" + label + "/" + value + " " + dimensions);
    }

    public synchronized void setThrottle(int throttle) {
        this.throttle = throttle;
    }

    public synchronized void setAppId(String appId) {
        this.appId = appId;
    }

    public synchronized void setAppName(String appName) {
        this.appName = appName;
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** The app this tracker reports for: the id given to setAppId. */
    public synchronized String getTargetId() {
        return appId;
    }
}
