/*
 * Returns SeriesBase.sin of the argument; no degree conversion is applied here.
 */
package app.math;

/**
 * Transform.IDENTITY_F: the sine of x in radians.
 */
public class IdentityFTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.sin();
    }
}
