/*
 * Launches the app the way a first-time user would and records what appears on screen. An AppRun
 * is created first and is stopped in a finally block. The launcher activity is then taken from the
 * manifest and started with AppRun.launch. The texts of its window, and of any dialog still
 * showing over it, are printed, and both layers go into one screenshot named "start".
 */
package hdu.com.rmsearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README): the backend replacement, then the manifest's launcher activity with
 * the application class, as a first-time user sees it. Prints the screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The AppRun is built before anything is launched, so the activity starts against it; the
        // finally block stops it even when a later step throws.
        AppRun run = new AppRun();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The launcher activity is resolved from the manifest's launch intent; if the package
            // declared none, this intent would be null and the next line would throw.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity first = AppRun.launch(launcher, launch);
            View screen = first.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing counts; a dismissed or absent one gives null,
            // which leaves the dialog section out of both the printout and the screenshot.
            View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            System.out.println("== " + launcher.getSimpleName() + " shows:\n" + AppRun.texts(screen)
                    + (over == null ? "" : "== in a dialog:\n" + AppRun.texts(over)));
            System.out.println("== screenshot: " + AppRun.screenshot(screen, over, "start"));
        } finally {
            run.stop();
        }
    }
}
