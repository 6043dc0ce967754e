/*
 * Runnable that picks its work by an integer action set at construction: 0, 1, or any other value.
 * Each branch casts target and argument to the types it expects, so a mismatch throws
 * ClassCastException when run. Action 1 reads a price from a loaded Ad Manager interstitial and
 * wraps it with the ad's response info in a PriceInfo. It stores that PriceInfo on the loaded ad
 * and then reports the ad to the listener.
 */
package unnamed;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import io.bidmachine.protobuf.Waterfall;

public final class ActionTask
    implements Runnable {

    public final int action;
    public final Object target;
    public final Object argument;

    public ActionTask(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Any action other than 0 or 1 falls to the default branch, so an unexpected code is not
        // rejected.
        switch (action) {
            case 0:
                CrashlyticsCore.d((CrashlyticsCore) target, (String) argument);
                return;
            case 1:
                InterstitialLoadTask.Callback callback = (InterstitialLoadTask.Callback) target;
                AdManagerInterstitialAd adManagerInterstitialAd = (AdManagerInterstitialAd) argument;
                LoadedInterstitial loadedAd = callback.ad;
                // The string array and the ad go to PriceReader.readPrice, whose result becomes
                // the raw price.
                Waterfall.Result.EstimatedPrice rawEcpm = PriceReader.readPrice(new String[]{"zzc", "zza", "a", "a", "k", "ae"}, adManagerInterstitialAd);
                PriceInfo priceInfo = new PriceInfo(rawEcpm, adManagerInterstitialAd.getResponseInfo().toString());
                // The price is attached to the ad before onLoaded, so the listener receives an ad
                // that already carries it.
                loadedAd.setPriceInfo(priceInfo);
                callback.listener.onLoaded(loadedAd, priceInfo);
                return;
            default:
                com.applovin.impl.y1.i((com.applovin.impl.adview.g) target, (Runnable) argument);
                return;
        }
    }
}
