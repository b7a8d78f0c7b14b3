/*
 * A buyer opens a supplier's page from the home feed, and the page is checked against data set up
 * through AppRun: one supplier enterprise with twelve products. The test goes through the page's
 * details, favouriting, dialling, sharing, a product's details and the all-products search, one
 * after another on the same page. The enterprise row is read from the backend store once, and the
 * waits then poll its contact and forward counters. Those waits therefore rely on the store
 * updating that same object.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** A supplier's page from the home feed: its details, contacting, favouriting, sharing, and all its products found by name or number. */
@RunWith(RobolectricTestRunner.class)
public class SupplierPageJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void buyerOpensTheSupplierFromHomeContactsItAndSearchesItsProducts() {
        String supplier = run.supplierWithEnterprise("13900000031", "杭州皮革有限公司", "浙江省 杭州市 余杭区", "皮革城8号");
        // Eleven products with similar names plus one other make 12 in all. That is two more than
        // the 10 the page's first load shows, which is why the more button is visible.
        for (int i = 1; i <= 11; i++) {
            run.addPictureProduct(supplier, "牛皮" + i, "1", 0x0A0B0C * i);
        }
        run.addPictureProduct(supplier, "纯棉府绸", "2", 0xF0F0F0);
        // The enterprise row is held so the waits below can poll its counters.
        JsonObject enterprise = run.backend.store.table("enterprise").get(0);

        MainActivity main = AppRun.startLoggedIn(run.purchaserAccount("13700000031"));
        ViewFlipper strip = main.findViewById(R.id.viewFlipper);
        // The wait lasts until the home strip holds its single entry for the one enterprise, and
        // only then is it tapped.
        AppRun.idleUntil(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        CheckEnterpriseInfoActivity page = AppRun.follow(main);
        // The wait needs both the company name and all 10 grid items, because they are loaded
        // separately.
        AppRun.idleUntil(() -> text(page, R.id.tv_company_name).length() > 0
                && ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, page.findViewById(R.id.more).getVisibility());
        assertEquals("杭州皮革有限公司", text(page, R.id.tv_company_name));
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("皮革城8号"));
        assertEquals("the first page of its products", 10, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        page.findViewById(R.id.rl_collect).performClick();
        AppRun.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite appears as one row in the backend's favourite table.
        assertEquals(1, run.backend.store.table("enterpriseFavorite").size());

        page.findViewById(R.id.btn_contact).performClick();
        // The dial intent is taken, not peeked, so later calls to follow on this page see the next
        // screen that is started.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        AppRun.idleUntil(() -> enterprise.get("contacts").getAsInt() == 1);

        // Back from sharing (no WeChat app here), the forward is recorded.
        page.findViewById(R.id.rl_share).performClick();
        AppRun.tapInPopup("微信好友");
        // Pausing and then resuming the page is how the return from sharing is driven. The forward
        // counter rises on that resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        AppRun.idleUntil(() -> enterprise.get("forwards").getAsInt() == 1);
        // The page reloads its products on resume: the grid is tapped once they are back.
        AppRun.idleUntilAnswered();

        // A product of its grid opens its details.
        RecyclerView grid = page.findViewById(R.id.recycler_view);
        // The grid is fetched again because the resume reloaded it. Its first item opens
        // GoodsDetailsActivity2, which shows the same company.
        AppRun.tapItem(grid, 0);
        GoodsDetailsActivity2 product = AppRun.follow(page);
        AppRun.idleUntil(() -> text(product, R.id.tv_companyName).equals("杭州皮革有限公司"));

        page.findViewById(R.id.more).performClick();
        EnterpriseAllGoodsActivity all = AppRun.follow(page);
        // The all-products screen counts all 12 products.
        AppRun.idleUntil(() -> text(all, R.id.count).equals("商品总数：12"));
        ((EditText) all.findViewById(R.id.et_search)).setText("府绸");
        all.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> text(all, R.id.count).equals("搜索到1条与 “府绸” 相关数据"));
        // This tap switches the search to product numbers. Three of the eleven names begin with
        // 牛皮1 (numbers 1, 10 and 11), which matches the count of 3 the wait expects.
        all.findViewById(R.id.tv_number).performClick();
        ((EditText) all.findViewById(R.id.et_search)).setText("NO-牛皮1");
        all.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> text(all, R.id.count).startsWith("搜索到3条"));
    }
}
