package hdu.com.rmsearch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Enterprises;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.MainActivity;

/** The Supply tab shows the user's enterprise state, and the permissions gate its tiles. */
@RunWith(RobolectricTestRunner.class)
public class SupplyDashboardJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    /** Applies for a new enterprise as the account's device does; returns the audit number. */
    public static String applyForEnterprise(AppRun run, JsonObject account, String name) {
        run.post("/enterprise-audit/applicantEnterprise", account.get("token").getAsString(),
                "{\"enterpriseName\":\"" + name + "\",\"legalPerson\":\"王五\",\"enterpriseTelephone\":\"0571-88888888\",\"city\":\"浙江省 杭州市 西湖区\","
                        + "\"address\":\"文一路1号\",\"introduction\":\"皮料批发\",\"contact\":\"赵六\",\"contactTelephone\":\"13800000009\",\"eimage1\":\"logo.jpg\",\"permit\":\"permit.jpg\"}");
        return state(run, account).get("auditNumber").getAsString();
    }

    /** An enterprise the account created and the operator approved: the account is its administrator. */
    public static void enterpriseOf(AppRun run, JsonObject account, String name) {
        Enterprises.approveEnterprise(run.backend, applyForEnterprise(run, account, name));
    }

    public static JsonObject state(AppRun run, JsonObject account) {
        return run.post("/enterprise-audit/findEnterpriseAuditStateAndInfo", account.get("token").getAsString(), "{}").getAsJsonObject("data");
    }

    /**
     * Leaves the tab and comes back, which reloads the state, and waits for the reload's answers,
     * the banner's label and the red dot's request that the label starts, so that no answer of
     * this reload lands after the test goes on.
     */
    public static void reopenUntil(MainActivity main, String label) {
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_supply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.idleUntilAnswered();
        AppRun.idleUntil(() -> label.equals(typeLabel(main)));
        AppRun.idleUntilAnswered();
    }

    public static String typeLabel(MainActivity main) {
        TextView type = main.findViewById(R.id.tv_type);
        return type.getVisibility() == View.VISIBLE ? type.getText().toString() : "";
    }

    static String bannerName(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
    }

    static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void theBannerFollowsTheEnterpriseFromApplicationToMembership() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        MainActivity main = AppRun.openSupplyTab(admin);
        AppRun.idleUntil(() -> "点击加入".equals(typeLabel(main)));
        // Before the state comes a tap on the banner does nothing, and a state that comes after
        // the screen is gone changes nothing.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        AppRun.idleUntilAnswered();
        synchronized (run.backend.store) {
            early.get().findViewById(R.id.rb_supply).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            early.get().findViewById(R.id.ll_btn).performClick();
            assertNull(nextScreen(early.get()));
            early.pause().stop().destroy();
        }
        AppRun.idleUntilAnswered();
        assertEquals("未加入企业", bannerName(main));
        main.findViewById(R.id.ll_customer).performClick();
        assertEquals("未加入企业，不开放此功能", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ll_btn).performClick();
        assertEquals("EnterpriseFindActivity", nextScreen(main));

        String audit = applyForEnterprise(run, admin, "星辰皮革");
        reopenUntil(main, "入驻申请中");
        main.findViewById(R.id.ll_btn).performClick();
        assertEquals("EnterPriseJoinExamineInfo", nextScreen(main));

        Enterprises.rejectEnterprise(run.backend, audit, "执照不清晰");
        reopenUntil(main, "审核不通过");

        Enterprises.approveEnterprise(run.backend, applyForEnterprise(run, admin, "星辰皮革"));
        reopenUntil(main, "");
        assertEquals("星辰皮革", bannerName(main));
        assertEquals(View.GONE, main.findViewById(R.id.number).getVisibility());
        main.findViewById(R.id.ll_customer).performClick();
        assertEquals("CustomerListActivity", nextScreen(main));

        // Someone asks to join: the administrator sees the red dot.
        JsonObject other = run.supplierAccount("13800000002", "李四");
        run.post("/into-eapply/userApplyJoinEnterprise", other.get("token").getAsString(),
                "{\"enterpriseId\":\"" + state(run, admin).get("enterpriseId").getAsString() + "\"}");
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_supply).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.number).getVisibility() == View.VISIBLE);

        // The administrator asks to disband it.
        run.post("/enterprise/disbandEnterprise", admin.get("token").getAsString(), "{}");
        reopenUntil(main, "解散审核中");
    }

    @Test
    public void aMembersPermissionsGateTheTiles() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        enterpriseOf(run, admin, "星辰皮革");
        JsonObject member = run.supplierAccount("13800000002", "李四");
        String eid = state(run, admin).get("enterpriseId").getAsString();
        run.post("/into-eapply/userApplyJoinEnterprise", member.get("token").getAsString(), "{\"enterpriseId\":\"" + eid + "\"}");
        String applyId = run.backend.store.find("intoApply", a -> "J".equals(a.get("applyType").getAsString())).get("applyId").getAsString();
        run.post("/into-eapply/enterpriseApprovalPass", admin.get("token").getAsString(), "{\"applyType\":\"J\",\"applyId\":\"" + applyId + "\"}");
        // A new member may view the products (R) and is kept out of finance (D).
        MainActivity main = AppRun.openSupplyTab(member);
        AppRun.idleUntil(() -> "星辰皮革".equals(bannerName(main)));

        main.findViewById(R.id.ll_finance).performClick();
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(main));
        main.findViewById(R.id.ll_pro).performClick();
        assertEquals("ProductLibraryActivity", nextScreen(main));
        main.findViewById(R.id.ll_add_order).performClick();
        assertEquals("暂无权限，请联系管理员！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.number).getVisibility());
        // With no product right at all, the products stay closed too.
        run.backend.store.find("enterpriseUser", m -> member.get("userId").equals(m.get("userId")))
                .getAsJsonObject("userPermission").addProperty("p_l", "");
        reopenUntil(main, "");
        main.findViewById(R.id.ll_pro).performClick();
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(main));

        // Asking to quit shows on the banner.
        main.findViewById(R.id.ll_btn).performClick();
        assertEquals("CompanyInformationActivity", nextScreen(main));
        run.post("/into-eapply/userApplyQuitEnterprise", member.get("token").getAsString(), "{}");
        reopenUntil(main, "退出审批中");
    }
}
