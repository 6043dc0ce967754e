// Stands in for android.util.FloatMath, float maths helpers that Android removed in API 23 and the
// Android classes built against no longer have: the same calls, worked out in float.
package android.util;

public final class FloatMath {

    private FloatMath() {}

    public static float sin(float angle) {
        return (float) Math.sin(angle);
    }

    public static float cos(float angle) {
        return (float) Math.cos(angle);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
