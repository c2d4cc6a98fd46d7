/*
 * Holds int constants named after dialog and draggable-layout styles; theme variants such as _Dark
 * and _Light are separate constants, not parameters.
 */
package panel;

public abstract class PanelStyleRes {
    public static final int COUIDraggableVerticalLinearLayout = 2131886497;
    public static final int COUIDraggableVerticalLinearLayout_Dark = 2131886498;
    public static final int COUIDraggableVerticalLinearLayout_Light = 2131886499;
    public static final int COUIFitContentBottomSheetDialog = 2131886500;
    public static final int COUIHandleBottomSheetDialog = 2131886501;
    public static final int COUIPanelFragmentContainerStyle = 2131886683;
    public static final int DarkBottomSheetDialog = 2131886740;
    /**
     * DefaultBottomSheetDialog has four named variants, _Dark, _EdgeToEdge, _Light and _MaxHeight,
     * each holding the next value in turn.
     */
    public static final int DefaultBottomSheetDialog = 2131886742;
    public static final int DefaultBottomSheetDialog_Dark = 2131886743;
    public static final int DefaultBottomSheetDialog_EdgeToEdge = 2131886744;
    public static final int DefaultBottomSheetDialog_Light = 2131886745;
    public static final int DefaultBottomSheetDialog_MaxHeight = 2131886746;
}
