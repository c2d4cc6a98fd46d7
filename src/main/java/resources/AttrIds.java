/*
 * Named int constants for other code to look up. Those with inline values are compile-time
 * constants that the compiler copies into every reading class. The five set in the static block
 * are blank finals, read from this class at run time, which starts its initialization. Being
 * abstract, the class cannot be instantiated directly.
 */
package resources;

public abstract class AttrIds {
    public static final int couiBtnEyeColorNormal = 2130969011;

    public static final int couiBtnEyeSlashColorLeftTop = 2130969012;

    public static final int couiCodeInputCount = 2130969065;

    public static final int couiEditLineColor = 2130969175;

    public static final int couiEditTextWarningBackground = 2130969186;

    public static final int couiEnableError = 2130969189;

    public static final int couiEnableInputCount = 2130969190;

    public static final int couiEnablePassword = 2130969191;

    public static final int couiEnableSecurityInput = 2130969192;

    public static final int couiHint = 2130969209;

    public static final int couiInputCustomFormat = 2130969228;

    public static final int couiInputListHorizontalMargin = 2130969229;

    public static final int couiInputMaxCount = 2130969230;

    public static final int couiInputMinCount = 2130969231;

    public static final int couiInputRadius = 2130969234;

    public static final int couiInputType = 2130969235;

    public static final int couiIsScenesMode = 2130969251;

    public static final int couiPasswordType = 2130969304;

    public static final int couiTitle = 2130969545;

    public static final int listIsTiny = 2130970118;

    static {
        // Assigning a blank final by simple name before its declaration is allowed, but reading
        // one here by simple name would be a forward reference and would not compile.
        couiCardSingleInputEditTextStyle = 2130969033;
        couiCardMultiInputEditTextStyle = 2130969030;
        COUICardLockScreenPwdInputStyleEdit = 2130968576;
        COUICardLockScreenPwdInputStyleEditDesktop = 2130968577;
        couiInputPreferenceEditTextStyle = 2130969232;
    }

    public static final int couiCardSingleInputEditTextStyle;

    public static final int couiCardMultiInputEditTextStyle;

    public static final int COUICardLockScreenPwdInputStyleEdit;

    public static final int COUICardLockScreenPwdInputStyleEditDesktop;

    public static final int couiInputPreferenceEditTextStyle;
}
