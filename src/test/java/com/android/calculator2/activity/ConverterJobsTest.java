/*
 * Drives the converter screens end to end under Robolectric and checks what their displays show.
 * Each test opens an activity through startAgreed, which also presses the positive button of any
 * dialog that shows at start; the currency screen goes through startExchange, which first checks
 * that its action resolves. Keys are pressed with type or slide, and the displays are polled with
 * await until the expected text appears. setUp starts the rate server and brings the network
 * online, and the tests then change that state themselves: they switch the server offline, stop it
 * or take the network away. The remaining helpers read display text and search the view and
 * fragment trees.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.calculator2.activity.unit.LengthConvertActivity;
import com.android.calculator2.activity.unit.TemperatureConvertActivity;
import com.android.calculator2.data.provider.ConverterDataJobsTest;
import com.coloros.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dataload.DataLoadEngine;
import chooseunit.ChooseCurrencyFragment;
import chooseunit.ChooseUnitFragment;
import host.rateserver.RateServer;

/**
 * Jobs V1, V2, V4 and V6 through the screens as the app starts them: the currency screen from its
 * action with the rate server stand-in on loopback, the currency chooser, the unit screens and the
 * number base screen, typed on their own keypads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class ConverterJobsTest {
    /**
     * Application context shared by setUp and the tests, used for resources, preferences and
     * system services.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Every activity in the tests is built from this same application, so services and
        // preferences read through it are the ones the screens see.
        context = RuntimeEnvironment.getApplication();
        ConverterDataJobsTest.setDeviceDensity(context);
        // The server runs before any screen is started, so the currency screen's first request has
        // something to reach.
        ConverterDataJobsTest.startRateServer(context);
        setWifi(true);
    }

    /** A validated Wi-Fi network, as on a phone online; false takes every network away. */
    public static void setWifi(boolean online) {
        // Static and reached through the application rather than the context field, so it can be
        // called from outside this class.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = Shadows.shadowOf(manager);
        if (online) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // The capabilities are attached to whichever network is active now, so a capability
            // check on that network sees Wi-Fi and validated.
            shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        } else {
            // Going offline marks the default network inactive and clears the active network info,
            // so a screen asking for it gets null.
            shadow.setDefaultNetworkActive(false);
            shadow.setActiveNetworkInfo(null);
        }
    }

    /** V1: 100 USD from the intent reads 92 EUR by the server's rates, and the tip shows. */
    @Test
    public void exchangeRateConvertsIntentAmount() throws Exception {
        ExchangeRateActivity activity = startExchange("USD", "EUR", "100");
        // Conversion arrives after the rate request, so the result is polled rather than read
        // once. 100 USD giving 92 EUR means the server's rate is 0.92 EUR per USD.
        await(activity, () -> text(activity, R.id.currency_name_dst_edit_text).contains("92"));
        assertTrue(text(activity, R.id.currency_src_currency_name).contains("US Dollar"));
        assertTrue(text(activity, R.id.rate_update_text_view).length() > 0);
        // The toolbar shows at the top of the screen, above the rates.
        View toolbar = activity.findViewById(R.id.toolbar);
        // getLocationOnScreen fills x then y, so index 1 is each view's top edge.
        int[] bar = new int[2];
        int[] rates = new int[2];
        toolbar.getLocationOnScreen(bar);
        activity.findViewById(R.id.currency_src_currency_name).getLocationOnScreen(rates);
        // Passes only if the toolbar starts on screen and ends at or above the top of the source
        // currency name.
        assertTrue(bar[1] >= 0 && bar[1] + toolbar.getHeight() <= rates[1]);

        // Typing 5 on the keypad replaces the amount: 5 USD = 4.6 EUR.
        type(activity, "C5");
        // number strips grouping, so an exact match works: 5 × 0.92 = 4.6.
        await(activity, () -> number(activity, R.id.currency_name_dst_edit_text).equals("4.6"));

        // The swap key exchanges the two currencies.
        activity.findViewById(R.id.convert_button).performClick();
        // Runs main-looper tasks posted by the swap before the names are polled.
        idle();
        await(activity, () -> text(activity, R.id.currency_src_currency_name).contains("Euro")
                && text(activity, R.id.currency_dst_currency_name).contains("US Dollar"));
    }

    /**
     * Error paths of the currency screen: an offline server is reported in a toast; a server
     * that does not answer, with no stored rates, shows the service error view; with no network
     * at all the network error view shows.
     */
    @Test
    public void exchangeRateErrorViews() throws Exception {
        // Keeps a handle on the rate server so its answers can be switched during the test.
        RateServer server = ConverterDataJobsTest.startRateServer(context);
        server.setOffline(true);
        ExchangeRateActivity offline = startExchange("USD", "EUR", "100");
        // With no stored rates, an offline answer has to show up as a toast carrying this string.
        await(offline, () -> context.getString(R.string.server_data_off_line)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Back online so that the next screen can load and store rates.
        server.setOffline(false);

        // With rates stored, an offline answer still shows the stored pair and converts with it.
        ExchangeRateActivity online = startExchange("USD", "EUR", "100");
        await(online, () -> text(online, R.id.currency_name_dst_edit_text).contains("92"));
        // Waits until DataLoadEngine reports no update running, so the rates are stored before the
        // server goes offline again.
        ConverterDataJobsTest.waitFor(() -> !DataLoadEngine.getUpdatingFlag().get());
        server.setOffline(true);
        // Clears toasts so the next check can only pass on a toast raised by the new screen.
        ShadowToast.reset();
        ExchangeRateActivity stored = startExchange("USD", "EUR", "100");
        await(stored, () -> context.getString(R.string.server_data_off_line)
                .equals(ShadowToast.getTextOfLatestToast()));
        await(stored, () -> text(stored, R.id.currency_src_currency_name).contains("US Dollar")
                && text(stored, R.id.currency_name_dst_edit_text).contains("92"));
        server.setOffline(false);

        // The port is kept so that the server comes back at the same address after stopping.
        int port = Uri.parse(server.getBaseUrl()).getPort();
        server.stop();
        try {
            ExchangeRateActivity down = startExchange("USD", "EUR", "100");
            await(down, () -> down.findViewById(R.id.service_error_tip_layout).getVisibility() == View.VISIBLE);
            // The content is hidden as INVISIBLE, not GONE, so it keeps its place in the layout.
            assertEquals(View.INVISIBLE, down.findViewById(R.id.content_rl).getVisibility());
        } finally {
            // Restarting in finally brings the server back even when an assertion above fails.
            server.start(port);
        }

        // From here on there is no active network at all, not just an unresponsive server.
        setWifi(false);
        ExchangeRateActivity noNetwork = startExchange("USD", "EUR", "100");
        await(noNetwork, () -> noNetwork.findViewById(R.id.network_not_connect_tip_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, noNetwork.findViewById(R.id.content_rl).getVisibility());
        // It says so, and its action opens the wireless settings once the keyguard is dismissed.
        View networkError = noNetwork.findViewById(R.id.network_not_connect_tip_layout);
        // findText searches the tip's tree for any text view containing the string.
        assertNotNull(findText(networkError, context.getString(R.string.no_network_connect)));
        // The keyguard is locked during the click and unlocked after it, before the started
        // activity is checked.
        ShadowKeyguardManager keyguard = Shadows.shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setKeyguardLocked(true);
        findText(networkError, context.getString(R.string.setting)).performClick();
        keyguard.setKeyguardLocked(false);
        // getNextStartedActivity returns the intent the shadow recorded when the screen started an
        // activity.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                Shadows.shadowOf(noNetwork).getNextStartedActivity().getAction());
    }

    /**
     * V1 refresh: the refresh icon asks the rate server again (a new answer is stored) and the tip
     * returns with the update time; with the network gone, the same icon shows the no-network
     * snackbar.
     */
    @Test
    public void exchangeRateRefreshAsksServerAgain() throws Exception {
        ExchangeRateActivity activity = startExchange("USD", "EUR", "100");
        await(activity, () -> text(activity, R.id.currency_name_dst_edit_text).contains("92"));
        // The stored update time lives in this preference file under the key read below.
        SharedPreferences record = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        ConverterDataJobsTest.waitFor(() -> !DataLoadEngine.getUpdatingFlag().get());
        // Baseline taken after the first load has finished, so any later store must raise it.
        long first = record.getLong("rate_update_time2", 0L);
        // The short pause lets the next stored time differ from the baseline.
        Thread.sleep(20);
        activity.findViewById(R.id.refresh_icon).performClick();
        // Checked straight after the click with no idle, so the refreshing text must be set
        // synchronously by the click.
        assertEquals(context.getString(R.string.refreshing), text(activity, R.id.rate_update_text_view));
        await(activity, () -> record.getLong("rate_update_time2", 0L) > first);
        // The expected tip is built from the activity's own update time, filled into the tip
        // format string.
        String tip = String.format(context.getString(R.string.rate_update_tip_india_new), activity.getRateUpdateTime());
        // Idling inside the condition lets posted UI updates run between polls.
        await(activity, () -> { idle(); return tip.equals(text(activity, R.id.rate_update_text_view)); });

        setWifi(false);
        activity.findViewById(R.id.refresh_icon).performClick();
        idle();
        // The snackbar is found in the decor view by the material library's snackbar text id.
        View bar = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(bar);
        assertEquals(context.getString(R.string.no_network_connect), ((TextView) bar).getText().toString());
    }

    /**
     * V2: the destination name opens the chooser, whose A-Z index ends above the screen's bottom
     * edge; picking JPY converts into yen.
     */
    @Test
    public void chooseCurrencyPicksDestination() throws Exception {
        ExchangeRateActivity activity = startExchange("USD", "EUR", "100");
        await(activity, () -> text(activity, R.id.currency_name_dst_edit_text).contains("92"));
        activity.findViewById(R.id.currency_name_dst_linear_layout).performClick();
        idle();
        // The chooser fragment and its rows appear asynchronously, so listed returns null until
        // JPY is shown.
        await(activity, () -> listed(activity, ChooseCurrencyFragment.class, "JPY") != null);
        View index = find(activity, ChooseCurrencyFragment.class).getView().findViewById(R.id.spell_bar);
        // Waits for a layout pass that gives the index a height; before that the position check
        // below means nothing.
        await(activity, () -> { idle(); return index.isShown() && index.getHeight() > 0; });
        int[] at = new int[2];
        index.getLocationOnScreen(at);
        // The bottom of the index must not pass the root view's height, the bottom of the window.
        assertTrue(at[1] + index.getHeight() <= index.getRootView().getHeight());
        // A search that finds nothing shows the empty state's title.
        ChooseCurrencyFragment chooser = find(activity, ChooseCurrencyFragment.class);
        // The fragment's search view and empty state view are used directly as fields.
        chooser.currencySearchView.setText("zzzq");
        idle();
        assertTrue(chooser.mEmptyStateView.isShown());
        assertNotNull(findText(chooser.mEmptyStateView, context.getString(R.string.no_search_result)));
        // Clearing the search brings the full list back, so JPY can be found again.
        chooser.currencySearchView.setText("");
        idle();
        // The row's text view has no click listener of its own, so the nearest ancestor that has
        // one takes the click.
        clickableParent(listed(activity, ChooseCurrencyFragment.class, "JPY")).performClick();
        // Grouping may or may not appear, so both forms are accepted. 100 USD at 151.6 JPY per USD
        // is 15,160.
        await(activity, () -> text(activity, R.id.currency_name_dst_edit_text).contains("15,160")
                || text(activity, R.id.currency_name_dst_edit_text).contains("15160"));
    }

    /** V4: 5 typed in the length screen (m to km) reads 0.005; picking Mile in the chooser converts to mi. */
    @Test
    public void lengthScreenConvertsAndPicksUnit() throws Exception {
        // A plain explicit intent; startAgreed still dismisses any dialog shown on start.
        Activity activity = startAgreed(new Intent(context, LengthConvertActivity.class));
        // The user taps the source field, then types.
        activity.findViewById(R.id.unit_src_edit_text).performClick();
        // 5000 m is 5 km, so the destination reads 5 after grouping is stripped.
        type(activity, "C5000");
        await(activity, () -> number(activity, R.id.unit_dst_edit_text).equals("5"));
        activity.findViewById(R.id.unit_dst_linear_layout).performClick();
        idle();
        await(activity, () -> listed(activity, ChooseUnitFragment.class, "Mile") != null);
        clickableParent(listed(activity, ChooseUnitFragment.class, "Mile")).performClick();
        idle();
        // 5 km is 5 / 1.609344 ≈ 3.10686 miles; the tolerance allows for rounding on the display.
        await(activity, () -> Math.abs(value(activity, R.id.unit_dst_edit_text) - 3.10686) < 1e-5);
        assertTrue(text(activity, R.id.unit_dst_name).contains("Mile"));

        // A finger slid from 5 onto 6, moving on there, enters 6 when it lifts.
        type(activity, "C");
        // Clears first, so the slide alone must produce the 6.
        slide(activity.findViewById(R.id.digit_5), activity.findViewById(R.id.digit_6));
        await(activity, () -> number(activity, R.id.unit_src_edit_text).equals("6"));
    }

    /** V6: 11111111 typed in binary reads 255 in decimal. */
    @Test
    public void baseScreenConvertsBinaryToDecimal() throws Exception {
        Activity activity = startAgreed(new Intent(context, BaseConvertActivity.class));
        type(activity, "C11111111");
        // Eight binary ones are 2^8 − 1 = 255.
        await(activity, () -> number(activity, R.id.unit_dst_edit_text).equals("255"));
    }

    /** Temperature by formula: 0 C reads 32 F on opening; C to F, below zero with the sign key, and zero. */
    @Test
    public void temperatureFormulas() throws Exception {
        Activity activity = startAgreed(new Intent(context, TemperatureConvertActivity.class));
        // Exact comparison works because the formula gives whole numbers here: 0 × 9 / 5 + 32 =
        // 32.
        await(activity, () -> value(activity, R.id.unit_dst_edit_text) == 32.0);
        assertEquals(0.0, value(activity, R.id.unit_src_edit_text), 0.0);
        activity.findViewById(R.id.unit_src_edit_text).performClick();
        type(activity, "C100");
        // 100 × 9 / 5 + 32 = 212.
        await(activity, () -> value(activity, R.id.unit_dst_edit_text) == 212.0);
        // Types 40 and then the sign key, giving −40, and −40 × 9 / 5 + 32 = −40.
        type(activity, "C40S");
        await(activity, () -> value(activity, R.id.unit_dst_edit_text) == -40.0);
        type(activity, "C0");
        await(activity, () -> value(activity, R.id.unit_dst_edit_text) == 32.0);
    }

    /** Base conversion of fractions, long integers and hex digits from a saved DEC/HEX choice. */
    @Test
    public void baseConversionOfFractionsAndLongIntegers() throws Exception {
        // commit writes the preferences synchronously, so the activity reads the DEC/BIN choice
        // when it starts. Each value is a resource name followed by a suffix.
        context.getSharedPreferences("unit_convert_sp", Context.MODE_PRIVATE).edit()
                .putString("base_name_src_key", context.getString(R.string.unit_base_ten) + " DEC")
                .putString("base_name_dst_key", context.getString(R.string.unit_base_two) + " BIN")
                .commit();
        Activity activity = startAgreed(new Intent(context, BaseConvertActivity.class));
        type(activity, "C0.5");
        // 0.5 is 2^−1, which is 0.1 in binary.
        await(activity, () -> number(activity, R.id.unit_dst_edit_text).equals("0.1"));
        type(activity, "C10.25");
        // 10.25 is 8 + 2 + 1/4, which is 1010.01 in binary.
        await(activity, () -> number(activity, R.id.unit_dst_edit_text).equals("1010.01"));
        // This is 2^64, one more than the largest unsigned 64-bit value, so the binary result is a
        // 1 followed by 64 zeros.
        type(activity, "C18446744073709551616");
        await(activity, () -> number(activity, R.id.unit_dst_edit_text)
                .equals("1" + "0".repeat(64)));
        // A keyboard's delete key takes one digit off it and regroups the rest.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        // Removing the last digit of 18446744073709551616 leaves 1844674407370955161, grouped in
        // threes with commas.
        assertEquals("1,844,674,407,370,955,161", text(activity, R.id.unit_src_edit_text));
    }

    /** Waits for the screen to reach a state; prints its texts when it does not. */
    private static void await(Activity activity, ConverterDataJobsTest.Condition condition) throws InterruptedException {
        // On timeout the window's text views are printed, and the same AssertionError is rethrown
        // so the test still fails.
        try {
            ConverterDataJobsTest.waitFor(condition);
        } catch (AssertionError e) {
            dump(activity.getWindow().getDecorView(), "");
            throw e;
        }
    }

    /** The number a display shows; NaN when it shows none. */
    private static double value(Activity activity, int id) {
        // A display with no parsable number yields NaN, and every == comparison against NaN is
        // false, so await keeps waiting.
        try {
            return Double.parseDouble(number(activity, id));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Keys: C clear, S sign, digits, '.' and a-f. */
    private static void type(Activity activity, String keys) {
        // Each character is pressed in order, with the looper idled after each press so its effect
        // settles before the next.
        for (char key : keys.toCharArray()) {
            int id;
            if (key == 'C') {
                // The frame around the C key takes its touches (InterceptFrameLayout).
                id = R.id.frameLayout_convert_clear;
            } else if (key == 'S') {
                id = R.id.convert_zoom_sign;
            } else if (key == '.') {
                id = R.id.dec_point;
            } else {
                // Digits and a to f are looked up as resources named digit_ plus the character. An
                // unknown character gets id 0, finds no view, and the assertion names the key.
                id = activity.getResources().getIdentifier("digit_" + key, "id", activity.getPackageName());
            }
            View view = activity.findViewById(id);
            assertNotNull("key " + key, view);
            view.performClick();
            idle();
        }
    }

    /** The text of a display without grouping (commas, or spaces in binary) and with an ASCII minus. */
    private static String number(Activity activity, int id) {
        // Removes commas and spaces and swaps the Unicode minus for '-', so results compare as
        // plain numbers. For example, "−1,000" becomes "-1000".
        return text(activity, id).replace(",", "").replace(" ", "").replace("\u2212", "-").trim();
    }

    private ExchangeRateActivity startExchange(String src, String dst, String count) {
        // An implicit action limited to this package, carrying the source, destination and amount
        // as extras.
        Intent intent = new Intent("oplus.intent.action.EXCHANGE_RATE").setPackage(context.getPackageName())
                .putExtra("srcCurrency", src).putExtra("destCurrency", dst).putExtra("srcCurrencyCount", count);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // Fails unless the action resolves to ExchangeRateActivity; the class name is then set
        // explicitly so startAgreed can read the component.
        assertEquals(ExchangeRateActivity.class.getName(), info.activityInfo.name);
        return (ExchangeRateActivity) startAgreed(intent.setClassName(context, info.activityInfo.name));
    }

    private Activity startAgreed(Intent intent) {
        Activity activity;
        try {
            // The class is loaded from the intent's component, so the intent must be explicit.
            // setup takes the activity through create, start, resume and visible.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is answered, and button1 is its positive button.
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(android.R.id.button1).performClick();
            idle();
        }
        return activity;
    }

    /** Down on one key, two moves at the centre of another and up there, as the keypad gets them. */
    private static void slide(View from, View to) {
        // Events go to the keys' parent with coordinates from getLeft and getTop, so the keypad's
        // own touch handling decides which key receives them.
        ViewGroup keypad = (ViewGroup) from.getParent();
        long start = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            View key = i == 0 ? from : to;
            // All events share one down time and come 30 ms apart; the down is at the centre of
            // from, and the moves and up are at the centre of to.
            MotionEvent event = MotionEvent.obtain(start, start + 30L * i, actions[i],
                    key.getLeft() + key.getWidth() / 2f, key.getTop() + key.getHeight() / 2f, 0);
            keypad.dispatchTouchEvent(event);
            event.recycle();
            // Runs pending tasks after each event without moving the clock further.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, running tasks due in that time, including
        // delayed ones.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing or non-text view gives an empty string, so contains checks fail instead of
        // throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        // The list is copied and grows as it is walked, so nested fragments are searched level by
        // level and the shallowest match wins; null when none matches.
        List<Fragment> all = new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment fragment = all.get(i);
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            all.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The text view showing the given text in the chooser of that type, once it is listed. */
    private static TextView listed(Activity activity, Class<? extends Fragment> chooser, String contains) {
        Fragment fragment = find(activity, chooser);
        // Null while the chooser is not yet added, so await keeps polling.
        return fragment == null ? null : findText(fragment.getView(), contains);
    }

    /**
     * Depth first in child order, returning the first text view whose text contains the string.
     */
    private static TextView findText(View view, String contains) {
        if (view == null) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(contains)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), contains);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickableParent(View view) {
        // Climbs parents until one has a click listener; null if the walk reaches a parent that is
        // not a View.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /**
     * Prints only text views, one extra space of indent per depth, with the id's entry name when
     * the id is positive. Other leaf views are skipped.
     */
    static void dump(View view, String indent) {
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + " '"
                    + ((TextView) view).getText() + "' vis=" + view.getVisibility());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + " ");
            }
        }
    }
}
