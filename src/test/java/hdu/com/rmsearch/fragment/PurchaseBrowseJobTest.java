/*
 * A buyer posts two purchase requests straight to the backend. A second supplier account then
 * opens the community tab, the purchase list and one request's detail page. The list's tabs filter
 * by product type, so selecting one reloads the rows, and the test waits for the other type's
 * request to disappear. The detail page is checked for its view count, contact phone and location.
 * Its call button must start a dial intent while the backend records one contact row.
 */
package hdu.com.rmsearch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.MainActivity;
import hdu.com.rmsearch.activity.SupplyPostListActivity;
import hdu.com.rmsearch.activity.SupplyPostListDetail;

/** A supplier browses other users' purchase requests by type, opens one and contacts the buyer. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseBrowseJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshStart() {
        // Clears stored preferences so each test starts the app from none left by another test.
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The buyer publishes a request from their own device. */
    private void publish(JsonObject buyer, String head, String type, String contactType, String contactValue) {
        // postLocation joins province, city and district with '*'. productType may list several
        // types separated by a comma, as the second request below does.
        JsonObject post = new JsonObject();
        post.addProperty("postHead", head);
        post.addProperty("postContent", head + "，请联系");
        post.addProperty("previewContent", head + "，请联系");
        post.addProperty("contact", "李先生");
        post.addProperty("contactType", contactType);
        post.addProperty("contactValue", contactValue);
        post.addProperty("postLocation", "浙江省*杭州市*上城区");
        post.addProperty("productType", type);
        post.addProperty("expirationDays", "30");
        post.addProperty("saveState", "1");
        // Fails at once when the backend does not answer code "200", so a rejected post shows here
        // rather than later as a missing row.
        assertEquals("200", run.backendPost("/forum/forum-buy/addForumBuy", buyer.get("token").getAsString(), post).get("code").getAsString());
    }

    @Test
    public void supplierFiltersByTypeOpensARequestAndCallsTheBuyer() {
        JsonObject buyer = run.supplierAccount("13900000021", "李采购");
        publish(buyer, "求购头层牛皮", "1", "W", "wx_li");
        // Type "3,999" places this request under tab 3, whose row shows 五金配件 followed by 其他.
        publish(buyer, "求购5号金属拉链", "3,999", "P", "13900000021");
        MainActivity main = AppRun.startLoggedIn(run.supplierAccount("13900000031", "张供应"));
        main.findViewById(R.id.rb_community).performClick();
        AppRun.idleUntil(() -> AppRun.texts(main.getWindow().getDecorView()).contains("求购头层牛皮"));

        main.findViewById(R.id.purchase).performClick();
        SupplyPostListActivity list = AppRun.follow(main);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TabLayout tabs = list.findViewById(R.id.tab);
        // Waits for the ten type tabs and for the leather request in the first listing before
        // switching tabs.
        AppRun.idleUntil(() -> tabs.getTabCount() == 10 && AppRun.listShows(rows, "求购头层牛皮"));
        tabs.getTabAt(3).select();
        // The list is reloaded for the tab: wait until the other type's request has gone.
        AppRun.idleUntil(() -> AppRun.listShows(rows, "求购5号金属拉链") && !AppRun.texts(rows).contains("求购头层牛皮"));
        assertTrue(AppRun.texts(rows).contains("五金配件\n其他"));

        AppRun.clickRow(rows, 0);
        SupplyPostListDetail detail = AppRun.follow(list);
        // "浏览量 1" is the view count after this first open, and it appears once the detail's answer
        // has arrived.
        AppRun.idleUntil(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("浏览量 1"));
        String shown = AppRun.texts(detail.getWindow().getDecorView());
        // Posted with contact type P and the buyer's number, the request shows that number, no
        // contacts yet, and the province from postLocation.
        assertTrue(shown, shown.contains("13900000021") && shown.contains("0人联系过") && shown.contains("来自浙江省"));
        detail.findViewById(R.id.tv_call).performClick();
        // ACTION_DIAL only opens the dialer with a tel: URI of the contact number. The tap also
        // reports the contact, which the last wait sees as one forumBuyContact row.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000021", dial.getDataString());
        AppRun.idleUntil(() -> run.backend.store.table("forumBuyContact").size() == 1);
    }
}
