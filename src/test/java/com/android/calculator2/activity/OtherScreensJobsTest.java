/*
 * Opens the app's secondary screens (More functions, Settings, About, Privacy) through the intents
 * and taps a user or the system would use, and queries the settings search provider as a settings
 * app does. Which items appear depends on whether a rate server address is set and on the default
 * language. setRateAddress writes the system setting and also updates FeatureFlags values it has
 * already cached. Helpers build grid items and lay out preference lists so that taps reach real
 * bound views, and startNext turns the intent an activity just started into the next activity
 * under test. Locale changes are undone after each test.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchIndexablesContract;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.calculator2.activity.unit.LengthConvertActivity;
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity;
import com.coloros.calculator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs O1-O4 and O10: More functions, Settings, About, Privacy and the settings search provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class OtherScreensJobsTest {
    /**
     * Both URIs use the provider's authority plus the standard search-indexables paths: one lists
     * the indexable rows, the other the keys to leave out.
     */
    private static final Uri SEARCH_RAW =
            Uri.parse("content://com.android.calculator2.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
    private static final Uri SEARCH_NON_INDEXABLE =
            Uri.parse("content://com.android.calculator2.search/" + SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, so the locale in effect before any test changed
     * it is restored afterwards.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    /**
     * Points the app at a rate server address (empty = a region without the server) the way the
     * system does, through the setting FeatureFlags reads; where FeatureFlags has already read it once,
     * its kept values are brought in line with the new setting.
     */
    public static void setRateAddress(Context context, String address) throws Exception {
        // The app reads this system setting to learn the rate server address.
        android.provider.Settings.System.putString(context.getContentResolver(),
                "com.oplus.calculator.rate_address", address);
        Class<?> flags = Class.forName("app.calculator.util.FeatureFlags");
        // Values line up with the names below by index: the address goes into the rate-address
        // delegate, and whether it is empty goes into the empty-region delegate.
        Object[] values = {address, address.isEmpty()};
        String[] names = {"rateAddress$delegate", "emptyRegion$delegate"};
        for (int i = 0; i < names.length; i++) {
            Field delegate = flags.getDeclaredField(names[i]);
            delegate.setAccessible(true);
            // Each property is a Kotlin lazy delegate stored in a static field; once initialized
            // it never reads the setting again, so its cached _value is overwritten. A delegate
            // not yet initialized is left alone and will read the new setting when first used.
            kotlin.Lazy<?> lazy = (kotlin.Lazy<?>) delegate.get(null);
            if (lazy.isInitialized()) {
                Field value = lazy.getClass().getDeclaredField("_value");
                value.setAccessible(true);
                value.set(lazy, values[i]);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(Activity activity) {
        // Every More functions test finds the grid through this id.
        return activity.findViewById(R.id.choose_function_common_grid_view);
    }

    /** The names the More functions grid shows, and a click on the item with the given name. */
    private static List<String> gridNames(MoreFuncActivity activity) {
        // Each item view is built straight from the adapter with no view to recycle, so the names
        // do not depend on the grid having been laid out.
        List<String> names = new ArrayList<>();
        GridView grid = grid(activity);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((android.widget.TextView) item.findViewById(R.id.function_name)).getText().toString());
        }
        return names;
    }

    /** A user's tap on the item with that name, more than the 800 ms tap guard after any earlier tap. */
    static Intent clickGridItem(MoreFuncActivity activity, String name) throws InterruptedException {
        // A real sleep, 50 ms longer than the tap guard, so an earlier tap in the same test cannot
        // block this one.
        Thread.sleep(850);
        GridView grid = grid(activity);
        int index = gridNames(activity).indexOf(name);
        // Fails with the item name if the grid does not offer it.
        assertTrue(name + " offered", index >= 0);
        View item = grid.getAdapter().getView(index, null, grid);
        item.findViewById(R.id.function_layout).performClick();
        // Returns whatever the tap started, which is null if the tap opened nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static PreferenceFragmentCompat preferenceFragment(FragmentActivity activity) {
        // Returns the first preference fragment the activity holds and fails the test if it has
        // none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) fragment;
            }
        }
        throw new AssertionError("no preference screen in " + activity);
    }

    /** Taps the row of the preference with this key in the screen's list, as a user does. */
    private static void clickPreferenceRow(FragmentActivity activity, String key) {
        PreferenceFragmentCompat fragment = preferenceFragment(activity);
        RecyclerView list = fragment.getListView();
        // The adapter position of a key is negative when that preference is absent or hidden,
        // which the next assertion catches.
        int position = ((PreferenceGroupAdapter) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        assertTrue(key + " shown", position >= 0);
        // The list has no size until it is measured and laid out, so it is given a fixed 1080 by
        // 2400 pixel box; without this no view holder would be bound for the row.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(key + " row bound", holder);
        // Clicking the bound row view goes through the same click path as a user's tap.
        holder.itemView.performClick();
        idle();
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // Reads the intent the previous tap started and builds the expected activity from that
        // same intent, so its action and extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    // O1: the converter grid lists the converters and an item opens its screen.
    @Test
    public void moreFunctionsGridOpensTheConverters() throws Exception {
        // A non-empty address puts the app in a region with a rate server, so currency exchange is
        // offered.
        setRateAddress(context, "http://127.0.0.1:1");
        MoreFuncActivity activity = Robolectric.buildActivity(MoreFuncActivity.class,
                new Intent(context, MoreFuncActivity.class)).setup().get();
        List<String> names = gridNames(activity);
        // With the server present, currency exchange is the first item in the grid.
        assertEquals(context.getString(R.string.currency_exchange), names.get(0));
        assertTrue(names.contains(context.getString(R.string.unit_base)));
        Intent length = clickGridItem(activity, context.getString(R.string.length_convert));
        assertEquals(LengthConvertActivity.class.getName(), length.getComponent().getClassName());
        Intent currency = clickGridItem(activity, context.getString(R.string.currency_exchange));
        assertEquals(ExchangeRateActivity.class.getName(), currency.getComponent().getClassName());
        Intent base = clickGridItem(activity, context.getString(R.string.unit_base));
        assertEquals(BaseConvertActivity.class.getName(), base.getComponent().getClassName());
        // A second tap within 800 ms of the first opens nothing more.
        GridView grid = grid(activity);
        // This tap follows the base converter tap with no wait, inside the 800 ms guard, so
        // nothing is started.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.function_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // O1: the calculator's own toolbar items open More functions and Settings.
    @Test
    public void calculatorToolbarOpensMoreFunctionsAndSettings() throws Exception {
        setRateAddress(context, "http://127.0.0.1:1");
        // The calculator is found through the manifest launch intent, as a launcher would find it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity calculator = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle();
        android.app.Dialog statement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // On first start a statement dialog is shown; its positive button must be pressed before
        // the toolbar is used.
        assertTrue("statement dialog", statement.isShowing());
        ((androidx.appcompat.app.AlertDialog) statement).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        androidx.appcompat.widget.Toolbar toolbar = calculator.findViewById(R.id.toolbar);
        // Running the menu items by id takes the same path as a tap on the toolbar.
        toolbar.getMenu().performIdentifierAction(R.id.item_open_conversion, 0);
        startNext(calculator, MoreFuncActivity.class);
        toolbar.getMenu().performIdentifierAction(R.id.item_setting, 0);
        startNext(calculator, SettingActivity.class);
    }

    // O2: a settings search result (the row key extra) highlights that row; the failure extras of
    // the plug-in notification show the download failure, as the tap on it after a user's install.
    @Test
    public void settingsExtrasHighlightTheRowAndShowThePluginFailure() throws Exception {
        setRateAddress(context, "http://127.0.0.1:1");
        // This is the extra a settings search result sets to point at a row.
        Intent search = new Intent(context, SettingActivity.class).putExtra(":settings:fragment_args_key", "pref_about");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, search).setup().get();
        // 400 ms of looper time lets the delayed highlight run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        RecyclerView list = preferenceFragment(activity).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition("pref_about");
        // Laid out like clickPreferenceRow, so the view holders exist for the checks below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        // Only the about row gets a foreground; row 0 stays without one.
        assertNotNull("about row highlighted", list.findViewHolderForAdapterPosition(position).itemView.getForeground());
        assertNull(list.findViewHolderForAdapterPosition(0).itemView.getForeground());

        // A fresh process whose user had started the install before the failure.
        app.feature.PluginHelpManager.INSTANCE.setPluginHelp(null);
        // Clearing the plug-in helper and marking the application initialized sets up the state
        // the failure path expects; the flag is reset at the end so other tests start
        // uninitialized.
        com.android.calculator2.CalculatorApplication.setInitialized(true);
        Intent failure = new Intent("oplus.intent.action.CALCULATOR_SETTING").setClass(context, SettingActivity.class)
                .putExtra("source", "self").putExtra("errorCode", -6).putExtra("fileSize", 1024L);
        Robolectric.buildActivity(SettingActivity.class, failure).setup();
        // The failure dialog shows after a delay, so the looper is advanced by 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("failure dialog", shown != null && shown.isShowing());
        assertEquals(context.getString(R.string.voice_sdk_download_fails),
                ((android.widget.TextView) shown.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        com.android.calculator2.CalculatorApplication.setInitialized(false);
    }

    // O2: the settings action reaches SettingActivity and its rows are there; About (O3) and
    // Privacy (O4) open from their rows.
    @Test
    public void settingsActionOpensSettingsWithItsRows() throws Exception {
        setRateAddress(context, "http://127.0.0.1:1");
        // Limiting the action to this app's package means resolveActivity can only find this app's
        // own handler.
        Intent action = new Intent("oplus.intent.action.CALCULATOR_SETTING").setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(action, 0);
        assertNotNull("the manifest answers the settings action", info);
        // The resolved component is set explicitly so the built activity gets exactly what the
        // manifest declares.
        action.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, action).setup().get();
        idle();
        PreferenceFragmentCompat fragment = preferenceFragment(activity);
        assertEquals(context.getString(R.string.setting), activity.getTitle().toString());
        Preference version = fragment.findPreference("pref_version");
        // The version the manifest gives.
        assertEquals("1.0", version.getSummary());
        // Help and feedback shows because a rate address is set.
        assertTrue(fragment.findPreference("pref_help_feedback").isVisible());

        clickPreferenceRow(activity, "pref_about");
        startNext(activity, AboutActivity.class);
        clickPreferenceRow(activity, "pref_privacy");
        startNext(activity, PrivacyActivity.class);
    }

    // O3: About shows the app row and opens the open-source notices.
    @Test
    public void aboutOpensOpenSourceNotices() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(context, AboutActivity.class)).setup().get();
        idle();
        // The about screen shows the same manifest version with a label in front.
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        clickPreferenceRow(about, "pref_open_source");
        OpenSourceNoticeActivity notices = startNext(about, OpenSourceNoticeActivity.class);
        assertFalse(notices.isFinishing());
    }

    // O4: Privacy's statement row asks for the statement page; with no app to answer it the
    // screen stays.
    @Test
    public void privacyStatementRowAsksForTheStatementPage() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(context, PrivacyActivity.class)).setup().get();
        idle();
        clickPreferenceRow(privacy, "pref_open_privacy");
        // The row still starts an intent aimed at another package; Robolectric records it even
        // though no installed app answers it.
        Intent statement = shadowOf(privacy).getNextStartedActivity();
        assertNotNull(statement);
        assertEquals("com.coloros.bootreg", statement.getPackage());
        assertFalse(privacy.isFinishing());
    }

    // O10: the settings search provider, queried as the settings app does, returns one row a
    // setting, each leading back to the settings action.
    @Test
    public void settingsSearchReturnsTheSettingsRows() throws Exception {
        setRateAddress(context, "http://127.0.0.1:1");
        Map<String, String> rows = searchRows();
        // Six settings rows come back, counted by distinct key.
        assertEquals(6, rows.size());
        assertEquals(context.getString(R.string.about_calculator), rows.get("pref_about"));
        assertEquals(context.getString(R.string.feedback), rows.get("pref_help_feedback"));
        try (Cursor cursor = context.getContentResolver().query(SEARCH_RAW, null, null, null, null)) {
            // Only the first row's intent fields are checked: every row must lead back to the
            // settings action in this app's package.
            cursor.moveToFirst();
            assertEquals("oplus.intent.action.CALCULATOR_SETTING", cursor.getString(
                    cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_ACTION)));
            assertEquals(context.getPackageName(), cursor.getString(
                    cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_PACKAGE)));
        }
        try (Cursor keys = context.getContentResolver().query(SEARCH_NON_INDEXABLE, null, null, null, null)) {
            assertTrue(keys.moveToFirst());
            // The first non-indexable row starts with the voice setting key followed by a
            // semicolon.
            assertTrue(keys.getString(0).startsWith("pref_voice_setting;"));
        }
    }

    private Map<String, String> searchRows() {
        // Maps each row key to its title; a repeated key would keep only its last title.
        Map<String, String> rows = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(SEARCH_RAW, null, null, null, null)) {
            int key = cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_KEY);
            int title = cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_TITLE);
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(key), cursor.getString(title));
            }
        }
        return rows;
    }

    // Rules: which items More functions offers and which rows search and settings show, per
    // region (no rate server: no currency, no feedback) and language (mortgage only for zh/ug/bo).
    @Test
    public void regionAndLanguageDecideTheOfferedItems() throws Exception {
        // An empty address means a region without the server, so currency exchange and feedback
        // are dropped from every screen that offers them.
        setRateAddress(context, "");
        MoreFuncActivity noServer = Robolectric.buildActivity(MoreFuncActivity.class,
                new Intent(context, MoreFuncActivity.class)).setup().get();
        List<String> names = gridNames(noServer);
        assertFalse(names.contains(context.getString(R.string.currency_exchange)));
        // With currency gone, length conversion moves to the first place.
        assertEquals(context.getString(R.string.length_convert), names.get(0));
        // Mortgage is also absent because the default locale at this point is not one of zh, ug or
        // bo.
        assertFalse(names.contains(context.getString(R.string.mortgage)));
        assertFalse(searchRows().containsKey("pref_help_feedback"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(context, SettingActivity.class)).setup().get();
        assertFalse(preferenceFragment(settings).findPreference("pref_help_feedback").isVisible());

        setRateAddress(context, "http://127.0.0.1:1");
        // Chinese turns mortgage on; the server is back, so currency is first and mortgage second.
        Locale.setDefault(Locale.CHINA);
        MoreFuncActivity chinese = Robolectric.buildActivity(MoreFuncActivity.class,
                new Intent(context, MoreFuncActivity.class)).setup().get();
        List<String> zhNames = gridNames(chinese);
        // The name is read through the activity's own resources so that it matches the language
        // the grid was built in.
        assertEquals(chinese.getString(R.string.mortgage), zhNames.get(1));
        Intent mortgage = clickGridItem(chinese, chinese.getString(R.string.mortgage));
        assertEquals(MortgageConvertActivity.class.getName(), mortgage.getComponent().getClassName());
        Locale.setDefault(Locale.US);
        MoreFuncActivity english = Robolectric.buildActivity(MoreFuncActivity.class,
                new Intent(context, MoreFuncActivity.class)).setup().get();
        // English drops only mortgage, so its grid holds one item fewer than the Chinese one.
        assertEquals(zhNames.size() - 1, gridNames(english).size());
    }
}
