/*
 * Returns SeriesBase.cos of the argument; no degree conversion is applied here.
 */
package app.math;

/**
 * Transform.IDENTITY_G: the cosine of x in radians.
 */
public class IdentityGTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.cos();
    }
}
