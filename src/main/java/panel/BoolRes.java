/*
 * Holds three int constants named after boolean panel settings; because the class is abstract it
 * can't be instantiated directly.
 */
package panel;

public abstract class BoolRes {
    public static final int is_coui_bottom_sheet_dialog_in_big_screen = 2131034120;
    public static final int is_coui_bottom_sheet_ime_adjust_in_constraint_layout = 2131034121;
    public static final int is_ignore_nav_height_in_panel_ime_adjust = 2131034123;
}
