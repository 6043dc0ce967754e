package unnamed;

import android.content.Context;

/** Another name for the application's LocalBroadcastManager bus. */
public final class BroadcastDispatcher extends LocalBroadcastManager {

    private BroadcastDispatcher(Context context) {
        super(context);
    }
}
