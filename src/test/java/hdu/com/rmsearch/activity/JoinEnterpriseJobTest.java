/*
 * Robolectric tests follow a supplier's enterprise membership through the Supply tab, the
 * enterprise search, the enterprise page and the message screens. Accounts and enterprises are set
 * up through AppRun and the SupplyDashboardJobTest helpers. Steps that belong to another party,
 * such as the administrator's approval or invitation, go straight to the backend with that party's
 * token. The test then reopens the tab until the screen shows the new state. The helpers read the
 * whole window's text and the latest dialog, and each step waits for an expected string before it
 * taps.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.SupplyDashboardJobTest;

/** A supplier finds an enterprise, applies to join, withdraws, joins, asks to quit and takes it back. */
@RunWith(RobolectricTestRunner.class)
public class JoinEnterpriseJobTest {
    /**
     * JUnit builds a new instance per test, so each test has its own run, which stop() ends.
     */
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    static String screen(Activity activity) {
        // Reads the text of the activity's whole window, so contains checks match any string the
        // screen shows.
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    /** Whether the dialog shown last asks a question with the text. */
    static boolean dialogSays(String part) {
        // A dialog without a message view counts as no match, not an error; callers poll this
        // inside idleUntil until the question appears.
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        return message != null && ((TextView) message).getText().toString().contains(part);
    }

    /** Taps the big button of the enterprise screen once its details are in, and confirms the dialog. */
    static void confirmButton(CompanyInformationActivity company, String label) {
        // A text from the enterprise's details is the sign that they have loaded; only then is the
        // label checked and the button tapped.
        AppRun.idleUntil(() -> screen(company).contains("文一路1号"));
        TextView button = company.findViewById(R.id.dissolution);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // The confirm view of the dialog the click opened is tapped by id, not by label.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void findsAppliesWithdrawsJoinsAndQuits() {
        // Two enterprises with different names, so the search can be seen to leave one out.
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        SupplyDashboardJobTest.enterpriseOf(run, run.supplierAccount("13800000003", "王五"), "远航五金");
        JsonObject user = run.supplierAccount("13800000002", "李四");
        MainActivity main = AppRun.openSupplyTab(user);
        // Waits, by reopening the tab, for the join prompt of a user with no enterprise.
        SupplyDashboardJobTest.reopenUntil(main, "点击加入");
        // No application exists yet, so the record entry stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.record).getVisibility());
        main.findViewById(R.id.ll_btn).performClick();
        EnterpriseFindActivity find = AppRun.follow(main);
        RecyclerView list = find.findViewById(R.id.recycler_view);
        ((EditText) find.findViewById(R.id.et_search)).setText("星辰");
        find.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> screen(find).contains("星辰皮革"));
        // The search for 星辰 must leave out the other enterprise.
        assertFalse(screen(find).contains("远航五金"));
        AppRun.clickRow(list, 0);
        CompanyInformationActivity company = AppRun.follow(find);
        confirmButton(company, "申请加入");
        // The page closes once the first application is sent.
        AppRun.idleUntil(company::isFinishing);

        // Applying again: 275, the earlier request is pending; the user replaces it.
        AppRun.clickRow(list, 0);
        CompanyInformationActivity again = AppRun.follow(find);
        confirmButton(again, "申请加入");
        // The second application is answered with a question about the earlier request; confirming
        // it replaces that request.
        AppRun.idleUntil(() -> dialogSays("取消之前的申请"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(again::isFinishing);
        // Still one row in intoApply: the new request replaced the earlier one instead of adding a
        // second.
        assertEquals(1, run.backend.store.table("intoApply").size());

        // My applications: the pending request, withdrawn from its details.
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_supply).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.record).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.record).performClick();
        MessageListActivity messages = AppRun.follow(main);
        RecyclerView rows = messages.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> screen(messages).contains("待公司管理员审核"));
        AppRun.clickRow(rows, 0);
        MessageDetailsActivity details = AppRun.follow(messages);
        AppRun.idleUntil(() -> screen(details).contains("星辰皮革"));
        TextView revoke = details.findViewById(R.id.btn_agree);
        // A pending request of the user's own offers only to revoke it.
        assertEquals("撤销申请", revoke.getText().toString());
        revoke.performClick();
        AppRun.idleUntil(details::isFinishing);
        // Revoking removes the application row.
        assertEquals(0, run.backend.store.table("intoApply").size());

        // Joined (the administrator agrees on his device); then the member asks to quit and takes it back.
        String eid = SupplyDashboardJobTest.state(run, admin).get("enterpriseId").getAsString();
        // The join request and its approval go through backend calls with each party's token;
        // applyId is read from the store between them.
        run.post("/into-eapply/userApplyJoinEnterprise", user.get("token").getAsString(), "{\"enterpriseId\":\"" + eid + "\"}");
        String applyId = run.backend.store.table("intoApply").get(0).get("applyId").getAsString();
        run.post("/into-eapply/enterpriseApprovalPass", admin.get("token").getAsString(), "{\"applyType\":\"J\",\"applyId\":\"" + applyId + "\"}");
        SupplyDashboardJobTest.reopenUntil(main, "");
        main.findViewById(R.id.ll_btn).performClick();
        CompanyInformationActivity member = AppRun.follow(main);
        // A plain member does not get change_btn.
        assertEquals(View.GONE, member.findViewById(R.id.change_btn).getVisibility());
        confirmButton(member, "退出企业");
        AppRun.idleUntil(member::isFinishing);
        // After the quit request the tab must show that the request awaits approval.
        SupplyDashboardJobTest.reopenUntil(main, "退出审批中");
        main.findViewById(R.id.ll_btn).performClick();
        CompanyInformationActivity quitting = AppRun.follow(main);
        confirmButton(quitting, "撤销退出");
        AppRun.idleUntil(quitting::isFinishing);
        SupplyDashboardJobTest.reopenUntil(main, "");
        // Taking the quit request back leaves the user with state 020 in the dashboard answer.
        assertTrue(SupplyDashboardJobTest.state(run, user).get("state").getAsString().equals("020"));
    }

    @Test
    public void anInvitedUserSeesTheInvitationAndAccepts() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        JsonObject user = run.supplierAccount("13800000002", "李四");
        // The administrator invites the user through the backend before the user opens the app.
        run.post("/into-eapply/enterpriseInviteUser", admin.get("token").getAsString(), "{\"targetUserId\":\"" + user.get("userId").getAsString() + "\"}");
        MainActivity main = AppRun.openSupplyTab(user);
        // The pending invitation makes the record entry visible.
        AppRun.idleUntil(() -> main.findViewById(R.id.record).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.record).performClick();
        MessageListActivity messages = AppRun.follow(main);
        AppRun.idleUntil(() -> screen(messages).contains("星辰皮革邀请您加入，请处理！"));
        AppRun.clickRow(messages.findViewById(R.id.recycler_view), 0);
        MessageDetailsActivity invitation = AppRun.follow(messages);
        AppRun.idleUntil(() -> screen(invitation).contains("星辰皮革"));
        // An invitation can be refused as well as accepted.
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.btn_refuse).getVisibility());
        TextView accept = invitation.findViewById(R.id.btn_agree);
        assertEquals("同意加入", accept.getText().toString());
        accept.performClick();
        AppRun.idleUntil(invitation::isFinishing);
        SupplyDashboardJobTest.reopenUntil(main, "");
        // After accepting, the tab shows the enterprise's name.
        assertEquals("星辰皮革", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
