/*
 * Runnable that picks one of three calls by an integer action. Action 0 and the default branch
 * forward to external SDK methods. Action 1 turns a LoadAdError into a NetworkError with category
 * LOAD_FAILED and reports it, with the callback's task, to the callback's listener. Target and
 * argument are cast at run time, so a mismatch throws ClassCastException.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.tapjoy.TJTaskHandler;

public final class CallbackTask implements Runnable {
    public final int action;
    public final Object target;
    public final Object argument;

    public CallbackTask(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Any value other than 0 or 1 takes the default branch.
        switch (action) {
            case 0:
                ((com.tapjoy.c0) target).a((TJTaskHandler) argument);
                return;
            case 1:
                AdLoadTask.Callback callback = (AdLoadTask.Callback) target;
                LoadAdError loadAdError = (LoadAdError) argument;
                callback.listener.onFailed(callback.task, new NetworkError(NetworkError.LOAD_FAILED, loadAdError.getCode(), loadAdError.getMessage()));
                return;
            default:
                com.ironsource.sdk.controller.v.s.e((com.ironsource.sdk.controller.v.s) target, (String) argument);
                return;
        }
    }
}
