/*
 * Computes the square root of a source series at a requested precision. Far below half the
 * source's precision, it takes one Newton step from its own root at a coarser precision, reached
 * through getScaled(s). Otherwise it takes a double square root of the source's leading bits.
 */
package app.math;

import java.math.BigInteger;

public class SqrtCalculator extends SeriesBase {
    public final int THRESHOLD = 50;
    public final int SHIFT_BITS = 60;
    public SeriesBase source;

    public SqrtCalculator(SeriesBase seriesBase) {
        this.source = seriesBase;
    }

    /**
     * Starts with a known value at the given precision already marked as cached.
     */
    public SqrtCalculator(SeriesBase seriesBase,int precision,BigInteger value) {
        this.source = seriesBase;
        this.cachedPrecision = precision;
        this.cachedValue = value;
        this.hasCache = true;
    }

    @Override
    public BigInteger computeSqrt(int precision) {
        int rational = 2 * precision - 1;
        int q = this.source.precisionOf(rational);
        if (q <= rational) {
            return ZERO;
        }
        int half = q / 2;
        if (half - precision > THRESHOLD) {
            // Newton step from the square root at a lower precision.
            int less = (half - precision)/2 + 6;
            int s = half - less;
            BigInteger r = this.source.getScaled(s * 2);
            BigInteger sroot = getScaled(s);
            r = shiftScaled(sroot.multiply(sroot).add(r), s - precision);
            r = r.divide(sroot);
            // Adding one before halving rounds the Newton average (r + a/r) / 2 to nearest.
            r = r.add(ONE).shiftRight(1);
            return r;
        } else {
            // Clearing the low bit keeps scale even, so s / 2 below is exact, e.g. q = 101 gives
            // scale 40 and s = -20.
            int scale = (q - SHIFT_BITS) & ~1;
            int s = scale - SHIFT_BITS; // even
            BigInteger r = this.source.getScaled(scale).shiftLeft(SHIFT_BITS);
            double d = r.doubleValue();
            if (d < 0.0) {
                throw new ArithmeticException("sqrt(negative)");
            }
            d = Math.sqrt(d);
            r = BigInteger.valueOf((long) d);
            return scaled(r, s / 2 - precision);
        }
    }
}
