/*
 * Walks a supplier account through media certification from the industry news screen, with the
 * backend playing the reviewer through Forum.rejectMedium and Forum.approveMedium. openNews logs
 * in, grants storage read permission and follows main to the news screen, which it keeps in a
 * field. openMedia then opens that screen's drawer, waits for the drawer label expected for the
 * current state, and follows the media entry to whichever screen that state leads to, typed by the
 * caller. Images are supplied by pickImage. The mediumAudit and medium tables are read directly,
 * so what each screen shows is checked against the stored state.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Forum;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** A user applies as a media account, is rejected, modifies, is approved, and cancels; or withdraws. */
@RunWith(RobolectricTestRunner.class)
public class MediaAuthenticationJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshStart() {
        AppRun.freshPrefs();
    }
    private IndustryTrendsActivity news;

    @Before
    public void storage() {
        // Reports external storage as mounted for the whole test, before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        run.stop();
    }

    private void openNews(String phone) {
        // The account is created through the backend and the app starts already logged in with it.
        MainActivity main = AppRun.startLoggedIn(run.supplierAccount(phone, "媒体人"));
        shadowOf(main.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.rb_community).performClick();
        // The community tab fills in asynchronously, so the industry entry may be null until the
        // wait ends.
        AppRun.idleUntil(() -> main.findViewById(R.id.ll_industry2) != null);
        main.findViewById(R.id.ll_industry2).performClick();
        news = AppRun.follow(main);
        // Lets the news screen's first requests be answered before its drawer is used.
        AppRun.idleUntilAnswered();
    }

    /** Opens the drawer, waits for the media state and taps the media entry; the screen it opens. */
    private <T extends Activity> T openMedia(String label) {
        ((TextView) news.findViewById(R.id.tv_rz)).setText("");
        // The label was blanked just before, so the wait below sees only the value set by this
        // opening of the drawer, not the text left from an earlier state.
        news.findViewById(R.id.open).performClick();
        AppRun.idleUntil(() -> ((TextView) news.findViewById(R.id.tv_rz)).getText().toString().equals(label));
        news.findViewById(R.id.ll_media).performClick();
        return AppRun.follow(news);
    }

    /**
     * Taps the image slot, chooses select in the popup, writes a 3000-byte file into the cache,
     * and answers the form's pending startActivityForResult with RESULT_OK and that file, so no
     * real gallery is involved.
     */
    private static void pickImage(Activity form, int slot, String name) throws Exception {
        form.findViewById(slot).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.icon_btn_select).performClick();
        File file = new File(form.getCacheDir(), name);
        Files.write(file.toPath(), new byte[3000]);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(file));
    }

    /**
     * The id of the first mediumAudit row, the application that the reviewer calls act on.
     */
    private String auditId() {
        return run.backend.store.table("mediumAudit").get(0).get("mediumAuditId").getAsString();
    }

    @Test
    public void appliesIsRejectedModifiesIsApprovedAndCancels() throws Exception {
        openNews("13900000061");
        MediaAuthenticationActivity apply = openMedia("媒体认证");
        // Submitting the empty form stops at the first check, the media name.
        apply.findViewById(R.id.join).performClick();
        assertEquals("请输入媒体名称", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_company_name)).setText("皮革观察");
        ((EditText) apply.findViewById(R.id.et_contacts)).setText("孙编辑");
        ((EditText) apply.findViewById(R.id.et_phone)).setText("13900000061");
        apply.findViewById(R.id.et_city).performClick();
        // The city picker's dialog is confirmed with its preset choice, and the field fills in
        // afterwards.
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(() -> ((TextView) apply.findViewById(R.id.et_city)).getText().length() > 0);
        ((EditText) apply.findViewById(R.id.et_address)).setText("文一路1号");
        ((EditText) apply.findViewById(R.id.et_company_profile)).setText("报道皮革行业动态");
        pickImage(apply, R.id.ig_company, "home.jpg");
        // delete_img1 appears once the picked image is bound into the first slot.
        AppRun.idleUntil(() -> apply.findViewById(R.id.delete_img1).getVisibility() == View.VISIBLE);
        apply.findViewById(R.id.join).performClick();
        // With only the home image supplied, the certificate is still required.
        assertEquals("请上传证书图片", ShadowToast.getTextOfLatestToast());
        pickImage(apply, R.id.ig_company2, "certificate.jpg");
        AppRun.idleUntil(() -> apply.findViewById(R.id.delete_img2).getVisibility() == View.VISIBLE);
        apply.findViewById(R.id.join).performClick();
        // Submitting needs confirmation in a dialog, and the screen finishes once the backend
        // accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(apply::isFinishing);
        JsonObject audit = run.backend.store.table("mediumAudit").get(0);
        // The new audit starts in state 20, and its homeImg path ends with the picked file's name.
        assertEquals("20", audit.get("state").getAsString());
        assertTrue(audit.get("homeImg").getAsString().endsWith("home.jpg"));

        // In review (20), then rejected with a note (21): the user sees it and modifies.
        MediaJoinInfoActivity review = openMedia("媒体信息");
        AppRun.idleUntil(() -> AppRun.texts(review.getWindow().getDecorView()).contains("尚在审核中"));
        // While the application is in review, the news screen hides the publish entry.
        assertEquals(View.GONE, news.findViewById(R.id.ll_publish).getVisibility());
        // Left before its answers come (the backend waits while the test holds its store), the
        // screen binds nothing.
        synchronized (run.backend.store) {
            Robolectric.buildActivity(MediaJoinInfoActivity.class, review.getIntent()).setup().destroy();
        }
        // Once the store is released, the held answers arrive with the second screen already
        // destroyed, and the wait drains them.
        AppRun.idleUntilAnswered();
        // The reviewer rejects the application with a note, and the drawer still leads to the info
        // screen, now showing the refusal.
        Forum.rejectMedium(run.backend, auditId(), "证书不清晰");
        MediaJoinInfoActivity rejected = openMedia("媒体信息");
        AppRun.idleUntil(() -> AppRun.texts(rejected.getWindow().getDecorView()).contains("您提交的申请不通过"));
        rejected.findViewById(R.id.change_btn).performClick();
        UpdateMediaAuthenticationActivity change = AppRun.follow(rejected);
        EditText name = change.findViewById(R.id.et_company_name);
        // The modify form is prefilled from the application, and waiting for the old name ensures
        // the fill has landed before it is overwritten.
        AppRun.idleUntil(() -> name.getText().toString().equals("皮革观察"));
        name.setText("皮革观察网");
        change.findViewById(R.id.join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(change::isFinishing);
        // The same audit object is read again. The modification returns it to 20 and keeps both
        // image paths, although no image was picked again.
        assertEquals("20", audit.get("state").getAsString());
        assertTrue(audit.get("homeImg").getAsString().endsWith("home.jpg") && audit.get("certificateImg").getAsString().endsWith("certificate.jpg"));

        // Approved (10): the account can publish, and cancels itself (00).
        Forum.approveMedium(run.backend, auditId());
        MediaInformationActivity info = openMedia("媒体信息");
        // After approval the drawer shows the publish entry and the approved name.
        assertEquals(View.VISIBLE, news.findViewById(R.id.ll_publish).getVisibility());
        assertEquals("皮革观察网", ((TextView) news.findViewById(R.id.tv_name)).getText().toString());
        AppRun.idleUntil(() -> AppRun.texts(info.getWindow().getDecorView()).contains("文一路1号"));
        info.findViewById(R.id.dissolution).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(info::isFinishing);
        // Cancelling leaves no medium row with a non-empty userId.
        assertEquals(null, run.backend.store.find("medium", m -> !m.get("userId").getAsString().isEmpty()));
        // The drawer label is back to the one for applying, which shows that the account can apply
        // again.
        openMedia("媒体认证");
    }

    @Test
    public void applicationInReviewIsWithdrawnAndASecondApplicationIsRefused() {
        openNews("13900000062");
        // The application is posted straight to the backend, bypassing the form, with only a name
        // and a city.
        JsonObject body = new JsonObject();
        body.addProperty("mediumName", "鞋材快讯");
        body.addProperty("city", "福建省  泉州市  晋江市");
        // The token that login saved in preferences authorizes the direct posts.
        String userToken = (String) MySharedPreferences.SpUtil.getInstance(news).getData("token", "");
        assertEquals("200", run.backendPost("/forum/medium-audit/applicantMediumAudit", userToken, body).get("code").getAsString());
        // A second application from the same account is refused with this message.
        assertEquals("已提交过媒体认证", run.backendPost("/forum/medium-audit/applicantMediumAudit", userToken, body).get("msg").getAsString());
        MediaJoinInfoActivity review = openMedia("媒体信息");
        AppRun.idleUntil(() -> AppRun.texts(review.getWindow().getDecorView()).contains("鞋材快讯"));
        // Withdrawing an application that is still in review removes its audit row entirely.
        review.findViewById(R.id.dissolution).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(review::isFinishing);
        assertTrue(run.backend.store.table("mediumAudit").isEmpty());
        openMedia("媒体认证");
    }

    @Test
    public void approvedMediumChangesItsInfoForReviewAndWithdrawsTheChange() {
        openNews("13900000063");
        String token = (String) MySharedPreferences.SpUtil.getInstance(news).getData("token", "");
        JsonObject body = new JsonObject();
        body.addProperty("mediumName", "纺织日报");
        // Applied and approved through the backend alone, so the info screen opens in the approved
        // state.
        run.backendPost("/forum/medium-audit/applicantMediumAudit", token, body);
        Forum.approveMedium(run.backend, auditId());
        MediaInformationActivity info = openMedia("媒体信息");
        AppRun.idleUntil(() -> AppRun.texts(info.getWindow().getDecorView()).contains("纺织日报"));
        info.findViewById(R.id.change_btn).performClick();
        UpdateMediaInfoActivity change = AppRun.follow(info);
        EditText name = change.findViewById(R.id.et_name);
        AppRun.idleUntil(() -> name.getText().toString().equals("纺织日报"));
        name.setText("纺织日报网");
        change.findViewById(R.id.btn_save).performClick();
        // Saving checks the contact name before anything is sent.
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_contacts)).setText("郑编辑");
        ((EditText) change.findViewById(R.id.et_phone)).setText("13900000063");
        ((EditText) change.findViewById(R.id.et_city)).setText("江苏省  苏州市  吴江区");
        ((EditText) change.findViewById(R.id.et_address)).setText("盛泽镇");
        ((EditText) change.findViewById(R.id.et_intro)).setText("丝绸面料资讯");
        change.findViewById(R.id.btn_save).performClick();
        // The save sends the change for review, and the edit screen finishes.
        AppRun.idleUntil(change::isFinishing);

        // The change is in review (30), then rejected (31): no publishing; withdrawn, the approved medium (10) stays as it was.
        MediaJoinInfoActivity review = openMedia("媒体信息");
        AppRun.idleUntil(() -> AppRun.texts(review.getWindow().getDecorView()).contains("尚在审核中"));
        // While the change is in review, publishing is hidden even though the earlier approval
        // still stands.
        assertEquals(View.GONE, news.findViewById(R.id.ll_publish).getVisibility());
        Forum.rejectMedium(run.backend, auditId(), "名称与证书不符");
        MediaJoinInfoActivity rejected = openMedia("媒体信息");
        AppRun.idleUntil(() -> AppRun.texts(rejected.getWindow().getDecorView()).contains("您提交的申请不通过"));
        // The rejected screen shows the changed name, not the approved one.
        AppRun.idleUntil(() -> AppRun.texts(rejected.getWindow().getDecorView()).contains("纺织日报网"));
        assertEquals(View.GONE, news.findViewById(R.id.ll_publish).getVisibility());
        // For a rejected change, the dissolution button reads as cancelling the change rather than
        // cancelling the medium.
        assertEquals("取消修改", ((TextView) rejected.findViewById(R.id.dissolution)).getText().toString());
        rejected.findViewById(R.id.dissolution).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(rejected::isFinishing);
        // Reopening the drawer after the withdrawal shows publishing again and the name from
        // before the change.
        news.findViewById(R.id.open).performClick();
        AppRun.idleUntil(() -> news.findViewById(R.id.ll_publish).getVisibility() == View.VISIBLE);
        assertEquals("纺织日报", ((TextView) news.findViewById(R.id.tv_name)).getText().toString());
    }
}
