// Stand-in for an internal of the ad SDK that the dislike list reports to: holds the SDK's client,
// which the host app sets when it starts the SDK.
package unnamed;

public class AdSdkHolder {
    public static volatile AdSdkHolder instance;

    public Object sdkClient;
}
