/*
 * For id 0 builds a BidSessionManager from the preferences store in PreferencesLocator and the
 * shared AppServices; other ids take the default branch.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.xg;
import com.moloco.sdk.internal.bidsession.BidSessionManager;
import com.moloco.sdk.internal.services.PreferencesStore;

import unnamed.Initializer;

public final class BidSessionProvider implements Initializer {
    public final int id;

    public BidSessionProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // Reading preferencesHolder ties the bid session to the store that
                // PreferencesProvider opens.
                return new BidSessionManager((PreferencesStore) PreferencesLocator.preferencesHolder.getValue(), AppServicesLocator.getAppServices());
            default:
                return xg.a();
        }
    }
}
