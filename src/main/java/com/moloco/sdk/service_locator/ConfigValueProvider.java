/*
 * For id 0 returns the config value from the init service's current SDK settings; other ids take
 * the default branch.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.qc0;
import com.moloco.sdk.SdkSettings;
import com.moloco.sdk.internal.services.init.InitService;

import unnamed.Initializer;

public final class ConfigValueProvider implements Initializer {
    public final int id;

    public ConfigValueProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                InitService settingsService = (InitService) InitLocator.initSettingsHolder.getValue();
                SdkSettings settings = settingsService.getSettings();
                // While the init service has no settings this returns null, so callers of the id 0
                // branch must accept a missing value.
                if (settings != null) {
                    return settings.getConfigValue();
                }
                return null;
            default:
                return qc0.b();
        }
    }
}
