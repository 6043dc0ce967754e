/*
 * BroadcastReceiver that ignores the context and intent of every broadcast and calls d(3) on the
 * zzbft it was built with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.zzbft;

public final class ReceiverAdapter extends BroadcastReceiver {
    public final zzbft callback;

    public ReceiverAdapter(zzbft callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.callback.d(3);
    }
}
