package hdu.com.rmsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** Runs the app as a user does: the backend replacement behind it, screens started by the app itself. */
public final class AppRun {
    public final Backend backend;

    public AppRun() {
        try {
            backend = new Backend().start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("rmsearch.backend", backend.baseUrl());
    }

    public void stop() {
        System.clearProperty("rmsearch.backend");
        backend.stop();
    }

    /** Starts the activity as the launcher does and shows it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Follows the activity that the screen started last, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started by " + from.getClass().getSimpleName());
        }
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new user's first start: agrees to the privacy terms, passes the guide, picks the role. */
    public static hdu.com.rmsearch.activity.MainActivity startAsNewUser(boolean supplier) {
        Activity welcome = launch(hdu.com.rmsearch.activity.WelcomeActivity.class, null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity guide = follow(welcome);
        guide.findViewById(R.id.guide_start).performClick();
        Activity account = follow(guide);
        account.findViewById(supplier ? R.id.supplier : R.id.purchaser).performClick();
        return follow(account);
    }

    /** Logs in on the login screen with an SMS code, as the user types it from the message. */
    public void loginBySmsCode(Activity login, String phone) {
        ((android.widget.EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        backend.store.smsCodes.remove(phone);
        login.findViewById(R.id.btn_sendCode).performClick();
        idleUntil(() -> backend.store.smsCodes.containsKey(phone));
        ((android.widget.EditText) login.findViewById(R.id.edit_code)).setText(backend.store.smsCodes.get(phone));
        ((android.widget.CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
    }

    /** Lets the main looper run (posted work, OkHttp answers) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts the screen shows, top to bottom. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG under target/screenshots. */
    public static File screenshot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
