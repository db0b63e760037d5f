/*
 * Runs one Robolectric test from a plain main method: the test resolves the launcher activity from
 * the manifest, builds and idles it, draws its window and any showing dialog into one bitmap and
 * writes that as a PNG. The output path travels from main to the test through a system property,
 * and main's exit status reports whether the test passed.
 */
package com.pellevex.bearingcompass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, from the manifest's launcher activity, and writes a PNG of the
 * screen it shows (with its dialog, if one is open). Usage: Launch <png path>.
 */
public class Launch {
    public static void main(String[] args) {
        // Robolectric loads the test class anew in its own class loader: hand the path on as a property.
        System.setProperty("launch.output", args.length > 0 ? args[0] : "target/start.png");
        // JUnitCore runs Start to completion before returning, so the result holds every failure
        // when the traces are printed.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit 0 on success and 1 otherwise lets a calling script check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class is loaded by name from the intent's component; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // Idling the main looper runs work posted during setup, so a dialog shown that way is
            // open before drawing.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView().getRootView();
            // Both sizes are kept at least 1 because createBitmap rejects a zero width or height,
            // which a view that was never laid out would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                // The dialog is centred by shifting it half the spare space: a 640-wide screen and
                // a 400-wide dialog give 120 on the left.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            String output = System.getProperty("launch.output");
            try (FileOutputStream out = new FileOutputStream(output)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + output + " showing " + launcher.getSimpleName()
                    + (dialog != null && dialog.isShowing() ? " with a dialog" : ""));
        }
    }
}
