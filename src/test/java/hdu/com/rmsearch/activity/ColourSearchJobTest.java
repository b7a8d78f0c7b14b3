/*
 * Drives the colour search screen under Robolectric against an in-process backend seeded with
 * three coloured products from one supplier. Each test opens the screen as a logged-in purchaser
 * through open(), then picks a colour either by typing a hex value into the palette dialog or by
 * tapping a row in the colour-library dialog. It then calls search(), which taps search, waits for
 * the result or empty view, drains the main looper and returns the rows' texts so the order of
 * product names can be compared. The tests check result order, the count line, the per-item colour
 * dialog, the footer row, the dialog across recreation and the category filter.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** Products found by a colour from the palette or the colour library, nearest (ΔE) first. */
@RunWith(RobolectricTestRunner.class)
public class ColourSearchJobTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own harness and seeded
     * products.
     */
    private final AppRun run = new AppRun();
    private String supplier;

    @Before
    public void products() {
        // Preferences are reset before anything is seeded, so each test starts without stored
        // state.
        AppRun.freshPrefs();
        supplier = run.supplierWithEnterprise("13900000011", "色彩皮革厂");
        // The three colours are a blue, an orange and a red; the red 0xC8102E is exactly the hex
        // the first test types, which is why its ΔE reads 0.00.
        run.addPictureProduct(supplier, "海蓝皮", "1", 0x2040C0);
        run.addPictureProduct(supplier, "橙皮", "1", 0xFF6A13);
        run.addPictureProduct(supplier, "中国红皮", "1", 0xC8102E);
    }

    @After
    public void stop() {
        run.stop();
    }

    private ColorSearchActivity open() {
        MainActivity main = AppRun.startLoggedIn(run.purchaserAccount("13900000012"));
        main.findViewById(R.id.color_search).performClick();
        return AppRun.follow(main);
    }

    /** Taps search and waits until the view with the id shows. */
    private static String search(ColorSearchActivity screen, int shows) {
        screen.findViewById(R.id.search_goods).performClick();
        // The extra looper idle after the visibility wait applies adapter updates posted after the
        // view appears, before the rows are read.
        AppRun.idleUntil(() -> screen.findViewById(shows).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return ImageSearchJobTest.rows(screen.findViewById(R.id.recycler_view));
    }

    @Test
    public void aPaletteRedFindsTheRedProductFirstThenByColourDifference() {
        ColorSearchActivity screen = open();
        screen.findViewById(R.id.color_btn).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        ((EditText) palette.findViewById(R.id.picker_et_hex)).setText("C8102E");
        palette.findViewById(R.id.picker_confirm).performClick();

        // Typing C8102E matches 中国红皮 exactly, and orange 0xFF6A13 lies nearer that red than blue
        // 0x2040C0, giving the order red, orange, blue.
        String shown = search(screen, R.id.tv_result);
        assertEquals("搜索到3条与所选颜色相似数据", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
        assertTrue(shown, shown.indexOf("中国红皮") < shown.indexOf("橙皮") && shown.indexOf("橙皮") < shown.indexOf("海蓝皮"));

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Row 0 is the exact match, so its dialog shows ΔE 0.00 with 100.00% similarity and the
        // typed hex; upper-casing makes the hex check ignore case.
        list.getChildAt(0).findViewById(R.id.rl_color).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        assertEquals("色差值：ΔE*ab 0.00  (相似度：100.00%)", ((TextView) item.findViewById(R.id.chromatism)).getText().toString());
        assertEquals("# C8102E", ((TextView) item.findViewById(R.id.tv_rgb2)).getText().toString().toUpperCase());
        item.findViewById(R.id.ll).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity3.class.getName(), details.getComponent().getClassName());

        // Negative a and b survive the encoding: a blue finds the blue product first.
        screen.findViewById(R.id.color_btn).performClick();
        palette = ShadowDialog.getLatestDialog();
        ((EditText) palette.findViewById(R.id.picker_et_hex)).setText("2040C0");
        palette.findViewById(R.id.picker_confirm).performClick();
        // Search is tapped directly here, and the wait rereads the same list until the blue
        // product precedes the red one, because the previous rows stay shown until the new result
        // arrives.
        screen.findViewById(R.id.search_goods).performClick();
        AppRun.idleUntil(() -> {
            String rows = ImageSearchJobTest.rows(list);
            return rows.contains("海蓝皮") && rows.indexOf("海蓝皮") < rows.indexOf("中国红皮");
        });
    }

    @Test
    public void aSearchFoundOnMoreThanOnePageSaysMoreCanLoad() {
        for (int i = 0; i < 18; i++) {
            // 0xC81000 + i gives 18 reds, C81000 through C81011, all close to C8102E, so together
            // with the setup products 21 items match.
            run.addPictureProduct(supplier, "红皮" + i, "1", 0xC81000 + i);
        }
        ColorSearchActivity screen = open();
        screen.findViewById(R.id.color_btn).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        ((EditText) palette.findViewById(R.id.picker_et_hex)).setText("C8102E");
        palette.findViewById(R.id.picker_confirm).performClick();
        search(screen, R.id.tv_result);
        assertEquals("搜索到21条与所选颜色相似数据", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
        // The row at adapter index 20 must hold only the footer text 加载完成.
        assertEquals("加载完成\n", AppRun.texts(AppRun.row(screen.findViewById(R.id.recycler_view), 20)));
    }

    @Test
    public void theLibraryDialogOpenWhenTheScreenTurnsClosesAndOpensAgainOnTheNewScreen() {
        // A controller is built from the opened screen's intent so that recreate() can be called
        // on it.
        ActivityController<ColorSearchActivity> screen = Robolectric.buildActivity(ColorSearchActivity.class, open().getIntent()).setup();
        screen.get().findViewById(R.id.ll_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ColorSearchActivity turned = screen.get();
        // getLatestDialog still returns the library dialog opened before recreation; it must have
        // been closed with the old screen.
        assertFalse("no dialog without its screen is left open", ShadowDialog.getLatestDialog().isShowing());
        TextView chosen = turned.findViewById(R.id.tv_color);
        String before = chosen.getText().toString();
        turned.findViewById(R.id.ll_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colours = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The library must load before row 0 is tapped, and the tap must change tv_color on the
        // new screen, showing the reopened dialog is bound to it.
        AppRun.idleUntil(() -> colours.getAdapter().getItemCount() > 2);
        AppRun.clickRow(colours, 0);
        assertTrue(!before.equals(chosen.getText().toString()));
    }

    @Test
    public void aLibraryColourSearchesByItsLabAndACategoryWithoutColoursIsEmpty() {
        ColorSearchActivity screen = open();
        screen.findViewById(R.id.ll_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog library = ShadowDialog.getLatestDialog();
        RecyclerView colours = library.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> colours.getAdapter().getItemCount() > 2);
        EditText key = library.findViewById(R.id.et_search);
        key.setText("RM-103");
        library.findViewById(R.id.search).performClick();
        // Searching RM-103 narrows the library; row 0 is tapped only once the count reaches 2, so
        // the tap lands on the filtered list and the chosen label becomes 橙色.
        AppRun.idleUntil(() -> colours.getAdapter().getItemCount() == 2);
        AppRun.clickRow(colours, 0);
        assertEquals("橙色", ((TextView) screen.findViewById(R.id.tv_color)).getText().toString());

        String shown = search(screen, R.id.tv_result);
        // With the library orange chosen, 橙皮 now ranks first, then the red, then the blue.
        assertTrue(shown, shown.indexOf("橙皮") < shown.indexOf("中国红皮") && shown.indexOf("中国红皮") < shown.indexOf("海蓝皮"));

        // 面料 (the third row, after 全部 and 皮料): no product of that category has a colour.
        screen.findViewById(R.id.ll_goods).performClick();
        // The category popup's content view holds the list as its second child, so this index
        // depends on that layout order.
        RecyclerView types = (RecyclerView) ((ViewGroup) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        AppRun.idleUntil(() -> types.getAdapter().getItemCount() > 1);
        AppRun.clickRow(types, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("面料", ((TextView) screen.findViewById(R.id.tv_product_type)).getText().toString());
        // search() waits for ll_empty here, because an empty result shows that view and hides the
        // count line.
        search(screen, R.id.ll_empty);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_result).getVisibility());
    }
}
