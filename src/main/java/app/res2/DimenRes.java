/*
 * Gives dimension names fixed int IDs as compile-time constants in an abstract class that holds
 * only fields. Java copies each value into the classes that read it, so a change here only takes
 * effect in callers once they are recompiled. Every value begins with 0x7f07, apart from the
 * 0x7f04, 0x7f06 and 0x7f08 of the other tables, and the values rise strictly down the list in a
 * few unbroken runs separated by jumps.
 */
package app.res2;

public abstract class DimenRes {
	/**
	 * The three strokewidth IDs, 0x7f0701ac to 0x7f0701ae, open a run that climbs by one through
	 * coui_circular_progress_shadow_y_bias at 0x7f0701c2: 23 entries with no gap.
	 */
	public static final int coui_circle_loading_large_strokewidth = 0x7f0701ac;
	public static final int coui_circle_loading_medium_strokewidth = 0x7f0701ad;
	public static final int coui_circle_loading_strokewidth = 0x7f0701ae;
	public static final int coui_circular_progress_default_length = 0x7f0701af;
	public static final int coui_circular_progress_default_padding = 0x7f0701b0;
	public static final int coui_circular_progress_error_diameter = 0x7f0701b1;
	public static final int coui_circular_progress_error_icon_circle_bias = 0x7f0701b2;
	public static final int coui_circular_progress_error_icon_circle_radius = 0x7f0701b3;
	public static final int coui_circular_progress_error_icon_rect_bias = 0x7f0701b4;
	public static final int coui_circular_progress_error_icon_rect_height = 0x7f0701b5;
	public static final int coui_circular_progress_error_icon_rect_width = 0x7f0701b6;
	public static final int coui_circular_progress_error_stroke_width = 0x7f0701b7;
	public static final int coui_circular_progress_large_length = 0x7f0701b8;
	public static final int coui_circular_progress_large_stroke_width = 0x7f0701b9;
	public static final int coui_circular_progress_medium_length = 0x7f0701ba;
	public static final int coui_circular_progress_medium_stroke_width = 0x7f0701bb;
	public static final int coui_circular_progress_pause_icon_rect_gap = 0x7f0701bc;
	public static final int coui_circular_progress_pause_icon_rect_height = 0x7f0701bd;
	public static final int coui_circular_progress_pause_icon_rect_radius = 0x7f0701be;
	public static final int coui_circular_progress_pause_icon_rect_width = 0x7f0701bf;
	public static final int coui_circular_progress_shadow_radius = 0x7f0701c0;
	public static final int coui_circular_progress_shadow_x_bias = 0x7f0701c1;
	public static final int coui_circular_progress_shadow_y_bias = 0x7f0701c2;
	/**
	 * The next run jumps to 0x7f070309 and climbs by one to 0x7f070316 across the fourteen
	 * install_download names. Because of the jump, an ID can't be found by counting on from the
	 * previous block.
	 */
	public static final int coui_install_download_progress_circle_height = 0x7f070309;
	public static final int coui_install_download_progress_circle_round_border_radius = 0x7f07030a;
	public static final int coui_install_download_progress_circle_width = 0x7f07030b;
	public static final int coui_install_download_progress_default_circle_radius = 0x7f07030c;
	public static final int coui_install_download_progress_height = 0x7f07030d;
	public static final int coui_install_download_progress_height_large = 0x7f07030e;
	public static final int coui_install_download_progress_round_border_radius = 0x7f07030f;
	public static final int coui_install_download_progress_round_border_radius_offset = 0x7f070310;
	public static final int coui_install_download_progress_round_border_radius_small = 0x7f070311;
	public static final int coui_install_download_progress_textsize = 0x7f070312;
	public static final int coui_install_download_progress_textsize_large = 0x7f070313;
	public static final int coui_install_download_progress_width = 0x7f070314;
	/**
	 * width_in_foreign_language is an ID of its own, 0x7f070315, lying between the plain width at
	 * 0x7f070314 and width_large at 0x7f070316.
	 */
	public static final int coui_install_download_progress_width_in_foreign_language = 0x7f070315;
	public static final int coui_install_download_progress_width_large = 0x7f070316;
	/**
	 * From 0x7f07033c to 0x7f070354, the loading and lottie names form a third unbroken run of 25
	 * entries.
	 */
	public static final int coui_loading_large_height = 0x7f07033c;
	public static final int coui_loading_large_width = 0x7f07033d;
	public static final int coui_loading_max_large_height = 0x7f07033e;
	public static final int coui_loading_max_large_width = 0x7f07033f;
	public static final int coui_loading_menu_icon_margin_horizontal = 0x7f070340;
	public static final int coui_loading_small_height = 0x7f070341;
	public static final int coui_loading_small_width = 0x7f070342;
	public static final int coui_loading_small_width_in_menu = 0x7f070343;
	public static final int coui_loading_textview_bottom_margin = 0x7f070344;
	public static final int coui_loading_textview_left_margin = 0x7f070345;
	public static final int coui_loading_textview_top_margin = 0x7f070346;
	public static final int coui_loading_textview_top_margin_small = 0x7f070347;
	/**
	 * Heights and widths are separate IDs, for example coui_loading_view_large_height at
	 * 0x7f07034b and coui_loading_view_large_width at 0x7f07034c, so a caller that needs both
	 * sizes reads two entries.
	 */
	public static final int coui_loading_view_default_height = 0x7f070348;
	public static final int coui_loading_view_default_length = 0x7f070349;
	public static final int coui_loading_view_default_width = 0x7f07034a;
	public static final int coui_loading_view_large_height = 0x7f07034b;
	public static final int coui_loading_view_large_width = 0x7f07034c;
	public static final int coui_loading_view_medium_height = 0x7f07034d;
	public static final int coui_loading_view_medium_width = 0x7f07034e;
	public static final int coui_loading_view_refresh_height = 0x7f07034f;
	public static final int coui_loading_view_refresh_width = 0x7f070350;
	public static final int coui_lottie_loading_view_large_height = 0x7f070351;
	public static final int coui_lottie_loading_view_large_width = 0x7f070352;
	public static final int coui_lottie_loading_view_small_height = 0x7f070353;
	public static final int coui_lottie_loading_view_small_width = 0x7f070354;
	/**
	 * This entry stands alone at 0x7f0705a1, far past the previous value 0x7f070354, yet it still
	 * begins with 0x7f07 like every value in this class.
	 */
	public static final int coui_upload_or_download_strokewidth = 0x7f0705a1;

}
