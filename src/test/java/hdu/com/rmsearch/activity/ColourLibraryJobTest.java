/*
 * Checks the three ways the colour library finds colours. The library is opened from the main
 * screen as a new user on fresh preferences, and each test starts only after the first list has
 * more than one row. The first test shows the default series, then runs a name search and opens a
 * colour card. The second picks another series from a popup and runs number searches, including
 * one with no match. The third ranks colours by their distance from a palette colour. The helper
 * search() types, taps and waits, and the field it searches depends on whether the name or number
 * mode was tapped before it.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** The colour library by series, by name or number, and the colours nearest to a palette colour. */
@RunWith(RobolectricTestRunner.class)
public class ColourLibraryJobTest {
    private final AppRun run = new AppRun();
    private ColorLibraryActivity library;
    private RecyclerView colours;

    @Before
    public void open() {
        // Preferences are reset before the app starts, so each test runs as a new user and keeps
        // no choices from an earlier test.
        AppRun.freshPrefs();
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.color_lib).performClick();
        library = AppRun.follow(main);
        colours = library.findViewById(R.id.recycler_view);
        // Every test reads this list, so setup waits until its first page has more than one row.
        AppRun.idleUntil(() -> colours.getAdapter().getItemCount() > 1);
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * The same search box serves both modes; the mode is set by tapping tv_name or tv_number
     * beforehand.
     */
    private String search(String text) {
        ((EditText) library.findViewById(R.id.et_search)).setText(text);
        library.findViewById(R.id.search).performClick();
        // The tap empties the list at once; the answer fills it again or shows the empty view.
        AppRun.idleUntil(() -> colours.getAdapter().getItemCount() > 1 || library.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // The rows are returned as one string, so callers check membership with contains or
        // indexOf.
        return ImageSearchJobTest.rows(colours);
    }

    @Test
    public void theFirstSeriesShowsThenANameFindsItsColoursAndARowShowsTheCard() {
        // Before any choice is made, the library shows the 红黄 series.
        assertEquals("红黄色系", ((TextView) library.findViewById(R.id.tv_color)).getText().toString());
        String first = ImageSearchJobTest.rows(colours);
        assertTrue(first, first.contains("中国红") && first.contains("米白") && !first.contains("草绿"));

        library.findViewById(R.id.tv_name).performClick();
        String named = search("红");
        // "红" matches 中国红 and 正红 by name but leaves out 橙色 from the same series.
        assertTrue(named, named.contains("中国红") && named.contains("正红") && !named.contains("橙色"));

        // Row 1 of the name results is 正红, and its card shows that name with number RM-102.
        AppRun.clickRow(colours, 1);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("正红", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("RM-102", ((TextView) card.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void anotherSeriesThenANumberWithoutMatchShowsTheEmptyView() {
        library.findViewById(R.id.color_chose).performClick();
        View popup = shadowOf(library.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView series = popup.findViewById(R.id.recycler_view);
        // The series popup fills later, so it is polled until it has more than two rows.
        AppRun.idleUntil(() -> series.getAdapter().getItemCount() > 2);
        // A name typed into the series search keeps that series alone.
        EditText seriesName = popup.findViewById(R.id.et_search);
        seriesName.setText("蓝绿");
        seriesName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter in the popup's search field starts a backend search, and the test waits for its
        // answer before counting.
        AppRun.idleUntilAnswered();
        assertEquals(2, series.getAdapter().getItemCount());
        AppRun.clickRow(series, 0);
        // Picking the remaining series reloads the colour list, and 草绿 appearing marks the switch.
        AppRun.idleUntil(() -> ImageSearchJobTest.rows(colours).contains("草绿"));
        assertEquals("蓝绿色系", ((TextView) library.findViewById(R.id.tv_color)).getText().toString());

        library.findViewById(R.id.tv_number).performClick();
        assertTrue(search("RM-204").contains("宝蓝"));
        // The rows returned here go unused; a number with no match is checked through the empty
        // view below.
        search("RM-999");
        assertEquals(View.VISIBLE, library.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void aPaletteColourListsTheSeriesNearestFirstWithTheColourDifference() {
        library.findViewById(R.id.search_color).performClick();
        // Searching before a palette colour is chosen is refused with this toast.
        assertEquals("请先在调色板选择颜色！", ShadowToast.getTextOfLatestToast());

        library.findViewById(R.id.color_btn).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        ((EditText) palette.findViewById(R.id.picker_et_hex)).setText("E4002B");
        palette.findViewById(R.id.picker_confirm).performClick();
        library.findViewById(R.id.search_color).performClick();
        // Nearest-colour results go into a second list, separate from the series list.
        RecyclerView nearest = library.findViewById(R.id.recycler_view2);
        AppRun.idleUntil(() -> nearest.getAdapter().getItemCount() > 1);
        String shown = ImageSearchJobTest.rows(nearest);
        // The ranking for E4002B puts 正红 first, then 中国红, then 米白, by increasing colour
        // difference.
        assertTrue(shown, shown.indexOf("正红") < shown.indexOf("中国红") && shown.indexOf("中国红") < shown.indexOf("米白"));

        nearest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_color).performClick();
        String compared = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.chromatism)).getText().toString();
        // For the nearest row, the difference text must give ΔE as 0.dd and a similarity in the
        // 90s with two decimals.
        assertTrue(compared, compared.matches("色差值：ΔE\\*ab 0\\.\\d\\d  \\(相似度：9\\d\\.\\d\\d%\\)"));
    }
}
