/*
 * Holds int constants named after panel colors; several base names have _dark and _light
 * companions, each its own constant, so the code that reads them must choose between them.
 */
package panel;

public abstract class PanelColorRes {
    public static final int coui_panel_bar_view_color = 2131101663;
    public static final int coui_panel_drag_view_color = 2131101664;
    public static final int coui_panel_drag_view_color_dark = 2131101665;
    public static final int coui_panel_drag_view_color_light = 2131101666;
    public static final int coui_panel_follow_hand_spot_shadow_color = 2131101667;
    public static final int coui_panel_layout_tint_dark = 2131101668;
    public static final int coui_panel_layout_with_shadow_tint = 2131101669;
    public static final int coui_panel_layout_with_shadow_tint_dark = 2131101670;
    public static final int coui_panel_layout_with_shadow_tint_light = 2131101671;
    /**
     * The navigation bar color has only a _dark companion here, not a _light one.
     */
    public static final int coui_panel_navigation_bar_color = 2131101672;
    public static final int coui_panel_navigation_bar_color_dark = 2131101673;
}
