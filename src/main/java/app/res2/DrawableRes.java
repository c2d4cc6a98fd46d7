/*
 * Gives drawable names fixed int IDs as compile-time constants in an abstract class that holds
 * only fields. Every value begins with 0x7f08 and rises strictly down the list, with jumps such as
 * 0x7f0803e8 to 0x7f0803ea, so IDs can't be derived from their neighbours.
 */
package app.res2;

public abstract class DrawableRes {
	public static final int coui_install_load_progress_circle_load = 0x7f0803b5;
	public static final int coui_install_load_progress_circle_pause = 0x7f0803b6;
	public static final int coui_install_load_progress_circle_reload = 0x7f0803b7;
	public static final int coui_progress_indeterminate_horizontal = 0x7f0803e8;
	public static final int coui_progressbar_indeterminate1 = 0x7f0803ea;
	public static final int coui_progressbar_indeterminate2 = 0x7f0803eb;
	public static final int coui_progressbar_indeterminate3 = 0x7f0803ec;
	/**
	 * The six star entries and the two ratingbar entries run unbroken from 0x7f0803ee to
	 * 0x7f0803f5.
	 */
	public static final int coui_rate_star_big_half = 0x7f0803ee;
	public static final int coui_rate_star_big_off = 0x7f0803ef;
	public static final int coui_rate_star_big_on = 0x7f0803f0;
	public static final int coui_rate_star_small_half = 0x7f0803f1;
	public static final int coui_rate_star_small_off = 0x7f0803f2;
	public static final int coui_rate_star_small_on = 0x7f0803f3;
	public static final int coui_ratingbar_drawable_big = 0x7f0803f4;
	public static final int coui_ratingbar_drawable_small = 0x7f0803f5;
}
