/*
 * Runs the staff-management screens of a supplier enterprise end to end. An administrator approves
 * a join request, invites a user by phone, changes one member's module permissions and then those
 * of several members at once, and removes a member. A second test covers a manager editing his own
 * permissions, and a third covers the batch screen's filter and reset. Accounts, the enterprise
 * and requests are set up with run.post against the in-process backend, then the screens are
 * driven and the results checked in the backend store via member().
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.SupplyDashboardJobTest;

/** The administrator approves a join request, invites by phone, sets permissions one by one and in a batch, removes a member. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeManagementJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Collects every text in the activity's window, used to wait for asynchronously loaded
     * details.
     */
    private static String screen(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    /**
     * Looks up the enterpriseUser record by the account's userId; after removal it yields null,
     * which the first test asserts.
     */
    private JsonObject member(JsonObject account) {
        return run.backend.store.find("enterpriseUser", m -> m.get("userId").getAsString().equals(account.get("userId").getAsString()));
    }

    /**
     * Confirms whatever dialog was shown last, which is the confirmation raised by each approval,
     * save or removal.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** Sets one module on the permission screen through its popup (0 不可见, 1 仅可查看, 2 查看/编辑). */
    private static void setPermission(ChangeEmployeePermissionActivity screen, int row, int radio) {
        // Tapping the module row opens a popup window; its radio is checked and confirmed, then
        // the looper is drained so the row's label is updated before the caller reads it.
        screen.findViewById(row).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) popup.findViewById(radio)).setChecked(true);
        popup.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void approvesInvitesSetsPermissionsAndRemoves() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        // enterpriseOf creates the administrator's enterprise, and state() then yields its
        // enterpriseId, which the join request targets.
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        String eid = SupplyDashboardJobTest.state(run, admin).get("enterpriseId").getAsString();
        JsonObject applicant = run.supplierAccount("13800000002", "李四");
        JsonObject invited = run.supplierAccount("13800000003", "王五");
        // The join request is sent before the administrator's screen opens, so the supply tab
        // shows the pending badge checked below.
        run.post("/into-eapply/userApplyJoinEnterprise", applicant.get("token").getAsString(), "{\"enterpriseId\":\"" + eid + "\"}");
        MainActivity main = AppRun.openSupplyTab(admin);
        AppRun.idleUntil(() -> "星辰皮革".equals(AppRun.text(main, R.id.tv_name)));
        AppRun.idleUntilAnswered();
        assertEquals(View.VISIBLE, main.findViewById(R.id.number).getVisibility());
        main.findViewById(R.id.rl_person).performClick();
        EmployeeManagerActivity manager = AppRun.follow(main);
        AppRun.idleUntilAnswered();
        // Besides the badge, the wait requires the static field EmployeeManagerActivity.p_m to
        // read W before any button is used.
        AppRun.idleUntil(() -> manager.findViewById(R.id.number).getVisibility() == View.VISIBLE && "W".equals(EmployeeManagerActivity.p_m));

        // The join request: approved from its details.
        manager.findViewById(R.id.person_approve).performClick();
        EmployeeApprovalActivity approvals = AppRun.follow(manager);
        AppRun.idleUntil(() -> screen(approvals).contains("待处理"));
        // The applicant's request is the only pending one, so it is the first row.
        AppRun.clickRow(approvals.findViewById(R.id.recycler_view), 0);
        ApprovalDetailsActivity request = AppRun.follow(approvals);
        AppRun.idleUntil(() -> screen(request).contains("李四 申请加入"));
        request.findViewById(R.id.agree).performClick();
        confirm();
        AppRun.idleUntil(request::isFinishing);
        // Approval stores R, shown as 仅可查看, for the new member's p_l, and no pending approvals
        // remain.
        assertEquals("R", member(applicant).getAsJsonObject("userPermission").get("p_l").getAsString());
        assertEquals(0, run.post("/into-eapply/enterpriseApproval", admin.get("token").getAsString(), "{}").getAsJsonObject("data").get("total").getAsInt());

        // Inviting by phone: a number with no account finds no one; the invited user's number does.
        manager.findViewById(R.id.person_list).performClick();
        EmployeeListActivity staff = AppRun.follow(manager);
        RecyclerView rows = staff.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> listText(rows).contains("李四"));
        staff.findViewById(R.id.add_customer).performClick();
        UserSearchActivity search = AppRun.follow(staff);
        EditText phone = search.findViewById(R.id.et_search);
        phone.setText("13999999999");
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // An unknown number ends with the refresh layout gone and the tv view shown in its place.
        AppRun.idleUntil(() -> search.findViewById(R.id.swipe_refresh_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv).getVisibility());
        phone.setText("13800000003");
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = search.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> listText(found).contains("王五"));
        // The apply button on the first found row sends the invite, and the following confirm()
        // accepts the dialog.
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.apply).performClick();
        confirm();
        // The invite is stored as an intoApply record of type I; waiting for it ensures the later
        // lookup of its applyId succeeds.
        AppRun.idleUntil(() -> run.backend.store.find("intoApply", a -> "I".equals(a.get("applyType").getAsString())) != null);

        // One member's permissions: products hidden (D).
        AppRun.clickRow(rows, rowOf(rows, "李四"));
        EmployeeInfoActivity info = AppRun.follow(staff);
        AppRun.idleUntil(() -> screen(info).contains("13800000002"));
        // Left before its answer comes (the backend waits while the test holds its store), the
        // page binds nothing.
        synchronized (run.backend.store) {
            // The lock is released only after destroy(), and idleUntilAnswered then lets the late
            // answer arrive for the destroyed page.
            Robolectric.buildActivity(EmployeeInfoActivity.class, info.getIntent()).setup().destroy();
        }
        AppRun.idleUntilAnswered();
        info.findViewById(R.id.ll_switch).performClick();
        info.findViewById(R.id.changeBtn).performClick();
        ChangeEmployeePermissionActivity single = AppRun.follow(info);
        // The screen first shows 仅可查看 (R) for products; radio d turns it to 不可见, which is saved as
        // D.
        AppRun.idleUntil(() -> ((TextView) single.findViewById(R.id.tv_pro_power)).getText().toString().equals("仅可查看"));
        setPermission(single, R.id.ll1, R.id.d);
        assertEquals("不可见", ((TextView) single.findViewById(R.id.tv_pro_power)).getText().toString());
        single.findViewById(R.id.confirm).performClick();
        confirm();
        AppRun.idleUntil(single::isFinishing);
        assertEquals("D", member(applicant).getAsJsonObject("userPermission").get("p_l").getAsString());

        // In a batch: every member (not the administrator) may edit the orders.
        run.post("/into-eapply/enterpriseApprovalPass", invited.get("token").getAsString(),
                "{\"applyType\":\"I\",\"applyId\":\"" + run.backend.store.find("intoApply", a -> "I".equals(a.get("applyType").getAsString())).get("applyId").getAsString() + "\"}");
        // The post just above uses the invited user's own token to accept his invite, so he is a
        // member and appears in the batch list.
        manager.findViewById(R.id.manager).performClick();
        EmployeeBatchManagementActivity batch = AppRun.follow(manager);
        AppRun.idleUntil(() -> listText(batch.findViewById(R.id.recycler_view)).contains("王五"));
        batch.findViewById(R.id.allSet).performClick();
        // allSet selects every listed member before set opens the shared permission screen, where
        // only row ll4, stored as o_m, is changed.
        batch.findViewById(R.id.set).performClick();
        ChangeEmployeePermissionActivity many = AppRun.follow(batch);
        setPermission(many, R.id.ll4, R.id.w);
        many.findViewById(R.id.confirm).performClick();
        confirm();
        AppRun.idleUntil(many::isFinishing);
        assertEquals("W", member(applicant).getAsJsonObject("userPermission").get("o_m").getAsString());
        assertEquals("W", member(invited).getAsJsonObject("userPermission").get("o_m").getAsString());
        // The batch changes only o_m, so the applicant's p_l keeps the D from the single change.
        assertEquals("D", member(applicant).getAsJsonObject("userPermission").get("p_l").getAsString());

        // Removing a member.
        AppRun.clickRow(rows, rowOf(rows, "李四"));
        EmployeeInfoActivity again = AppRun.follow(staff);
        AppRun.idleUntil(() -> screen(again).contains("13800000002"));
        again.findViewById(R.id.delete).performClick();
        confirm();
        AppRun.idleUntil(again::isFinishing);
        assertEquals(null, member(applicant));
    }

    /** The texts of a list's rows, laid out as on the screen. */
    private static String listText(RecyclerView rows) {
        // A RecyclerView creates no row views until it is measured and laid out, so the list gets
        // a 1080 by 1920 size before its texts are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return AppRun.texts(rows);
    }

    /**
     * Returns the adapter position of the first row whose texts contain the name, reading each
     * position through AppRun.row; a missing name fails the test with an AssertionError.
     */
    private static int rowOf(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (AppRun.texts(AppRun.row(rows, i)).contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void aManagerWhoChangesHisOwnPermissionsIsSentBackToTheSupplyTab() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        JsonObject manager = run.supplierAccount("13800000002", "李四");
        run.post("/into-eapply/userApplyJoinEnterprise", manager.get("token").getAsString(),
                "{\"enterpriseId\":\"" + SupplyDashboardJobTest.state(run, admin).get("enterpriseId").getAsString() + "\"}");
        // Here the join request is the only intoApply row, so index 0 yields its applyId.
        String applyId = run.backend.store.table("intoApply").get(0).get("applyId").getAsString();
        run.post("/into-eapply/enterpriseApprovalPass", admin.get("token").getAsString(), "{\"applyType\":\"J\",\"applyId\":\"" + applyId + "\"}");
        // recordeId identifies the member record that the permission call targets.
        String recordeId = member(manager).get("recordeId").getAsString();
        // p_m and a_m set to W let this member open the staff screens as a manager.
        run.post("/enterprise-user/enterpriseUserRevisePermission", admin.get("token").getAsString(),
                "{\"recordeId\":\"" + recordeId + "\",\"userPermission\":{\"p_m\":\"W\",\"a_m\":\"W\"}}");

        // His own request to quit cannot be approved by himself (275).
        run.post("/into-eapply/userApplyQuitEnterprise", manager.get("token").getAsString(), "{}");
        // The quit request, of type Q, is looked up to get the id for his self-approval attempt.
        String quitId = run.backend.store.find("intoApply", a -> "Q".equals(a.get("applyType").getAsString())).get("applyId").getAsString();
        assertEquals("275", run.post("/into-eapply/enterpriseApprovalPass", manager.get("token").getAsString(),
                "{\"applyType\":\"Q\",\"applyId\":\"" + quitId + "\"}").get("code").getAsString());

        MainActivity main = AppRun.openSupplyTab(manager);
        // While his quit is pending, the supply tab's type label reads 退出审批中.
        AppRun.idleUntil(() -> "退出审批中".equals(SupplyDashboardJobTest.typeLabel(main)));
        main.findViewById(R.id.rl_person).performClick();
        EmployeeManagerActivity staff = AppRun.follow(main);
        AppRun.idleUntilAnswered();
        staff.findViewById(R.id.person_list).performClick();
        EmployeeListActivity list = AppRun.follow(staff);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> listText(rows).contains("李四"));
        AppRun.clickRow(rows, rowOf(rows, "李四"));
        EmployeeInfoActivity own = AppRun.follow(list);
        AppRun.idleUntil(() -> screen(own).contains("13800000002"));
        // A member viewing his own record cannot remove himself, so the delete button is gone.
        assertEquals(View.GONE, own.findViewById(R.id.delete).getVisibility());
        own.findViewById(R.id.ll_switch).performClick();
        own.findViewById(R.id.changeBtn).performClick();
        ChangeEmployeePermissionActivity change = AppRun.follow(own);
        AppRun.idleUntil(() -> ((TextView) change.findViewById(R.id.tv_pro_power)).getText().toString().equals("仅可查看"));
        setPermission(change, R.id.ll1, R.id.w);
        change.findViewById(R.id.confirm).performClick();
        confirm();
        // After a manager changes his own permissions, the screen starts MainActivity with extra
        // id 2, and the new p_l of W is still saved.
        AppRun.idleUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("id", 0));
        assertTrue("the change is made", "W".equals(member(manager).getAsJsonObject("userPermission").get("p_l").getAsString()));
    }

    /** A filter that finds no one, then 重置: the batch screen lists the members again with its controls. */
    @Test
    public void theBatchScreenListsTheMembersAgainAfterAnEmptyFilterIsReset() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        String eid = SupplyDashboardJobTest.state(run, admin).get("enterpriseId").getAsString();
        JsonObject applicant = run.supplierAccount("13800000002", "李四");
        run.post("/into-eapply/userApplyJoinEnterprise", applicant.get("token").getAsString(), "{\"enterpriseId\":\"" + eid + "\"}");
        String applyId = run.backend.store.table("intoApply").get(0).get("applyId").getAsString();
        // Approving with type J makes the applicant a member before the UI starts, so the batch
        // list can show him.
        run.post("/into-eapply/enterpriseApprovalPass", admin.get("token").getAsString(), "{\"applyType\":\"J\",\"applyId\":\"" + applyId + "\"}");
        MainActivity main = AppRun.openSupplyTab(admin);
        AppRun.idleUntil(() -> "星辰皮革".equals(AppRun.text(main, R.id.tv_name)));
        AppRun.idleUntilAnswered();
        main.findViewById(R.id.rl_person).performClick();
        EmployeeManagerActivity manager = AppRun.follow(main);
        AppRun.idleUntilAnswered();
        manager.findViewById(R.id.manager).performClick();
        EmployeeBatchManagementActivity batch = AppRun.follow(manager);
        AppRun.idleUntil(() -> AppRun.texts(batch.findViewById(R.id.recycler_view)).contains("李四"));
        AppRun.idleUntilAnswered();

        // 成员归类: 不可见 holds no one.
        batch.findViewById(R.id.screen_img).performClick();
        GridView classes = batch.findViewById(R.id.g1);
        // The GridView is measured and laid out so that getChildAt(2) returns the third class
        // cell, 不可见, which holds no member here.
        classes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        classes.layout(0, 0, 1080, 600);
        classes.performItemClick(classes.getChildAt(2), 2, 2);
        batch.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> batch.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // An empty filter result hides rlSet and shows tv_empty; the reset below must bring both
        // back.
        assertEquals(View.GONE, batch.findViewById(R.id.rlSet).getVisibility());

        batch.findViewById(R.id.screen_img).performClick();
        batch.findViewById(R.id.reset).performClick();
        batch.findViewById(R.id.confirm).performClick();
        // reset clears the class choice and confirm reloads, so the applicant reappears in the
        // list.
        AppRun.idleUntil(() -> AppRun.texts(batch.findViewById(R.id.recycler_view)).contains("李四"));
        AppRun.idleUntilAnswered();
        assertEquals(View.VISIBLE, batch.findViewById(R.id.rlSet).getVisibility());
        assertEquals(View.GONE, batch.findViewById(R.id.tv_empty).getVisibility());
    }
}
