/*
 * Maps color names to fixed int values. Constants with inline values are compile-time constants,
 * usable as switch case labels or annotation values. The ten assigned in the static block are not,
 * so they are read from this class at run time and cannot appear in case labels.
 */
package resources;

public abstract class ColorIds {
    public static final int coui_btn_eye_color_disabled = 2131101075;

    public static final int coui_btn_eye_color_normal = 2131101076;

    public static final int coui_btn_eye_color_pressed = 2131101077;

    public static final int coui_btn_eye_dark_color_normal = 2131101078;

    public static final int coui_btn_eye_light_color_normal = 2131101079;

    public static final int coui_btn_eye_slash_color_left_top = 2131101080;

    public static final int coui_btn_eye_slash_dark_color_left_top = 2131101081;

    public static final int coui_btn_eye_slash_light_color_left_top = 2131101082;

    /**
     * Declared before the static block but given its value only there; each blank final must be
     * assigned exactly once, or the class fails to compile.
     */
    public static final int coui_code_input_security_circle_color;

    static {
        coui_code_input_security_circle_color = 2131101145;
        coui_input_lock_screen_border_color = 2131101616;
        coui_input_lock_screen_inner_gradient_color_1 = 2131101617;
        coui_input_lock_screen_inner_gradient_color_2 = 2131101618;
        coui_input_lock_screen_lower_inner_shadow_color = 2131101619;
        coui_input_lock_screen_outer_gradient_color_1 = 2131101620;
        coui_input_lock_screen_outer_gradient_color_2 = 2131101621;
        coui_input_lock_screen_outer_gradient_color_3 = 2131101622;
        coui_input_lock_screen_pwd_view_bg_color_desktop = 2131101623;
        coui_input_lock_screen_upper_inner_shadow_color = 2131101625;
    }

    public static final int coui_input_lock_screen_border_color;

    public static final int coui_input_lock_screen_inner_gradient_color_1;

    public static final int coui_input_lock_screen_inner_gradient_color_2;

    public static final int coui_input_lock_screen_lower_inner_shadow_color;

    public static final int coui_input_lock_screen_outer_gradient_color_1;

    public static final int coui_input_lock_screen_outer_gradient_color_2;

    public static final int coui_input_lock_screen_outer_gradient_color_3;

    public static final int coui_input_lock_screen_pwd_view_bg_color_desktop;

    /**
     * Unlike its neighbours this one is inline; 2131101624 falls between the static-block values
     * for pwd_view_bg_color_desktop and upper_inner_shadow_color.
     */
    public static final int coui_input_lock_screen_pwd_view_edittext_text_color_desktop = 2131101624;

    public static final int coui_input_lock_screen_upper_inner_shadow_color;

    /**
     * From here to the end every value is inline, and the values are not in declaration order: the
     * edit_text group is lower than the input group above it.
     */
    public static final int coui_input_title_color = 2131101626;

    public static final int coui_textinput_stroke_color_default = 2131101842;

    public static final int coui_textinput_stroke_color_default_dark = 2131101843;

    public static final int coui_edit_text_color_focused_black = 2131101599;

    public static final int coui_edit_text_color_hint = 2131101600;

    public static final int coui_edit_text_color_unfocused_black = 2131101602;

    public static final int coui_edit_text_delete_bg_color_normal = 2131101603;

    public static final int coui_edit_text_delete_bg_color_normal_dark = 2131101604;

    public static final int coui_edit_text_delete_bg_color_normal_light = 2131101605;

    public static final int coui_edit_text_delete_bg_color_pressed_dark = 2131101606;
}
