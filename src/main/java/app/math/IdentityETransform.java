/*
 * Returns SeriesBase.ln of the argument; no domain check happens in this class.
 */
package app.math;

/**
 * Transform.IDENTITY_E: the natural logarithm ln x; the caller checks x > 0.
 */
public class IdentityETransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.ln();
    }
}
