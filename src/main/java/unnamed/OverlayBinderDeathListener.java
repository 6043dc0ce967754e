/*
 * Reacts to the death of the overlay service's binder by logging it and dropping every pending
 * request.
 */
package unnamed;

import android.os.IBinder;

import java.util.ArrayList;

public final class OverlayBinderDeathListener implements IBinder.DeathRecipient {
    public final OverlayServiceConnection service;

    public OverlayBinderDeathListener(OverlayServiceConnection service) {
        this.service = service;
    }

    @Override
    public final void binderDied() {
        service.logger.log("%s : Binder has died.", new Object[]{"OverlayDisplayService"});
        ArrayList pendingRequests = service.pendingRequests;
        // Clearing while holding the list's own monitor keeps it from interleaving with other code
        // that locks the same list.
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }
}
