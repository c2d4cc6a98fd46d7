/*
 * Gives color names fixed int IDs as compile-time constants in an abstract class that holds only
 * fields. Every value begins with 0x7f06, which keeps it apart from the attribute, dimension and
 * drawable tables, and values rise strictly down the list, so each name has its own number.
 */
package app.res2;

public abstract class ColorRes {
	public static final int couiLoadingViewMediumColor = 0x7f060202;
	public static final int coui_circular_progress_shadow_color = 0x7f0605d2;
	public static final int coui_circular_progressbar_default_track_primary_tint = 0x7f0605d3;
	public static final int coui_circular_progressbar_default_track_secondary_tint = 0x7f0605d4;
	public static final int coui_install_load_progress_circle_color_pause = 0x7f0607bb;
	public static final int coui_install_load_progress_circle_color_reload = 0x7f0607bc;
	public static final int coui_install_load_progress_text_color_in_progress = 0x7f0607bd;
	/**
	 * The double underscore and the spelling are part of the identifier, so callers must use it
	 * exactly as written.
	 */
	public static final int coui_loading_view_backgroud_circle__default_color = 0x7f0607d3;
	public static final int coui_loading_view_default_color = 0x7f0607d4;
	public static final int coui_progressbar_background_color_disabled = 0x7f060817;
	public static final int coui_progressbar_background_color_normal = 0x7f060818;
	public static final int coui_progressbar_background_dark_color_disabled = 0x7f060819;
	public static final int coui_progressbar_background_dark_color_normal = 0x7f06081a;
	public static final int coui_progressbar_background_light_color_disabled = 0x7f06081b;
	public static final int coui_progressbar_background_light_color_normal = 0x7f06081c;
	/**
	 * The selector sits at 0x7f06081d, just after the six background color entries 0x7f060817 to
	 * 0x7f06081c, and it is an ID of its own, not one derived from those six.
	 */
	public static final int coui_progressbar_background_selector = 0x7f06081d;
	public static final int coui_progressbar_color_disabled = 0x7f06081e;
	public static final int coui_progressbar_dark_color_disabled = 0x7f06081f;
	public static final int coui_progressbar_light_color_disabled = 0x7f060820;
	public static final int coui_progressbar_progress_color_disabled = 0x7f060821;
	public static final int coui_progressbar_progress_dark_color_disabled = 0x7f060822;
	public static final int coui_progressbar_progress_light_color_disabled = 0x7f060823;
	public static final int coui_progressbar_progress_selector = 0x7f060824;
	public static final int coui_tint_selector = 0x7f06089d;
	public static final int coui_upload_or_download_paintcolor = 0x7f0608ad;
}
