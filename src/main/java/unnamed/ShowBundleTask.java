package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/** Hands a bundle to the bound HPOA service's show call. */
public final class ShowBundleTask implements Runnable {

  public final com.google.android.play.core.hsdp.service.m service;
  public final Bundle bundle;

  /**
   * Constructs a {@code ShowBundleTask} with the service holder to call and the bundle to pass on.
   */
  public ShowBundleTask(com.google.android.play.core.hsdp.service.m service, Bundle bundle) {
    this.service = service;
    this.bundle = bundle;
  }

  @Override
  public void run() {
    try {
      // If the service is not bound, the show call is dropped rather than queued or retried.
      HpoaService hpoaService = (HpoaService) service.a.boundService;
      if (hpoaService == null) {
        return;
      }
      hpoaService.show(bundle);
    } catch (RemoteException e) {
      Log.e("HpoaClientImpl", "Failed to call hpoaService.show", e);
    }
  }
}
