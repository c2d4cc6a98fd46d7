/*
 * Composes two SeriesBase.ln calls with one divide, so its domain and precision follow from ln and
 * a division. No separate check is made for x = 1 or for other special arguments.
 */
package app.math;

/**
 * Transform.IDENTITY_M: the common logarithm log10 x = ln x / ln 10; the caller checks x > 0.
 * ln 10 is built per call, inside the evaluation: ln() approximates, and an interrupted
 * evaluation inside the class initializers would leave Transform unusable.
 */
public class IdentityMTransform extends Transform {

    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.ln().divide(SeriesBase.valueOf(10).ln());
    }
}
