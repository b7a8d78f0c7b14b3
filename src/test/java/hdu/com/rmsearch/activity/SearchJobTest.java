/*
 * Exercises the search screen reached from the main screen's search entry. It covers product
 * search by words with an optional category, enterprise search by name, enterprise listing by
 * typed address or by a province-city-district picker, the empty result, and the history of
 * searched words. The first test seeds three enterprises through AppRun, one of them with three
 * products, so each filter can be checked by which names appear. Results are read through shown,
 * and the picker is driven through wheelsIn and NumberPicker's internal setter.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** Text search for products (in the chosen category) and for enterprises by name or by place. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    private static SearchActivity openSearch() {
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.tv_search).performClick();
        return AppRun.follow(main);
    }

    /**
     * A depth-first walk that collects the pickers in view order; the test relies on this order to
     * take province, city and district as wheels 0, 1 and 2.
     */
    private static void wheelsIn(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheelsIn(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of a list's rows, as each row shows its item. */
    private static String shown(RecyclerView list) {
        // Each position gets a newly created and bound holder, so every item is read whether or
        // not the list has laid out a row for it; the joined text is what the assertions search.
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.append(AppRun.texts(row.itemView));
        }
        return out.toString();
    }

    @Test
    public void findsProductsByNameAndCategoryAndEnterprisesByNameOrPlace() {
        // Three enterprises in different cities, only the first with products: two product names
        // contain 牛皮 and one does not.
        String leather = run.supplierWithEnterprise("13900000011", "杭州皮革有限公司", "浙江省 杭州市 余杭区", "皮革城8号");
        run.addPictureProduct(leather, "头层牛皮", "1", 0x8B4513);
        run.addPictureProduct(leather, "牛皮纹面料", "2", 0xA0522D);
        run.addPictureProduct(leather, "纯棉府绸", "2", 0xF0F0F0);
        run.supplierWithEnterprise("13900000012", "绍兴纺织有限公司", "浙江省 绍兴市 柯桥区", "轻纺城1号");
        run.supplierWithEnterprise("13900000013", "义乌辅料有限公司", "浙江省 金华市 义乌市", "福田路1号");

        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_search)).setText("牛皮");
        search.findViewById(R.id.search_btn).performClick();
        // Waiting on the count label marks the end of the request; the product list is read only
        // after that.
        AppRun.idleUntil(() -> text(search, R.id.count).equals("搜索到2个与"));
        String found = shown(search.findViewById(R.id.recycler_view));
        // The found text is also the assertion message, so a failure shows what was listed.
        assertTrue(found, found.contains("头层牛皮") && found.contains("牛皮纹面料") && !found.contains("纯棉府绸"));

        // The same words in one category (row 0 is 全部, then 皮料).
        search.findViewById(R.id.tv_sort).performClick();
        RecyclerView categories = search.findViewById(R.id.sortRv);
        AppRun.idleUntil(() -> categories.getAdapter().getItemCount() > 1);
        // Picking row 1 keeps only 头层牛皮 of the two matches; it was added with 1, where the other
        // two were added with 2.
        AppRun.tapItem(categories, 1);
        AppRun.idleUntil(() -> text(search, R.id.count).equals("搜索到1个与"));
        assertTrue(shown(search.findViewById(R.id.recycler_view)).contains("头层牛皮"));

        // The enterprise-name tab has its own field, button, count label and list, separate from
        // the product ones.
        search.findViewById(R.id.tv_number).performClick();
        ((EditText) search.findViewById(R.id.et_shop_search)).setText("纺织");
        search.findViewById(R.id.btn_shop_search).performClick();
        AppRun.idleUntil(() -> text(search, R.id.count2).equals("搜索到1家与"));
        assertTrue(shown(search.findViewById(R.id.recycler_view2)).contains("绍兴纺织有限公司"));

        // By place: the address tab lists every city's enterprises, then the typed address narrows them.
        search.findViewById(R.id.tv_address).performClick();
        RecyclerView places = search.findViewById(R.id.recycler_view3);
        // The address tab loads its list as soon as it opens, before anything is typed.
        AppRun.idleUntil(() -> places.getAdapter().getItemCount() == 4);
        ((EditText) search.findViewById(R.id.et_address_search)).setText("皮革城");
        search.findViewById(R.id.btn_address_search).performClick();
        // The typed address keeps only rows matching 皮革城, the street given to the first
        // enterprise.
        AppRun.idleUntil(() -> places.getAdapter().getItemCount() == 2);
        String near = shown(places);
        assertTrue(near, near.contains("杭州皮革有限公司") && !near.contains("绍兴纺织有限公司"));

        // Or a city picked from the region wheels: 浙江省, 金华市, 全市.
        search.findViewById(R.id.btn_address).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        // The picker is the latest dialog, and its pickers are searched inside that dialog's
        // window.
        wheelsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        String[] picked = {"浙江省", "金华市", "全市"};
        for (int level = 0; level < 3; level++) {
            // Each wanted name must be among the wheel's displayed values. The levels go top-down
            // because a wheel's values depend on the one above it.
            int index = Arrays.asList(wheels.get(level).getDisplayedValues()).indexOf(picked[level]);
            // As a turn of the wheel: the wheels below it then list what it holds.
            ReflectionHelpers.callInstanceMethod(wheels.get(level), "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, index), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        AppRun.tapInDialog("确定");
        // Picking 金华市 swaps the list for that city's enterprises: the 义乌 one appears and the 杭州
        // one is gone.
        AppRun.idleUntil(() -> shown(places).contains("义乌辅料有限公司"));
        assertFalse(shown(places).contains("杭州皮革有限公司"));
    }

    @Test
    public void emptyWordsAreRefusedAndNoMatchShowsTheEmptyView() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.search_btn).performClick();
        // Read with no idling: empty words are refused before any request goes out.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search)).setText("不存在的材料");
        search.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> text(search, R.id.count).equals("搜索到0个与"));
        // Zero results show ll_empty and hide the result list's swipe layout.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_empty).getVisibility());
        assertFalse(search.findViewById(R.id.swipe_refresh_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wordsThatEndAnEarlierSearchAreKeptInTheHistory() {
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = AppRun.follow(main);
        for (String words : new String[]{"头层牛皮", "牛皮"}) {
            ((EditText) search.findViewById(R.id.et_search)).setText(words);
            search.findViewById(R.id.search_btn).performClick();
        }
        // The history is read from a newly opened search screen, so it must outlive the first one.
        search.finish();
        main.findViewById(R.id.tv_search).performClick();
        String history = AppRun.texts(((SearchActivity) AppRun.follow(main)).findViewById(R.id.history_fl));
        // Removing 头层牛皮 before looking for 牛皮 shows that the second search was kept as its own
        // entry, not just matched inside the first.
        assertTrue(history, history.contains("头层牛皮") && history.replace("头层牛皮", "").contains("牛皮"));
    }
}
