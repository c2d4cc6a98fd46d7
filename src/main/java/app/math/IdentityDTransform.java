/*
 * Returns SeriesBase.exp of the argument, with no range check made here.
 */
package app.math;

/**
 * Transform.IDENTITY_D: the exponential e^x.
 */
public class IdentityDTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.exp();
    }
}
