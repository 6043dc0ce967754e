package com.lorlanor;

import com.lorlanor.exception.PeakSdkException;

/**
 * Listener for Peak sdk commands that can be invoked asynchronously.
 */
public interface PeakSdkListener {

    /**
     * This method is invoked when Peak sdk initialization is completed successfully.
     */
    public void onInitializationSuccess();

    /**
     * This listener method is invoked when Peak sdk initialization is failed.
     * @param t Triggered exception
     */
    public void onInitializationFailed(PeakSdkException t);

    /**
     * This listener method is invoked when requested banner's zone has been displayed in the app
     * successfully.
     * @param zoneId name of zone
     */
    public void onBannerShowSuccess(String zoneId);

    /**
     * This listener method is invoked when requested banner's zone can not be displayed in the
     * app.
     * @param zoneId name of zone
     * @param t Problem that occurred during banner displaying
     */
    public void onBannerShowFailed(String zoneId, PeakSdkException t);

    /**
     * This listener method is invoked when requested interstitial's zone is displayed successfully.
     * @param zoneId name of zone
     */
    public void onInterstitialShowSuccess(String zoneId);

    /**
     * This listener method is invoked when requested interstitial zone can not be displayed in the
     * app.
     * @param zoneId name of zone
     * @param t Triggered exception
     */
    public void onInterstitialShowFailed(String zoneId, PeakSdkException t);

    /**
     * This listener method is called when interstitial Ad is closed by end user.
     * @param zoneId name of zone
     */
    public void onInterstitialClosed(String zoneId);

    /**
     * This listener method is called when a reward experience has been completed.
     * @param zoneId name of zone
     */
    public void onCompletedRewardExperience(String zoneId);

    /**
     * This listener method is called when Native Ad is displayed successfully.
     * @param peakZoneId Peak zone id
     */
    void onNativeAdShowSuccess(String peakZoneId);

    /**
     * This listener method is called when Native Ad can not be shown.
     * @param peakZoneId Peak zone id
     * @param t Triggered exception
     */
    void onNativeAdShowFailed(String peakZoneId, PeakSdkException t);
}
