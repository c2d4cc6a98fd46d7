/*
 * Makes no zero check itself; the result comes straight from SeriesBase.inverse.
 */
package app.math;

/**
 * Transform.IDENTITY_C: the reciprocal 1/x; the caller checks that x is nonzero.
 */
public class IdentityCTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.inverse();
    }
}
