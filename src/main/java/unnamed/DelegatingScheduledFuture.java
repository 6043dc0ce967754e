/*
 * Adapts a ScheduledFuture made by a factory into a FutureBase, so delay and ordering queries go
 * straight to that delegate and an interrupt request from FutureBase cancels it.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("RestrictedApi")
public final class DelegatingScheduledFuture<V> extends FutureBase<V> implements ScheduledFuture<V> {
    public interface FutureFactory<T> {
        ScheduledFuture schedule(ScheduleToken token);
    }

    public final ScheduledFuture<?> future;

    public DelegatingScheduledFuture(FutureFactory<V> factory) {
        // The factory runs once, inside the constructor, and gets a new anonymous token each time.
        this.future = factory.schedule(new ScheduleToken() {});
    }

    // from FutureBase

    /** Cancels the delegate, interrupting it if the cancellation asked for that. */
    @Override
    public final void interruptTask() {
        Future future = this.future;
        Object value = this.value;
        // The delegate is interrupted only when the stored value is a Cancellation asking for it;
        // any other value cancels it without interrupting.
        future.cancel(value instanceof Cancellation && ((Cancellation) value).mayInterruptIfRunning);
    }

    // from Comparable<Delayed>

    @Override
    public final int compareTo(Delayed other) { return future.compareTo(other); }

    // from Delayed

    @Override
    public final long getDelay(TimeUnit unit) { return future.getDelay(unit); }
}
