/*
 * A single shared, stateless predicate whose a returns true only for 0 and 1; for example, a(2)
 * and a(-1) return false.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzihi;

public final class ZeroOrOneChecker implements zzihi {
    public static final ZeroOrOneChecker INSTANCE;

    static {
        INSTANCE = new ZeroOrOneChecker();
    }

    @Override
    public final boolean a(int n) {
        if (n == 0 || n == 1) {
            return true;
        }
        return false;
    }
}
