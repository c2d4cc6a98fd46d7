/*
 * Holds arrays of attribute resource IDs, one per custom view or preference, each followed by int
 * constants giving every attribute's position in that array. A caller resolves a view's attributes
 * with one array and reads the returned values by these positions, so an array and its constants
 * must always be changed together. Within each array the entries run in name order, and the only
 * platform attribute, android.R.attr.textColor, sits first in COUIButton. The same attribute can
 * appear in several arrays at different positions, so a constant is only valid with its own array.
 */
package ui.res;

import com.coloros.calculator.R;

/**
 * Declared abstract and holding only static members, so its arrays and positions are reached
 * through the class name rather than an instance.
 */
public abstract class Styleable
{
    // region AppInfoPreference
    public static final int[] AppInfoPreference = {
            R.attr.appIcon,
            R.attr.appName,
            R.attr.appVersion
    };

    /**
     * Positions 0 to 2 match the three entries in order; inserting an attribute mid-array shifts
     * every later position and its constant must be renumbered.
     */
    public static final int AppInfoPreference_appIcon = 0;
    public static final int AppInfoPreference_appName = 1;
    /**
     * The last position is the array length minus one; adding a fourth attribute at the end needs
     * a new constant with value 3.
     */
    public static final int AppInfoPreference_appVersion = 2;
    // endregion

    // region COUIButton
    public static final int[] COUIButton = {
            android.R.attr.textColor,
            R.attr.animEnable,
            R.attr.animType,
            R.attr.brightness,
            R.attr.circleButton,
            R.attr.closeLimitTextSize,
            R.attr.couiRoundType,
            R.attr.descText,
            R.attr.disabledColor,
            R.attr.drawableColor,
            R.attr.drawableRadius,
            R.attr.expandOffset,
            R.attr.isDescType,
            R.attr.isShowLoadingText,
            R.attr.loadingText,
            R.attr.needVibrate,
            R.attr.pressAlpha,
            R.attr.pressBackgroundColor,
            R.attr.pressColor,
            R.attr.scaleEnable,
            R.attr.strokeColor,
            R.attr.strokeWidth
    };

    /**
     * Platform attribute at position 0, ahead of the app attributes; it is a different ID from
     * R.attr.textColor used by TableFrameLayout, so the two are never interchangeable.
     */
    public static final int COUIButton_android_textColor = 0;
    /**
     * App attributes follow from position 1 in name order, so each constant here is one more than
     * the previous entry's.
     */
    public static final int COUIButton_animEnable = 1;
    public static final int COUIButton_animType = 2;
    public static final int COUIButton_brightness = 3;
    public static final int COUIButton_circleButton = 4;
    public static final int COUIButton_closeLimitTextSize = 5;
    public static final int COUIButton_couiRoundType = 6;
    public static final int COUIButton_descText = 7;
    public static final int COUIButton_disabledColor = 8;
    public static final int COUIButton_drawableColor = 9;
    public static final int COUIButton_drawableRadius = 10;
    public static final int COUIButton_expandOffset = 11;
    public static final int COUIButton_isDescType = 12;
    /**
     * Example: isShowLoadingText is the fourteenth entry of the array, counting the platform
     * attribute, so its position is 13.
     */
    public static final int COUIButton_isShowLoadingText = 13;
    public static final int COUIButton_loadingText = 14;
    public static final int COUIButton_needVibrate = 15;
    public static final int COUIButton_pressAlpha = 16;
    public static final int COUIButton_pressBackgroundColor = 17;
    public static final int COUIButton_pressColor = 18;
    public static final int COUIButton_scaleEnable = 19;
    public static final int COUIButton_strokeColor = 20;
    /**
     * The array has 22 entries, so positions run from 0 to 21 with none skipped.
     */
    public static final int COUIButton_strokeWidth = 21;
    // endregion

    // region CalculatorButton
    public static final int[] CalculatorButton = {
            R.attr.padType
    };

    /**
     * A single-attribute array, so 0 is its only valid position.
     */
    public static final int CalculatorButton_padType = 0;
    // endregion

    // region CalculatorFormula
    public static final int[] CalculatorFormula = {
            R.attr.cursorVisible,
            R.attr.formulaTypeFace,
            R.attr.maxTextSize,
            R.attr.menuEnabled,
            R.attr.minTextSize,
            R.attr.stepTextSize
    };

    public static final int CalculatorFormula_cursorVisible = 0;
    public static final int CalculatorFormula_formulaTypeFace = 1;
    public static final int CalculatorFormula_maxTextSize = 2;
    /**
     * menuEnabled sits at 3 here but at 0 in CalculatorResult; the attribute ID is shared, but the
     * position depends on which array resolved it.
     */
    public static final int CalculatorFormula_menuEnabled = 3;
    public static final int CalculatorFormula_minTextSize = 4;
    /**
     * Six entries, so 5 is the highest position for this array.
     */
    public static final int CalculatorFormula_stepTextSize = 5;
    // endregion

    // region CalculatorGrid
    public static final int[] CalculatorGrid = {
            R.attr.childHeight,
            R.attr.childWidth,
            R.attr.columnCount,
            R.attr.layout_column,
            R.attr.layout_row,
            R.attr.rowCount,
            R.attr.simpleChildHeight,
            R.attr.simpleChildWidth
    };

    /**
     * childHeight comes first because the entries are in name order, which also places
     * layout_column and layout_row at 3 and 4, between columnCount and rowCount.
     */
    public static final int CalculatorGrid_childHeight = 0;
    public static final int CalculatorGrid_childWidth = 1;
    public static final int CalculatorGrid_columnCount = 2;
    public static final int CalculatorGrid_layout_column = 3;
    public static final int CalculatorGrid_layout_row = 4;
    public static final int CalculatorGrid_rowCount = 5;
    public static final int CalculatorGrid_simpleChildHeight = 6;
    /**
     * Eight entries, ending at position 7.
     */
    public static final int CalculatorGrid_simpleChildWidth = 7;
    // endregion

    // region CalculatorResult
    public static final int[] CalculatorResult = {
            R.attr.menuEnabled,
            R.attr.resultTypeFace,
            R.attr.scaleSizeEnable
    };

    /**
     * Same menuEnabled attribute as CalculatorFormula, but here at position 0; reading it with
     * CalculatorFormula_menuEnabled (3) would read scaleSizeEnable's slot out of range of this
     * three-entry array.
     */
    public static final int CalculatorResult_menuEnabled = 0;
    public static final int CalculatorResult_resultTypeFace = 1;
    public static final int CalculatorResult_scaleSizeEnable = 2;
    // endregion

    // region CalculatorSeparateGrid
    public static final int[] CalculatorSeparateGrid = {
            R.attr.separatePositionColumn,
            R.attr.separateRowOffset
    };

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int CalculatorSeparateGrid_separatePositionColumn = 0;
    public static final int CalculatorSeparateGrid_separateRowOffset = 1;
    // endregion

    // region ColorTrackTabViewIndicator
    public static final int[] ColorTrackTabViewIndicator = {
            R.attr.gravity,
            R.attr.indicator_color,
            R.attr.scroll_mode,
            R.attr.selected_text_color,
            R.attr.tabWidth,
            R.attr.textSize,
            R.attr.unselected_text_color
    };

    /**
     * This gravity is the app's R.attr.gravity, not the platform attribute, so its values come
     * only from the app namespace.
     */
    public static final int ColorTrackTabViewIndicator_gravity = 0;
    public static final int ColorTrackTabViewIndicator_indicator_color = 1;
    public static final int ColorTrackTabViewIndicator_scroll_mode = 2;
    public static final int ColorTrackTabViewIndicator_selected_text_color = 3;
    public static final int ColorTrackTabViewIndicator_tabWidth = 4;
    public static final int ColorTrackTabViewIndicator_textSize = 5;
    /**
     * Seven entries, so positions run from 0 to 6.
     */
    public static final int ColorTrackTabViewIndicator_unselected_text_color = 6;
    // endregion

    // region ConvenientBanner
    public static final int[] ConvenientBanner = {
            R.attr.canLoop,
            R.attr.dot_width
    };

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int ConvenientBanner_canLoop = 0;
    public static final int ConvenientBanner_dot_width = 1;
    // endregion

    // region MortgageMenuPreference
    public static final int[] MortgageMenuPreference = {
            R.attr.isVisibleTip,
            R.attr.title
    };

    /**
     * title here is the app's R.attr.title, placed after isVisibleTip in name order.
     */
    public static final int MortgageMenuPreference_isVisibleTip = 0;
    public static final int MortgageMenuPreference_title = 1;
    // endregion

    // region OPlusCard
    public static final int[] OPlusCard = {
            R.attr.childModel,
            R.attr.confidential,
            R.attr.defaultSubscribed,
            R.attr.distributeType,
            R.attr.groupId,
            R.attr.groupImage,
            R.attr.groupOrder,
            R.attr.groupTitle,
            R.attr.materialPreviewImage,
            R.attr.minActiveUpdateInterval,
            R.attr.minColorOSVer,
            R.attr.minEngineVersion,
            R.attr.minUiEngineVer,
            R.attr.oplus_card_desc,
            R.attr.oplus_card_displayArea,
            R.attr.oplus_card_loadStrategy,
            R.attr.oplus_card_name,
            R.attr.oplus_card_path,
            R.attr.oplus_card_priority,
            R.attr.oplus_card_reservedFlag,
            R.attr.oplus_card_settingUrl,
            R.attr.oplus_card_size,
            R.attr.oplus_card_type,
            R.attr.oplus_card_version,
            R.attr.orderInGroup,
            R.attr.previewImage,
            R.attr.protocol,
            R.attr.supportActiveUpdate
    };

    /**
     * OPlusCard is the largest array, with 28 entries; every constant from 0 to 27 maps to one
     * entry in name order.
     */
    public static final int OPlusCard_childModel = 0;
    public static final int OPlusCard_confidential = 1;
    public static final int OPlusCard_defaultSubscribed = 2;
    public static final int OPlusCard_distributeType = 3;
    public static final int OPlusCard_groupId = 4;
    public static final int OPlusCard_groupImage = 5;
    public static final int OPlusCard_groupOrder = 6;
    public static final int OPlusCard_groupTitle = 7;
    public static final int OPlusCard_materialPreviewImage = 8;
    public static final int OPlusCard_minActiveUpdateInterval = 9;
    public static final int OPlusCard_minColorOSVer = 10;
    public static final int OPlusCard_minEngineVersion = 11;
    public static final int OPlusCard_minUiEngineVer = 12;
    /**
     * The oplus_card_ entries occupy the contiguous positions 13 to 23 because they sort together
     * by name.
     */
    public static final int OPlusCard_oplus_card_desc = 13;
    public static final int OPlusCard_oplus_card_displayArea = 14;
    public static final int OPlusCard_oplus_card_loadStrategy = 15;
    public static final int OPlusCard_oplus_card_name = 16;
    public static final int OPlusCard_oplus_card_path = 17;
    public static final int OPlusCard_oplus_card_priority = 18;
    public static final int OPlusCard_oplus_card_reservedFlag = 19;
    public static final int OPlusCard_oplus_card_settingUrl = 20;
    public static final int OPlusCard_oplus_card_size = 21;
    public static final int OPlusCard_oplus_card_type = 22;
    public static final int OPlusCard_oplus_card_version = 23;
    public static final int OPlusCard_orderInGroup = 24;
    public static final int OPlusCard_previewImage = 25;
    public static final int OPlusCard_protocol = 26;
    /**
     * The last entry is position 27, one less than the array length of 28.
     */
    public static final int OPlusCard_supportActiveUpdate = 27;
    // endregion

    // region PrivacyPolicyContentScrollView
    public static final int[] PrivacyPolicyContentScrollView = {
            R.attr.max_height
    };

    /**
     * A single-attribute array, so 0 is its only valid position.
     */
    public static final int PrivacyPolicyContentScrollView_max_height = 0;
    // endregion

    // region SlidingDrawer
    public static final int[] SlidingDrawer = {
            R.attr.allowSingleTap,
            R.attr.animateOnClick,
            R.attr.bottomOffset,
            R.attr.content,
            R.attr.handle,
            R.attr.orientation,
            R.attr.topOffset
    };

    /**
     * orientation here is the app's R.attr.orientation, not the platform attribute; the seven
     * entries use positions 0 to 6.
     */
    public static final int SlidingDrawer_allowSingleTap = 0;
    public static final int SlidingDrawer_animateOnClick = 1;
    public static final int SlidingDrawer_bottomOffset = 2;
    public static final int SlidingDrawer_content = 3;
    public static final int SlidingDrawer_handle = 4;
    public static final int SlidingDrawer_orientation = 5;
    public static final int SlidingDrawer_topOffset = 6;
    // endregion

    // region TableFrameLayout
    public static final int[] TableFrameLayout = {
            R.attr.columPadding,
            R.attr.itemMinHeight,
            R.attr.mTextSize,
            R.attr.mothPadding,
            R.attr.textColor,
            R.attr.textFontWeight,
            R.attr.textPaddingStart,
            R.attr.titleColor,
            R.attr.titleTextFontWeight,
            R.attr.titleTextSize
    };

    /**
     * Ten entries in case-sensitive name order, which is why mTextSize (2) comes before
     * mothPadding (3).
     */
    public static final int TableFrameLayout_columPadding = 0;
    public static final int TableFrameLayout_itemMinHeight = 1;
    public static final int TableFrameLayout_mTextSize = 2;
    public static final int TableFrameLayout_mothPadding = 3;
    /**
     * Position 4 is the app's R.attr.textColor, distinct from the platform textColor at position 0
     * in COUIButton.
     */
    public static final int TableFrameLayout_textColor = 4;
    public static final int TableFrameLayout_textFontWeight = 5;
    public static final int TableFrameLayout_textPaddingStart = 6;
    public static final int TableFrameLayout_titleColor = 7;
    public static final int TableFrameLayout_titleTextFontWeight = 8;
    /**
     * The last entry is position 9; any attribute added after titleTextSize in name order needs a
     * new constant with value 10.
     */
    public static final int TableFrameLayout_titleTextSize = 9;
    // endregion
}
