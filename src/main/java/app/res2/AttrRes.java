/*
 * Gives named attributes fixed int IDs, so other code can refer to an attribute by name instead of
 * by a raw number. Nothing here runs or keeps state: the class is abstract and declares only these
 * fields, which are read statically. Every value here begins with 0x7f04, while the color,
 * dimension and drawable tables begin with 0x7f06, 0x7f07 and 0x7f08, so no ID is shared between
 * the tables.
 */
package app.res2;

/**
 * Being abstract, the class can't be created with new. Each field is a compile-time constant, so
 * Java copies its value into every class that reads it. A number changed here only reaches a
 * caller once that caller is recompiled.
 */
public abstract class AttrRes {
	/**
	 * Names are listed in character order, with uppercase segments sorting before underscores, and
	 * their values rise strictly along with them, so a repeated value would break the rising
	 * sequence.
	 */
	public static final int brightness = 0x7f0400bd;
	public static final int couiAutoPlay = 0x7f0401a8;
	public static final int couiCircleMax = 0x7f0401d0;
	public static final int couiCircleProgress = 0x7f0401d1;
	public static final int couiCircleProgressBarBgCircleColor = 0x7f0401d2;
	public static final int couiCircleProgressBarColor = 0x7f0401d3;
	public static final int couiCircleProgressBarHeight = 0x7f0401d4;
	public static final int couiCircleProgressBarLargeStyle = 0x7f0401d5;
	public static final int couiCircleProgressBarMediumStyle = 0x7f0401d6;
	public static final int couiCircleProgressBarStyle = 0x7f0401d7;
	public static final int couiCircleProgressBarType = 0x7f0401d8;
	public static final int couiCircleProgressBarWidth = 0x7f0401d9;
	public static final int couiCircularErrorDrawableTint = 0x7f0401da;
	public static final int couiCircularMax = 0x7f0401db;
	public static final int couiCircularPauseDrawableTint = 0x7f0401dc;
	public static final int couiCircularProgress = 0x7f0401dd;
	public static final int couiCircularProgressBarColor = 0x7f0401de;
	public static final int couiCircularProgressBarHeight = 0x7f0401df;
	public static final int couiCircularProgressBarLargeStyle = 0x7f0401e0;
	public static final int couiCircularProgressBarMediumStyle = 0x7f0401e1;
	public static final int couiCircularProgressBarSize = 0x7f0401e2;
	public static final int couiCircularProgressBarStyle = 0x7f0401e3;
	public static final int couiCircularProgressBarTrackColor = 0x7f0401e4;
	public static final int couiCircularProgressBarType = 0x7f0401e5;
	public static final int couiCircularProgressBarWidth = 0x7f0401e6;
	/**
	 * Values need not be consecutive: couiCircularProgressBarWidth is 0x7f0401e6 and this entry is
	 * 0x7f04024d, so code must not work out one ID from another by arithmetic.
	 */
	public static final int couiDefaultDrawable = 0x7f04024d;
	public static final int couiHorizontalProgressBarBackgroundColor = 0x7f040286;
	public static final int couiHorizontalProgressBarProgressColor = 0x7f040287;
	public static final int couiHorizontalProgressBarStyle = 0x7f040288;
	public static final int couiHorizontalProgressNeedRadius = 0x7f040289;
	public static final int couiInstallDefaultColor = 0x7f040294;
	public static final int couiInstallGiftBg = 0x7f040295;
	public static final int couiInstallLoadProgressCircleStyle = 0x7f040296;
	public static final int couiInstallLoadProgressLargeStyle = 0x7f040297;
	public static final int couiInstallLoadProgressSmallStyle = 0x7f040298;
	public static final int couiInstallLoadProgressStyle = 0x7f040299;
	public static final int couiInstallPadding = 0x7f04029a;
	public static final int couiInstallTextsize = 0x7f04029b;
	public static final int couiInstallTextview = 0x7f04029c;
	public static final int couiInstallViewHeight = 0x7f04029d;
	public static final int couiInstallViewWidth = 0x7f04029e;

	public static final int couiLoadProgressColor = 0x7f0402b0;
	public static final int couiLoadProgressStyle = 0x7f0402b1;
	public static final int couiLoadingType = 0x7f0402b2;
	public static final int couiLoadingViewBgCircleColor = 0x7f0402b3;
	public static final int couiLoadingViewColor = 0x7f0402b4;
	public static final int couiLoadingViewHeight = 0x7f0402b5;
	public static final int couiLoadingViewLargeStyle = 0x7f0402b6;
	public static final int couiLoadingViewMediumStyle = 0x7f0402b7;
	public static final int couiLoadingViewStyle = 0x7f0402b8;
	public static final int couiLoadingViewType = 0x7f0402b9;
	public static final int couiLoadingViewWidth = 0x7f0402ba;
	public static final int couiLottieLoadingJsonName = 0x7f0402bb;
	public static final int couiLottieLoadingRawRes = 0x7f0402bc;
	public static final int couiLottieLoadingViewHeight = 0x7f0402bd;
	public static final int couiLottieLoadingViewStyle = 0x7f0402be;
	public static final int couiLottieLoadingViewWidth = 0x7f0402bf;
	/**
	 * couiMax and couiProgress are IDs of their own, apart from couiCircleMax, couiCircularMax and
	 * their Progress counterparts, so a test against one of them never matches the others.
	 */
	public static final int couiMax = 0x7f0402c6;
	public static final int couiProgress = 0x7f0402f3;
	public static final int couiProgressbarBackgroundColorDisabled = 0x7f0402f4;
	public static final int couiProgressbarBackgroundColorNormal = 0x7f0402f5;
	public static final int couiProgressbarProgressColorDisabled = 0x7f0402f6;
	public static final int couiRepeatCount = 0x7f0402fb;
	public static final int couiSeekBarProgressColorDisabled = 0x7f040333;
	public static final int couiSmallLottieLoadingViewHeight = 0x7f040351;
	public static final int couiSmallLottieLoadingViewWidth = 0x7f040352;
	public static final int couiState = 0x7f040357;
	public static final int couiStyle = 0x7f040360;
	public static final int couiTextFix = 0x7f0403b7;
	public static final int couiThemeColor = 0x7f0403bd;
	public static final int couiThemeColorSecondary = 0x7f0403be;
	public static final int couiThemeTextColor = 0x7f0403c0;
	public static final int couiTransferProgressStyle = 0x7f0403e9;
	public static final int couiUploadProgressStyle = 0x7f0403ed;

	/**
	 * These four run 0x7f040419, 0x7f04041a and 0x7f04041b, then skip to 0x7f04041d. A loop adding
	 * one from coui_state_default would reach 0x7f04041c, which no name here holds.
	 */
	public static final int coui_state_default = 0x7f040419;
	public static final int coui_state_fail = 0x7f04041a;
	public static final int coui_state_ing = 0x7f04041b;
	public static final int coui_state_wait = 0x7f04041d;
	/**
	 * Because each ID is a constant int, these can serve as case labels in a switch, and no two
	 * labels taken from this table can collide, since its values are all distinct.
	 */
	public static final int disabledColor = 0x7f040453;
	public static final int loadingButtonNeedVibrate = 0x7f040612;
	public static final int loadingTips = 0x7f040615;
}
