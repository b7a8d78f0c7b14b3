/*
 * Exercises a supplier's own purchase requests from the Personal tab. request posts each one to
 * the backend and returns the stored forumBuy row, and the test edits that row directly, for
 * example back-dating push or expiry dates, before the screens read it. openMyRequests follows to
 * the list and lays out its RecyclerView by hand until a given text shows. The tests drive the row
 * buttons and the detail and edit screens, checking dialog and toast texts and the stored rows,
 * including a location lookup that the backend is made to refuse and then restored.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import backend.Backend;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** My purchase requests, open and closed; push, publish a draft, edit, mark found, delete, republish. */
@RunWith(RobolectricTestRunner.class)
public class MyPurchaseJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshStart() {
        AppRun.freshPrefs();
    }
    private JsonObject me;

    @After
    public void stop() {
        run.stop();
    }

    /**
     * The live requests here pass saveState "1" and the draft passes "2". The row is found again
     * by its heading, so headings must be unique within a test.
     */
    private JsonObject request(String head, String saveState, String types) {
        JsonObject post = new JsonObject();
        post.addProperty("postHead", head);
        post.addProperty("postContent", head + "，量大从优");
        post.addProperty("contact", "陈先生");
        post.addProperty("contactType", "P");
        post.addProperty("contactValue", "13900000023");
        post.addProperty("postLocation", "浙江省*杭州市*上城区");
        post.addProperty("productType", types);
        post.addProperty("expirationDays", "30");
        post.addProperty("saveState", saveState);
        run.backendPost("/forum/forum-buy/addForumBuy", me.get("token").getAsString(), post);
        return run.backend.store.find("forumBuy", p -> head.equals(p.get("postHead").getAsString()));
    }

    /**
     * Formats now minus the given number of days as yyyy-MM-dd HH:mm:ss, and a negative count
     * gives a future time, as daysAgo(-29) does below. The first 10 characters are the date alone.
     */
    private static String daysAgo(int days) {
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private MyPurchaseListActivity openMyRequests(String shows) {
        MainActivity main = AppRun.startLoggedIn(me);
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.llMyPurchase) != null);
        main.findViewById(R.id.llMyPurchase).performClick();
        MyPurchaseListActivity list = AppRun.follow(main);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Each poll measures and lays out the list at 1080x1920 so that its rows are bound before
        // their text is read.
        AppRun.idleUntil(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return AppRun.texts(rows).contains(shows);
        });
        return list;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void ownerPushesPublishesEditsMarksFoundAndDeletes() {
        me = run.supplierAccount("13900000023", "陈采购");
        JsonObject live = request("求购涤纶面料", "1", "2");
        JsonObject draft = request("求购网布草稿", "2", "2,999");
        // The live request's last push is set back two days, so it lists after the draft.
        live.addProperty("lastPushDate", daysAgo(2));
        MyPurchaseListActivity list = openMyRequests("求购涤纶面料");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        String shown = AppRun.texts(rows);
        // The draft shows as unpublished, type 999 shows as the other category, and rows carry an
        // expiry line.
        assertTrue(shown, shown.contains("未发布") && shown.contains("其他") && shown.contains("到期时间："));

        // Row 1 is the older, live request: its push puts it back on top today.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_push).performClick();
        // The wait compares only the date part, so it ends once the push has stamped a date other
        // than two days ago.
        AppRun.idleUntil(() -> !live.get("lastPushDate").getAsString().startsWith(daysAgo(2).substring(0, 10)));
        AppRun.idleUntilAnswered(); // the push's answer, whose broadcast empties the list and reloads it
        AppRun.idleUntilAnswered(); // the reload's answer

        // The draft is published from its detail.
        AppRun.clickRow(rows, 0);
        MyPurchaseListDetail detail = AppRun.follow(list);
        AppRun.idleUntil(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("求购网布草稿，量大从优"));
        detail.findViewById(R.id.btnPublish).performClick();
        confirm();
        // Publishing the draft sets its deleteFlag to "N".
        AppRun.idleUntil(() -> "N".equals(draft.get("deleteFlag").getAsString()));

        // Edited, then marked found: it leaves the open list for the closed one.
        AppRun.idleUntil(() -> detail.findViewById(R.id.btnPublish).getVisibility() == View.GONE);
        // The publish button hides once the detail reloads, and the edit screen then opens with
        // the draft's heading.
        detail.findViewById(R.id.btUpdate).performClick();
        UpdatePurchaseActivity edit = AppRun.follow(detail);
        EditText title = edit.findViewById(R.id.et_post_name);
        AppRun.idleUntil(() -> title.getText().toString().equals("求购网布草稿"));
        title.setText("求购黑色网布");
        // A refused location lookup ends the attempt with a message, and the edit can be sent again.
        run.backend.route("/ip/ip-address/getIpAddress", call -> {
            throw new Backend.Refusal("500", "定位失败");
        });
        edit.findViewById(R.id.confirm).performClick();
        confirm();
        AppRun.idleUntil(() -> "提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed lookup also closes the confirmation dialog, so the edit can be sent again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Routes the lookup back to answering with the first stored ipArea row.
        run.backend.route("/ip/ip-address/getIpAddress", call -> run.backend.store.table("ipArea").get(0));
        edit.findViewById(R.id.confirm).performClick();
        assertEquals("面料、其他", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_type)).getText().toString());
        confirm();
        AppRun.idleUntil(edit::isFinishing);
        assertEquals("求购黑色网布", draft.get("postHead").getAsString());
        assertEquals("2,999", draft.get("productType").getAsString());
        detail.findViewById(R.id.btnFound).performClick();
        confirm();
        AppRun.idleUntil(detail::isFinishing);
        // Marking a request found sets its deleteFlag to "F", and it moves to the closed tab.
        assertEquals("F", draft.get("deleteFlag").getAsString());
        // Back on the list, its reload of the open requests ends before the other tab is asked for.
        AppRun.idleUntilAnswered();
        list.findViewById(R.id.close).performClick();
        AppRun.idleUntil(() -> AppRun.listShows(rows, "求购黑色网布") && !AppRun.texts(rows).contains("求购涤纶面料"));

        // Kept so that it can be rebound below once the list has recycled it for the open tab.
        RecyclerView.ViewHolder foundRow = rows.findViewHolderForAdapterPosition(0);

        // The other one is deleted.
        list.findViewById(R.id.open).performClick();
        AppRun.idleUntil(() -> AppRun.listShows(rows, "求购涤纶面料"));
        // The found request's row, recycled for the live one, shows its expiry again.
        rows.getAdapter().bindViewHolder(foundRow, 0);
        assertTrue(AppRun.texts(foundRow.itemView).contains("到期时间："));
        AppRun.clickRow(rows, 0);
        MyPurchaseListDetail other = AppRun.follow(list);
        AppRun.idleUntil(() -> AppRun.texts(other.getWindow().getDecorView()).contains("求购涤纶面料，量大从优"));
        other.findViewById(R.id.btnDel).performClick();
        confirm();
        AppRun.idleUntil(other::isFinishing);
        // After the deletion, only the found request remains in the table.
        assertEquals(1, run.backend.store.table("forumBuy").size());
    }

    @Test
    public void expiredRequestShowsExpiredAndIsRepublished() {
        me = run.supplierAccount("13900000024", "周采购");
        JsonObject old = request("求购牛皮革", "1", "1");
        // With the expiry set to yesterday, the row reads as expired and the detail offers to
        // republish.
        old.addProperty("expirationDate", daysAgo(1));
        MyPurchaseListActivity list = openMyRequests("求购牛皮革");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(AppRun.texts(rows).contains("已过期"));
        AppRun.clickRow(rows, 0);
        MyPurchaseListDetail detail = AppRun.follow(list);
        AppRun.idleUntil(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("重新发布"));
        detail.findViewById(R.id.btnPublish).performClick();
        confirm();
        AppRun.idleUntil(() -> "N".equals(old.get("deleteFlag").getAsString()));
        // Republishing sets an expiry more than 29 days ahead, in line with the 30 expirationDays
        // posted.
        assertTrue(old.get("expirationDate").getAsString().compareTo(daysAgo(-29)) > 0);
    }
}
