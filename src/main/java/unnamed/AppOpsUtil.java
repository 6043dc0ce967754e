/*
 * Returns the app-op mode for usage-stats access of the given uid and package, using the no-throw
 * check.
 */
package unnamed;

import android.app.AppOpsManager;

public final class AppOpsUtil {

    public static int checkUsageStatsOp(AppOpsManager appOpsManager, int uid, String packageName) {
        return appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
    }
}
