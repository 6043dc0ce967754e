package unnamed;

import android.content.Context;

/** Another name for the application's LocalBroadcastManager bus. */
public final class LocalBroadcaster extends LocalBroadcastManager {

    private LocalBroadcaster(Context context) {
        super(context);
    }
}
