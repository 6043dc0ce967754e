/*
 * Static helpers that each compute a size, build a message, throw one specific exception, or
 * null-check arguments.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.drive.zzjr;

public final class ErrorUtils {
    public static int computeSize(int key, int extra1, int extra2, int extra3) {
        // Adds the three extras to zzjr.c(key) in int arithmetic, which wraps silently on
        // overflow.
        return zzjr.c(key) + extra1 + extra2 + extra3;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }

    public static void throwAssertion() {
        throw new AssertionError();
    }

    public static void throwWriteFailure(int ch, int index) {
        // The code unit is shown as a character, not as its number.
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) ch + " at index " + index);
    }

    public static void throwIllegalState(Object first, Object second, Object third, Throwable cause) {
        // Empty-string concatenation turns each argument into text, writing null ones as "null".
        throw new IllegalStateException("" + first + second + third, cause);
    }

    public static void requireNonNulls(String first, String second, String third) {
        // getClass() throws NullPointerException on a null reference, checked in argument order.
        first.getClass();
        second.getClass();
        third.getClass();
    }
}
