/*
 * Holds int constants named after panel and bottom-sheet dimensions, copied into callers at
 * compile time like other static final int constants. The names cluster by prefix:
 * coui_bottom_sheet_ for the sheet's corners, padding, elevation and margins, and coui_panel_ for
 * the bar, drag view, peek heights and padding, with separate _tiny_screen entries.
 */
package panel;

public abstract class PanelDimenRes {
    public static final int coui_bottom_sheet_bg_bottom_corner_radius = 2131165555;
    public static final int coui_bottom_sheet_bg_top_corner_radius = 2131165556;
    public static final int coui_bottom_sheet_content_horizontal_padding_with_card = 2131165557;
    public static final int coui_bottom_sheet_dialog_elevation = 2131165558;
    public static final int coui_bottom_sheet_ime_half_threshold = 2131165562;
    /**
     * The margin variants are separate constants for the default case, small landscape, a
     * navigation bar and no status bar; the caller picks one.
     */
    public static final int coui_bottom_sheet_margin_bottom_default = 2131165563;
    public static final int coui_bottom_sheet_margin_bottom_smallland_default = 2131165564;
    public static final int coui_bottom_sheet_margin_bottom_with_navigationbar = 2131165565;
    public static final int coui_bottom_sheet_margin_top_default = 2131165566;
    public static final int coui_bottom_sheet_margin_vertical_without_status_bar = 2131165567;
    /**
     * The handle sheet's top margin is declared apart from the other bottom-sheet margins, and its
     * value lies outside their run.
     */
    public static final int coui_handle_bottom_sheet_margin_top_default = 2131165884;
    public static final int coui_panel_bar_height = 2131166095;
    public static final int coui_panel_bar_margin_top = 2131166096;
    public static final int coui_panel_bar_total_width = 2131166097;
    public static final int coui_panel_bar_width = 2131166098;
    public static final int coui_panel_bottom_bar_padding_bottom = 2131166099;
    public static final int coui_panel_bottom_bar_padding_top = 2131166100;
    public static final int coui_panel_bottom_button_vertical_padding = 2131166101;
    /**
     * There are three peek heights: the default, one suffixed _in_gesture and one suffixed
     * _panel_extend_to_navi.
     */
    public static final int coui_panel_default_peek_height = 2131166102;
    public static final int coui_panel_default_peek_height_in_gesture = 2131166103;
    public static final int coui_panel_default_peek_height_panel_extend_to_navi = 2131166104;
    public static final int coui_panel_drag_bar_max_offset = 2131166105;
    /**
     * Drag view sizes, padding and shadow geometry are each kept as separate constants.
     */
    public static final int coui_panel_drag_view_height = 2131166106;
    public static final int coui_panel_drag_view_hide_height = 2131166107;
    public static final int coui_panel_drag_view_padding_horizontal = 2131166108;
    public static final int coui_panel_drag_view_padding_vertical = 2131166109;
    public static final int coui_panel_drag_view_shadow_height = 2131166110;
    public static final int coui_panel_drag_view_shadow_margin_top = 2131166111;
    public static final int coui_panel_drag_view_shadow_width = 2131166112;
    public static final int coui_panel_drag_view_width = 2131166113;
    public static final int coui_panel_full_screen_padding_top = 2131166114;
    public static final int coui_panel_max_height = 2131166115;
    /**
     * Each _tiny_screen constant pairs with the same name without that suffix, except
     * coui_panel_over_max_height_tiny_screen, which has no plain counterpart.
     */
    public static final int coui_panel_max_height_tiny_screen = 2131166116;
    public static final int coui_panel_min_padding_top = 2131166117;
    public static final int coui_panel_min_padding_top_tiny_screen = 2131166118;
    public static final int coui_panel_normal_padding_top = 2131166119;
    public static final int coui_panel_normal_padding_top_tiny_screen = 2131166120;
    public static final int coui_panel_over_max_height_tiny_screen = 2131166121;
    public static final int coui_panel_padding_bottom = 2131166122;
    public static final int coui_panel_pull_up_max_offset = 2131166123;
}
