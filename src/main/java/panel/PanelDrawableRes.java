/*
 * Holds int constants named after panel background drawables and the drag view drawable, with the
 * with-shadow and without-shadow variants as separate entries.
 */
package panel;

public abstract class PanelDrawableRes {
    public static final int coui_default_panel_bg_without_shadow = 2131231626;
    public static final int coui_panel_bg_with_shadow = 2131231698;
    public static final int coui_panel_bg_without_shadow = 2131231699;
    public static final int coui_panel_drag_view = 2131231700;
    public static final int coui_panel_nine_patch_bg_with_shadow = 2131231703;
    public static final int coui_pannel_press_shadow_bg = 2131231704;
}
