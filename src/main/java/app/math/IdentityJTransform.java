/*
 * Returns SeriesBase.acos of the argument, with no domain check made here.
 */
package app.math;

/**
 * Transform.IDENTITY_J: the arccosine in radians; the caller checks |x| <= 1.
 */
public class IdentityJTransform extends Transform {
    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.acos();
    }
}
