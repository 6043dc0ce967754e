/*
 * Runnable that defers one of three callbacks onto whatever thread runs it, chosen by mode;
 * receiver and argument are cast to types that depend on that mode.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.moloco.sdk.internal.unity_bridge.MolocoUnityShowCallback;

public final class CallbackTask2 implements Runnable {
    /**
     * 0 completes a TaskCompletionSource from FirebaseMessaging, 1 reports a Moloco show failure,
     * and any other value casts to the InMobi types and calls lt.a; a receiver or argument of the
     * wrong type throws ClassCastException in run.
     */
    public final int mode;
    public final Object receiver;
    public final Object argument;

    public CallbackTask2(int mode, Object receiver, Object argument) {
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    FirebaseMessaging messaging = (FirebaseMessaging) receiver;
                    TaskCompletionSource source = (TaskCompletionSource) argument;
                    // An exception from messaging.a() fails the source instead of escaping run, so
                    // whoever waits on the task is not left hanging.
                    try {
                        source.setResult(messaging.a());
                    } catch (Exception e) {
                        source.setException(e);
                    }
                    return;
                }
            case 1:
                ((MolocoUnityShowCallback) receiver).onAdShowFailed((String) argument, "Ad cannot be shown as it was not loaded");
                return;
            default:
                com.inmobi.media.lt.a((com.inmobi.media.b8) receiver, (com.inmobi.media.lt) argument);
                return;
        }
    }
}
