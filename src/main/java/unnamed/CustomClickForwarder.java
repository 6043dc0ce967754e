/*
 * Forwards a custom click on a native ad asset to holder.b.onCustomClick. The ad is wrapped in a
 * zzbzt that is created once and cached in holder.c.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbnx;
import com.google.android.gms.internal.ads.zzbog;
import com.google.android.gms.internal.ads.zzbzs;
import com.google.android.gms.internal.ads.zzbzt;

public final class CustomClickForwarder extends zzbog {
    public final zzbzs holder;

    public CustomClickForwarder(zzbzs holder) {
        this.holder = holder;
    }

    @Override
    public final void o2(zzbnx ad, String assetName) {
        zzbzt wrapper;
        zzbzs holder = this.holder;
        // With no b set, the click is dropped and no wrapper is created.
        if (holder.b == null) {
            return;
        }
        // Locking on holder ensures only one wrapper is created under concurrent clicks. Later
        // clicks reuse that first wrapper, even for a different ad.
        synchronized (holder) {
            wrapper = holder.c;
            if (wrapper == null) {
                wrapper = new zzbzt(ad);
                holder.c = wrapper;
            }
        }
        holder.b.onCustomClick(wrapper, assetName);
    }
}
