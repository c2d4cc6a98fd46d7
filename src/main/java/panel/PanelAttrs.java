/*
 * Holds int constants named after panel and bottom-sheet attributes. As static final ints with
 * constant initializers they are compile-time constants, so code that references them carries its
 * own copy of each value and must be recompiled if one changes.
 */
package panel;

public abstract class PanelAttrs {
    public static final int couiBottomSheetDialogStyle = 2130969008;
    public static final int couiDraggableVerticalLinearLayoutStyle = 2130969172;
    public static final int couiHandleViewHasPressAnim = 2130969204;
    public static final int couiIsHandlePanel = 2130969250;
    /**
     * The entries from couiPanelEdgeToEdge through couiPanelSupportExitBlockingAnimation hold
     * consecutive values.
     */
    public static final int couiPanelEdgeToEdge = 2130969300;
    public static final int couiPanelLayoutWithShadowTint = 2130969301;
    public static final int couiPanelPaddingBottom = 2130969302;
    public static final int couiPanelSupportExitBlockingAnimation = 2130969303;
    public static final int couiShowMaxHeight = 2130969422;
    public static final int dragViewIcon = 2130969711;
    public static final int dragViewTintColor = 2130969712;
    public static final int hasShadowNinePatchDrawable = 2130969891;
    /**
     * The four ignoreWindowInsets constants, one per side, also hold consecutive values.
     */
    public static final int ignoreWindowInsetsBottom = 2130969934;
    public static final int ignoreWindowInsetsLeft = 2130969935;
    public static final int ignoreWindowInsetsRight = 2130969936;
    public static final int ignoreWindowInsetsTop = 2130969937;
    public static final int maxPanelHeight = 2130970223;
    /**
     * The panelBackground and panelDragView entries likewise run consecutively.
     */
    public static final int panelBackground = 2130970355;
    public static final int panelBackgroundTintColor = 2130970356;
    public static final int panelDragViewIcon = 2130970357;
    public static final int panelDragViewTintColor = 2130970358;
}
