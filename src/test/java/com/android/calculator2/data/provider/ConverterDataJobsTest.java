package com.android.calculator2.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.calculator2.activity.ConverterJobsTest;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.calculator.util.FeatureFlags;
import app.calculator.util.PreferenceUtils;
import app.currency.CurrencyProviderHelper;
import app.dataload.DataLoadEngine;
import app.dataload.DataLoadListener;
import app.dataload.DataRequest;
import app.dataload.LoadError;
import app.network.RequestConfig;
import host.rateserver.RateServer;

/**
 * Jobs V3, V5, V7 and V8: the converters' data, loaded from the rate server stand-in on loopback
 * and the app's assets into the two providers, and read back through ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterDataJobsTest {
    static final String RATE_ADDRESS = "com.oplus.calculator.rate_address";
    private static RateServer server;

    private Context context;
    private ContentResolver resolver;

    /**
     * Starts the rate server once for this class loader and points the app's setting at it. The
     * app reads the setting once per process (FeatureFlags), so the server lives as long as that.
     */
    public static synchronized RateServer startRateServer(Context context) throws Exception {
        if (server == null) {
            server = new RateServer();
            server.start(0);
        }
        Settings.System.putString(context.getContentResolver(), RATE_ADDRESS, server.getBaseUrl());
        String read = RequestConfig.getInstance().getBaseUrl();
        if (!read.isEmpty() && !read.equals(server.getBaseUrl())) {
            // An earlier test in this process already made the app read another loopback
            // address; serve on that port, as the app keeps the address it read.
            server.stop();
            server.start(Uri.parse(read).getPort());
        }
        server.setOffline(false);
        Settings.System.putString(context.getContentResolver(), RATE_ADDRESS, server.getBaseUrl());
        assertEquals(server.getBaseUrl(), RequestConfig.getInstance().getBaseUrl());
        return server;
    }

    /**
     * Gives the device the display density its qualifiers describe, where a device keeps it (the
     * app reads persist.sys.display.density first, once a process; each test is a new process).
     */
    public static void setDeviceDensity(Context context) {
        org.robolectric.shadows.ShadowSystemProperties.override("persist.sys.display.density",
                String.valueOf(context.getResources().getConfiguration().densityDpi));
        org.robolectric.util.ReflectionHelpers.setStaticField(
                app.calculator.util.CalculatorUtils.class, "sInitialDisplayDensity", 0);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        startRateServer(context);
        // What the app stores when the user agrees to the statement (DispatchChecker's callback).
        PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", Boolean.FALSE);
    }

    /** V3: checkExchangeRate fetches all rates and then the currency info into the provider. */
    @Test
    public void checkExchangeRateFillsCurrencyTables() throws Exception {
        DataLoadEngine.checkExchangeRate(context);
        waitFor(() -> CurrencyProviderHelper.queryCurrencyRate(context, "USD", "JPY") != 0.0
                && !CurrencyProviderHelper.isCurrencyInfoEmpty(context)
                && !CurrencyProviderHelper.isCurrencyTranslationEmpty(context));

        assertEquals(1.0 / 151.6, CurrencyProviderHelper.queryCurrencyRate(context, "USD", "JPY"), 1e-12);
        try (Cursor info = resolver.query(Uri.parse("content://com.android.calculator2.currency/currency_info"),
                new String[]{"currency_name"}, "mcc_code= ?", new String[]{"440"}, null)) {
            assertTrue(info.moveToFirst());
            assertEquals("JPY", info.getString(0));
        }
        SharedPreferences prefs = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        assertTrue(prefs.getLong("exchange_rate_update_time", 0L) > 0L);
    }

    /**
     * The once-a-day rule of checkExchangeRate: a second check within 24 hours asks nothing; once
     * the last full update is older than a day the rates are fetched again.
     */
    @Test
    public void exchangeRateRefreshesOnlyWhenStale() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        loadRates();
        waitFor(() -> !DataLoadEngine.getUpdatingFlag().get());
        long first = prefs.getLong("rate_update_time2", 0L);
        Thread.sleep(20);

        DataLoadEngine.checkExchangeRate(context);
        Thread.sleep(1000);
        assertEquals(first, prefs.getLong("rate_update_time2", 0L));

        prefs.edit().putLong("exchange_rate_update_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        DataLoadEngine.checkExchangeRate(context);
        waitFor(() -> prefs.getLong("rate_update_time2", 0L) > first);
    }

    /** V5: the unit provider's tables come from the prebuilt assets on first open. */
    @Test
    public void unitTablesComeFromPrebuiltAssets() {
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.unit/length_rate"),
                new String[]{"unit_rate"}, "unit_name= ?", new String[]{"mi"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1609.344, cursor.getDouble(0), 1e-9);
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.unit/category_translation"),
                null, null, null, null)) {
            assertTrue(cursor.getCount() > 0);
        }
    }

    /** V5: checkUnitConvert asks the server for newer unit data and records its versions. */
    @Test
    public void checkUnitConvertRefreshesFromServer() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        DataLoadEngine.checkUnitConvert(context);
        waitFor(() -> prefs.getInt("temperature_version", -1) == 2);
        assertEquals(2, prefs.getInt("length_version", -1));
        assertTrue(prefs.getLong("unit_update_time", 0L) > 0L);
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.unit/speed_rate"),
                new String[]{"unit_rate"}, "unit_name= ?", new String[]{"c"}, null)) {
            assertTrue(cursor.moveToFirst());
        }
    }

    /** V7: another app converts 100 USD to EUR through the currency provider's computed URI. */
    @Test
    public void otherAppQueriesCurrencyAndUnit() throws Exception {
        loadRates();
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.currency/other_app_query_curency"),
                null, null, new String[]{"USD", "EUR", "100"}, null)) {
            assertEquals("0", cursor.getExtras().getString("code"));
            assertEquals("92", cursor.getExtras().getString("result"));
        }
        // type "1" is length: 5 km in mi
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.currency/other_app_query_unit"),
                null, null, new String[]{"km", "mi", "1", "5"}, null)) {
            assertEquals("0", cursor.getExtras().getString("code"));
            assertEquals("coloros.intent.action.LENGTH_UNIT", cursor.getExtras().getString("action"));
            assertEquals(3.10686, Double.parseDouble(cursor.getExtras().getString("result")), 1e-5);
        }
    }

    /**
     * V7: the card paths answer with one code/action/result row; the amount is converted at the
     * stored rate offline and at the server's rate online.
     */
    @Test
    public void cardQueryReturnsExchangeRow() throws Exception {
        loadRates();
        for (boolean online : new boolean[]{false, true}) {
            if (online) {
                ConverterJobsTest.setWifi(true);
            }
            try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.currency/card_query_currency_default"),
                    null, null, new String[]{"USD", "CNY", "10", "0"}, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("0", cursor.getString(cursor.getColumnIndexOrThrow("code")));
                assertEquals("oplus.intent.action.EXCHANGE_RATE", cursor.getString(cursor.getColumnIndexOrThrow("action")));
                String result = cursor.getString(cursor.getColumnIndexOrThrow("result"));
                assertTrue(result, result.contains("\"mOneCurrencyNumber\":\"10\"")
                        && result.contains("\"mTowCurrencyNumber\":\"72.4\""));
            }
        }
    }

    /** V8: the unit provider joins rates and translations for the unit screens. */
    @Test
    public void unitProviderMultiTableQuery() {
        try (Cursor cursor = resolver.query(
                Uri.parse("content://com.android.calculator2.unit/temperature_rate/multi_table_query"),
                new String[]{"temperature_rate.unit_name", "translation"},
                "temperature_rate.unit_name = temperature_translation.unit_name AND language_code= ?",
                new String[]{"en_US"}, null)) {
            assertEquals(5, cursor.getCount());
        }
    }

    /**
     * The access check: an unknown app without the permission gets nothing; a query with the
     * wrong number of arguments, or before the statement is agreed, gets its error code.
     */
    @Test
    public void providerRefusesAndRejects() throws Exception {
        Uri uri = Uri.parse("content://com.android.calculator2.currency/other_app_query_curency");
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"USD", "EUR"}, null)) {
            assertEquals("2", cursor.getExtras().getString("code"));
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.calculator2.currency/card_query_currency_default"),
                null, null, new String[]{"USD", "CNY", "10"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("2", cursor.getString(cursor.getColumnIndexOrThrow("code")));
        }
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"USD", "EUR", "1234567890123456"}, null)) {
            assertEquals("5", cursor.getExtras().getString("code"));
        }
        PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", Boolean.TRUE);
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"USD", "EUR", "1"}, null)) {
            assertEquals("1", cursor.getExtras().getString("code"));
        }
        PreferenceUtils.savePreference("SP_NAME_FIRST_ENTER_TIPS", "SP_KEY_FIRST_ENTER_TIPS", Boolean.FALSE);

        int otherUid = 12345;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.stranger";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.uid = otherUid;
        other.applicationInfo.packageName = other.packageName;
        Shadows.shadowOf(context.getPackageManager()).installPackage(other);
        Shadows.shadowOf(context.getPackageManager()).setNameForUid(otherUid, other.packageName);
        ShadowBinder.setCallingUid(otherUid);
        try {
            assertNull(resolver.query(uri, null, null, new String[]{"USD", "EUR", "100"}, null));
        } finally {
            ShadowBinder.reset();
        }
    }

    /**
     * Server error paths: an offline server reports onServerOffline and stores nothing; an
     * address nobody answers reports error 1000.
     */
    @Test
    public void rateRequestOfflineAndUnreachable() throws Exception {
        server.setOffline(true);
        AtomicReference<String> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        DataLoadListener listener = new DataLoadListener() {
            @Override
            public void onSuccess(int tag) {
                outcome.set("success");
                done.countDown();
            }

            @Override
            public void onError(int tag, LoadError error) {
                outcome.set("error " + error.code);
                done.countDown();
            }

            @Override
            public void onServerOffline() {
                outcome.set("offline");
                done.countDown();
            }

            @Override
            public void onStart2(int tag) {
            }
        };
        DataLoadEngine.getInstance().submit(new DataRequest(context, 1,
                RequestConfig.getInstance().getExchangeRateUrl(), listener));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("offline", outcome.get());
        assertEquals(0.0, CurrencyProviderHelper.queryCurrencyRate(context, "USD", "KRW"), 0.0);
        server.setOffline(false);

        CountDownLatch failed = new CountDownLatch(1);
        AtomicReference<String> second = new AtomicReference<>();
        DataLoadEngine.getInstance().submit(new DataRequest(context, 1, "http://127.0.0.1:1/currency/rate",
                new DataLoadListener() {
                    @Override
                    public void onSuccess(int tag) {
                        second.set("success");
                        failed.countDown();
                    }

                    @Override
                    public void onError(int tag, LoadError error) {
                        second.set("error " + error.code);
                        failed.countDown();
                    }

                    @Override
                    public void onServerOffline() {
                        second.set("offline");
                        failed.countDown();
                    }

                    @Override
                    public void onStart2(int tag) {
                    }
                }));
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        assertEquals("error 1000", second.get());
    }

    private void loadRates() throws Exception {
        DataLoadEngine.checkExchangeRate(context);
        waitFor(() -> CurrencyProviderHelper.queryCurrencyRate(context, "USD", "EUR") != 0.0
                && context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE)
                .getInt("currency_info_translation_version", -1) > -1);
    }

    public interface Condition {
        boolean met();
    }

    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
