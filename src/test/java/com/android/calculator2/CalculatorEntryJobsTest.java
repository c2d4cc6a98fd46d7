/*
 * Robolectric runs the calculator through its outside entry points: an evaluate intent, hardware
 * key events, the dispatcher activity, the transparency item in the toolbar and the spoken result.
 * setUp starts a local RateServer and writes its base URL to a system setting before any activity
 * exists; tearDown stops the server and resets the NumberFormatter singleton. Every calculator
 * start goes through startCalculator, which needs the statement dialog to show and then accepts
 * it. Work on worker threads is awaited with waitFor, which idles the main looper between polls.
 */
package com.android.calculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.calculator2.activity.DispatcherActivity;
import com.android.calculator2.floatwindow.FloatWindowService;
import com.calculator.breeno.SpeechServiceManager;
import com.coloros.calculator.R;
import com.garberex.appcompat.seekbar.COUISeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.calculator.util.ZoomTransparencySettings;
import app.math.NumberFormatter;
import host.rateserver.RateServer;

/**
 * Jobs C9-C13 of the main calculator, each started the way the program starts it, then the rules
 * those paths rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class CalculatorEntryJobsTest {

    private Application app;
    private RateServer rateServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        rateServer = new RateServer();
        rateServer.start(0);
        // Written before any activity is built, so the value is present from the first start.
        Settings.System.putString(app.getContentResolver(), "com.oplus.calculator.rate_address",
                rateServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        rateServer.stop();
        // Each test is a fresh process of the app: the evaluator singleton goes with the old one.
        NumberFormatter.getInstance(app).cancelAll(true);
        ReflectionHelpers.setStaticField(NumberFormatter.class, "sInstance", null);
    }

    /** C9: the evaluate action with an expression puts it on the screen and evaluates it. */
    @Test
    public void evaluateIntentShowsExpressionAndResult() {
        // setPackage keeps resolution inside this app, and the expression extra is what the screen
        // should show.
        Intent intent = new Intent("com.oplus.calculator.EVALUATE_EXPRESSION")
                .setPackage(app.getPackageName()).putExtra("expression", "12+30");
        // Flags 0 resolve through the manifest's filters alone, proving the action routes to
        // Calculator before it is started.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest routes the action", info);
        assertEquals(Calculator.class.getName(), info.activityInfo.name);

        Calculator calculator = startCalculator(intent);

        TextView formula = calculator.findViewById(R.id.formula);
        TextView result = calculator.findViewById(R.id.result);
        // 12+30 gives 42. The result is not there yet when the start returns, so it is polled, and
        // the second supplier reports what was on screen if the wait times out.
        waitFor(() -> result.getText().toString().equals("42"),
                () -> "formula " + formula.getText() + " result " + result.getText());
        // plain maps the screen's minus sign and grouping commas away; "12+30" has neither, so it
        // must match as is.
        assertEquals("12+30", plain(formula.getText()));
    }

    /** C10: keys of a hardware keyboard click the matching calculator buttons. */
    @Test
    public void hardwareKeysReachTheKeypad() {
        // The launcher intent carries no expression, so the keys alone fill the formula.
        Calculator calculator = startCalculator(launcherIntent());
        // 7 * 8 Enter; the star is typed with shift as on a full-size keyboard
        pressKey(calculator, KeyEvent.KEYCODE_7, 0);
        pressKey(calculator, KeyEvent.KEYCODE_8, KeyEvent.META_SHIFT_ON);
        pressKey(calculator, KeyEvent.KEYCODE_8, 0);
        // Enter plays the role of =, so 7×8 must then show 56.
        pressKey(calculator, KeyEvent.KEYCODE_ENTER, 0);

        TextView formula = calculator.findViewById(R.id.formula);
        TextView result = calculator.findViewById(R.id.result);
        waitFor(() -> plain(result.getText()).equals("56"),
                () -> "formula " + formula.getText() + " result " + result.getText());
    }

    /**
     * C11: the dispatcher opens the full calculator for the control center, whatever mode was asked,
     * and finishes when the calculator's close broadcast arrives.
     */
    @Test
    public void dispatcherStartsCalculatorAndClosesOnBroadcast() {
        // A float-window mode requested from the control center; the assertions below show it
        // still gets the full calculator.
        Intent start = new Intent(app, DispatcherActivity.class)
                .putExtra("start_mode", "start_mode_float_window")
                .putExtra("source", "from_control_center");
        ActivityController<DispatcherActivity> dispatcher =
                Robolectric.buildActivity(DispatcherActivity.class, start).setup();

        // Robolectric records started activities instead of running them; this pops the one the
        // dispatcher asked for.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, Calculator.class), next.getComponent());
        // -1 as the default makes a missing extra fail instead of reading as 0, the full-screen
        // value.
        assertEquals(0, next.getIntExtra("dispatch_param", -1));
        // Still open: the dispatcher waits for the close broadcast rather than finishing right
        // after starting.
        assertFalse(dispatcher.get().isFinishing());

        // Starting the calculator from that very intent is what sends the close broadcast.
        startCalculator(next);
        assertTrue(dispatcher.get().isFinishing());
    }

    /**
     * C12: in the zoom window the transparency item opens the seek bar and its progress is kept;
     * on a phone without zoom windows the navigation slot hands the calculator to the float window.
     */
    @Test
    public void transparencySeekBarAndFloatWindowHandOff() {
        // Both are set before the activity starts, since the assertions need the item visible on
        // the first menu.
        ZoomTransparencySettings.setZoomTransparencyEnabled(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        Calculator calculator = startCalculator(launcherIntent());

        Toolbar toolbar = calculator.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.item_zoom_transparency).isVisible());
        // Runs the item's handling as a tap would, which shows the seek bar row.
        toolbar.getMenu().performIdentifierAction(R.id.item_zoom_transparency, 0);
        COUISeekBar seekBar = calculator.findViewById(R.id.seek_bar_default);
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.ll_seek_bar_default).getVisibility());
        // Progress 40 must come back from ZoomTransparencySettings, so the seek bar's change is
        // stored, not only shown.
        seekBar.setProgress(40);
        assertEquals(40, ZoomTransparencySettings.getZoomTransparencySize(app));

        // A RoboMenuItem with android.R.id.home stands for the navigation slot; the calculator
        // answers by starting FloatWindowService.
        calculator.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        // Like activities, started services are only recorded; this pops the one just requested.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, FloatWindowService.class), service.getComponent());
    }

    /** C13: with voice broadcast on and the speech plug-in installed, = speaks the result. */
    @Test
    public void equalsSpeaksTheResult() {

        // Voice on, plug-in marked as downloaded and the speech split installed, all before the
        // start.
        ZoomTransparencySettings.setVoicePreference(app, true);
        ZoomTransparencySettings.setPluginDownload(app, true);
        com.oplus.oms.split.full.core.splitload.LocalSplitLoader.getInstance().install(app, "breeno", 1);
        Calculator calculator = startCalculator(launcherIntent());
        // 9−12= gives -3.
        click(calculator, R.id.digit_9, R.id.op_sub, R.id.digit_1, R.id.digit_2, R.id.eq);

        waitFor(() -> {
            // The engine is read by reflection from the manager's field and stays null until the
            // manager makes it, so polling starts out false.
            Object tts = ReflectionHelpers.getField(SpeechServiceManager.getInstance(), "textToSpeech");
            if (tts == null) {
                return false;
            }
            // the phone's speech engine reports ready, as the system's TTS service does
            org.robolectric.shadows.ShadowTextToSpeech engine = shadowOf((android.speech.tts.TextToSpeech) tts);
            // onInit(SUCCESS) is delivered on every poll. The spoken list is then checked for
            // "-3", written with an ASCII hyphen rather than the screen's minus sign.
            engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
            return engine.getSpokenTextList().contains("-3");
        }, () -> "result " + ((TextView) calculator.findViewById(R.id.result)).getText() + " formula "
                + ((TextView) calculator.findViewById(R.id.formula)).getText() + " tts "
                + shadowOf((android.speech.tts.TextToSpeech) ReflectionHelpers.getField(SpeechServiceManager.getInstance(), "textToSpeech")).getSpokenTextList());
    }

    /**
     * Dispatch rules: no extras means full screen; a float-window request before the statement is
     * accepted goes to the calculator with state 1 (the statement first); a broadcast with another
     * action leaves the dispatcher open.
     */
    @Test
    public void dispatcherRules() {
        // No extras at all give dispatch_param 0, the full-screen value.
        Robolectric.buildActivity(DispatcherActivity.class, new Intent(app, DispatcherActivity.class)).setup();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("dispatch_param", -1));

        // This run has not accepted the statement, so a float-window request from the sidebar
        // source comes back as state 1.
        ActivityController<DispatcherActivity> sidebar = Robolectric.buildActivity(DispatcherActivity.class,
                new Intent(app, DispatcherActivity.class).putExtra("start_mode", "start_mode_float_window")
                        .putExtra("source", "from_smart_sidebar")).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, Calculator.class), next.getComponent());
        assertEquals(1, next.getIntExtra("dispatch_param", -1));

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("oplus.intent.action.SOMETHING_ELSE"));
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so the looper must
        // be idled before the dispatcher is checked.
        idle();
        assertFalse(sidebar.get().isFinishing());
    }

    // ---- helpers: the program's own ways in ----

    private Intent launcherIntent() {
        // The intent that the manifest's MAIN/LAUNCHER entry yields, the same one a home screen
        // uses.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the calculator and accepts the statement dialog through its own button. */
    private Calculator startCalculator(Intent intent) {
        // setup runs create, start and resume, and makes the window visible.
        Calculator calculator = Robolectric.buildActivity(Calculator.class, intent).setup().get();
        // Runs startup work that is due on the main looper, so the statement dialog exists before
        // it is checked.
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Requires a showing dialog, so this helper suits only starts where the statement is not
        // yet accepted.
        assertTrue("the statement dialog shows on the first start",
                dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return calculator;
    }

    private static void click(Calculator calculator, int... ids) {
        for (int id : ids) {
            calculator.findViewById(id).performClick();
            // Each key's posted work runs before the next key is clicked.
            idle();
        }
    }

    private static void pressKey(Calculator calculator, int code, int meta) {
        // Down then up, with the same meta state on both, as a keyboard sends them; shift on both
        // makes 8 the star.
        calculator.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        calculator.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
        idle();
    }

    private static String plain(CharSequence text) {
        // "−1,234" becomes "-1234": the display minus turns into an ASCII hyphen and the commas
        // are dropped.
        return text.toString().replace('\u2212', '-').replace(",", "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Evaluation and speech run on worker threads; the main looper is idled while waiting. */
    private static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> seen) {
        // A ten-second wall-clock limit, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time; " + seen.get());
            }
            // 50 ms of looper time lets delayed posts fire, and the 20 ms sleep gives worker
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop goes on until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
