// Stand-in for the advertising-id info of Google Play services (see AdvertisingIdProvider).
package unnamed;

public final class AdvertisingIdInfo {

    private final String id;
    private final boolean trackingLimited;

    AdvertisingIdInfo(String id, boolean trackingLimited) {
        this.id = id;
        this.trackingLimited = trackingLimited;
    }

    public String getId() {
        return id;
    }

    public boolean isTrackingLimited() {
        return trackingLimited;
    }
}
