/*
 * Maps drawable names to fixed int identifiers, one public constant per name, so other code can
 * refer to a drawable by a symbolic field instead of a literal number. The class has no methods or
 * state: callers just read the static fields. Values increase strictly in declaration order, which
 * makes all of them distinct. They are not contiguous, so the position of a field does not tell
 * its value.
 */
package app.res;

/**
 * The class is abstract and declares only static members, so it is used through the class name, as
 * in DrawableIds.mtrl_ic_error, and never needs an instance. Each field is a static final int
 * initialised with a literal, which makes it a compile-time constant. Java copies such constants
 * into the classes that use them, so a changed value reaches a caller only after that caller is
 * recompiled. It also lets the fields appear as case labels in a switch.
 */
public abstract class DrawableIds {
	/**
	 * This first run of 79 fields is contiguous: the values go from 2131231447 to 2131231525 with
	 * a step of one. So abc_ab_share_pack_mtrl_alpha plus 78 equals abc_vector_test. Arithmetic
	 * like that holds only inside a run and breaks across the gaps further down.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131231447;
	public static final int abc_action_bar_item_background_material = 2131231448;
	public static final int abc_btn_borderless_material = 2131231449;
	public static final int abc_btn_check_material = 2131231450;
	public static final int abc_btn_check_material_anim = 2131231451;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131231452;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131231453;
	public static final int abc_btn_colored_material = 2131231454;
	public static final int abc_btn_default_mtrl_shape = 2131231455;
	public static final int abc_btn_radio_material = 2131231456;
	public static final int abc_btn_radio_material_anim = 2131231457;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131231458;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131231459;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231460;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231461;
	public static final int abc_cab_background_internal_bg = 2131231462;
	public static final int abc_cab_background_top_material = 2131231463;
	public static final int abc_cab_background_top_mtrl_alpha = 2131231464;
	public static final int abc_control_background_material = 2131231465;
	public static final int abc_dialog_material_background = 2131231466;
	public static final int abc_edit_text_material = 2131231467;
	public static final int abc_ic_ab_back_material = 2131231468;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131231469;
	public static final int abc_ic_clear_material = 2131231470;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231471;
	public static final int abc_ic_go_search_api_material = 2131231472;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231473;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131231474;
	public static final int abc_ic_menu_overflow_material = 2131231475;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231476;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231477;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131231478;
	public static final int abc_ic_search_api_material = 2131231479;
	public static final int abc_ic_voice_search_api_material = 2131231480;
	public static final int abc_item_background_holo_dark = 2131231481;
	public static final int abc_item_background_holo_light = 2131231482;
	public static final int abc_list_divider_material = 2131231483;
	public static final int abc_list_divider_mtrl_alpha = 2131231484;
	public static final int abc_list_focused_holo = 2131231485;
	public static final int abc_list_longpressed_holo = 2131231486;
	public static final int abc_list_pressed_holo_dark = 2131231487;
	public static final int abc_list_pressed_holo_light = 2131231488;
	public static final int abc_list_selector_background_transition_holo_dark = 2131231489;
	public static final int abc_list_selector_background_transition_holo_light = 2131231490;
	public static final int abc_list_selector_disabled_holo_dark = 2131231491;
	public static final int abc_list_selector_disabled_holo_light = 2131231492;
	public static final int abc_list_selector_holo_dark = 2131231493;
	public static final int abc_list_selector_holo_light = 2131231494;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231495;
	public static final int abc_popup_background_mtrl_mult = 2131231496;
	public static final int abc_ratingbar_indicator_material = 2131231497;
	public static final int abc_ratingbar_material = 2131231498;
	public static final int abc_ratingbar_small_material = 2131231499;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131231500;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231501;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231502;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131231503;
	public static final int abc_scrubber_track_mtrl_alpha = 2131231504;
	public static final int abc_seekbar_thumb_material = 2131231505;
	public static final int abc_seekbar_tick_mark_material = 2131231506;
	public static final int abc_seekbar_track_material = 2131231507;
	public static final int abc_spinner_mtrl_am_alpha = 2131231508;
	public static final int abc_spinner_textfield_background_material = 2131231509;
	public static final int abc_star_black_48dp = 2131231510;
	public static final int abc_star_half_black_48dp = 2131231511;
	public static final int abc_switch_thumb_material = 2131231512;
	public static final int abc_switch_track_mtrl_alpha = 2131231513;
	public static final int abc_tab_indicator_material = 2131231514;
	public static final int abc_tab_indicator_mtrl_alpha = 2131231515;
	public static final int abc_text_cursor_material = 2131231516;
	public static final int abc_text_select_handle_left_mtrl = 2131231517;
	public static final int abc_text_select_handle_middle_mtrl = 2131231518;
	public static final int abc_text_select_handle_right_mtrl = 2131231519;
	public static final int abc_textfield_activated_mtrl_alpha = 2131231520;
	public static final int abc_textfield_default_mtrl_alpha = 2131231521;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131231522;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131231523;
	public static final int abc_textfield_search_material = 2131231524;
	public static final int abc_vector_test = 2131231525;
	/**
	 * The two avd_ fields continue the first run at 2131231526 and 2131231527. The next field
	 * starts at 2131231529, so 2131231528 is held by no field here, and code must not treat these
	 * values as dense indexes.
	 */
	public static final int avd_hide_password = 2131231526;
	public static final int avd_show_password = 2131231527;
	/**
	 * Eight contiguous values, 2131231529 to 2131231536, alternate between static states and the
	 * animations between them. For example, btn_radio_off_mtrl is 2131231533 and
	 * btn_radio_off_to_on_mtrl_animation is 2131231534.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131231529;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231530;
	public static final int btn_checkbox_unchecked_mtrl = 2131231531;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231532;
	public static final int btn_radio_off_mtrl = 2131231533;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131231534;
	public static final int btn_radio_on_mtrl = 2131231535;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131231536;
	/**
	 * After 2131231536 the values jump to 2131231807, a gap of 270 with no field in it. The five
	 * design_ fields from here on are contiguous.
	 */
	public static final int design_fab_background = 2131231807;
	public static final int design_ic_visibility = 2131231808;
	public static final int design_ic_visibility_off = 2131231809;
	public static final int design_password_eye = 2131231810;
	public static final int design_snackbar_background = 2131231811;
	/**
	 * The ic_ icons are sparse. For example, ic_arrow_back_black_24 is 2131231856 and
	 * ic_clear_black_24 is 2131231864, so gaps of several values separate entries. Any table keyed
	 * on these ids needs a map or a switch, not an array offset from the first value.
	 */
	public static final int ic_arrow_back_black_24 = 2131231856;
	public static final int ic_clear_black_24 = 2131231864;
	public static final int ic_clock_black_24dp = 2131231865;
	public static final int ic_keyboard_black_24dp = 2131231874;
	public static final int ic_m3_chip_check = 2131231876;
	public static final int ic_m3_chip_checked_circle = 2131231877;
	public static final int ic_m3_chip_close = 2131231878;
	public static final int ic_mtrl_checked_circle = 2131231881;
	public static final int ic_mtrl_chip_checked_black = 2131231882;
	public static final int ic_mtrl_chip_checked_circle = 2131231883;
	public static final int ic_mtrl_chip_close_circle = 2131231884;
	public static final int ic_search_black_24 = 2131231887;
	/**
	 * A contiguous run of 21 values, from 2131231894 to 2131231914, covers the m3_ fields and then
	 * the material_ fields. It ends at material_ic_menu_arrow_up_black_24dp.
	 */
	public static final int m3_avd_hide_password = 2131231894;
	public static final int m3_avd_show_password = 2131231895;
	public static final int m3_bottom_sheet_drag_handle = 2131231896;
	public static final int m3_password_eye = 2131231897;
	public static final int m3_popupmenu_background_overlay = 2131231898;
	public static final int m3_radiobutton_ripple = 2131231899;
	public static final int m3_selection_control_ripple = 2131231900;
	public static final int m3_tabs_background = 2131231901;
	public static final int m3_tabs_line_indicator = 2131231902;
	public static final int m3_tabs_rounded_line_indicator = 2131231903;
	public static final int m3_tabs_transparent_background = 2131231904;
	/**
	 * The material_ icons continue the m3_ run without a gap. material_cursor_drawable is
	 * 2131231905, exactly one above m3_tabs_transparent_background at 2131231904.
	 */
	public static final int material_cursor_drawable = 2131231905;
	public static final int material_ic_calendar_black_24dp = 2131231906;
	public static final int material_ic_clear_black_24dp = 2131231907;
	public static final int material_ic_edit_black_24dp = 2131231908;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231909;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231910;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231911;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231912;
	public static final int material_ic_menu_arrow_down_black_24dp = 2131231913;
	public static final int material_ic_menu_arrow_up_black_24dp = 2131231914;
	/**
	 * A run of 37 contiguous values, from 2131231922 to 2131231958, holds all of the mtrl_ fields.
	 * The checkbox and switch-thumb fields list a state and its transitions next to each other,
	 * such as unchecked, unchecked_checked and unchecked_pressed.
	 */
	public static final int mtrl_bottomsheet_drag_handle = 2131231922;
	public static final int mtrl_checkbox_button = 2131231923;
	public static final int mtrl_checkbox_button_checked_unchecked = 2131231924;
	public static final int mtrl_checkbox_button_icon = 2131231925;
	public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231926;
	public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231927;
	public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231928;
	public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231929;
	public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231930;
	public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231931;
	public static final int mtrl_checkbox_button_unchecked_checked = 2131231932;
	public static final int mtrl_dialog_background = 2131231933;
	public static final int mtrl_dropdown_arrow = 2131231934;
	public static final int mtrl_ic_arrow_drop_down = 2131231935;
	public static final int mtrl_ic_arrow_drop_up = 2131231936;
	public static final int mtrl_ic_cancel = 2131231937;
	public static final int mtrl_ic_check_mark = 2131231938;
	public static final int mtrl_ic_checkbox_checked = 2131231939;
	public static final int mtrl_ic_checkbox_unchecked = 2131231940;
	public static final int mtrl_ic_error = 2131231941;
	public static final int mtrl_ic_indeterminate = 2131231942;
	public static final int mtrl_navigation_bar_item_background = 2131231943;
	public static final int mtrl_popupmenu_background = 2131231944;
	public static final int mtrl_popupmenu_background_overlay = 2131231945;
	/**
	 * The eleven mtrl_switch_thumb fields use 2131231946 to 2131231955 in order, followed by the
	 * track fields at 2131231956 and 2131231957. Inserting a field in the middle would shift no
	 * existing value, since each value is written out literally.
	 */
	public static final int mtrl_switch_thumb = 2131231946;
	public static final int mtrl_switch_thumb_checked = 2131231947;
	public static final int mtrl_switch_thumb_checked_pressed = 2131231948;
	public static final int mtrl_switch_thumb_checked_unchecked = 2131231949;
	public static final int mtrl_switch_thumb_pressed = 2131231950;
	public static final int mtrl_switch_thumb_pressed_checked = 2131231951;
	public static final int mtrl_switch_thumb_pressed_unchecked = 2131231952;
	public static final int mtrl_switch_thumb_unchecked = 2131231953;
	public static final int mtrl_switch_thumb_unchecked_checked = 2131231954;
	public static final int mtrl_switch_thumb_unchecked_pressed = 2131231955;
	public static final int mtrl_switch_track = 2131231956;
	public static final int mtrl_switch_track_decoration = 2131231957;
	public static final int mtrl_tabs_default_indicator = 2131231958;
	/**
	 * After a one-value gap, 2131231959 being unused here, navigation_empty_icon and the
	 * notification_ backgrounds run contiguously from 2131231960 to 2131231968.
	 */
	public static final int navigation_empty_icon = 2131231960;
	public static final int notification_action_background = 2131231961;
	public static final int notification_bg = 2131231962;
	public static final int notification_bg_low = 2131231963;
	public static final int notification_bg_low_normal = 2131231964;
	public static final int notification_bg_low_pressed = 2131231965;
	public static final int notification_bg_normal = 2131231966;
	public static final int notification_bg_normal_pressed = 2131231967;
	public static final int notification_icon_background = 2131231968;
	/**
	 * A gap of two values, 2131231969 and 2131231970, precedes this group of four contiguous ids
	 * from 2131231971 to 2131231974.
	 */
	public static final int notification_template_icon_bg = 2131231971;
	public static final int notification_template_icon_low_bg = 2131231972;
	public static final int notification_tile_bg = 2131231973;
	public static final int notify_panel_notification_icon_bg = 2131231974;
	/**
	 * The last three fields sit far above the rest, at 2131232052, 2131232054 and 2131232055.
	 * 2131232053 is skipped, so the largest value in the class is tooltip_frame_light.
	 */
	public static final int test_level_drawable = 2131232052;
	public static final int tooltip_frame_dark = 2131232054;
	public static final int tooltip_frame_light = 2131232055;
}
