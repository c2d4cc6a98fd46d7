/*
 * Drives the calculator's card, plug-in, feedback and history features end to end under
 * Robolectric, acting as the card host, the settings screen and other apps would. Card tests send
 * key presses as ContentResolver.call methods with the card serialized to JSON. They then poll
 * SeedlingTool for the next data pushed to that card, running the main looper between short sleeps
 * so work posted back from background threads gets executed. One RateServer is shared by every
 * test in the class and stopped once after all of them. loadRates must run before any test that
 * needs conversions, because it starts the server, points the app at it, marks the device online
 * and waits until rates and translations are stored.
 */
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


import com.android.calculator2.activity.OtherScreensJobsTest;
import host.rateserver.RateServer;

/** Jobs O7-O9 and O11-O13: currency card, card picker, add-card hint, voice plug-in, feedback, history provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class CardAndPluginJobsTest {
    /**
     * Authority of the card provider; callCard sends every card method to this URI.
     */
    private static final Uri CARD = Uri.parse("content://com.android.calculator2.card");
    /**
     * Static so all tests in the class share one server and port; created lazily in loadRates and
     * stopped once in stopServer.
     */
    private static RateServer server;

    private final Context context = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void stopServer() {
        // Still null when no test in the class loaded rates, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * An online device, the rate server stand-in on loopback with the app's setting pointing at
     * it, and rates loaded as the app does at start.
     */
    private void loadRates() throws Exception {
        if (server == null) {
            server = new RateServer();
            // Port 0 lets the server bind any free port; the chosen address is read back through
            // getBaseUrl.
            server.start(0);
        }
        // Re-pointed on every call, not only when the server is created, so each test sees the
        // server's address in the app's setting.
        OtherScreensJobsTest.setRateAddress(context, server.getBaseUrl());
        // The device is online over Wi-Fi.
        com.android.calculator2.activity.ConverterJobsTest.setWifi(true);
        // The load runs off the test thread, so the loop below polls for its stored effects
        // instead of waiting on a return value.
        app.dataload.DataLoadEngine.checkExchangeRate(context);
        SharedPreferences versions = context.getSharedPreferences("convert_version_record", 0);
        // Polls up to 300 rounds of 50 ms, about 15 seconds, until the rate update time is set and
        // a translation version is stored; the -1 default marks a version not yet written.
        for (int i = 0; i < 300 && (versions.getLong("rate_update_time2", 0) == 0
                || versions.getInt("currency_info_translation_version", -1) < 0); i++) {
            Thread.sleep(50);
            // Runs work the load posted to the main thread, which only executes when the test
            // idles the looper itself.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the update time is asserted, so a wait that times out with the translation version
        // still missing passes as long as the rates arrived.
        assertNotEquals("rates loaded", 0, versions.getLong("rate_update_time2", 0));
    }

    /**
     * The provider reads the card from the cardInfo extra as Gson JSON; the returned Bundle is
     * ignored by every caller in this class.
     */
    private Bundle callCard(String method, SeedlingCard card) {
        Bundle extras = new Bundle();
        extras.putString("cardInfo", new Gson().toJson(card));
        return context.getContentResolver().call(CARD, method, null, extras);
    }

    /** Waits for the next data the card host receives for this card. */
    private static JSONObject pushed(SeedlingCard card, SeedlingTool.CardData before) throws Exception {
        // Up to 200 rounds of 20 ms, about 4 seconds. Comparison is by reference, so any new
        // CardData object counts as a push even with identical content, and a card with no earlier
        // data accepts its first push.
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
        // Captured before the call so pushed can tell this key's reply apart from an earlier push
        // to the same card.
        SeedlingTool.CardData before = SeedlingTool.getLastData(card);
        callCard(method, card);
        return pushed(card, before);
    }

    // O7: the card host subscribes a card, then key presses arrive as call() methods; each edits
    // the card's row and pushes both amounts back to the host.
    @Test
    public void currencyCardKeysEditAndConvertTheAmount() throws Exception {
        loadRates();
        // The last two arguments are the card id and index; together they select the card's stored
        // row, as the card_id and card_index update in cardAsksForRatesOnlyWhenStale shows.
        SeedlingCard card = new SeedlingCard("calculator_currency", 7, 1);
        callCard("onSubscribed", card);
        // A new card's row starts at 100 USD, so appending 5 gives 1005, shown with grouping as
        // 1,005.
        JSONObject five = press("Digit5", card);
        assertEquals("USD", five.getString("rateCurrencyNameOne"));
        assertEquals("CNY", five.getString("rateCurrencyNameTow"));
        assertEquals("1,005", five.getString("rateCurrencyNumberOne"));
        // The converted value depends on the server's rates, so only that it is filled and nonzero
        // is checked.
        String converted = five.getString("rateCurrencyNumberTow");
        assertFalse(converted.isEmpty());
        assertNotEquals("0", converted);

        // Past the first start and offline, a new card starts from the stored rate instead of the
        // network error.
        openCurrencyScreenAndAcceptStatement();
        com.android.calculator2.activity.ConverterJobsTest.setWifi(false);
        // onSubscribed pushes data by itself, so press can wait on it like a key; card 9 has no
        // row yet.
        JSONObject offline = press("onSubscribed", new SeedlingCard("calculator_currency", 9, 2));
        // isNotNetwork false shows the card used the stored rate while Wi-Fi was off.
        assertFalse(offline.getBoolean("isNotNetwork"));
        assertEquals("CNY", offline.getString("rateCurrencyNameTow"));
    }

    // O7 rules: digit editing (append, 00, point, delete, clear), the focus switch, the currency
    // swap, and a card without a row starts from the default row.
    @Test
    public void cardDigitRules() throws Exception {
        loadRates();
        SeedlingCard card = new SeedlingCard("calculator_currency", 8, 2);
        callCard("onSubscribed", card);
        // Card 8 starts at the default 100, so Digit00 appends two zeros: 10000, shown as 10,000.
        assertEquals("10,000", press("Digit00", card).getString("rateCurrencyNumberOne"));
        // A trailing point stays in the display until a digit follows it.
        assertEquals("10,000.", press("DigitPoint", card).getString("rateCurrencyNumberOne"));
        JSONObject half = press("Digit5", card);
        assertEquals("10,000.5", half.getString("rateCurrencyNumberOne"));
        // Delete removes only the last character, the 5, and leaves the point.
        assertEquals("10,000.", press("DigitDelete", card).getString("rateCurrencyNumberOne"));
        JSONObject cleared = press("DigitClear", card);
        // Clear resets the first amount to 0, not to the default 100.
        assertEquals("0", cleared.getString("rateCurrencyNumberOne"));
        // Swapping exchanges the two currency names; the amounts are not checked here.
        JSONObject swapped = press("ExchangeCurrencyClick", card);
        assertEquals("CNY", swapped.getString("rateCurrencyNameOne"));
        assertEquals("USD", swapped.getString("rateCurrencyNameTow"));
        // Moves input focus to the second amount; its push is consumed here so the next press
        // waits for the digit's own reply.
        press("TwoCurrencyNumberClick", card);
        JSONObject typedInTwo = press("Digit7", card);
        // After the focus switch the second amount takes the digit, and the first is converted
        // back from it, so it is no longer 0.
        assertEquals("7", typedInTwo.getString("rateCurrencyNumberTow"));
        assertNotEquals("0", typedInTwo.getString("rateCurrencyNumberOne"));

        // A card without a row gets the default row (100 USD to CNY); the key itself is not applied.
        SeedlingCard stranger = new SeedlingCard("calculator_currency", 99, 9);
        // Card 99 was never subscribed, so it has no stored row.
        JSONObject fresh = press("Digit1", stranger);
        assertEquals("100", fresh.getString("rateCurrencyNumberOne"));
        assertEquals("USD", fresh.getString("rateCurrencyNameOne"));
    }

    /** Opens the currency screen by its action and accepts the statement it shows first. */
    private Intent openCurrencyScreenAndAcceptStatement() {
        // The action is resolved through the package manager, so a manifest without this action
        // makes info null and the next line throw.
        Intent open = new Intent("oplus.intent.action.EXCHANGE_RATE").setPackage(context.getPackageName());
        android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(open, 0);
        // The resolved component goes into the intent, but the activity built below is always
        // ExchangeRateActivity.
        open.setComponent(new ComponentName(context, info.activityInfo.name));
        Robolectric.buildActivity(com.android.calculator2.activity.ExchangeRateActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The statement is taken to be the latest dialog; when no AlertDialog is showing, nothing
        // is clicked and the screen stays as it is.
        android.app.Dialog statement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (statement instanceof androidx.appcompat.app.AlertDialog && statement.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) statement).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so a caller can start the same screen a second time with this intent.
        return open;
    }

    /** Calls the card as the card host does; true when a later push (the rates' reply) follows. */
    private boolean callAndSeeRatesReply(String method, SeedlingCard card) throws Exception {
        callCard(method, card);
        // Read right after the call, so a push made during the call itself is the baseline and
        // only a later push counts.
        SeedlingTool.CardData shown = SeedlingTool.getLastData(card);
        // Watches for about 2 seconds, 100 rounds of 20 ms; false means no second push arrived in
        // that time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (SeedlingTool.getLastData(card) != shown) {
                return true;
            }
        }
        return false;
    }

    // O7 rule: a new card asks the rate server for its rates; shown with fresh rates it does not
    // ask, and once they are older than 2 hours it asks again.
    @Test
    public void cardAsksForRatesOnlyWhenStale() throws Exception {
        loadRates();
        // Gets the app past the currency screen's statement before any card is subscribed.
        openCurrencyScreenAndAcceptStatement();
        SeedlingCard card = new SeedlingCard("calculator_currency", 11, 3);
        // A new card has no refresh time yet, so subscribing must trigger a rate request.
        assertTrue("new card: asked", callAndSeeRatesReply("onSubscribed", card));
        assertFalse("fresh rates: no request", callAndSeeRatesReply("onShow", card));
        // The card's rates were fetched just over 2 hours ago.
        ContentValues old = new ContentValues();
        // Two hours plus one minute back: 7,200,000 + 60,000 ms, just past the two-hour limit.
        old.put("refresh_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L - 60_000L);
        // Flag 0 is OPEN_READWRITE; try-with-resources closes the database before the card is
        // called again.
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                context.getDatabasePath("currency_card.db").getPath(), null, 0)) {
            // Exactly one row must match card 11 index 3, which shows onSubscribed created the
            // card's row.
            assertEquals(1, db.update("currency_card_info", old, "card_id = ? AND card_index = ?", new String[] {"11", "3"}));
        }
        assertTrue("stale rates: asked again", callAndSeeRatesReply("onShow", card));
    }

    // O8: the card host opens the picker with the card's data URI; picking a currency stores it
    // for the card, tells the currency provider's watchers and closes.
    @Test
    public void cardPickerStoresTheChosenCurrency() throws Exception {
        loadRates();
        // Card 7 with USD as source and CNY as destination; the parameter names are the ones the
        // picker reads.
        Uri data = Uri.parse("calculator://card/rate?mCardId=7&mCardCurrencySRD=USD&mCardCurrencyDST=CNY&mCardCurrencyOrder=0");
        // A one-element array so the anonymous observer can set it from inside onChange.
        boolean[] notified = {false};
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://com.android.calculator2.currency/card_query_currency_click_event"), false,
                new android.database.ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        notified[0] = true;
                    }
                });
        Intent intent = new Intent(Intent.ACTION_VIEW, data)
                .setComponent(new ComponentName(context, RateDialogActivity.class));
        RateDialogActivity activity = Robolectric.buildActivity(RateDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is three fragments deep: the bottom sheet, its first panel container, then
        // the currency fragment found by tag.
        androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom sheet");
        assertNotNull("picker shown", sheet);
        androidx.fragment.app.Fragment panel = sheet.getChildFragmentManager()
                .findFragmentById(com.coloros.calculator.R.id.first_panel_container);
        chooseunit.ChooseCurrencyFragment picker = (chooseunit.ChooseCurrencyFragment)
                panel.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        androidx.recyclerview.widget.RecyclerView list = picker.currencyListView;
        // Measuring and laying out at 1080×2400 makes the RecyclerView create its row views, which
        // do not exist before layout.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2400, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        // Clicks rows in order and stops at the first click that finishes the activity, so the
        // chosen currency depends on the list order.
        for (int i = 0; i < list.getChildCount() && !activity.isFinishing(); i++) {
            list.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
        SharedPreferences chosen = context.getSharedPreferences("default_mcc_name", 0);
        // The source is only checked for presence because the clicked row is not known; the
        // destination stays CNY.
        assertNotNull(chosen.getString("7_src", null));
        assertEquals("CNY", chosen.getString("7_dst", null));
        // Lets a notify posted to the main thread run before the observer flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified[0]);
    }

    // O9: with the card host's request service on the device, the currency screen asks it
    // whether the card can be added and shows the add-card hint.
    @Test
    public void currencyScreenShowsTheAddCardHint() throws Exception {
        loadRates();
        String action = "coloros.intent.action.assistantscreen.server.cardreq";
        // Declares the assistant screen's request service in the package manager with its action,
        // so the app's bind intent resolves.
        ComponentName host = new ComponentName("com.coloros.assistantscreen", "com.coloros.assistantscreen.CardReqService");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addServiceIfNotPresent(host);
        packages.addIntentFilterForService(host, new IntentFilter(action));
        com.coloros.assistantscreen.CardReqService service = Robolectric.setupService(com.coloros.assistantscreen.CardReqService.class);
        // Any bind with this action and package gets the local service's binder directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(host.getPackageName()), host, service.onBind(new Intent(action)));

        // The first start accepts the statement; the hint is looked for on a second start of the
        // same screen.
        Intent open = openCurrencyScreenAndAcceptStatement();
        com.android.calculator2.activity.ExchangeRateActivity second =
                Robolectric.buildActivity(com.android.calculator2.activity.ExchangeRateActivity.class, open).setup().get();
        // Waits up to about 2 seconds for the snackbar, since the answer from the bound service
        // arrives later.
        for (int i = 0; i < 100 && second.mSnackBar == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("add-card hint shown", second.mSnackBar);
        // card_hint_key_time reads 1 after the hint has been shown once in this test.
        assertEquals(1, context.getSharedPreferences("card_hint_name", 0).getInt("card_hint_key_time", 0));
    }

    // O11: the plug-in download service shows the progress notification with its cancel action,
    // and the success notification for an installed module.
    @Test
    public void pluginServiceNotifiesDownloadAndSuccess() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The same startAction gives the progress notification with progress 30 and the success
        // notification with 110 below; the service branches on the progress value.
        Intent download = new Intent(context, PluginService.class).putExtra("startAction", 1).putExtra("progress", 30);
        PluginService service = Robolectric.buildService(PluginService.class, download).create().startCommand(0, 1).get();
        // The progress notification is posted in the foreground, so it is read from the shadow's
        // last foreground notification.
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertNotNull(progress);
        // The only action is cancel, titled with the app's actionbar_cancel string.
        assertEquals(1, progress.actions.length);
        assertEquals(context.getString(com.coloros.calculator.R.string.actionbar_cancel), progress.actions[0].title.toString());

        Intent installed = new Intent(context, PluginService.class).putExtra("startAction", 1).putExtra("progress", 110);
        // A new service instance; its notification is looked for among the manager's active
        // notifications rather than in the foreground slot.
        Robolectric.buildService(PluginService.class, installed).create().startCommand(0, 1);
        boolean success = false;
        // Scans every active notification for id 1002, as the progress notification may still be
        // posted alongside it.
        for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
            success |= posted.getId() == 1002;
        }
        assertTrue("success notification", success);
    }

    // O11 rule: a failed install, as the plug-in helper hands its state to the download service,
    // posts the failure notification; its tap opens settings with the failure's code and size.
    @Test
    public void failedPluginInstallNotifiesAndOpensSettings() {
        // Keys are the ones SplitInstallSessionState.model reads: session id, status, error code
        // and total bytes to download.
        Bundle failed = new Bundle();
        failed.putInt("session_id", 41);
        failed.putInt("status", 6);
        failed.putInt("error_code", -6);
        failed.putLong("total_bytes_to_download", 2048L);
        // Puts the failed state on the shared PluginHelpManager singleton, which the service
        // consults when started.
        app.feature.PluginHelpManager.INSTANCE.setInstallState(
                com.google.android.play.core.splitinstall.SplitInstallSessionState.model(failed));
        Intent download = new Intent(context, PluginService.class).putExtra("startAction", 1).putExtra("progress", 30);
        Robolectric.buildService(PluginService.class, download).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared straight after so later code in the same process does not see a failed install.
        app.feature.PluginHelpManager.INSTANCE.setInstallState(null);
        Notification failure = null;
        for (android.service.notification.StatusBarNotification posted
                : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Keeps the notification with id 1003, or null when none was posted.
            failure = posted.getId() == 1003 ? posted.getNotification() : failure;
        }
        assertNotNull("failure notification", failure);
        // The saved intent of the content PendingIntent carries the extras; resolving it shows the
        // tap opens SettingActivity.
        Intent tap = shadowOf(failure.contentIntent).getSavedIntent();
        android.content.pm.ResolveInfo target = context.getPackageManager().resolveActivity(tap, 0);
        assertEquals(com.android.calculator2.activity.SettingActivity.class.getName(), target.activityInfo.name);
        // Both values travel from the session state: error code -6 and 2048 bytes.
        assertEquals(-6, tap.getIntExtra("errorCode", 0));
        assertEquals(2048L, tap.getLongExtra("fileSize", 0));
    }

    // O12: the settings row opens the feedback screen, which closes on its close broadcast; before
    // the statement is agreed it asks to use the network, and OK reaches InternetAgreeService,
    // which stores the agreement.
    @Test
    public void feedbackOpensAndAgreementIsStored() throws Exception {
        loadRates();
        com.android.calculator2.activity.SettingActivity settings = Robolectric.buildActivity(
                com.android.calculator2.activity.SettingActivity.class,
                new Intent(context, com.android.calculator2.activity.SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the feedback row starts the feedback screen, captured as the settings
        // activity's next started activity.
        settings.getSettingFragment().findPreference("pref_help_feedback").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertNotNull("feedback opened", feedback);
        assertEquals(FeedBackMultiProcessActivity.class.getName(), feedback.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built by hand; its setup shows the
        // network dialog, whose OK button is clicked next.
        FeedBackMultiProcessActivity screen = Robolectric.buildActivity(FeedBackMultiProcessActivity.class, feedback).setup().get();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skips other services started along the way until InternetAgreeService; agreed is null if
        // it never started.
        Intent agreed = shadowOf((android.app.Application) context).getNextStartedService();
        while (agreed != null && !agreed.getComponent().getClassName().equals(InternetAgreeService.class.getName())) {
            agreed = shadowOf((android.app.Application) context).getNextStartedService();
        }
        assertNotNull("agreement sent", agreed);
        // Runs the service with the captured intent, since Robolectric records starts without
        // running them.
        Robolectric.buildService(InternetAgreeService.class, agreed).create().startCommand(0, 1);
        // The default true makes a missing entry fail; only a stored false passes.
        assertFalse(context.getSharedPreferences("privacy_policy_alert_dialog", 0).getBoolean("privacy_policy_is_agree", true));
        // Sent through LocalBroadcastManager, so only receivers registered there in this process
        // get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("oplus.intent.action.CLOSE_FEEDBACK_MULTI_PROCESS_ACTIVITY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    // O13: the history provider answers its table URI; O14: the split placeholder receiver is
    // declared and takes a broadcast without effect.
    @Test
    public void historyProviderAnswersItsTable() {
        Uri table = Uri.parse("content://com.android.calculator2.calculator/calcinfotable");
        ContentValues values = new ContentValues();
        values.put("calcinfo", "1+2=3");
        // Insert returns the new row's URI, which the query and delete below address directly.
        Uri row = context.getContentResolver().insert(table, values);
        assertNotNull(row);
        try (Cursor cursor = context.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1+2=3", cursor.getString(cursor.getColumnIndexOrThrow("calcinfo")));
        }
        // Deleting by row URI removes exactly that one row.
        assertEquals(1, context.getContentResolver().delete(row, null, null));

        Intent toReceiver = new Intent("any").setComponent(new ComponentName(context, EmptyReceiver.class));
        // One receiver resolves for the explicit component, so EmptyReceiver is declared in the
        // manifest.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(toReceiver, 0).size());
        // Called directly; the check is only that it returns without throwing.
        new EmptyReceiver().onReceive(context, toReceiver);
    }

    // O2/O11: turning the voice broadcast switch on in settings, online, downloads the voice
    // plug-in through the split-install framework; once installed the switch stays on.
    @Test
    public void voiceSwitchDownloadsThePlugin() throws Exception {
        loadRates();
        com.android.calculator2.activity.SettingActivity settings = Robolectric.buildActivity(
                com.android.calculator2.activity.SettingActivity.class,
                new Intent(context, com.android.calculator2.activity.SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.preference.TwoStatePreference voice =
                settings.getSettingFragment().findPreference("pref_voice_setting");
        // The switch is offered only when visible; this test reaches it with rates loaded and the
        // device online.
        assertTrue("voice switch offered", voice.isVisible());
        // Clicking the switch starts the split-install request rather than only toggling it.
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The framework asks the user first, on the app's confirmation screen.
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertNotNull("confirmation asked", confirm);
        assertEquals(com.android.calculator2.plugin.PluginConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Built so the confirmation's dialogs exist and can be answered in the loop below.
        com.android.calculator2.plugin.PluginConfirmActivity confirmation =
                Robolectric.buildActivity(com.android.calculator2.plugin.PluginConfirmActivity.class, confirm).setup().get();
        // Polls about 4 seconds, clicking the positive button of any showing AlertDialog each
        // round, until hasPluginDownload reports the plug-in.
        for (int i = 0; i < 200 && !app.calculator.util.ZoomTransparencySettings.hasPluginDownload(settings); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (shown instanceof androidx.appcompat.app.AlertDialog && shown.isShowing()
                    && ((androidx.appcompat.app.AlertDialog) shown).getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null) {
                ((androidx.appcompat.app.AlertDialog) shown).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        assertTrue("plug-in installed", app.calculator.util.ZoomTransparencySettings.hasPluginDownload(settings));
        // The switch reads checked once the install has completed.
        assertTrue(voice.isChecked());
    }
}
