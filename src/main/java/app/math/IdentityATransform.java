/*
 * Returns the very same SeriesBase object it was given, not a copy.
 */
package app.math;

/**
 * Transform.IDENTITY_A: the identity: returns its argument.
 */
public class IdentityATransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase;
    }
}
