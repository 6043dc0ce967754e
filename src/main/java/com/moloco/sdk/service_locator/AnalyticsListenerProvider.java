/*
 * Selects what to build by id: id 0 makes the background-then-foreground analytics listener from
 * the reporter in CoreServiceLocator.analyticsHolder and the shared AppServices, and any other id
 * takes the default branch.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.ud;
import com.moloco.sdk.internal.services.SingleObserverBackgroundThenForegroundAnalyticsListener;
import com.moloco.sdk.internal.services.analytics.AnalyticsReporter;

import unnamed.Initializer;

public final class AnalyticsListenerProvider implements Initializer {
    /**
     * Fixed at construction and used only to pick the switch branch in invoke; CoreServiceLocator
     * passes 0.
     */
    public final int id;

    public AnalyticsListenerProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return new SingleObserverBackgroundThenForegroundAnalyticsListener((AnalyticsReporter) CoreServiceLocator.analyticsHolder.getValue(), AppServicesLocator.getAppServices());
            default:
                return ud.d();
        }
    }
}
