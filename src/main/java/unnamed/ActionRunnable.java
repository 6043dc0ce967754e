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
    public final int switching_field;
    public final Object target;
    
    public ActionRunnable(final Object target, final int switching_field) {
        this.switching_field = switching_field;
        this.target = target;
    }
    
    @Override
    public final void run() {
        // Any value other than 0 takes the mail branch, which casts target to GameActivity. Case 0
        // needs an ArrayList target.
        switch (this.switching_field) {
            default: {
                // Opens a mail chooser with a "tell a friend" message linking to the Play Store page.
                final Context context = (GameActivity)this.target;
                final String activityTag = GameActivity.TAG;
                final Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setType("text/html");
                intent.putExtra("android.intent.extra.EMAIL", new String[] { "to@example.com" });
                intent.putExtra("android.intent.extra.SUBJECT", "Please help my friend Bob!");
                final InputStream openRawResource = context.getResources().openRawResource(R.raw.tfmas_rate);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // Copies byte by byte until read returns -1 at end of stream.
                    for (int ch = openRawResource.read(); ch != -1; ch = openRawResource.read()) {
                        byteArrayOutputStream.write(ch);
                    }
                    openRawResource.close();
                }
                catch (IOException ex) {
                    // On a read error the mail still goes out, with whatever text was read.
                    ex.printStackTrace();
                }
                // Only the first "xxx" placeholder gets the store link. Flag 0 is the legacy HTML
                // mode.
                intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(byteArrayOutputStream.toString().replaceFirst("xxx", "https://play.google.com/store/apps/details?id=" + context.getPackageName()), 0));
                // A SENDTO intent with mailto data limits the chooser to mail apps.
                intent.setData(Uri.parse("mailto:"));
                // FLAG_ACTIVITY_NEW_TASK (0x10000000).
                intent.addFlags(268435456);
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
