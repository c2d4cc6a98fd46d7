/*
 * Holds int constants named after user-facing strings; each is a compile-time constant, so callers
 * keep their own copies of the values. Two prefix groups make up most of the list: abc_ entries
 * for action bar, menu, search view and share provider text, and sau_dialog_ entries for update
 * and install prompts. Two entries without a prefix follow.
 */
package strings;

public abstract class StringRes {
    /**
     * Every abc_ constant, from the first through abc_toolbar_collapse_description, holds a
     * consecutive value.
     */
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    /**
     * The shortcut label constants name one modifier or special key each, and
     * abc_prepend_shortcut_label follows right after them.
     */
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    /**
     * The search view descriptions cover clear, query, search, submit and voice, each as its own
     * constant.
     */
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    /**
     * The sau_dialog_ constants also run consecutively, though their values start well after the
     * abc_ block.
     */
    public static final int sau_dialog_description_head = 2131821151;
    public static final int sau_dialog_download_install = 2131821152;
    public static final int sau_dialog_downloaded_prompt = 2131821153;
    public static final int sau_dialog_install_later = 2131821154;
    public static final int sau_dialog_install_now = 2131821155;
    public static final int sau_dialog_mobile_propmt = 2131821156;
    public static final int sau_dialog_new_version = 2131821157;
    public static final int sau_dialog_size = 2131821158;
    public static final int sau_dialog_upgrade_exit = 2131821159;
    public static final int sau_dialog_upgrade_installing = 2131821160;
    public static final int sau_dialog_upgrade_later = 2131821161;
    public static final int sau_dialog_upgrade_now = 2131821162;
    public static final int sau_dialog_upgrade_running = 2131821163;
    public static final int sau_dialog_vername = 2131821164;
    /**
     * search_menu_title and status_bar_notification_info_overflow stand outside both prefix
     * groups, and their values aren't adjacent.
     */
    public static final int search_menu_title = 2131821167;
    public static final int status_bar_notification_info_overflow = 2131821198;
}
