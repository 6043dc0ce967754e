/*
 * Counts showings of a Base64-encoded key and, once the stored watch count reaches the key's
 * target, raises a stored reward count up to the key's limit and shows the key's message in a
 * centered toast; both counters persist in private preferences, rising by at most one per call.
 */
package se.lanledor.rb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

public class Application {

    public static void Start(Context context, String key) {

        //get shared preferences
        SharedPreferences sp = context.getSharedPreferences("isAppReadyForReward", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        //decode key: skip 3-char prefix, then ";"-separated fields
        String master = new String(Base64.decode(key.substring(3), Base64.DEFAULT));
        String parts[] = master.split(";");
        // The decoded key needs at least four fields, with fields 1 and 2 integers, or this call
        // throws.
        int watched = Integer.valueOf(parts[1]);
        int rewarded = Integer.valueOf(parts[2]);

        //stored counters
        int app_watched = sp.getInt("ugU7hM", 0);
        int app_rewarded = sp.getInt("zOy5gv", 0);

        //update
        if(app_watched < watched) {
            spe.putInt("ugU7hM", app_watched + 1);
            spe.apply();
        }

        //reward
        app_watched = sp.getInt("ugU7hM", 0);
        if(app_watched == watched) {
            if(app_rewarded < rewarded) {
                spe.putInt("zOy5gv", app_rewarded + 1);
                spe.apply();

                //show message
                Toast toast = Toast.makeText(context, parts[3], Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
