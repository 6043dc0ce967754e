/*
 * Holds two static string-building helpers and, as a ValueMapper, returns the value field of a
 * ValueEntry.
 */
package unnamed;

import com.applovin.mediation.adapters.ByteDanceMediationAdapter;

public final class LogHelper implements ValueMapper {
    public static void throwIndexOutOfBounds(StringBuilder sb, int i) {
        // The index is appended to the caller's prefix, so the exception message ends with it.
        sb.append(i);
        throw new IndexOutOfBoundsException(sb.toString());
    }

    public static void appendAndLog(StringBuilder sb, String text, ByteDanceMediationAdapter adapter) {
        sb.append(text);
        adapter.log(sb.toString());
    }

    @Override
    public Object apply(Object entry) {
        return ((ValueEntry) entry).value;
    }
}
