package app.math;

/**
 * Transform.IDENTITY_M: the common logarithm log10 x = ln x / ln 10; the caller checks x > 0.
 */
public class IdentityMTransform extends Transform {
    private static final SeriesBase LN10 = SeriesBase.valueOf(10).ln();

    @Override
    public SeriesBase apply(SeriesBase seriesBase) {
        return seriesBase.ln().divide(LN10);
    }
}
