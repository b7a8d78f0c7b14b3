/*
 * Robolectric tests that drive the app's screens against the in-process backend held by an AppRun,
 * which is new for each test and stopped after it. In the first test, a supplier with no
 * enterprise opens the application form from the Supply tab and fills it, meeting each validation
 * toast on the way. The test then reads the stored enterpriseAudit row, edits the pending
 * application, has the operator reject it and withdraws it. The second test starts with a join
 * request already pending at another enterprise, accepts its withdrawal during the submission,
 * approves the application and checks the applicant's new permissions. pickImage is
 * package-visible and static so that other tests can reuse the same image-picking steps.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Enterprises;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.SupplyDashboardJobTest;

/** A supplier applies to create an enterprise, follows the audit, modifies and withdraws the application. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseApplicationJobTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own AppRun and
     * backend, and stop() ends it afterwards.
     */
    private final AppRun run = new AppRun();

    @Before
    public void storage() {
        // Before each test, external storage is reported as mounted and read permission is
        // granted; the image picking in both tests runs under these conditions.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * The steps must run in this order: the slot click opens a popup, the popup's select button
     * starts the picker for a result, and only then is there a started intent to answer. The name
     * becomes the picked file's name, which later assertions find at the end of the stored URL.
     */
    static void pickImage(Activity form, int slot, String name) throws Exception {
        form.findViewById(slot).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.icon_btn_select).performClick();
        File file = new File(form.getCacheDir(), name);
        // The file holds 2000 zero bytes; only its existence and its name matter to the
        // assertions.
        Files.write(file.toPath(), new byte[2000]);
        // The result is delivered with the same intent the form started; if the select button had
        // not been clicked first, getNextStartedActivityForResult would have no intent to return.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(file));
    }

    /** From the Supply tab of a supplier in no enterprise: the search screen, then the application form. */
    private EnterpriseJoinActivity openForm(MainActivity main) {
        // Waits for the Supply tab to load and show its not-joined label before ll_btn is clicked,
        // so the click acts on that state.
        AppRun.idleUntil(() -> "点击加入".equals(AppRun.texts(main.findViewById(R.id.tv_type)).trim()));
        main.findViewById(R.id.ll_btn).performClick();
        EnterpriseFindActivity find = AppRun.follow(main);
        find.findViewById(R.id.join).performClick();
        return AppRun.follow(find);
    }

    /**
     * Walks the form's checks in the order it reports them: a short phone number, then a missing
     * licence, then the unticked agreement. Each check can only be reached once every earlier
     * field is valid, so moving a step changes which toast appears. After the last check, it
     * submits and confirms the dialog; the caller waits for the form to finish.
     */
    private static void fillAndSubmit(EnterpriseJoinActivity form) throws Exception {
        ((EditText) form.findViewById(R.id.et_company_name)).setText("星辰皮革");
        ((EditText) form.findViewById(R.id.et_legal_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_contacts)).setText("赵六");
        ((EditText) form.findViewById(R.id.et_legal_phone)).setText("1380000");
        form.findViewById(R.id.join).performClick();
        // "1380000" has 7 digits, so submitting here is refused with the 11-digit phone toast.
        assertEquals("请输入11位的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_legal_phone)).setText("13800000009");
        ((EditText) form.findViewById(R.id.et_enterprise_phone)).setText("0571-88888888");
        // The city field opens a picker dialog; tapInDialog accepts its current choice, and the
        // main looper is idled so the chosen text reaches the field before it is checked.
        form.findViewById(R.id.et_city).performClick();
        AppRun.tapInDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) form.findViewById(R.id.et_city)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.et_address)).setText("文一路1号");
        ((EditText) form.findViewById(R.id.et_company_profile)).setText("皮料批发");
        pickImage(form, R.id.ig_company, "logo.jpg");
        // The logo upload finishes asynchronously, and delete_img1 becomes visible when it does;
        // waiting for it makes the next submit fail on the licence rather than on the logo.
        AppRun.idleUntil(() -> form.findViewById(R.id.delete_img1).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.join).performClick();
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        pickImage(form, R.id.ig_license, "permit.jpg");
        AppRun.idleUntil(() -> form.findViewById(R.id.delete_img2).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.join).performClick();
        // With both images present, the agreement checkbox is the only thing left unmet.
        assertEquals("请点击同意《识料神用户隐私协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.check_agree)).setChecked(true);
        form.findViewById(R.id.join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /**
     * Joins all text under the activity's decor view; the tests search it with contains instead of
     * looking up individual views.
     */
    private static String screen(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void appliesModifiesIsRejectedAndWithdraws() throws Exception {
        // A supplier account with no enterprise, which is why the Supply tab offers to join.
        JsonObject user = run.supplierAccount("13800000001", "张三");
        MainActivity main = AppRun.openSupplyTab(user);
        EnterpriseJoinActivity form = openForm(main);
        fillAndSubmit(form);
        AppRun.idleUntil(form::isFinishing);
        // The single audit row this submission created. Later assertions read this same object
        // after the backend has changed it, without fetching it again.
        JsonObject audit = run.backend.store.table("enterpriseAudit").get(0);
        assertTrue(audit.get("permit").getAsString().endsWith("permit.jpg"));
        assertEquals("王五", audit.get("legalPerson").getAsString());

        // Pending (011): the application is shown; the applicant changes the name.
        SupplyDashboardJobTest.reopenUntil(main, "入驻申请中");
        main.findViewById(R.id.ll_btn).performClick();
        EnterPriseJoinExamineInfo info = AppRun.follow(main);
        // Waits for the application's address to appear, meaning its details have loaded, before
        // the pending notice is checked.
        AppRun.idleUntil(() -> screen(info).contains("文一路1号"));
        assertTrue(screen(info).contains("尚在审核中"));
        info.findViewById(R.id.apply_change).performClick();
        UpdateEnterPriseJoinInfo change = AppRun.follow(info);
        EditText name = change.findViewById(R.id.et_company_name);
        // The change screen starts with the stored name; editing before it loads could have the
        // loaded value overwrite the edit.
        AppRun.idleUntil(() -> name.getText().toString().equals("星辰皮革"));
        name.setText("星辰皮革有限公司");
        change.findViewById(R.id.apply_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(change::isFinishing);
        // Submitting the change closes the details screen as well as the change screen.
        assertTrue(info.isFinishing());
        assertEquals("星辰皮革有限公司", audit.get("enterpriseName").getAsString());
        assertTrue("the licence is kept", audit.get("permit").getAsString().endsWith("permit.jpg"));

        // Rejected (012): the reason is shown and the applicant withdraws the application.
        Enterprises.rejectEnterprise(run.backend, audit.get("auditNumber").getAsString(), "执照不清晰");
        SupplyDashboardJobTest.reopenUntil(main, "审核不通过");
        main.findViewById(R.id.ll_btn).performClick();
        EnterPriseJoinExamineInfo rejected = AppRun.follow(main);
        // The rejection reason is shown after the "原因：" prefix, exactly as it was passed to
        // rejectEnterprise.
        AppRun.idleUntil(() -> screen(rejected).contains("原因：执照不清晰"));
        rejected.findViewById(R.id.revoke_join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(rejected::isFinishing);
        // After the withdrawal, the tab is back in the not-joined state the test started from.
        SupplyDashboardJobTest.reopenUntil(main, "点击加入");
    }

    @Test
    public void aPendingJoinRequestIsClearedOnRequestAndTheApprovedApplicantAdministers() throws Exception {
        JsonObject owner = run.supplierAccount("13800000005", "周七");
        // A second supplier owns an existing enterprise, which gives the applicant something to
        // request to join.
        SupplyDashboardJobTest.enterpriseOf(run, owner, "远航五金");
        JsonObject user = run.supplierAccount("13800000001", "张三");
        // Files the join request directly at the backend, so it is pending before the applicant
        // opens the form.
        run.post("/into-eapply/userApplyJoinEnterprise", user.get("token").getAsString(),
                "{\"enterpriseId\":\"" + SupplyDashboardJobTest.state(run, owner).get("enterpriseId").getAsString() + "\"}");
        MainActivity main = AppRun.openSupplyTab(user);
        EnterpriseJoinActivity form = openForm(main);
        fillAndSubmit(form);
        // 275: a join request is pending; the user agrees to withdraw it, and the application goes in.
        AppRun.idleUntil(() -> JoinEnterpriseJobTest.dialogSays("撤回"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(form::isFinishing);
        // No intoApply row is left with handleFlag "W", the flag of a pending request, so
        // accepting the dialog removed the join request.
        assertEquals(0, run.backend.store.all("intoApply", a -> "W".equals(a.get("handleFlag").getAsString())).size());

        // The applicant's state carries the audit number of their own application, and approving
        // it makes them a member.
        Enterprises.approveEnterprise(run.backend, SupplyDashboardJobTest.state(run, user).get("auditNumber").getAsString());
        // An empty label is what the tab shows once the user belongs to an enterprise.
        SupplyDashboardJobTest.reopenUntil(main, "");
        assertEquals("星辰皮革", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        JsonObject state = SupplyDashboardJobTest.state(run, user);
        assertEquals("Y", state.get("dcPermissionFlag").getAsString());
        // The comparison is on the serialised string, so it depends on key order as well as
        // values; all nine keys are "W".
        assertEquals("{\"p_l\":\"W\",\"c_m\":\"W\",\"e_i\":\"W\",\"p_c\":\"W\",\"o_m\":\"W\",\"p_m\":\"W\",\"f_s\":\"W\",\"i_m\":\"W\",\"a_m\":\"W\"}",
                state.get("userPermission").toString());
    }
}
