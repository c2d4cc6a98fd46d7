/*
 * Holds thirteen shared Transform constants, each an instance of its own subclass, and declares
 * the one abstract operation that maps a series to another series.
 */
package app.math;

public abstract class Transform {
    public static final Transform IDENTITY_A = new IdentityATransform();
    public static final Transform IDENTITY_B = new IdentityBTransform();
    public static final Transform IDENTITY_C = new IdentityCTransform();
    public static final Transform IDENTITY_D = new IdentityDTransform();
    public static final Transform IDENTITY_E = new IdentityETransform();
    public static final Transform IDENTITY_F = new IdentityFTransform();
    public static final Transform IDENTITY_G = new IdentityGTransform();
    public static final Transform IDENTITY_H = new IdentityHTransform();
    public static final Transform IDENTITY_I = new IdentityITransform();
    public static final Transform IDENTITY_J = new IdentityJTransform();
    public static final Transform IDENTITY_K = new IdentityKTransform();
    public static final Transform IDENTITY_L = new IdentityLTransform();
    public static final Transform IDENTITY_M = new IdentityMTransform();

    /**
     * Each constant is one static instance, so any state an implementation keeps between calls is
     * shared by every user of that constant.
     */
    public abstract SeriesBase apply(SeriesBase seriesBase);
}
