/*
 * A shared stateless function object whose apply casts its argument to a Bundle and wraps it in a
 * new zzffy.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.ads.zzffy;
import com.google.android.gms.internal.ads.zzgvq;

public final class BundleConverter implements zzgvq {
    public static final BundleConverter instance = new BundleConverter();

    @Override
    public final Object apply(Object bundle) {
        return new zzffy((Bundle) bundle);
    }
}
