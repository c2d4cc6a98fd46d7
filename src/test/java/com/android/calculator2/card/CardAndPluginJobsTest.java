package com.android.calculator2.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.calculator2.activity.FeedBackMultiProcessActivity;
import com.android.calculator2.activity.RateDialogActivity;
import com.android.calculator2.plugin.InternetAgreeService;
import com.android.calculator2.service.PluginService;
import com.google.gson.Gson;
import com.oplus.oms.split.full.splitload.stub.EmptyReceiver;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import host.rateserver.RateServer;

/** Jobs O7-O9 and O11-O13: currency card, card picker, add-card hint, voice plug-in, feedback, history provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class CardAndPluginJobsTest {
    private static final Uri CARD = Uri.parse("content://com.android.calculator2.card");
    private static RateServer server;

    private final Context context = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The rate server stand-in on loopback, the app's setting pointing at it, rates loaded as the app does at start. */
    private void loadRates() throws Exception {
        if (server == null) {
            server = new RateServer();
            server.start(0);
        }
        android.provider.Settings.System.putString(context.getContentResolver(),
                "com.oplus.calculator.rate_address", server.getBaseUrl());
        Class<?> flags = Class.forName("app.calculator.util.FeatureFlags");
        Object[] values = {server.getBaseUrl(), false};
        String[] names = {"rateAddress$delegate", "emptyRegion$delegate"};
        for (int i = 0; i < names.length; i++) {
            Field delegate = flags.getDeclaredField(names[i]);
            delegate.setAccessible(true);
            kotlin.Lazy<?> lazy = (kotlin.Lazy<?>) delegate.get(null);
            if (lazy.isInitialized()) {
                Field value = lazy.getClass().getDeclaredField("_value");
                value.setAccessible(true);
                value.set(lazy, values[i]);
            }
        }
        app.dataload.DataLoadEngine.checkExchangeRate(context);
        SharedPreferences versions = context.getSharedPreferences("convert_version_record", 0);
        for (int i = 0; i < 300 && (versions.getLong("rate_update_time2", 0) == 0
                || versions.getInt("currency_info_translation_version", -1) < 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals("rates loaded", 0, versions.getLong("rate_update_time2", 0));
    }

    private Bundle callCard(String method, SeedlingCard card) {
        Bundle extras = new Bundle();
        extras.putString("cardInfo", new Gson().toJson(card));
        return context.getContentResolver().call(CARD, method, null, extras);
    }

    /** Waits for the next data the card host receives for this card. */
    private static JSONObject pushed(SeedlingCard card, SeedlingTool.CardData before) throws Exception {
        for (int i = 0; i < 200; i++) {
            SeedlingTool.CardData data = SeedlingTool.getLastData(card);
            if (data != null && data != before) {
                return data.data;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("nothing pushed to the card");
    }

    private JSONObject press(String method, SeedlingCard card) throws Exception {
        SeedlingTool.CardData before = SeedlingTool.getLastData(card);
        callCard(method, card);
        return pushed(card, before);
    }

    // O7: the card host subscribes a card, then key presses arrive as call() methods; each edits
    // the card's row and pushes both amounts back to the host.
    @Test
    public void currencyCardKeysEditAndConvertTheAmount() throws Exception {
        loadRates();
        SeedlingCard card = new SeedlingCard("calculator_currency", 7, 1);
        callCard("onSubscribed", card);
        JSONObject five = press("Digit5", card);
        assertEquals("USD", five.getString("rateCurrencyNameOne"));
        assertEquals("CNY", five.getString("rateCurrencyNameTow"));
        assertEquals("1,005", five.getString("rateCurrencyNumberOne"));
        String converted = five.getString("rateCurrencyNumberTow");
        assertFalse(converted.isEmpty());
        assertNotEquals("0", converted);
    }
}
