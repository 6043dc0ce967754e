/*
 * Wraps the ad SDK object in a ReceiverAdapter registered for screen-off broadcasts, then sends
 * one. The test expects the SDK object to record 3 as its last event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.internal.ads.zzbft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAdapterTest {
    @Test public void broadcastReachesTheSdk() {
        Context context = RuntimeEnvironment.getApplication();
        zzbft sdk = new zzbft();
        context.registerReceiver(new ReceiverAdapter(sdk), new IntentFilter(Intent.ACTION_SCREEN_OFF), Context.RECEIVER_NOT_EXPORTED);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcast delivery is posted to the main looper, so without this idle the receiver would
        // not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sdk.lastEvent);
    }
}
