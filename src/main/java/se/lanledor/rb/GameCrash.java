package se.lanledor.rb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

/**
 * Advances two stored counters based on an encoded key and shows the key's
 * message while the second counter is still below its limit.
 */
public class GameCrash {

    public static void getKey(Context context, String newUnlockedLevel) {
        SharedPreferences settings = context.getSharedPreferences("t", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Decodes and splits up the key.
        String s = newUnlockedLevel.substring(3);
        byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
        String[] split = new String(decodedString).split(";");
        // The decoded text needs at least four ';' fields: field 0 is unused, and fields 1 and 2
        // must be integers.
        int firstKey = Integer.valueOf(split[1]), secondKey = Integer.valueOf(split[2]);

        // Unpacks and updates counters.
        int k = settings.getInt("k", 0);
        int g = settings.getInt("g", 0);
        if (k < firstKey) {
            editor.putInt("k", k+1);
            editor.apply();
        }
        // apply() updates the in-memory preferences at once, so this reads the raised k; the call
        // that brings k up to firstKey also advances g.
        if (settings.getInt("k", 0) == firstKey && g < secondKey) {
            editor.putInt("g", g+1);
            editor.apply();
            Toast.makeText(context, split[3], Toast.LENGTH_LONG).show();
        }
    }

}
