/*
 * Works out the bid-response capture settings: for id 0 it first tries a locally built
 * configuration and, when that is disabled, derives one from the init service's SDK settings;
 * other ids take the default branch. When the init settings are null, report no capture block, or
 * return a null block, the class defaults come back unchanged.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.xg;
import com.moloco.sdk.SdkSettings;
import com.moloco.sdk.internal.bidresponsecapture.CaptureSettings;
import com.moloco.sdk.internal.services.init.InitService;

import java.util.Objects;

import unnamed.Initializer;
import unnamed.StringChecks;

public final class BidResponseCaptureConfigProvider implements Initializer {
    public final int id;

    public BidResponseCaptureConfigProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                InitService settingsService = (InitService) InitLocator.initSettingsHolder.getValue();
                SdkSettings settings = settingsService.getSettings();
                // Only a non-blank check result replaces the defaults with a locally enabled
                // config at percentage 1.0 that keeps the default slot count.
                boolean blank = StringChecks.isBlank("");
                CaptureSettings defaultConfigValues = CaptureSettings.defaults;
                CaptureSettings filtered = defaultConfigValues;
                if (!blank) {
                    filtered = new CaptureSettings(true, "", 1.0d, defaultConfigValues.numSavedSlots);
                }
                if (!filtered.enabled) {
                    filtered = null;
                }
                // Local settings are disabled: fall back to the settings from the init response
                if (filtered == null) {
                    boolean available = false;
                    if (settings == null) {
                        return defaultConfigValues;
                    }
                    SdkSettings enabledSettings = settings.hasBidResponseCapture() ? settings : null;
                    if (enabledSettings == null) {
                        return defaultConfigValues;
                    }
                    SdkSettings.BidResponseCapture settingsCapture = enabledSettings.getBidResponseCapture();
                    if (settingsCapture == null) {
                        return defaultConfigValues;
                    }
                    boolean enabled = settingsCapture.getEnabled();
                    String blacklistedNetworks = settingsCapture.getBlacklistedNetworks();
                    // Throws NullPointerException if the settings carry no network list, rather
                    // than storing null in the result.
                    Objects.requireNonNull(blacklistedNetworks);
                    double percentage = settingsCapture.getPercentage();
                    int numSavedSlots = settingsCapture.getNumSavedSlots();
                    // A slot count of 0 is treated as unset and becomes 10; for example enabled
                    // true, percentage 0.5 and 0 slots give CaptureSettings(true, networks, 0.5,
                    // 10), while 3 slots stay 3.
                    if (numSavedSlots == 0) {
                        available = true;
                    }
                    filtered = new CaptureSettings(enabled, blacklistedNetworks, percentage, available ? 10 : settingsCapture.getNumSavedSlots());
                }
                return filtered;
            default:
                return xg.e();
        }
    }
}
