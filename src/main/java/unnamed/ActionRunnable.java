/*
 * Runs one of two actions, chosen by an int code given at construction. Code 0 casts the target to
 * an ArrayList and passes it to ListProcessor.process with argument 4. Any other code treats the
 * target as a GameActivity and launches a mail chooser. The target's real type must match the
 * code, or the cast throws ClassCastException at run time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import se.lanledor.rb.GameActivity;
import se.lanledor.rb.R;

public final class ActionRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    
    public ActionRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void run() {
        // Any value other than 0 falls to the default branch, so kind 1 and kind -3 both send
        // mail.
        switch (this.kind) {
            default: {
                // Opens a mail chooser with a "tell a friend" message linking to the Play Store page.
                final Context context = (GameActivity)this.target;
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "to@example.com" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Please help my friend Bob!");
                final InputStream input = context.getResources().openRawResource(R.raw.tfmas_rate);
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    // Copies the raw resource one byte at a time until read returns -1 at end of
                    // stream; on an IOException the bytes read so far are still used.
                    for (int ch = input.read(); ch != -1; ch = input.read()) {
                        output.write(ch);
                    }
                    input.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Only the first "xxx" placeholder gets the store link.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(output.toString().replaceFirst("xxx", "https://play.google.com/store/apps/details?id=" + context.getPackageName()), Html.FROM_HTML_MODE_LEGACY));
                intent.setData(Uri.parse("mailto:"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "Tell A Friend!"));
                return;
            }
            case 0: {
                ListProcessor.process(4, (ArrayList)this.target);
                return;
            }
        }
    }
}
