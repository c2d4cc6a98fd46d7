/*
 * Returns SeriesBase.sqrt of the argument, with no sign check made here.
 */
package app.math;

/**
 * Transform.IDENTITY_L: the square root; the caller checks x >= 0.
 */
public class IdentityLTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.sqrt();
    }
}
