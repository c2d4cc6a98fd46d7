/*
 * Runs as a JUnit test so that Robolectric builds the app, then drives it the way a first launch
 * would and reports what the user would see. start() points the app at a local rate server and
 * opens the launcher activity. It then lets queued main-thread work run before reading the screen.
 * printTexts walks a view tree depth first and is used for both the dialog window and the activity
 * window. The screenshot draws the activity's decor view first and then the showing dialog over
 * it.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric, the host, creates the Application named in the
 * manifest, starts the MAIN/LAUNCHER activity the manifest names, prints the texts on its screen
 * and writes a screenshot to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        // The rate server stand-in on loopback; the app's setting points at it.
        host.rateserver.RateServer server = new host.rateserver.RateServer();
        server.start(0);
        // Written before the launcher activity is built, so the address is already there for
        // anything the app reads on launch.
        android.provider.Settings.System.putString(context.getContentResolver(),
                "com.oplus.calculator.rate_address", server.getBaseUrl());
        System.out.println("Rate server: " + server.getBaseUrl());
        // The phone's display density as its qualifiers give it, where a device keeps it.
        com.android.calculator2.data.provider.ConverterDataJobsTest.setDeviceDensity(context);
        // A manifest with no MAIN/LAUNCHER activity gives null here, and the next line then throws
        // a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // laid out and has a size for the screenshot.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher activity: " + launcher.getName());
        // Runs main-looper tasks that fall due within two seconds of simulated time, such as
        // delayed posts and dialogs shown after loading.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Only the most recent dialog is looked at; any earlier dialog that is still open is
        // neither printed nor drawn.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog:");
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws on a zero width or height, so a decor view that was never laid out
        // still gives a 1x1 image. With these qualifiers, 393dp at xxhdpi is 1179 px wide.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // A dialog is its own window over the screen, dimmed behind it.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The alpha of 0x66 on black dims the screen to about 40%.
            canvas.drawColor(0x66000000);
            // Centres the dialog on the screen; for example, a root 1179 px wide and a dialog 1000
            // px wide shift the dialog right by 89.5 px.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality argument here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints each non-empty TextView text, which also covers buttons and edit boxes, in
     * depth-first order. A view that is INVISIBLE or GONE is skipped together with all of its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
