// Stand-in for an internal of the ad SDK that the dislike list reports to: its log, written to the
// Android log while enabled.
package unnamed;

import android.util.Log;

public class AdLog {
    public static volatile boolean enabled = true;

    public static void print(String tag, String message) {
        Log.d(tag, message);
    }
}
