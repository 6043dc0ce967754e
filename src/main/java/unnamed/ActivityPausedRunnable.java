/*
 * Runs when an activity pauses: it calls h and l on the owner, logs the pause time through the
 * service logger's n channel, and then schedules a DelayedPauseTask on the owner's PauseHandler.
 * If service.d.v() is true, it also calls c on the owner's f.c.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzgr;
import com.google.android.gms.measurement.internal.zzgt;
import com.google.android.gms.measurement.internal.zzib;
import com.google.android.gms.measurement.internal.zzob;

import java.util.Objects;

public final class ActivityPausedRunnable implements Runnable {
    public final long pausedAtMillis;
    public final zzob owner;

    public ActivityPausedRunnable(zzob owner, long pausedAtMillis) {
        this.pausedAtMillis = pausedAtMillis;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        zzob tracker = this.owner;
        tracker.h();
        tracker.l();
        zzib service = (zzib) tracker.a;
        zzgt logger = service.f;
        zzib.l(logger);
        zzgr verboseLog = logger.n;
        long pausedAt = this.pausedAtMillis;
        verboseLog.b(pausedAt, "Activity paused, time");
        PauseHandler handler = tracker.g;
        zzob handlerOwner = handler.owner;
        // The task records the current time from the service clock next to the pause time. It is
        // stored in pendingTask before posting, so the handler keeps the scheduled instance, and
        // it runs 2000 ms later on handlerOwner.c.
        DelayedPauseTask task = new DelayedPauseTask(handler, ((zzib) handlerOwner.a).k.currentTimeMillis(), pausedAt);
        handler.pendingTask = task;
        handlerOwner.c.postDelayed(task, 2000L);
        if (service.d.v()) {
            tracker.f.c.c();
        }
    }
}
