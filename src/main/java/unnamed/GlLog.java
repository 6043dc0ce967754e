package unnamed;

import android.util.Log;

/** Logs the GL layer's errors. */
public final class GlLog {
    private static final String TAG = "GL";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
