/*
 * Returns SeriesBase.tan of the argument; neither degree conversion nor a pole check happens here.
 */
package app.math;

/**
 * Transform.IDENTITY_H: the tangent of x in radians; the caller checks that cos x is nonzero.
 */
public class IdentityHTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.tan();
    }
}
