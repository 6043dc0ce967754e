/*
 * Counts calls in private preferences and, once the call count reaches a limit, shows the decoded
 * message as a long toast on each call until a second counter reaches its own limit.
 */
package se.lanledor.rb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Render {
    public static void getAllInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("t", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Payload after a 3-character prefix is Base64 of ";"-separated fields: [1] k limit, [2] g limit, [3] message
        String[] split = new String(Base64.decode(key.substring(3), Base64.DEFAULT)).split(";");
        int kLimit = Integer.valueOf(split[1]);
        int gLimit = Integer.valueOf(split[2]);
        int kCount = sharedPreferences.getInt("k", 0);
        int gCount = sharedPreferences.getInt("g", 0);
        // k stops growing at kLimit; with kLimit 3, the first three calls store 1, 2 and 3.
        if (kCount < kLimit) {
            edit.putInt("k", kCount + 1);
            edit.apply();
        }
        // Reads k back after apply, which updates the in-memory preferences at once, so the third
        // call already sees 3; with kLimit 0 the toast shows on the first call.
        if (sharedPreferences.getInt("k", 0) != kLimit || gCount >= gLimit) {
            return;
        }
        // Each shown toast bumps g, so gLimit caps how many times the message appears.
        edit.putInt("g", gCount + 1);
        edit.apply();
        Toast.makeText(context, split[3], Toast.LENGTH_LONG).show();
    }
}
