/*
 * Checks three small helpers. AppOpsUtil should report the usage-stats mode set on the shadow
 * AppOpsManager for this app's uid and package. ColorSpaces.proPhotoRgb should give the space
 * whose id equals the PRO_PHOTO_RGB ordinal. The Weight annotation should survive to run time,
 * read both through a Filter lambda and through getAnnotation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.ColorSpace;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * An empty class is enough to carry the annotation under test.
     */
    @Weight(2.5) static class Weighted {}

    @Test public void usageStatsOpReportsTheModeSet() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager ops = context.getSystemService(AppOpsManager.class);
        int uid = Process.myUid();
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(AppOpsManager.MODE_IGNORED, AppOpsUtil.checkUsageStatsOp(ops, uid, context.getPackageName()));
    }

    @Test public void proPhotoRgbIsTheNamedSpace() {
        assertEquals(ColorSpace.Named.PRO_PHOTO_RGB.ordinal(), ColorSpaces.proPhotoRgb().getId());
    }

    @Test public void weightIsReadableAtRunTime() {
        Filter<Class<?>> weighted = c -> c.isAnnotationPresent(Weight.class);
        assertEquals(true, weighted.apply(Weighted.class));
        assertEquals(2.5, Weighted.class.getAnnotation(Weight.class).value(), 0);
    }
}
