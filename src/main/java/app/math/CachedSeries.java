/*
 * Memoizes the scaled result of computeSqrt: a request at precision n reuses the stored value when
 * it was computed at precision n or finer, and otherwise recomputes at a rounded precision and
 * stores that.
 */
package app.math;

import java.math.BigInteger;

public abstract class CachedSeries extends SeriesBase {
    public static int MIN_PRECISION = -64;
    public static int PRECISION_STEP = 32;

    @Override
    public synchronized BigInteger getScaled(int n) {
        checkPrecision(n);
        // A cached value at the same or a finer precision is shifted down rather than recomputed.
        if (hasCache && n >= cachedPrecision) {
            return shiftScaled(cachedValue, cachedPrecision - n);
        }
        // compute at least at MIN_PRECISION, below it rounded down to a multiple of PRECISION_STEP
        int precision = MIN_PRECISION;
        if (n < precision) {
            int step = PRECISION_STEP;
            // Example with a step of 32 and n = -100: n - 31 = -131, and masking off the low five
            // bits gives -160.
            precision = ~(step - 1) & n - step + 1;
        }
        BigInteger result = computeSqrt(precision);
        cachedValue = result;
        cachedPrecision = precision;
        hasCache = true;
        return shiftScaled(result, precision - n);
    }
}
