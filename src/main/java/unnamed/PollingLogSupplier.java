/*
 * Builds a log message on demand about a finished waterfall poll. The first line holds the ad
 * format, the waterfall id and the ad unit count. After it comes one line per queued ad unit with
 * its id, price and status.
 */
package unnamed;

import io.bidmachine.AdsFormat;
import io.bidmachine.protobuf.Waterfall;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PollingLogSupplier implements MessageSupplier {
    public final WaterfallPoller state;

    public PollingLogSupplier(WaterfallPoller state) {
        this.state = state;
    }

    @Override
    public final Object get() {
        WaterfallPoller poller = this.state;
        AdsFormat adsFormat = poller.adsFormat;
        String waterfallId = poller.waterfallId;
        ConcurrentLinkedQueue<Waterfall.Result.AdUnit> adUnits = poller.adUnits;
        StringBuilder header = new StringBuilder("(");
        header.append(adsFormat);
        header.append(") Polling completed (waterfallId - ");
        header.append(waterfallId);
        header.append(", ad unit count - ");
        // The count comes from adUnits.size() before the loop walks the same live concurrent
        // queue. Its iterator is weakly consistent, so the count and the listed units can differ
        // if the queue changes in between.
        StringBuilder stringBuilder = new StringBuilder(StringUtil.appendAndToString(adUnits.size(), ")", header));
        for (Waterfall.Result.AdUnit unit : adUnits) {
            // Each unit gets its own line prefixed with "> ".
            stringBuilder.append("\n> ".concat("adUnitId - " + unit.getAdUnitId() + ", price - " + unit.getPrice() + ", status - " + unit.getStatus()));
        }
        return stringBuilder.toString();
    }
}
