/*
 * Maps dimension names to fixed int values. Twenty-nine constants are blank finals whose values
 * come from the static block at the end, which runs once when the class is first initialized. The
 * rest carry inline values and are compile-time constants. Only the inline ones can serve as
 * switch case labels or annotation elements. Only they are copied into calling classes at compile
 * time, so changing one needs its callers recompiled.
 */
package resources;

public abstract class DimenIds {
    public static final int coui_card_input_password_margin_start = 2131165594;

    public static final int coui_card_multi_edittext_padding = 2131165597;

    public static final int coui_card_multi_input_height = 2131165598;

    public static final int coui_card_multi_input_margin_vertical = 2131165599;

    public static final int coui_card_single_input_padding_top = 2131165600;

    /**
     * The code_input group down to layout_margin_start is mostly blank finals; its static-block
     * values run from 2131165635 to 2131165644 but skip 2131165639, which is the inline
     * cell_radius.
     */
    public static final int coui_code_input_cell_height;

    public static final int coui_code_input_cell_margin_horizontal;

    public static final int coui_code_input_cell_max_margin_horizontal;

    public static final int coui_code_input_cell_min_margin_horizontal;

    /**
     * Inline, so unlike the rest of its group it is a compile-time constant usable in a case
     * label.
     */
    public static final int coui_code_input_cell_radius = 2131165639;

    public static final int coui_code_input_cell_security_circle_radius;

    public static final int coui_code_input_cell_stroke_width;

    public static final int coui_code_input_cell_text_size;

    public static final int coui_code_input_cell_width;

    public static final int coui_code_input_layout_margin_start;

    /**
     * Gets 2131165915 from the static block, just below the inline title_minheight at 2131165916.
     */
    public static final int coui_inputView_edittext_content_minheight;

    public static final int coui_inputView_title_minheight = 2131165916;

    public static final int coui_input_button_layout_margin_start = 2131165917;

    public static final int coui_input_edit_count_margin_bottom = 2131165918;

    public static final int coui_input_edit_count_margin_top = 2131165919;

    /**
     * Blank final; 2131165920 fills the gap between edit_count_margin_top and the inline no_title
     * padding value below.
     */
    public static final int coui_input_edit_error_text_has_title_padding_bottom;

    public static final int coui_input_edit_error_text_no_title_padding_bottom = 2131165921;

    public static final int coui_input_edit_text_error_padding_bottom = 2131165922;

    public static final int coui_input_edit_text_has_title_padding_bottom = 2131165923;

    /**
     * This and the two inPreference entries are blank finals with the non-consecutive values
     * 2131165924, 2131165928 and 2131165930.
     */
    public static final int coui_input_edit_text_has_title_padding_top;

    public static final int coui_input_edit_text_no_title_padding_bottom_inPreference;

    public static final int coui_input_edit_text_no_title_padding_top_inPreference;

    public static final int coui_input_edit_text_padding_end = 2131165931;

    public static final int coui_input_eye_has_title_padding_top = 2131165932;

    public static final int coui_input_eye_no_title_padding_top = 2131165933;

    /**
     * The lock_screen group alternates between blank finals and inline values; each blank one is
     * matched by a line in the static block, for example pwd_edit_margin at 2131165939.
     */
    public static final int coui_input_lock_screen_border_width;

    public static final int coui_input_lock_screen_light_shader_radius;

    public static final int coui_input_lock_screen_pwd_card_max_height = 2131165936;

    public static final int coui_input_lock_screen_pwd_card_padding = 2131165937;

    public static final int coui_input_lock_screen_pwd_desktop_width = 2131165938;

    public static final int coui_input_lock_screen_pwd_edit_margin;

    public static final int coui_input_lock_screen_pwd_height = 2131165940;

    public static final int coui_input_lock_screen_pwd_icon_margin = 2131165941;

    public static final int coui_input_lock_screen_pwd_setting1_width = 2131165942;

    public static final int coui_input_lock_screen_pwd_setting_width;

    public static final int coui_input_lock_screen_pwd_title_padding_bottom;

    public static final int coui_input_lock_screen_pwd_title_padding_top;

    public static final int coui_input_preference_button_margin_start = 2131165947;

    public static final int coui_input_preference_padding_end = 2131165948;

    public static final int coui_input_preference_padding_start = 2131165949;

    public static final int coui_input_preference_single_title_padding_bottom;

    public static final int coui_input_preference_single_title_padding_top;

    public static final int coui_input_preference_stroke_width = 2131165952;

    public static final int coui_input_preference_text_size = 2131165953;

    public static final int coui_input_preference_title_max_width = 2131165954;

    public static final int coui_input_preference_title_padding_bottom = 2131165955;

    /**
     * Blank final set to 2131165956, between the inline title_padding_bottom and
     * inputview_count_margin_end values.
     */
    public static final int coui_input_preference_title_padding_top;

    public static final int coui_inputview_count_margin_end = 2131165957;

    public static final int coui_inputview_custom_button_size;

    public static final int coui_inputview_delete_button_margin_end_with_passwordicon;

    public static final int coui_inputview_password_size = 2131165960;

    /**
     * These three take 2131165987, 2131166209 and 2131166210 from the static block, all below the
     * inline single_input values that follow.
     */
    public static final int coui_list_input_head_or_tail_padding;

    public static final int coui_preference_input_margin_horizontal;

    public static final int coui_preference_input_margin_horizontal_tiny;

    public static final int coui_single_input_edit_text_has_title_button_padding_bottom = 2131166371;

    public static final int coui_single_input_edit_text_has_title_padding_bottom = 2131166372;

    public static final int coui_single_input_edit_text_has_title_padding_top = 2131166373;

    public static final int coui_single_input_edit_text_padding_vertical = 2131166374;

    public static final int coui_single_input_edit_text_padding_verticalBottom = 2131166375;

    public static final int coui_single_input_edit_text_padding_verticalTop = 2131166376;

    public static final int coui_single_input_title_padding_top = 2131166377;

    public static final int coui_textinput_rect_padding_middle = 2131166501;

    /**
     * Last blank final, assigned 2131167805 at the end of the static block, above every other
     * value here.
     */
    public static final int support_preference_category_layout_title_margin_start;

    static {
        // Runs once, after the inline constants are already set, and must assign each of the 29
        // blank finals exactly once.
        coui_code_input_cell_height = 2131165635;
        coui_code_input_cell_margin_horizontal = 2131165636;
        coui_code_input_cell_max_margin_horizontal = 2131165637;
        coui_code_input_cell_min_margin_horizontal = 2131165638;
        coui_code_input_cell_security_circle_radius = 2131165640;
        coui_code_input_cell_stroke_width = 2131165641;
        coui_code_input_cell_text_size = 2131165642;
        coui_code_input_cell_width = 2131165643;
        coui_code_input_layout_margin_start = 2131165644;
        coui_inputView_edittext_content_minheight = 2131165915;
        coui_input_edit_error_text_has_title_padding_bottom = 2131165920;
        coui_input_edit_text_has_title_padding_top = 2131165924;
        coui_input_edit_text_no_title_padding_bottom_inPreference = 2131165928;
        coui_input_edit_text_no_title_padding_top_inPreference = 2131165930;
        coui_input_lock_screen_border_width = 2131165934;
        coui_input_lock_screen_light_shader_radius = 2131165935;
        coui_input_lock_screen_pwd_edit_margin = 2131165939;
        coui_input_lock_screen_pwd_setting_width = 2131165943;
        coui_input_lock_screen_pwd_title_padding_bottom = 2131165944;
        coui_input_lock_screen_pwd_title_padding_top = 2131165945;
        coui_input_preference_single_title_padding_bottom = 2131165950;
        coui_input_preference_single_title_padding_top = 2131165951;
        coui_input_preference_title_padding_top = 2131165956;
        coui_inputview_custom_button_size = 2131165958;
        coui_inputview_delete_button_margin_end_with_passwordicon = 2131165959;
        coui_list_input_head_or_tail_padding = 2131165987;
        coui_preference_input_margin_horizontal = 2131166209;
        coui_preference_input_margin_horizontal_tiny = 2131166210;
        // Deleting any line here while keeping its declaration leaves a blank final unassigned,
        // which the compiler rejects.
        support_preference_category_layout_title_margin_start = 2131167805;
    }
}
