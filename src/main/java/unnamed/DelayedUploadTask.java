/*
 * A DelayedRunnable that, when its host runs it, calls l on the uploader, logs a start message
 * through the logger's n channel, and then calls q on uploader.b.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzgt;
import com.google.android.gms.measurement.internal.zzib;
import com.google.android.gms.measurement.internal.zzoj;

public final class DelayedUploadTask
        extends DelayedRunnable {

    public final zzoj uploader;

    public DelayedUploadTask(zzoj uploader, TaskHost host) {
        super(host);
        this.uploader = uploader;
    }

    @Override
    public final void execute() {
        uploader.l();
        zzgt logger = ((zzib) uploader.a).f;
        zzib.l(logger);
        logger.n.a("Starting upload from DelayedRunnable");
        uploader.b.q();
    }
}
