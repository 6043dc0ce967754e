/*
 * Packs one of two deferred actions into a single Runnable, chosen by kind. Kind 0 finishes a job
 * on a JobInfoSchedulerService, and any other kind passes window insets and a context to ie.b.
 * Because first and second are untyped, their runtime types must match the chosen kind.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.view.WindowInsets;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.inmobi.media.ie;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Any kind other than 0 falls to default. A mismatched pairing of kind and arguments fails
        // with ClassCastException only when run.
        switch (kind) {
            case 0: {
                JobService service = (JobInfoSchedulerService) first;
                JobParameters parameters = (JobParameters) second;
                // Passing false to jobFinished tells the job scheduler not to reschedule this job.
                service.jobFinished(parameters, false);
                return;
            }
            default:
                ie.b((WindowInsets) first, (Context) second);
                return;
        }
    }
}
