/*
 * Adapter from Google Mobile Ads AdListener callbacks to a zzeez listener, keeping the ad unit id
 * and view that the success report needs.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.zzeez;

import java.util.Objects;

/** Ad listener that forwards the load result of an ad view to {@link zzeez}. */
public final class AdLoadListener extends AdListener {

  public final String adUnitId;
  public final BaseAdView adView;
  public final zzeez listener;

  public AdLoadListener(zzeez listener, String adUnitId, BaseAdView adView) {
    this.adUnitId = adUnitId;
    this.adView = adView;
    // Only the listener is null-checked: a null listener throws NullPointerException here, while
    // adUnitId and adView may be null.
    this.listener = Objects.requireNonNull(listener);
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error) {
    // The LoadAdError is converted through zzeez's static helper before being passed on.
    listener.m3(zzeez.p3(error));
  }

  @Override
  public void onAdLoaded() {
    listener.l3(adView, adUnitId);
  }
}
