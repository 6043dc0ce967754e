/*
 * Defers one of four fixed calls to a later run, chosen by kind and applied to target with
 * argument.
 */
package unnamed;

import android.media.metrics.PlaybackMetrics;

import com.google.android.gms.ads.AdValue;
import com.inmobi.ads.InMobiBanner;
import com.mbridge.msdk.config.component.asy.AsyCpt;

public final class DispatchRunnable2 implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The casts follow kind, so a target or argument of the wrong type fails with
        // ClassCastException only when run executes.
        switch (kind) {
            case 0:
                AsyCpt.h((AsyCpt) target, (com.mbridge.msdk.config.component.base.b) argument);
                break;

            case 1:
                InMobiBanner.a((InMobiBanner) target, (BannerPayload) argument);
                break;
            case 2:
                ((PlaybackMetricsReporter) target).playbackSession.reportPlaybackMetrics((PlaybackMetrics) argument);
                break;
            // Every kind other than 0, 1 and 2 lands here.
            default:
                ((AdRevenueReporter.PaidListener) target).delegate.onPaid(AdValueMapper.convert((AdValue) argument));
        }
    }
}
