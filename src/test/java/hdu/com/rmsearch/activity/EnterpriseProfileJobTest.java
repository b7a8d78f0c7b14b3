/*
 * A Robolectric test of an enterprise administrator's profile screens against the in-process
 * backend of a per-test AppRun. It walks several audits in turn: a profile change that is
 * approved, a disband request that is refused and then restored, and a change posted straight to
 * the backend that is rejected and withdrawn. Each audit's number is read from the administrator's
 * state by pendingAudit. The final part rebuilds the edit screen through an ActivityController, so
 * it can be recreated while a camera capture is outstanding, and then has the backend refuse the
 * change. The backend's enterprise row is held as one object and checked at several points to show
 * which changes actually reached it.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Enterprises;
import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.SupplyDashboardJobTest;

/** The administrator edits the enterprise profile, asks to disband it and restores it. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseProfileJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Whatever audit the administrator most recently opened is what the state's auditNumber gives;
     * it is read again after each step, because each step opens a new audit.
     */
    private String pendingAudit(JsonObject admin) {
        return SupplyDashboardJobTest.state(run, admin).get("auditNumber").getAsString();
    }

    @Test
    public void editsTheProfileDisbandsAndRestores() throws Exception {
        // There is no @Before here, so the storage state and read permission needed by the image
        // pick are set at the start of the test itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        // The row enterpriseOf created. It is kept as one object and read later to see what the
        // backend has changed.
        JsonObject enterprise = run.backend.store.table("enterprise").get(0);
        MainActivity main = AppRun.openSupplyTab(admin);
        SupplyDashboardJobTest.reopenUntil(main, "");
        main.findViewById(R.id.ll_company).performClick();
        CompanyInformationActivity company = AppRun.follow(main);
        assertEquals(View.VISIBLE, company.findViewById(R.id.change_btn).getVisibility());
        AppRun.idleUntil(() -> JoinEnterpriseJobTest.screen(company).contains("文一路1号"));
        // For an administrator of an active enterprise, the dissolution button offers to disband
        // it.
        assertEquals("解散企业", ((TextView) company.findViewById(R.id.dissolution)).getText().toString());

        // The change goes to the audit (031) and takes effect when the operator approves it.
        company.findViewById(R.id.change_btn).performClick();
        UpdateCompanyInfoActivity change = AppRun.follow(company);
        EditText name = change.findViewById(R.id.et_company_name);
        AppRun.idleUntil(() -> name.getText().toString().equals("星辰皮革"));
        name.setText("星辰皮革有限公司");
        EnterpriseApplicationJobTest.pickImage(change, R.id.ig_company, "newlogo.jpg");
        // Submitting before the upload has answered would send the change without the new logo,
        // which eimage1 is checked for after approval.
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the upload's answer
        change.findViewById(R.id.apply_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(change::isFinishing);
        // Like the application flow, submitting the change also closes the profile screen behind
        // it.
        assertTrue(company.isFinishing());
        SupplyDashboardJobTest.reopenUntil(main, "修改审核中");
        // Until the operator approves, the enterprise row keeps its old name; the change lives
        // only in the audit.
        assertEquals("星辰皮革", enterprise.get("enterpriseName").getAsString());
        Enterprises.approveEnterprise(run.backend, pendingAudit(admin));
        SupplyDashboardJobTest.reopenUntil(main, "");
        assertEquals("星辰皮革有限公司", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(enterprise.get("eimage1").getAsString().endsWith("newlogo.jpg"));
        assertTrue("the licence is kept", enterprise.get("permit").getAsString().equals("permit.jpg"));

        // Disbanding (041) is refused by the operator (042); the administrator restores the enterprise.
        main.findViewById(R.id.ll_btn).performClick();
        CompanyInformationActivity disband = AppRun.follow(main);
        JoinEnterpriseJobTest.confirmButton(disband, "解散企业");
        AppRun.idleUntil(disband::isFinishing);
        SupplyDashboardJobTest.reopenUntil(main, "解散审核中");
        // The disband request's audit is refused, which puts the tab into the refused-disband
        // state instead of the plain rejected one.
        Enterprises.rejectEnterprise(run.backend, pendingAudit(admin), "尚有未完成订单");
        SupplyDashboardJobTest.reopenUntil(main, "解散审核不通过");
        main.findViewById(R.id.ll_btn).performClick();
        CompanyInformationActivity refused = AppRun.follow(main);
        JoinEnterpriseJobTest.confirmButton(refused, "恢复企业状态");
        AppRun.idleUntil(refused::isFinishing);
        SupplyDashboardJobTest.reopenUntil(main, "");
        // Restoring returns the enterprise to state "020", the same code checked after the
        // rejected change is withdrawn below.
        assertEquals("020", SupplyDashboardJobTest.state(run, admin).get("state").getAsString());

        // A change the operator rejects (032): the reason is shown and the administrator withdraws it.
        run.post("/enterprise/reviseEnterprise", admin.get("token").getAsString(), "{\"enterpriseName\":\"星辰集团\"}");
        Enterprises.rejectEnterprise(run.backend, pendingAudit(admin), "名称不符");
        SupplyDashboardJobTest.reopenUntil(main, "审核不通过");
        main.findViewById(R.id.ll_btn).performClick();
        EnterPriseJoinExamineInfo rejected = AppRun.follow(main);
        AppRun.idleUntil(() -> JoinEnterpriseJobTest.screen(rejected).contains("原因：名称不符"));
        // For a rejected change, the withdraw button reads differently from the one for a rejected
        // application.
        assertEquals("撤销关闭", ((TextView) rejected.findViewById(R.id.revoke_join)).getText().toString());
        rejected.findViewById(R.id.revoke_join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(rejected::isFinishing);
        assertEquals("020", SupplyDashboardJobTest.state(run, admin).get("state").getAsString());
        // Withdrawing the rejected rename leaves the name approved earlier in place.
        assertEquals("星辰皮革有限公司", enterprise.get("enterpriseName").getAsString());

        // A photo of the licence taken while the screen was recreated is still uploaded; a change
        // the backend refuses is told, and the screen stays.
        SupplyDashboardJobTest.reopenUntil(main, "");
        main.findViewById(R.id.ll_company).performClick();
        CompanyInformationActivity again = AppRun.follow(main);
        again.findViewById(R.id.change_btn).performClick();
        // Builds the edit screen from the intent the profile screen started, rather than through
        // follow, to get a controller that can recreate it.
        ActivityController<UpdateCompanyInfoActivity> edit = Robolectric.buildActivity(UpdateCompanyInfoActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        AppRun.idleUntil(() -> ((EditText) edit.get().findViewById(R.id.et_company_name)).getText().toString().equals("星辰皮革有限公司"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        edit.get().findViewById(R.id.ig_license).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.icon_btn_camera).performClick();
        // The camera intent is kept now, because the result must be delivered with it to the
        // instance that exists after recreation.
        Intent camera = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        // Puts a photo at the path under AppConfig.IMAGE that the result handling reads from,
        // standing in for what the camera would have written.
        Files.write(new File(AppConfig.IMAGE, "permit.jpg").toPath(), new byte[2000]);
        edit.recreate();
        // Clearing earlier toasts means the wait below can only be satisfied by the upload that
        // follows this result.
        ShadowToast.reset();
        // The camera result carries no data intent; the photo is found only through the file
        // written above.
        shadowOf(edit.get()).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.idleUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.idleUntil(() -> ((EditText) edit.get().findViewById(R.id.et_company_name)).getText().toString().equals("星辰皮革有限公司"));
        // From here on, every revise call is answered with a refusal carrying code "500" and the
        // message that the screen is expected to show.
        run.backend.route("/enterprise/reviseEnterprise", call -> {
            throw new Backend.Refusal("500", "企业名称已存在");
        });
        edit.get().findViewById(R.id.apply_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "企业名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the edit screen open, so the administrator can try again.
        assertFalse(edit.get().isFinishing());
    }
}
