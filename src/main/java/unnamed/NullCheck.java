package unnamed;

/** Fails a call that found a required value null. */
public final class NullCheck {
    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
