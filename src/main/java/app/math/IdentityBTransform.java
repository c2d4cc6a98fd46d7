/*
 * Delegates to SeriesBase.negate; nothing else is checked or changed here.
 */
package app.math;

/**
 * Transform.IDENTITY_B: negation: -x.
 */
public class IdentityBTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.negate();
    }
}
