// Stand-in for the advertising-id service of Google Play services, which is not on this class
// path: each install gets a random id, kept in the app's private preferences, with ad tracking
// not limited unless the preference "limitAdTracking" says so.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdvertisingIdProvider {

    private AdvertisingIdProvider() {}

    public static AdvertisingIdInfo getInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertising-id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new AdvertisingIdInfo(id, prefs.getBoolean("limitAdTracking", false));
    }
}
