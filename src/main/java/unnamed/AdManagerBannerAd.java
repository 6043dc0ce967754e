/*
 * Loads a banner through an AdManagerAdView and bridges its callbacks. load builds the view,
 * attaches an AdViewListener tied to this ad and the caller's callback, and starts the request.
 * The nested listener reports success by notifying the owner first and the callback second, and
 * maps load failures to a NetworkError. It forwards clicks and impressions to the owner's banner
 * listener when one is set. destroy releases the view and clears the field, so getAdView returns
 * null afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import io.bidmachine.AdsFormat;

/** Banner ad loaded through a Google Ad Manager {@link AdManagerAdView}. */
public final class AdManagerBannerAd extends NetworkBannerAd {

  /**
   * Null until load runs, and null again after destroy.
   */
  public AdManagerAdView adView;
  public final AdSize adSize;

  public AdManagerBannerAd(
      final @NonNull AdNetwork adNetworkFactory,
      final @NonNull AdsFormat adFormat,
      final @NonNull AdUnitConfig dataAdapter,
      final @NonNull AdSize adSize) {
    super(adNetworkFactory, adFormat, dataAdapter);
    this.adSize = adSize;
  }

  @Override
  public void destroy() {
    // The null check lets destroy be called before load, or more than once, without effect.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }

  @Override
  public void load(@NonNull Context context, @NonNull final AdNetwork.Loader.Callback callback) {
    adView = new AdManagerAdView(context);
    // MATCH_PARENT in both directions lets the container set the view's bounds, while the ad's own
    // size comes from adSize.
    adView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    adView.setAdUnitId(adUnitConfig.adUnitId);
    adView.setAdListener(new AdViewListener(this, callback));
    adView.setAdSize(adSize);
    // Listener and size are set before loadAd, so every callback of this request reaches
    // AdViewListener.
    adView.loadAd(AdRequestFactory.create(requestParams, adUnitConfig));
  }

  @Override
  public AdManagerAdView getAdView() {
    return adView;
  }

  public static final class AdViewListener extends AdListener {

    public final AdManagerBannerAd owner;
    public final AdNetwork.Loader.Callback callback;

    public AdViewListener(@NonNull
        AdManagerBannerAd owner, @NonNull AdNetwork.Loader.Callback callback) {
      this.owner = owner;
      this.callback = callback;
    }

    @Override
    public void onAdClicked() {
      // The banner listener is read when the event arrives and may be null, in which case the
      // event is dropped.
      BannerAdListener listener = owner.getListener();
      if (listener != null) {
        listener.onAdClicked();
      }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
      // The SDK's error code and message are kept and tagged with the LOAD_FAILED category.
      NetworkError error =
          new NetworkError(
              NetworkError.LOAD_FAILED, loadAdError.getCode(), loadAdError.getMessage());
      callback.onFailed(error);
    }

    @Override
    public void onAdImpression() {
      BannerAdListener listener = owner.getListener();
      if (listener != null) {
        listener.onAdImpression();
      }
    }

    @Override
    public void onAdLoaded() {
      // The owner is notified before callback.onLoaded, so it has processed the load before the
      // caller learns of it.
      owner.notifyLoaded();
      callback.onLoaded();
    }

    @Override
    public void onAdOpened() {
    }
  }
}
