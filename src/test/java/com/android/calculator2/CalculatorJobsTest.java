/*
 * Robolectric runs the launcher start and then exercises the keypad, the toolbar, the formula
 * menu, the history panel and recreation. start() builds the activity the manifest names and
 * accepts the statement; press() clicks keys by id and settles; results are read from the formula
 * and result TextViews. Because the evaluator answers from other threads, settle, waitFor and
 * drawFrames alternate looper idling with real sleeps. setUp clears the NumberFormatter singleton
 * by reflection and points the rate address setting at a local RateServer. Every test calls
 * start() first, since activity is null until then.
 */
package com.android.calculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.coloros.calculator.R;
import com.android.calculator2.ui.widget.CalculatorGrid;
import com.android.calculator2.ui.widget.google.CalculatorFormula;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.rateserver.RateServer;

/**
 * Jobs C1-C8: the calculator started the way the launcher starts it (Application and MAIN/LAUNCHER
 * activity from the manifest), the statement accepted through its own dialog button, keys pressed
 * on the app's own keypad, results read from the formula and result lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class CalculatorJobsTest {
    private RateServer rateServer;
    /**
     * Null when a test never reached start(); tearDown checks it before taking the activity down.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Reassigned after recreate, because the controller then holds a new instance.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The evaluator is a process singleton; each test is a fresh process start.
        Field instance = Class.forName("app.math.NumberFormatter").getDeclaredField("sInstance");
        // setAccessible lets reflection write a field that is not public.
        instance.setAccessible(true);
        // The field is static, so the receiver is null; the next getInstance then finds the field
        // null.
        instance.set(null, null);
        rateServer = new RateServer();
        rateServer.start(0);
        // Set before start() builds any activity, so the first start already finds it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "com.oplus.calculator.rate_address", rateServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order, so the activity's own teardown runs
            // before the next test.
            controller.pause().stop().destroy();
        }
        rateServer.stop();
    }

    /** Starts the launcher activity the manifest names and accepts the first-start statement. */
    private void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher entry, which the assert turns into a clear
        // failure.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // The class comes from the intent's component, so the test follows whatever activity the
        // manifest marks as launcher; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        // Lets startup work run so the statement dialog is up before it is read.
        settle();
        Dialog statement = ShadowDialog.getLatestDialog();
        assertNotNull("statement dialog", statement);
        assertTrue(statement.isShowing());
        ((AlertDialog) statement).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the accept handling and its follow-up posts time to run.
        settle();
    }

    /**
     * Runs what is due on the main looper while the evaluator's threads post back; the clock moves
     * only a little, so the evaluator's timeouts measure the work, not the waiting.
     */
    private void settle() throws InterruptedException {
        // 15 rounds move the looper clock 150 ms while about 300 ms of real time passes.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 polls of 20 ms, about 30 s. It returns silently on time-out, and the
        // caller's next assert reports the mismatch.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // idle() runs only what is due and never moves the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void press(int... ids) throws InterruptedException {
        for (int id : ids) {
            View key = activity.findViewById(id);
            assertNotNull("key " + activity.getResources().getResourceEntryName(id), key);
            // performClick returns true only when a click listener ran, so a key with no handler
            // fails here.
            assertTrue(key.performClick());
            // Each key's posted work runs before the next key is clicked; one settle follows the
            // whole run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    private String formula() {
        return ((TextView) activity.findViewById(R.id.formula)).getText().toString();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    private void toolbarItem(int id) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Performs the menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
        // Panels that slide in only move when frames are drawn.
        drawFrames();
    }

    /** Draws frames as the display would, so the history drawer's slide runs to its end. */
    private void drawFrames() {
        View root = activity.getWindow().getDecorView();
        // Needs the decor view laid out, because createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about a second of looper time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        // Flushes what the last frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void c1_startShowsKeypad() throws Exception {
        start();
        // The manifest's Application class must be the one Robolectric created.
        assertEquals("com.android.calculator2.CalculatorApplication",
                RuntimeEnvironment.getApplication().getClass().getName());
        assertEquals(Calculator.class, activity.getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame).getVisibility());
        CalculatorGrid grid = activity.findViewById(R.id.science_GridLayout);
        assertNotNull(grid);
        assertEquals("7", ((TextView) activity.findViewById(R.id.digit_7)).getText().toString());
        // Every key of the simple pad is laid out at a usable size.
        for (int id : new int[]{R.id.clr, R.id.digit_7, R.id.digit_1, R.id.digit_0, R.id.eq}) {
            View key = activity.findViewById(id);
            // Height times scaleY must be above 100 px. At xxhdpi, three pixels per dp, that is
            // about 33 dp, and a key scaled down to nothing fails.
            assertTrue(activity.getResources().getResourceEntryName(id) + " height " + key.getHeight(),
                    key.getHeight() * key.getScaleY() > 100);
        }
        // Nothing is typed yet, so the formula line is empty.
        assertEquals("", formula());
    }

    @Test
    public void c2_arithmeticPreviewEqualsAndErrors() throws Exception {
        start();
        press(R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3);
        // 12+3 previews 15 before = is pressed.
        waitFor(() -> result().contains("15"));
        assertEquals("15", result());
        press(R.id.eq);
        // = keeps the result on screen; the next operator goes on from it.
        assertEquals("15", result());
        // The formula starts from the kept 15 and shows the × sign, not an asterisk.
        press(R.id.op_mul, R.id.digit_2);
        assertEquals("15×2", formula());
        waitFor(() -> result().equals("30"));
        assertEquals("30", result());

        // 00 enters two zeros; a second point straight after the first is ignored.
        press(R.id.clr, R.id.digit_1, R.id.digit_00, R.id.dec_point, R.id.dec_point, R.id.digit_5,
                R.id.op_div, R.id.digit_2);
        // 1, 00, point, point, 5 gives 100.5; the second point added nothing.
        assertEquals("100.5÷2", formula());
        waitFor(() -> result().equals("50.25"));
        assertEquals("50.25", result());

        // 8÷0= must show the zero-divide string resource, not a number.
        press(R.id.clr, R.id.digit_8, R.id.op_div, R.id.digit_0, R.id.eq);
        String zeroDivide = activity.getString(R.string.error_zero_divide);
        waitFor(() -> result().equals(zeroDivide));
        assertEquals(zeroDivide, result());
    }

    @Test
    public void c3_percent() throws Exception {
        start();
        // 200+5% gives 200.05: the percent turns 5 into 0.05 on its own, rather than into 5% of
        // 200, which would give 210.
        press(R.id.digit_2, R.id.digit_0, R.id.digit_0, R.id.op_add, R.id.digit_5, R.id.op_pct, R.id.eq);
        assertEquals("200+5%", formula());
        // Waits for any text, then checks the exact value.
        waitFor(() -> !result().isEmpty());
        assertEquals("200.05", result());
    }

    @Test
    public void c4_scienceKeys() throws Exception {
        start();
        // Science mode is opened from the toolbar; isOpenScience reports the grid's state once the
        // frames are drawn.
        toolbarItem(R.id.item_science_calculator);
        CalculatorGrid grid = activity.findViewById(R.id.science_GridLayout);
        assertTrue(grid.isOpenScience());
        // Opened, the function frames are back to full size like the other keys.
        for (int id : new int[]{R.id.fun_sin_frame, R.id.fun_log_frame, R.id.op_sqrt_frame}) {
            // A scale of 1.0 within 0.01 shows that the frames finished growing back.
            assertEquals(1.0f, activity.findViewById(id).getScaleX(), 0.01f);
        }
        // deg selects degrees, where sin(30) is 0.5.
        press(R.id.deg, R.id.fun_sin, R.id.digit_3, R.id.digit_0, R.id.rparen, R.id.eq);
        waitFor(() -> result().equals("0.5"));
        assertEquals("0.5", result());
        // 5! is 120.
        press(R.id.clr, R.id.digit_5, R.id.op_fact, R.id.eq);
        waitFor(() -> result().equals("120"));
        assertEquals("120", result());
        // √81 is 9.
        press(R.id.clr, R.id.op_sqrt, R.id.digit_8, R.id.digit_1, R.id.eq);
        waitFor(() -> result().equals("9"));
        assertEquals("9", result());
        toolbarItem(R.id.item_simple_calculator);
        // Going back to simple mode closes the science grid.
        assertFalse(grid.isOpenScience());
    }

    @Test
    public void c5_deleteLongPressDeleteClear() throws Exception {
        start();
        // del removes only the last digit: 123 becomes 12.
        press(R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.del);
        assertEquals("12", formula());
        // A long press on del clears the whole formula; true means a long-click listener consumed
        // it.
        assertTrue(activity.findViewById(R.id.del).performLongClick());
        settle();
        assertEquals("", formula());
        // clr empties both the formula and its preview.
        press(R.id.digit_4, R.id.op_add, R.id.clr);
        assertEquals("", formula());
        assertEquals("", result());
    }

    @Test
    public void c6_formulaContextMenuCopyPaste() throws Exception {
        start();
        press(R.id.digit_4, R.id.op_mul, R.id.digit_6);
        CalculatorFormula formula = activity.findViewById(R.id.formula);
        // The formula's own selection callback, the one a long press hands to its action mode.
        ActionMode.Callback menuHandling = formula.getCustomSelectionActionModeCallback();
        // A PopupMenu supplies a real Menu for the callback to fill.
        Menu menu = new PopupMenu(activity, formula).getMenu();
        // The editor puts its own select-all entry in first; the menu shows select all once.
        menu.add(Menu.NONE, android.R.id.selectAll, 0, android.R.string.selectAll);
        // The callback can inflate its items through the mode's inflater, the only part
        // TestActionMode provides.
        TestActionMode mode = new TestActionMode(activity.getMenuInflater());
        assertTrue(menuHandling.onCreateActionMode(mode, menu));
        // Exactly one select-all item: the callback must not add a second one beside the editor's.
        assertEquals(1, java.util.stream.IntStream.range(0, menu.size())
                .filter(i -> menu.getItem(i).getItemId() == android.R.id.selectAll).count());

        // Select all is recorded and left to the text view's own handling.
        assertFalse(menuHandling.onActionItemClicked(mode, menu.findItem(android.R.id.selectAll)));
        // Selects the whole text, so copy and cut act on 4×6.
        assertTrue(formula.onTextContextMenuItem(android.R.id.selectAll));
        assertTrue(menuHandling.onActionItemClicked(mode, menu.findItem(android.R.id.copy)));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text keeps the × sign as shown.
        assertEquals("4×6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(menuHandling.onActionItemClicked(mode, menu.findItem(android.R.id.cut)));
        settle();
        assertEquals("", formula());

        clipboard.setPrimaryClip(ClipData.newPlainText("x", "7-2"));
        assertTrue(menuHandling.onActionItemClicked(mode, menu.findItem(R.id.menu_paste)));
        settle();
        // The pasted ASCII hyphen comes back as the display minus sign.
        assertEquals("7−2", formula());

        clipboard.setPrimaryClip(ClipData.newPlainText("x", "abc"));
        assertTrue(menuHandling.onActionItemClicked(mode, menu.findItem(R.id.menu_paste)));
        settle();
        // Text that is not an expression is refused with the paste toast.
        assertEquals(activity.getString(R.string.text_not_support_paste), ShadowToast.getTextOfLatestToast());

        // An empty clip pasted over a result leaves the result in place.
        press(R.id.clr, R.id.digit_2, R.id.op_add, R.id.digit_3);
        waitFor(() -> result().equals("5"));
        // = comes before the empty paste, so what is pasted over is a result.
        press(R.id.eq);
        clipboard.setPrimaryClip(ClipData.newPlainText("x", ""));
        assertTrue(menuHandling.onActionItemClicked(mode, menu.findItem(R.id.menu_paste)));
        settle();
        assertEquals("5", result());
    }

    @Test
    public void c7_historyRowsReuseAndClear() throws Exception {
        start();
        toolbarItem(R.id.item_history_toggle);
        // With no records, the toggle answers with the no-records toast.
        assertEquals(activity.getString(R.string.history_records_no_hint), ShadowToast.getTextOfLatestToast());
        press(R.id.digit_2, R.id.op_add, R.id.digit_2, R.id.eq);
        waitFor(() -> result().equals("4"));
        toolbarItem(R.id.item_history_toggle);
        // The first shown RecyclerView in a depth-first walk of the window.
        androidx.recyclerview.widget.RecyclerView list = findRecycler(activity.getWindow().getDecorView());
        assertNotNull(list);
        // The adapter fills after the panel opens, so it is polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // clr first, so the formula after the row click can only come from the row.
        press(R.id.clr);
        View row = list.getChildAt(0);
        assertNotNull(row);
        // Clicking the row puts its expression, 2+2, back in the formula.
        assertTrue(row.performClick());
        settle();
        assertEquals("2+2", formula());

        // The open panel offers clear history in the toolbar.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.item_history_delete).isVisible());
        toolbarItem(R.id.item_history_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the one that confirms clearing here.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void c8_stateSurvivesRecreate() throws Exception {
        start();
        press(R.id.digit_9, R.id.op_mul, R.id.digit_9, R.id.eq);
        waitFor(() -> result().equals("81"));
        // An unfinished 81−1, typed after the result, is what recreate must keep.
        press(R.id.op_sub, R.id.digit_1);
        // recreate destroys and rebuilds the activity, so the old reference would point at the
        // destroyed one.
        controller.recreate();
        activity = controller.get();
        settle();
        // The formula is restored with the display minus sign, and its result is computed again as
        // 80.
        assertEquals("81−1", formula());
        waitFor(() -> result().equals("80"));
        assertEquals("80", result());
        toolbarItem(R.id.item_history_toggle);
        androidx.recyclerview.widget.RecyclerView list = findRecycler(activity.getWindow().getDecorView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Still one row: only the = press made history, and the unfinished 81−1 did not.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Evaluator rules: precedence, parentheses, power, a replaced operator, syntax error. */
    @Test
    public void rules_precedenceParenthesesAndSyntax() throws Exception {
        start();
        // × before +: 2+3×4 is 14, not 20.
        press(R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.op_mul, R.id.digit_4, R.id.eq);
        waitFor(() -> result().equals("14"));
        assertEquals("14", result());
        // (2+3)×4−3÷2 is 20−1.5, so 18.5.
        press(R.id.clr, R.id.lparen, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.rparen,
                R.id.op_mul, R.id.digit_4, R.id.op_sub, R.id.digit_3, R.id.op_div, R.id.digit_2, R.id.eq);
        waitFor(() -> result().equals("18.5"));
        assertEquals("18.5", result());
        // op_pow gives 2^10, which is 1024.
        press(R.id.clr, R.id.digit_2, R.id.op_pow, R.id.digit_1, R.id.digit_0, R.id.eq);
        waitFor(() -> result().equals("1024"));
        assertEquals("1024", result());
        // Two operators in a row: the second replaces the first.
        press(R.id.clr, R.id.digit_6, R.id.op_add, R.id.op_mul, R.id.digit_2);
        assertEquals("6×2", formula());
        String syntax = activity.getString(R.string.error_syntax);
        // √ with nothing to act on, then =, gives the syntax error text.
        press(R.id.clr, R.id.op_sqrt, R.id.eq);
        waitFor(() -> result().equals(syntax));
        assertEquals(syntax, result());
    }

    /** Science rules in degrees and radians: inverse trig, factorial bounds, constants. */
    @Test
    public void rules_scienceModesAndBounds() throws Exception {
        start();
        toolbarItem(R.id.item_science_calculator);
        // toggle_inv brings up the inverse functions; in degrees, arcsin(1) is 90.
        press(R.id.deg, R.id.toggle_inv, R.id.fun_arcsin, R.id.digit_1, R.id.rparen, R.id.eq);
        waitFor(() -> result().equals("90"));
        assertEquals("90", result());
        // rad_mode switches to radians, where arcsin(1) is π/2, 1.5707963...
        press(R.id.clr, R.id.rad_mode, R.id.fun_arcsin, R.id.digit_1, R.id.rparen, R.id.eq);
        waitFor(() -> result().startsWith("1.5707963"));
        // Only the leading digits are checked, so the assert does not depend on how many more
        // digits are shown.
        assertTrue(result(), result().startsWith("1.5707963"));
        // π×e is 8.5397342...
        press(R.id.clr, R.id.toggle_inv, R.id.const_pi, R.id.op_mul, R.id.const_e, R.id.eq);
        waitFor(() -> result().startsWith("8.5397342"));
        assertTrue(result(), result().startsWith("8.5397342"));
        String nan = activity.getString(R.string.error_nan);
        // After a result, ! binds before the sign: -3! is -6.
        press(R.id.clr, R.id.digit_0, R.id.op_sub, R.id.digit_3, R.id.eq, R.id.op_fact, R.id.eq);
        waitFor(() -> result().equals("−6"));
        assertEquals("−6", result());
        // The factorial of 0.5 gives the nan error text, not a number.
        press(R.id.clr, R.id.digit_0, R.id.dec_point, R.id.digit_5, R.id.op_fact, R.id.eq);
        waitFor(() -> result().equals(nan));
        assertEquals(nan, result());
        String overflow = activity.getString(R.string.error_overflow);
        // 20000! gives the overflow error text.
        press(R.id.clr, R.id.digit_2, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.digit_0, R.id.op_fact, R.id.eq);
        waitFor(() -> result().equals(overflow));
        assertEquals(overflow, result());
    }

    /** Science keys e^x, 10^x, x², ln and log give their values; history lists each = newest first. */
    @Test
    public void rules_moreScienceKeysAndHistoryOrder() throws Exception {
        start();
        toolbarItem(R.id.item_science_calculator);
        press(R.id.toggle_inv);
        // toggle_inv must reveal fun_exp before it is pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fun_exp).getVisibility());
        // e^1 is e, 2.7182818...
        press(R.id.fun_exp, R.id.digit_1, R.id.rparen, R.id.eq);
        waitFor(() -> result().startsWith("2.7182818"));
        assertTrue(result(), result().startsWith("2.7182818"));
        // 10^3 is 1000.
        press(R.id.clr, R.id.fun_10pow, R.id.digit_3, R.id.rparen, R.id.eq);
        waitFor(() -> result().equals("1000"));
        assertEquals("1000", result());
        // op_sqr squares: 7² is 49.
        press(R.id.clr, R.id.digit_7, R.id.op_sqr, R.id.eq);
        waitFor(() -> result().equals("49"));
        assertEquals("49", result());
        press(R.id.clr, R.id.toggle_inv);
        // A second toggle_inv goes back to the page with ln.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fun_ln).getVisibility());
        // ln(e) is 1.
        press(R.id.fun_ln, R.id.const_e, R.id.rparen, R.id.eq);
        waitFor(() -> result().equals("1"));
        assertEquals("1", result());
        // log(100), typed with the 00 key, is 2.
        press(R.id.clr, R.id.fun_log, R.id.digit_1, R.id.digit_00, R.id.rparen, R.id.eq);
        waitFor(() -> result().equals("2"));
        assertEquals("2", result());

        toolbarItem(R.id.item_history_toggle);
        androidx.recyclerview.widget.RecyclerView list = findRecycler(activity.getWindow().getDecorView());
        // Five = presses give five rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // Newest first; only the four newest rows are checked, and the e^x row is fifth.
        String[] newestFirst = {"= 2", "= 1", "= 49", "= 1000"};
        for (int i = 0; i < newestFirst.length; i++) {
            // Each row's first child is a column whose second child is the "= value" line.
            android.view.ViewGroup column = (android.view.ViewGroup) ((android.view.ViewGroup)
                    list.findViewHolderForAdapterPosition(i).itemView).getChildAt(0);
            assertEquals(newestFirst[i], ((TextView) column.getChildAt(1)).getText().toString());
        }
    }

    /** The 500-character cap refuses the next key with its toast. */
    @Test
    public void rules_inputCap() throws Exception {
        start();
        View one = activity.findViewById(R.id.digit_1);
        View plus = activity.findViewById(R.id.op_add);
        // 250 rounds of 1 and + make exactly 500 characters, 1+1+...+, with no idle between
        // clicks.
        for (int i = 0; i < 250; i++) {
            one.performClick();
            plus.performClick();
        }
        settle();
        assertEquals(500, formula().length());
        // The 501st character is refused: the length stays 500 and the cap toast shows.
        one.performClick();
        settle();
        assertEquals(500, formula().length());
        assertEquals(activity.getString(R.string.max_input_tip), ShadowToast.getTextOfLatestToast());
    }

    private static androidx.recyclerview.widget.RecyclerView findRecycler(View view) {
        // isShown needs the view and every ancestor to be visible, which skips a hidden list in
        // another panel.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first; the first match is returned.
                androidx.recyclerview.widget.RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no RecyclerView is shown.
        return null;
    }

    /** The action mode a long press opens around the formula's own menu handling. */
    private static final class TestActionMode extends ActionMode {
        /**
         * Only the inflater is real; the other members are empty or return null, since the
         * callback uses nothing else.
         */
        private final MenuInflater inflater;

        TestActionMode(MenuInflater inflater) {
            this.inflater = inflater;
        }

        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        /**
         * Null, since the callback is handed the menu directly.
         */
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return inflater; }
    }
}
