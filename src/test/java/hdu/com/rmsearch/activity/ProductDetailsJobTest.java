/*
 * Tests a product's details screen as a buyer sees it. Setup makes a supplier with an enterprise
 * and one picture product, and records one earlier view by another buyer through the backend. Each
 * test logs in as a second buyer and opens that product from the home feed's popular list, then
 * waits for the supplier name so that the details have loaded. The test then acts on the screen
 * and compares its views with the backend store, mainly the productFavorite table and the product
 * row.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.view.HorizontalListView;

import backend.Enterprises;

/** A product's details from the home feed: the supplier, the views and viewers, favouriting, sharing; a deleted product. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsJobTest {
    private final AppRun run = new AppRun();
    private String supplier;
    private String productId;

    @Before
    public void fresh() {
        AppRun.freshPrefs();
        // Returns the supplier's token, which later calls use to act as the supplier.
        supplier = run.supplierWithEnterprise("13900000021", "杭州皮革有限公司", "浙江省 杭州市 余杭区", "皮革城8号");
        productId = run.addPictureProduct(supplier, "头层牛皮", "1", 0x8B4513);
        // Another buyer looked at it before.
        JsonObject open = new JsonObject();
        open.addProperty("productId", productId);
        // Asking for details as another buyer records a view and a viewer. This gives the count of
        // 2 and the "浏览过此商品" line seen later.
        run.backendPost("/product/productImageSearchDetails", run.purchaserAccount("13700000022").get("token").getAsString(), open);
    }

    @After
    public void stop() {
        run.stop();
    }

    /** A logged-in buyer opens the most popular product of the home feed. */
    private GoodsDetailsActivity openFromHome() {
        // A different phone from the earlier viewer, so this open adds a second view.
        MainActivity main = AppRun.startLoggedIn(run.purchaserAccount("13700000021"));
        HorizontalListView popular = main.findViewById(R.id.hlv);
        // The adapter appears only after the feed loads. Position 0 is then the only product.
        AppRun.idleUntil(() -> popular.getAdapter() != null);
        popular.performItemClick(null, 0, 0);
        GoodsDetailsActivity details = AppRun.follow(main);
        // Details arrive asynchronously, so the test waits on the company name.
        AppRun.idleUntil(() -> ((TextView) details.findViewById(R.id.tv_companyName)).getText().length() > 0);
        return details;
    }

    @Test
    public void buyerSeesTheProductAndItsSupplierAndTogglesTheFavourite() {
        GoodsDetailsActivity details = openFromHome();
        assertEquals("头层牛皮", ((TextView) details.findViewById(R.id.tv_pro_name)).getText().toString());
        assertEquals("杭州皮革有限公司", ((TextView) details.findViewById(R.id.tv_companyName)).getText().toString());
        // The earlier buyer's view plus this one.
        assertEquals("this view counts too", "2", ((TextView) details.findViewById(R.id.tv_hitsCount)).getText().toString());
        AppRun.idleUntil(() -> AppRun.texts(details.findViewById(R.id.viewFlipper)).contains("浏览过此商品"));

        details.findViewById(R.id.rl_collect).performClick();
        AppRun.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, run.backend.store.table("productFavorite").size());
        // Waits for pending answers before tapping again, so the second tap sees the saved
        // favourite and removes it.
        AppRun.idleUntilAnswered();
        details.findViewById(R.id.rl_collect).performClick();
        AppRun.idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, run.backend.store.table("productFavorite").size());
        // The toggle reloads the details (pictures included) before sharing can use them.
        AppRun.idleUntilAnswered();

        // Sharing goes through WeChat; with no WeChat app installed the app says so.
        details.findViewById(R.id.rl_share).performClick();
        AppRun.tapInPopup("微信好友");
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // The picture opens full screen.
        details.findViewById(R.id.v2).performClick();
        FullImageViewActivity full = AppRun.follow(details);
        // The product has one picture, so there is one dot.
        assertEquals("one dot per picture", 1, ((ViewGroup) full.findViewById(R.id.lin_points)).getChildCount());

        details.findViewById(R.id.rl_find).performClick();
        // The supplier link starts CheckEnterpriseInfoActivity with the product row's
        // enterpriseId.
        Intent supplierPage = shadowOf(details).getNextStartedActivity();
        assertEquals(CheckEnterpriseInfoActivity.class.getName(), supplierPage.getComponent().getClassName());
        assertEquals(run.backend.store.table("product").get(0).get("enterpriseId").getAsString(), supplierPage.getStringExtra("enterpriseId"));
    }

    @Test
    public void productOfADisbandedEnterpriseShowsAsDeleted() {
        GoodsDetailsActivity details = openFromHome();
        // Disbands the enterprise, then approves the disband audit by its auditNumber. After that
        // the open product counts as deleted.
        run.backendPost("/enterprise/disbandEnterprise", supplier, new JsonObject());
        Enterprises.approveEnterprise(run.backend, run.backendPost("/enterprise-audit/findEnterpriseAuditStateAndInfo", supplier,
                new JsonObject()).getAsJsonObject("data").get("auditNumber").getAsString());

        // The favourite tap reloads the details, which now find the product deleted. The deleted
        // view shows, the content and supplier link hide, and no favourite is stored.
        details.findViewById(R.id.rl_collect).performClick();
        AppRun.idleUntil(() -> details.findViewById(R.id.rl_self).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.sv).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.rl_find).getVisibility());
        assertTrue(run.backend.store.table("productFavorite").isEmpty());
    }

    /** A product saved without a price (the add screen sends none when none is typed) shows 暂无报价. */
    @Test
    public void productWithoutAPriceShowsNoQuote() {
        // The price is removed before the screen opens, so the first load already lacks it.
        run.backend.store.table("product").get(0).remove("unitPrice");
        GoodsDetailsActivity details = openFromHome();
        assertEquals("暂无报价", ((TextView) details.findViewById(R.id.tv_pro_price)).getText().toString());
    }
}
