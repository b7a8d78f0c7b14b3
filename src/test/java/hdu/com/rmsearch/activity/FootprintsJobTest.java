/*
 * Drives the footprints list, reached from the Personal tab, against the backend run by AppRun.
 * Product views are recorded through direct backend calls, and then the screen's list, its clear
 * dialog and its empty state are checked. The second test covers an expired login. Preferences are
 * reset before and after each test, and the backend is stopped after it, so no login or visit
 * carries into the next test.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** The products I viewed, from the Personal tab, and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class FootprintsJobTest {
    /**
     * One AppRun per test instance. Its backend store is read directly by the assertions, and it
     * is stopped in stop().
     */
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        // Preferences are cleared after the test as well, before the backend is stopped.
        AppRun.freshPrefs();
        run.stop();
    }

    private MyFootMarksListActivity open(MainActivity main) {
        // The click starts the list screen from main, and AppRun.follow hands back the activity it
        // started. Each call needs its own click, which is why the screen can be opened a second
        // time below.
        main.findViewById(R.id.llMyFootMarks).performClick();
        return AppRun.follow(main);
    }

    @Test
    public void viewedProductsAreListedNewestFirstThenCleared() {
        String supplier = run.supplierWithEnterprise("13100000009", "远山纺织");
        String linen = run.addPictureProduct(supplier, "亚麻布", "2", 0xEEE8AA);
        String silk = run.addPictureProduct(supplier, "真丝", "2", 0xFFF0F5);
        JsonObject me = run.registeredUser("13100000001", "abcd1234", "P");
        // The purchaser viewed the products' pages: linen, silk, then linen again.
        for (String productId : new String[]{linen, silk, linen}) {
            // Each pass posts one view of a product's details with the purchaser's token. The
            // backend records three visits, two of them for linen.
            JsonObject view = new JsonObject();
            view.addProperty("productId", productId);
            run.backendPost("/product/productImageSearchDetails", me.get("token").getAsString(), view);
        }

        MainActivity main = AppRun.startLoggedIn(me);
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.llMyFootMarks) != null);
        MyFootMarksListActivity marks = open(main);
        RecyclerView list = marks.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so the assertions wait until the adapter holds more than
        // two items.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        String texts = FavouritesJobTest.shown(list);
        // Linen was viewed last, so newest-first order puts it before silk. The message is the
        // whole text, so a failure shows what was listed.
        assertTrue(texts, texts.indexOf("亚麻布") < texts.indexOf("真丝"));
        // The first and last index of NO-亚麻布 coincide only when that label appears once. Viewing
        // linen a second time must not add a second row.
        assertEquals("viewed twice, listed once", texts.indexOf("NO-亚麻布"), texts.lastIndexOf("NO-亚麻布"));

        // Cancelling the dialog keeps them; confirming clears them.
        marks.findViewById(R.id.ll_delete).performClick();
        // The cancelled dialog is the latest one here. The next click on ll_delete opens a fresh
        // dialog, and that one is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        marks.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Clearing is judged by the backend's productVisit table becoming empty, not by the
        // screen.
        AppRun.idleUntil(() -> run.backend.store.table("productVisit").isEmpty());

        // Opening the screen again reloads it from the backend. With no visits left, the delete
        // control is gone and the empty message shows.
        MyFootMarksListActivity again = open(main);
        AppRun.idleUntil(() -> again.findViewById(R.id.ll_delete).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void anExpiredLoginIsToldOnceAndTheListStopsAsking() throws InterruptedException {
        JsonObject me = run.registeredUser("13100000001", "abcd1234", "P");
        // The token is overwritten, so the footprints request carries a token the backend does not
        // know. The screen is expected to show the expired-login toast.
        me.addProperty("token", "expired");
        MainActivity main = AppRun.startLoggedIn(me);
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.llMyFootMarks) != null);
        open(main);
        AppRun.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The toast count is taken once the first toast shows. Twenty rounds of a 100 ms
        // main-looper advance plus a 50 ms real sleep give any repeated request, including one
        // answered on another thread, time to come back and toast again.
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("no second request, no second toast", toasts, ShadowToast.shownToastCount());
    }
}
