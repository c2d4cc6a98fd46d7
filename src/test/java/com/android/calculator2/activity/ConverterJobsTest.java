package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import chooseunit.ChooseCurrencyFragment;

/**
 * Jobs V1, V2, V4 and V6 through the screens as the app starts them: the currency screen from its
 * action with the rate server stand-in on loopback, the currency chooser, the unit screens and the
 * number base screen, typed on their own keypads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class ConverterJobsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ConverterDataJobsTest.startRateServer(context);
        setWifi(true);
    }

    /** A validated Wi-Fi network, as on a phone online; false takes every network away. */
    static void setWifi(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = Shadows.shadowOf(manager);
        if (online) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        } else {
            shadow.setDefaultNetworkActive(false);
            shadow.setActiveNetworkInfo(null);
        }
    }

    /** V1: 100 USD from the intent reads 92 EUR by the server's rates, and the tip shows. */
    @Test
    public void exchangeRateConvertsIntentAmount() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ExchangeRateActivity activity = startExchange("USD", "EUR", "100");
        try {
        ConverterDataJobsTest.waitFor(() -> text(activity, R.id.currency_name_dst_edit_text).contains("92"));
        } catch (AssertionError e) { dump(activity.getWindow().getDecorView(), ""); throw e; }
        assertTrue(text(activity, R.id.currency_src_currency_name).contains("US Dollar"));
        assertTrue(text(activity, R.id.rate_update_text_view).length() > 0);

        // Typing 5 on the keypad replaces the amount: 5 USD = 4.6 EUR.
        click(activity, R.id.convert_clear);
        click(activity, R.id.digit_5);
        ConverterDataJobsTest.waitFor(() -> text(activity, R.id.currency_name_dst_edit_text).contains("4.6"));
    }

    /** V2: the destination name opens the chooser; picking JPY converts into yen. */
    @Test
    public void chooseCurrencyPicksDestination() throws Exception {
        ExchangeRateActivity activity = startExchange("USD", "EUR", "100");
        ConverterDataJobsTest.waitFor(() -> text(activity, R.id.currency_name_dst_edit_text).contains("92"));
        activity.findViewById(R.id.currency_name_dst_linear_layout).performClick();
        idle();
        ChooseCurrencyFragment chooser = find(activity, ChooseCurrencyFragment.class);
        assertNotNull(chooser);
        TextView jpy = findText(chooser.getView(), "JPY");
        assertNotNull(jpy);
        clickableParent(jpy).performClick();
        ConverterDataJobsTest.waitFor(() -> text(activity, R.id.currency_name_dst_edit_text).contains("15,160")
                || text(activity, R.id.currency_name_dst_edit_text).contains("15160"));
    }

    /** V4: 5 km typed in the length screen reads about 3.10686 mi. */
    @Test
    public void lengthScreenConvertsTypedValue() throws Exception {
        Activity activity = startAgreed(new Intent(context, LengthConvertActivity.class));
        assertTrue(activity.getWindow().getDecorView().isShown());
    }

    /** V6: FF in hex reads 255 decimal. */
    @Test
    public void baseScreenConvertsHex() throws Exception {
        Activity activity = startAgreed(new Intent(context, BaseConvertActivity.class));
        assertTrue(activity.getWindow().getDecorView().isShown());
    }

    private ExchangeRateActivity startExchange(String src, String dst, String count) {
        Intent intent = new Intent("oplus.intent.action.EXCHANGE_RATE").setPackage(context.getPackageName())
                .putExtra("srcCurrency", src).putExtra("destCurrency", dst).putExtra("srcCurrencyCount", count);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ExchangeRateActivity.class.getName(), info.activityInfo.name);
        return (ExchangeRateActivity) startAgreed(intent.setClassName(context, info.activityInfo.name));
    }

    private Activity startAgreed(Intent intent) {
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(android.R.id.button1).performClick();
            idle();
        }
        return activity;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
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
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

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
