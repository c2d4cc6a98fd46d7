/*
 * Holds int constants named after view ids used by panels, bottom sheets and dialogs; because they
 * are compile-time constants, their values are copied into any code that uses them.
 */
package panel;

public abstract class PanelIdRes {
    public static final int bottom_bar = 2131296381;
    public static final int bottom_sheet_dialog = 2131296382;
    public static final int bottom_sheet_toolbar = 2131296383;
    public static final int container = 2131296449;
    public static final int coordinator = 2131296469;
    /**
     * The two button dividers are numbered variants with consecutive values.
     */
    public static final int coui_dialog_button_divider_1 = 2131296476;
    public static final int coui_dialog_button_divider_2 = 2131296477;
    public static final int coui_draggable_vertical_linear_layout = 2131296478;
    public static final int divider_line = 2131296590;
    public static final int drag_img = 2131296597;
    public static final int drag_layout = 2131296598;
    public static final int first_panel_container = 2131296643;
    public static final int panel_container = 2131296984;
    public static final int panel_content = 2131296985;
    public static final int panel_content_wrapper = 2131296986;
    public static final int panel_drag_bar = 2131296987;
    public static final int panel_outside = 2131296988;
    public static final int select_dialog_listview = 2131297114;
    public static final int title_view_container = 2131297249;
    public static final int toolbar = 2131297252;
    public static final int touch_outside = 2131297257;
    public static final int tv_drag_press_bg = 2131297283;
    /**
     * These last two are declared out of value order. Their values fall between
     * coui_draggable_vertical_linear_layout and divider_line, and declaration order has no effect
     * on them.
     */
    public static final int coui_need_set_paddingbottom_id = 2131296486;
    public static final int coui_panel_content_layout = 2131296487;
}
