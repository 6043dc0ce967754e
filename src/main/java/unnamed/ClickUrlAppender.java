/*
 * Builds a click URL and settles it asynchronously, choosing the path by an integer mode. In mode
 * 1 it works on a copy of the builder: it appends two configured query parameters, swaps the
 * authority when the URL text contains a configured value, and registers the result as an
 * attribution source together with the triggering input event. That future is then passed to
 * ClickUrlResultMapper, which gets the untouched original builder, on the executor held in
 * signals.f. Any other mode appends a status parameter of "10" to the original builder and hands
 * its string to zzheh.j.
 */
package unnamed;

import android.net.Uri;
import android.view.InputEvent;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.internal.ads.zzbjr;
import com.google.android.gms.internal.ads.zzcuo;
import com.google.android.gms.internal.ads.zzemz;
import com.google.android.gms.internal.ads.zzhdo;
import com.google.android.gms.internal.ads.zzhdy;
import com.google.android.gms.internal.ads.zzheh;

import java.util.Objects;

public final class ClickUrlAppender implements zzhdo {
    public final zzcuo signals;
    public final String urlText;
    public final Uri.Builder uriBuilder;
    public final InputEvent inputEvent;

    public ClickUrlAppender(zzcuo signals, Uri.Builder uriBuilder, String urlText, InputEvent inputEvent) {
        this.signals = signals;
        this.uriBuilder = uriBuilder;
        this.urlText = urlText;
        this.inputEvent = inputEvent;
    }

    @Override
    public final AsyncResult zza(Object mode) {
        AsyncResult future;
        if (((Integer) mode).intValue() == 1) {
            // Building and calling buildUpon gives a separate builder, so the parameters added
            // below never reach uriBuilder, which the mapper later receives unchanged.
            Uri.Builder clickUrl = this.uriBuilder.build().buildUpon();
            ConfigFlag paramFlag = zzbjr.Yb;
            clickUrl.appendQueryParameter((String) zzba.zzc().a(paramFlag), "1");
            ConfigFlag statusParamFlag = zzbjr.Xb;
            clickUrl.appendQueryParameter((String) zzba.zzc().a(statusParamFlag), "12");
            ConfigFlag hostMatchFlag = zzbjr.Zb;
            // Swap the authority when the URL matches the configured text.
            if (this.urlText.contains((CharSequence) zzba.zzc().a(hostMatchFlag))) {
                ConfigFlag authorityFlag = zzbjr.ac;
                clickUrl.authority((String) zzba.zzc().a(authorityFlag));
            }
            zzemz attribution = this.signals.c;
            Uri clickUri = clickUrl.build();
            attribution.getClass();
            try {
                AttributionReporting.Client client = attribution.a;
                // A null client throws here, and the catch below turns that exception into a
                // failed result instead of letting it escape zza.
                Objects.requireNonNull(client);
                future = client.registerSource(clickUri, this.inputEvent);
            } catch (Exception e) {
                future = zzheh.k(e);
            }
            return zzheh.q(zzhdy.s(future), new ClickUrlResultMapper(this.uriBuilder), this.signals.f);
        }
        // This path writes to the shared builder itself, so calling zza twice adds the status
        // parameter twice.
        ConfigFlag fallbackStatusFlag = zzbjr.Xb;
        this.uriBuilder.appendQueryParameter((String) zzba.zzc().a(fallbackStatusFlag), "10");
        return zzheh.j(this.uriBuilder.toString());
    }
}
