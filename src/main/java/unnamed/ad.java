package unnamed;

import android.content.Context;

/** Another name for the application's LocalBroadcastManager bus. */
public final class ad extends LocalBroadcastManager {

    private ad(Context context) {
        super(context);
    }
}
