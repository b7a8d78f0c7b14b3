/*
 * Drives the home tab as a new, logged-out user. The products and enterprises behind it are put
 * into the backend through AppRun helpers before the activity starts. shown renders every row of a
 * RecyclerView by creating and binding a view holder per position, so rows off screen are read
 * too. The tests check the notice, banner count, most-viewed order, and category filter with its
 * saved typeHomeId. They also check the unquoted label for empty prices, paging to the end of the
 * more-products list, newest enterprises first, and the banner's ad page.
 */
package hdu.com.rmsearch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Map;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AdDetailActivity;
import hdu.com.rmsearch.activity.LoginActivity;
import hdu.com.rmsearch.activity.MainActivity;
import hdu.com.rmsearch.activity.MoreEnterpriseActivity;
import hdu.com.rmsearch.activity.MoreGoodsActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.view.HorizontalListView;

/** The home feed (banners, notice, categories, popular / hot / new products, newest enterprises) and its "more" lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        // The chosen category is stored in preferences, so wiping them keeps one test's filter out
        // of the next.
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The texts of a list's rows, as each row shows its item. */
    private static String shown(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Builds a holder of the row's own view type and binds it directly, without layout or
            // scrolling. Row texts are appended in position order, so indexOf on the result
            // reflects row order.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.append(AppRun.texts(row.itemView));
        }
        return out.toString();
    }

    @Test
    public void homeShowsWhatSuppliersAddedAndFiltersByTheChosenCategory() {
        String supplier = run.supplierWithEnterprise("13900000001", "杭州皮革有限公司", "杭州市", "余杭区皮革城8号");
        run.addPictureProduct(supplier, "头层牛皮", "1", 0x8B4513);
        // Of the three products, only this one is opened by a purchaser below, which gives it the
        // most views.
        String liked = run.addPictureProduct(supplier, "超纤皮", "1", 0x333333);
        run.addPictureProduct(supplier, "纯棉府绸", "2", 0xF0F0F0);
        JsonObject open = new JsonObject();
        open.addProperty("productId", liked);
        String viewer = run.purchaserAccount("13700000001").get("token").getAsString();
        // One detail request from a purchaser's token counts as a view of the liked product.
        run.backendPost("/product/productImageSearchDetails", viewer, open);

        MainActivity main = AppRun.startAsNewUser(false);
        HorizontalListView popular = main.findViewById(R.id.hlv);
        RecyclerView newest = main.findViewById(R.id.recycler_view);
        // Waits until the popular list, the newest list and the enterprise flipper have all
        // loaded. idleUntilAnswered then drains any answers still in flight before the assertions.
        AppRun.idleUntil(() -> popular.getAdapter() != null && newest.getAdapter().getItemCount() == 4
                && AppRun.texts(main.findViewById(R.id.viewFlipper)).contains("杭州皮革有限公司"));
        AppRun.idleUntilAnswered();
        assertEquals("欢迎使用材料搜索平台：拍照、选色即可找到相近的材料和供应商。", ((TextView) main.findViewById(R.id.tv_note)).getText().toString());
        // The single purchaser view puts 超纤皮 ahead of the two unviewed products.
        assertEquals("the most viewed first", "超纤皮", ((Map<?, ?>) popular.getAdapter().getItem(0)).get("productName"));
        assertEquals(3, ((Banner<?, ?>) main.findViewById(R.id.banner)).getRealCount());
        String listed = shown(newest);
        assertTrue(listed, listed.contains("纯棉府绸"));

        // Row 2 of the category list is 面料, matching the type "2" given to 纯棉府绸.
        main.findViewById(R.id.tv_sort).performClick();
        RecyclerView categories = main.findViewById(R.id.sortRv);
        AppRun.idleUntil(() -> categories.getAdapter().getItemCount() > 1);
        // Row 0 is 全部, then 皮料, 面料, ...
        AppRun.tapItem(categories, 2);
        // Only the type "2" product matches, so the newest list drops to two rows and the popular
        // list to one item.
        AppRun.idleUntil(() -> newest.getAdapter().getItemCount() == 2 && popular.getAdapter().getCount() == 1);
        assertEquals("面料", ((TextView) main.findViewById(R.id.tv_sort)).getText().toString());
        // The choice persists as typeHomeId under preferences, which is why fresh() clears them.
        assertEquals("2", MySharedPreferences.SpUtil.getInstance(main).getData("typeHomeId", ""));
        assertTrue(shown(newest).contains("纯棉府绸"));
        assertFalse(shown(newest).contains("超纤皮"));

        // Opening a product needs a login.
        popular.performItemClick(popular.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productsWithoutAPriceAreListedAsUnquoted() {
        String supplier = run.supplierWithEnterprise("13900000003", "杭州皮革有限公司");
        for (String name : new String[]{"头层牛皮", "超纤皮", "二层皮"}) {
            run.addPictureProduct(supplier, name, "1", 0x8B4513);
        }
        // As AddProductActivity sends them when the price is left empty.
        run.backend.store.table("product").forEach(p -> p.addProperty("unitPrice", ""));
        MainActivity main = AppRun.startAsNewUser(false);
        RecyclerView special = main.findViewById(R.id.specialRv);
        AppRun.idleUntil(() -> special.getAdapter().getItemCount() == 1);
        assertTrue(shown(special).contains("暂无报价"));
    }

    @Test
    public void moreListsPageToTheEndAndShowTheNewestEnterprises() {
        String supplier = run.supplierWithEnterprise("13900000002", "绍兴纺织有限公司");
        // Twenty-one products of type "2", each with its own colour value, fill the more-products
        // list.
        for (int i = 1; i <= 21; i++) {
            run.addPictureProduct(supplier, "府绸" + i, "2", 0x0A0B0C * i);
        }
        run.supplierWithEnterprise("13900000003", "温州辅料有限公司");

        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.tv_more).performClick();
        MoreGoodsActivity more = AppRun.follow(main);
        RecyclerView list = more.findViewById(R.id.recycler_view);
        // The first page shows 21 rows. One long scroll brings the count to 22, and a second
        // brings the "没有更多了" end text.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        list.smoothScrollBy(0, 100_000);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 22);
        list.smoothScrollBy(0, 100_000);
        AppRun.idleUntil(() -> AppRun.texts(list).contains("没有更多了"));

        main.findViewById(R.id.tv_more_com).performClick();
        MoreEnterpriseActivity enterprises = AppRun.follow(main);
        RecyclerView rows = enterprises.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        String shown = shown(rows);
        // shown keeps row order, so the smaller index means the earlier row: the enterprise
        // created later, 温州辅料, is listed first.
        assertTrue(shown, shown.indexOf("温州辅料有限公司") < shown.indexOf("绍兴纺织有限公司"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerOpensTheOperatorsAdPage() {
        MainActivity main = AppRun.startAsNewUser(false);
        Banner<?, ?> banner = main.findViewById(R.id.banner);
        AppRun.idleUntil(() -> banner.getRealCount() == 3);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The current item's
        // holder may not exist until layout, hence the wait before clicking it.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        AppRun.idleUntil(() -> pages.findViewHolderForAdapterPosition(banner.getCurrentItem()) != null);
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();

        AdDetailActivity ad = AppRun.follow(main);
        TextView phone = ad.findViewById(R.id.tv_contactTelephone);
        // The ad page fills its fields only after its answer, and the phone text turning non-empty
        // marks that.
        AppRun.idleUntil(() -> phone.getText().length() > 0);
        assertEquals("0571-88880001", phone.getText().toString());
        assertEquals("王经理", ((TextView) ad.findViewById(R.id.tv_contacts)).getText().toString());
        assertTrue(shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/files/seed-web-1.html"));

        // Back on the home tab with no enterprise yet, the newest-enterprises flipper has nothing to flip.
        ad.finish();
        ViewFlipper fl = main.findViewById(R.id.viewFlipper);
        AppRun.idleUntil(fl::isFlipping);
        // idleFor moves the main looper's clock ten seconds ahead. The flipper is still flipping,
        // but it has no child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(fl.isFlipping() && fl.getChildCount() == 0);
    }
}
