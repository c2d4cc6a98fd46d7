/*
 * Drives the mini calculator activity and the floating calculator window service the way the app
 * and system start them, pressing keys as a user does and checking what appears on screen, on the
 * clipboard and in saved preferences. Expression evaluation finishes on worker threads, so results
 * are polled with waitFor, which keeps running the main looper between checks. The NumberFormatter
 * singleton is shared by every screen in the process; tearDown cancels its work and drops it, and
 * one test calls tearDown midway to act like a restart of the app. System settings are changed by
 * writing the value and then notifying its URI, which is what the observers in the code under test
 * react to.
 */
package com.android.calculator2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.calculator2.Calculator;
import com.android.calculator2.floatwindow.FloatWindowService;
import com.coloros.calculator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.calculator.util.PreferenceUtils;
import app.floatwindow.FloatLayout;
import app.floatwindow.FloatWindowServiceController;
import app.math.NumberFormatter;

/** O5 mini calculator and O6 floating calculator window, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class MiniAndFloatJobsTest {

    private Application app;

    @Before
    public void setUp() {
        // The application instance is shared by all tests in the class; each test reads its own
        // services and preferences from it.
        app = RuntimeEnvironment.getApplication();
        com.android.calculator2.data.provider.ConverterDataJobsTest.setDeviceDensity(app);
    }

    @After
    public void tearDown() {
        // Each test is a fresh process of the app: the evaluator singleton goes with the old one.
        NumberFormatter.getInstance(app).cancelAll(true);
        // Nulling the static field makes the next getInstance build a fresh formatter, so no saved
        // or pending expression carries over between tests.
        ReflectionHelpers.setStaticField(NumberFormatter.class, "sInstance", null);
    }

    /**
     * O5: the cover-screen launcher, another program, may start the mini calculator; 7 x 8 = gives
     * 56 on its keypad and, with auto-copy on, puts it on the clipboard.
     */
    @Test
    public void miniKeypadMultipliesAndCopiesTheResult() throws Exception {
        // The activity must be exported because a different program starts it.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, MiniActivity.class), 0).exported);
        // Auto-copy is a preference in the mini calculator's own store; without it the clipboard
        // check below would never pass and waitFor would fail after 10 seconds.
        PreferenceUtils.savePreference("SP_NAME_MINI_CALCULATOR", "SP_KEY_AUTO_COPY_RESULT", true);
        MiniActivity mini = Robolectric.buildActivity(MiniActivity.class, new Intent(app, MiniActivity.class))
                .setup().get();
        // Each click is followed by idle so the main thread handles that key before the next one
        // is pressed.
        for (int id : new int[] {R.id.digit_7, R.id.op_mul, R.id.digit_8, R.id.eq}) {
            mini.findViewById(id).performClick();
            idle();
        }
        TextView result = mini.findViewById(R.id.result);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the clipboard decides the outcome: 7 x 8 must arrive there as exactly "56". The
        // result text is read only for the failure message.
        waitFor(() -> clipboard.hasPrimaryClip()
                        && "56".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()),
                () -> "result " + result.getText() + " clip " + clipboard.getPrimaryClip());
    }

    /**
     * O6: the controller starts the float window service; its window shows the whole operator
     * column and computes 1/4 + 0.75, the transparency bar sets the window alpha, and close stops
     * the service.
     */
    @Test
    public void floatWindowComputesSetsTransparencyAndCloses() {
        // The float window is an overlay, so the overlay permission is granted before the
        // controller is asked to show it.
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowServiceController.getInstance().showFloatWindow(app, false);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, FloatWindowService.class), started.getComponent());
        // The service is built from the intent the controller started, so any extras it set reach
        // onStartCommand; the 1 passed there is the start id.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class, started)
                .create().startCommand(0, 1).get();
        FloatLayout layout = service.floatLayout;
        assertNotNull(layout);
        idle();
        for (int id : new int[] {R.id.op_div, R.id.op_mul, R.id.op_sub, R.id.op_add, R.id.eq}) {
            // Every operator and the equals key must end at or left of the window's right edge, so
            // the whole operator column is inside the window.
            assertTrue(right(layout.findViewById(id)) <= right(layout.findViewById(R.id.float_window)));
        }

        // The keys spell 1 / 4 + 0.75, which is 0.25 + 0.75 = 1.
        for (int id : new int[] {R.id.digit_1, R.id.op_div, R.id.digit_4, R.id.op_add, R.id.digit_0,
                R.id.dec_point, R.id.digit_7, R.id.digit_5, R.id.eq}) {
            layout.findViewById(id).performClick();
            idle();
        }
        TextView result = layout.findViewById(R.id.result);
        TextView formula = layout.findViewById(R.id.formula);
        // Either field may end up holding the answer after equals, so both are accepted.
        waitFor(() -> result.getText().toString().equals("1") || formula.getText().toString().equals("1"),
                () -> "formula " + formula.getText() + " result " + result.getText());

        layout.findViewById(R.id.float_window_transparency).performClick();
        // Progress 60 on the transparency bar must give the layout an alpha of 0.8; the same pair
        // is checked again when a saved progress is reloaded.
        layout.mControlSeekbar.setProgress(60);
        assertEquals(0.8f, layout.getAlpha(), 0.001f);

        layout.findViewById(R.id.float_window_close).performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(new ComponentName(app, FloatWindowService.class), stopped.getComponent());
    }

    /**
     * O5: the expression is saved when the mini calculator stops (a new process of the app loads
     * it); when the folding-mode setting turns to unfolded the mini one finishes and opens the
     * calculator, with mini_jump only when its formula is empty.
     */
    @Test
    public void miniSavesOnStopAndHandsOffOnUnfold() {
        ActivityController<MiniActivity> typed = Robolectric.buildActivity(MiniActivity.class,
                new Intent(app, MiniActivity.class)).setup();
        for (int id : new int[] {R.id.digit_7, R.id.op_add, R.id.digit_8}) {
            typed.get().findViewById(id).performClick();
            idle();
        }
        // Stopping the activity is what saves the expression.
        typed.pause().stop();
        // Throws away the formatter so the next getInstance starts with no expression in memory,
        // as in a new process.
        tearDown();
        NumberFormatter restarted = NumberFormatter.getInstance(app);
        restarted.loadExpressionState();
        // Anything but digits and '+' is stripped, so spacing or separator characters in the
        // rendered formula do not matter.
        assertEquals("7+8", restarted.getExpr(0).toSpannableStringBuilder(app).toString()
                .replaceAll("[^0-9+]", ""));
        // The first activity is brought back to the resumed state so it can react to the setting
        // change below.
        typed.restart().resume();

        // Value 1 marks the device as unfolded; notifyChange is what wakes the activity's
        // observer, since a write alone sends no notification.
        Settings.Global.putInt(app.getContentResolver(), "oplus_system_folding_mode", 1);
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("oplus_system_folding_mode"), null);
        waitFor(typed.get()::isFinishing, () -> "mini still open");
        Intent withFormula = shadowOf(typed.get()).getNextStartedActivity();
        assertEquals(new ComponentName(app, Calculator.class), withFormula.getComponent());
        // The formula still holds 7+8, so no mini_jump extra is added.
        assertFalse(withFormula.hasExtra("mini_jump"));
        typed.pause().stop().destroy();

        // A new mini calculator starts with an empty formula (setupViews ends with clearAll).
        MiniActivity empty = Robolectric.buildActivity(MiniActivity.class,
                new Intent(app, MiniActivity.class)).setup().get();
        // The setting is still 1 from above; notifying again makes the new, empty mini calculator
        // react.
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("oplus_system_folding_mode"), null);
        waitFor(empty::isFinishing, () -> "mini still open");
        // With an empty formula the calculator is opened with mini_jump set to true.
        assertTrue(shadowOf(empty).getNextStartedActivity().getBooleanExtra("mini_jump", false));
    }

    /**
     * O6: back-to-full-screen saves the window position in float_window_sp, starts the calculator
     * and stops the service; a new float window opens where the saved state puts it; the
     * focus-mode setting off leaves it running and the children-mode setting stops it.
     */
    @Test
    public void floatWindowBackToFullScreenSavesStateAndStopsOnSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(app, FloatWindowService.class);
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class, intent)
                .create().startCommand(0, 1).get();
        // The back-to-full-screen button writes the window position, opens the calculator and
        // stops the service, all checked below.
        service.floatLayout.findViewById(R.id.float_window_back_port).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, Calculator.class), started.getComponent());
        assertEquals(new ComponentName(app, FloatWindowService.class),
                shadowOf(app).getNextStoppedService().getComponent());
        SharedPreferences sp = app.getSharedPreferences("float_window_sp", Context.MODE_PRIVATE);
        assertTrue(sp.contains("last_position_x") && sp.contains("last_position_y"));

        // These values stand in for a position and transparency saved by an earlier window,
        // overwriting the ones just written.
        PreferenceUtils.savePreference("float_window_sp", "last_position_x", 40);
        PreferenceUtils.savePreference("float_window_sp", "last_position_y", 300);
        PreferenceUtils.savePreference("float_window_sp", "last_trasparency_progress", 60);
        FloatWindowService again = Robolectric.buildService(FloatWindowService.class, intent)
                .create().startCommand(0, 2).get();
        // The restored position must come back unchanged in the window layout parameters.
        assertEquals(40, again.floatParams.x);
        assertEquals(300, again.floatParams.y);
        assertEquals(0.8f, again.floatLayout.getAlpha(), 0.001f);

        // Turning focus mode off must leave the window running.
        Settings.Secure.putString(app.getContentResolver(), "focusmode_switch", "0");
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("focusmode_switch"), null);
        idle();
        assertFalse(shadowOf(again).isStoppedBySelf());
        // Turning children mode on must make the service stop itself.
        Settings.Global.putInt(app.getContentResolver(), "children_mode_on", 1);
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("children_mode_on"), null);
        idle();
        assertTrue(shadowOf(again).isStoppedBySelf());
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without moving the looper clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the right edge of a view on screen: its left x plus its width, for example 100 + 200
     * = 300.
     */
    private static int right(android.view.View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] + view.getWidth();
    }

    /** Evaluation runs on worker threads; the main looper runs on while waiting. */
    private static void waitFor(BooleanSupplier condition, Supplier<String> seen) {
        // Gives the condition 10 seconds of real time before failing with what was seen.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time; " + seen.get());
            }
            // Advancing looper time by 50 ms lets delayed main-thread posts run; the short real
            // sleep gives the worker threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop keeps polling until the condition
                // holds or the time runs out.
                Thread.currentThread().interrupt();
            }
        }
    }
}
