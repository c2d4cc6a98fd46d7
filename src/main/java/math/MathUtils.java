/*
 * Static helpers that wrap java.lang.Math for floats. clamp returns min below the range and max
 * above it, so clamp(15, 0, 10) is 10. sqrt of a negative value gives NaN.
 */
package math;

/**
 * Small float and int helpers for layout scaling.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * The smaller of two scale factors, so a view scaled by it fits both directions.
     */
    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }
}
