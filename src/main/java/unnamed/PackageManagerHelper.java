/*
 * Forwards a package lookup by name and flags to the given PackageManager, letting
 * NameNotFoundException reach the caller.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageManagerHelper {

    private PackageManagerHelper() {}

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }
}
