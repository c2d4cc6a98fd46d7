/*
 * Returns SeriesBase.asin of the argument, with no domain check made here.
 */
package app.math;

/**
 * Transform.IDENTITY_I: the arcsine in radians; the caller checks |x| <= 1.
 */
public class IdentityITransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.asin();
    }
}
