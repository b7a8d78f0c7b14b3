package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** Colour identification. This host has no Bluetooth LE, so no meter is found; readings are compared by ΔE. */
@RunWith(RobolectricTestRunner.class)
public class ColourMeterJobTest {
    private final AppRun run = new AppRun();
    private ColorSearchActivity2 screen;

    @Before
    public void open() {
        AppRun.freshPrefs();
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.color_identify).performClick();
        screen = AppRun.follow(main);
    }

    @After
    public void stop() {
        run.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAMeterTheScreensSaySoAndTheSearchFindsNone() {
        assertEquals("取色仪：未连接", text(R.id.tv_state));
        screen.findViewById(R.id.btn1).performClick();
        assertEquals("请连接取色仪！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_contrast).performClick();
        assertEquals("请选取标准颜色和选取检测颜色在进行比对！", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn).performClick();
        BlueActivity blue = AppRun.follow(screen);
        assertEquals("本机不支持蓝牙BLE，未发现取色仪", ((TextView) blue.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(0, ((RecyclerView) blue.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, blue.findViewById(R.id.btn_adjust).getVisibility());

        // A main screen that is gone no longer takes the meter's broadcasts (the backend waits
        // while the test holds its store, so no answer reaches the gone screen).
        int relays = shadowOf(blue.getApplication()).getReceiversForIntent(new Intent("MEASURE")).size();
        synchronized (run.backend.store) {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
        }
        assertEquals(relays, shadowOf(blue.getApplication()).getReceiversForIntent(new Intent("MEASURE")).size());
    }

    /** A reading as the main screen relays it from the meter: the hex colour and its Lab. */
    private void reading(String hex, double l, double a, double b) {
        screen.sendBroadcast(new Intent("color").putExtra("data", hex).putExtra("lab", new double[]{l, a, b}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStandardAndASampleReadingAreComparedByTheirRoundedLab() {
        reading("C8102E", 42.54, 65.89, 35.71);
        screen.findViewById(R.id.view_color2).performClick();
        reading("E4002B", 47.85, 74.21, 44.75);
        assertEquals("C8102E", text(R.id.tv_rgb));
        assertEquals("E4002B", text(R.id.tv_rgb2));

        // (43, 66, 36) against (48, 74, 45): ΔE = √170 ≈ 13.04, similarity 100 − 3·ΔE ≈ 61 %.
        screen.findViewById(R.id.btn_contrast).performClick();
        assertEquals("色差值：ΔE*ab 13（相似度：61%）", text(R.id.tv_result));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll).getVisibility());

        // Far apart colours do not go below 0 %; a new reading hides the old result.
        reading("FFFFFF", 100, 0, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.ll).getVisibility());
        screen.findViewById(R.id.view_color).performClick();
        reading("000000", 0, 0, 0);
        screen.findViewById(R.id.btn_contrast).performClick();
        assertEquals("色差值：ΔE*ab 100（相似度：0%）", text(R.id.tv_result));
    }
}
