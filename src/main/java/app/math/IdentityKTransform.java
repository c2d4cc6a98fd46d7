/*
 * Returns SeriesBase.atan of the argument; no degree conversion of the result happens here.
 */
package app.math;

/**
 * Transform.IDENTITY_K: the arctangent in radians.
 */
public class IdentityKTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.atan();
    }
}
