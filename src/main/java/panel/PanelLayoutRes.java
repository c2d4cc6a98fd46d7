/*
 * Holds int constants named after panel and bottom-sheet dialog layouts, including a _max_height
 * dialog variant and a _tiny panel view layout.
 */
package panel;

public abstract class PanelLayoutRes {
    public static final int coui_bottom_sheet_dialog = 2131492949;
    public static final int coui_bottom_sheet_dialog_max_height = 2131492950;
    public static final int coui_list_bottom_sheet_dialog_layout = 2131492994;
    public static final int coui_panel_layout = 2131493008;
    public static final int coui_panel_view_layout = 2131493009;
    public static final int coui_panel_view_layout_tiny = 2131493010;
    public static final int design_bottom_sheet_dialog = 2131493095;
}
