// Stand-in for an internal of the ad SDK that the dislike list reports to: the SDK's client and the
// application context it runs in.
package unnamed;

import android.content.Context;

public class AdSdkClient {
    public final Context context;

    public AdSdkClient(Context context) {
        this.context = context.getApplicationContext();
    }
}
