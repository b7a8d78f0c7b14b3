/*
 * Robolectric tests for the recruiting side, using helpers from `JobSeekingJobTest` and checking
 * the backend store held by `run`. The first test has an enterprise owner publish and edit a job
 * post, then receive a CV the seeker delivers by a direct backend call. It filters, stars, calls
 * and unstars that CV, then collects and removes a talent-market CV. The second test walks the
 * access rules: no enterprise, then joined with the personnel right R, then granted W, after which
 * the post form's checks and a hidden saved post are verified. Backend calls made straight from
 * the test set up joins, rights and deliveries without going through screens.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.activity.JobSeekingJobTest.pick;
import static hdu.com.rmsearch.activity.JobSeekingJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** An enterprise member publishes and edits a job post, stars a CV delivered to it and collects a CV of the talent market. */
@RunWith(RobolectricTestRunner.class)
public class RecruitingJobTest {
    /**
     * Each test method gets its own instance and so its own `AppRun` and store.
     */
    private final AppRun run = new AppRun();

    @Before
    public void freshPrefs() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Types a position into a CV list's search box, taps search and waits for the answer. */
    private static void search(Activity list, String position) {
        type(list, R.id.et_market_search, position);
        list.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntilAnswered();
    }

    @Test
    public void memberPublishesEditsStarsADeliveredCvAndCollectsAMarketCv() {
        // The same number later opens recruiting and is typed as the post's contact value.
        run.supplierWithEnterprise("13900000001", "杭州皮革有限公司");
        // The returned string is passed as the credential of the seeker's own backend calls below.
        String seeker = JobSeekingJobTest.seekerWithCv(run, "13800000002", "李明");
        RecruitManageActivity recruit = JobSeekingJobTest.openRecruiting(run, "13900000001");
        recruit.findViewById(R.id.ll_manage).performClick();
        JobManagerActivity manager = AppRun.follow(recruit);

        // Publish a post.
        manager.findViewById(R.id.person_list).performClick();
        JobPostManageActivity posts = AppRun.follow(manager);
        AppRun.idleUntilAnswered();
        posts.findViewById(R.id.add).performClick();
        JobPublishActivity form = AppRun.follow(posts);
        type(form, R.id.et_post_name, "仓库管理员");
        type(form, R.id.et_postContent, "负责仓库进出货");
        form.findViewById(R.id.tv_salary).performClick();
        // Salary option 3 is stored as "5 - 8".
        pick(3);
        form.findViewById(R.id.tv_city).performClick();
        AppRun.tapInDialog("确定");
        type(form, R.id.et_address, "余杭区");
        type(form, R.id.et_contacts, "王经理");
        type(form, R.id.et_contactValue, "13900000001");
        form.findViewById(R.id.confirm).performClick();
        // Confirm, then 确定 in the dialog, publishes the post with deleteFlag "N".
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(form::isFinishing);
        JsonObject post = run.backend.store.table("recruit").get(0);
        assertEquals("N", post.get("deleteFlag").getAsString());
        assertEquals("5 - 8", post.get("salary").getAsString());

        // Edit it: the list, the post, the form filled from it.
        manager.findViewById(R.id.person_list).performClick();
        JobPostManageActivity again = AppRun.follow(manager);
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() > 1);
        // One post is in use out of a limit of ten.
        assertEquals("已使用职位(1/10)", ((TextView) again.findViewById(R.id.tv_number)).getText().toString());
        AppRun.clickRow(rows, 0);
        EnterpriseRecruitListDetailActivity detail = AppRun.follow(again);
        AppRun.idleUntilAnswered();
        detail.findViewById(R.id.btnChange).performClick();
        UpdateJobActivity update = AppRun.follow(detail);
        EditText name = update.findViewById(R.id.et_post_name);
        AppRun.idleUntil(() -> name.getText().length() > 0);
        name.setText("高级仓库管理员");
        update.findViewById(R.id.confirm).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(update::isFinishing);
        // `post` is the object taken from the store before the edit, so this passes only because
        // the store changes that same object in place.
        assertEquals("高级仓库管理员", post.get("position").getAsString());

        // The seeker delivers the CV; the member stars it from the post's CVs.
        JsonObject deliver = new JsonObject();
        // The delivery goes straight to the backend with the seeker's credential; saveState "N"
        // and the resume and post ids link the CV to this post.
        deliver.addProperty("resumeId", run.backend.store.table("resume").get(0).get("resumeId").getAsString());
        deliver.addProperty("recruitId", post.get("postId").getAsString());
        deliver.addProperty("saveState", "N");
        assertEquals("200", run.backendPost("/forum/forum-resume-into/addCancelForumResumeInto", seeker, deliver).get("code").getAsString());
        manager.findViewById(R.id.manager).performClick();
        JobCVManageActivity cvs = AppRun.follow(manager);
        RecyclerView perPost = cvs.findViewById(R.id.recycler_view2);
        AppRun.idleUntil(() -> perPost.getAdapter().getItemCount() > 1);
        AppRun.clickRow(perPost, 0);
        JobManageCVListActivity received = AppRun.follow(cvs);
        RecyclerView cvRows = received.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> cvRows.getAdapter().getItemCount() > 1);
        // A search keeps the CVs for that position only.
        search(received, "会计");
        // A search matching no CV leaves a count of 1, and a match leaves 2, so the adapter's
        // count runs one above the CV rows shown; this is also why the waits above ask for more
        // than one.
        assertEquals(1, cvRows.getAdapter().getItemCount());
        search(received, "仓库");
        assertEquals(2, cvRows.getAdapter().getItemCount());
        AppRun.clickRow(cvRows, 0);
        JobManageCVListDetailActivity cv = AppRun.follow(received);
        AppRun.idleUntilAnswered();
        assertTrue(AppRun.texts(cv.findViewById(android.R.id.content)).contains("浙江大学"));
        cv.findViewById(R.id.ll_collect).performClick();
        // Starring sets `collectFlag` to "Y" on the delivery row in `resumeInto`.
        AppRun.idleUntil(() -> "Y".equals(run.backend.store.table("resumeInto").get(0).get("collectFlag").getAsString()));
        // The `close` control on the CV screen switches its list to the starred CVs.
        cvs.findViewById(R.id.close).performClick();
        RecyclerView starred = cvs.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> starred.getAdapter().getItemCount() > 1);
        AppRun.clickRow(starred, 0);
        JobAsteriskCVListDetailActivity starredCv = AppRun.follow(cvs);
        AppRun.idleUntilAnswered();
        starredCv.findViewById(R.id.tv_call).performClick();
        // The call button dials the seeker's number as a tel URI.
        assertEquals("tel:13800000002", shadowOf(starredCv).getNextStartedActivity().getDataString());
        starredCv.findViewById(R.id.ll_collect).performClick();
        // Unstarring from the starred detail finishes that screen and sets the flag back to "N".
        AppRun.idleUntil(starredCv::isFinishing);
        assertEquals("N", run.backend.store.table("resumeInto").get(0).get("collectFlag").getAsString());

        // Collect a CV of the talent market; it shows among the collected CVs.
        recruit.findViewById(R.id.ll_market).performClick();
        JobTalentMarketListActivity market = AppRun.follow(recruit);
        RecyclerView open = market.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> open.getAdapter().getItemCount() > 1);
        AppRun.clickRow(open, 0);
        JobTalentMarketListDetailActivity marketCv = AppRun.follow(market);
        TextView collect = marketCv.findViewById(R.id.tv);
        // The market detail first shows 收藏 (not collected) and reads 已收藏 after the tap.
        AppRun.idleUntil(() -> "收藏".contentEquals(collect.getText()));
        marketCv.findViewById(R.id.ll_collect).performClick();
        AppRun.idleUntil(() -> "已收藏".contentEquals(collect.getText()));
        manager.findViewById(R.id.person_approve).performClick();
        JobCVCollectionListActivity collected = AppRun.follow(manager);
        RecyclerView collectedRows = collected.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.texts(collectedRows).contains("李明"));
        // The collected list filters by position the same way, with the same one-extra count.
        search(collected, "会计");
        assertEquals(1, collectedRows.getAdapter().getItemCount());
        search(collected, "仓库");
        assertEquals(2, collectedRows.getAdapter().getItemCount());
        AppRun.clickRow(collectedRows, 0);
        JobCVCollectionListDetailActivity collectedCv = AppRun.follow(collected);
        TextView uncollect = collectedCv.findViewById(R.id.tv);
        AppRun.idleUntil(() -> "已收藏".contentEquals(uncollect.getText()));
        collectedCv.findViewById(R.id.ll_collect).performClick();
        // Removing a collected CV deletes its `resumeCollect` row, while unstarring a delivered CV
        // only flips a flag.
        AppRun.idleUntil(() -> run.backend.store.table("resumeCollect").isEmpty());
    }

    @Test
    public void recruitingNeedsAnEnterpriseAndThePersonnelRight() {
        // The owner's credential is kept for the approval and the change of rights below.
        String admin = run.supplierWithEnterprise("13900000001", "杭州皮革有限公司");
        MainActivity main = JobSeekingJobTest.loginAtRecruiting(run, "13800000002");
        // The seeker's credential is read back from the preferences written at login.
        String token = MySharedPreferences.SpUtil.getInstance(main).getData("token", "").toString();

        // In no enterprise: both enterprise entries are refused with the notice.
        RecruitManageActivity recruit = JobSeekingJobTest.recruiting(main);
        // Earlier starts are cleared so that the null check below sees only what the market tap
        // started.
        shadowOf(recruit).clearNextStartedActivities();
        recruit.findViewById(R.id.ll_manage).performClick();
        // The manage entry shows a dialog naming the needed right, 人员管理-编辑; the market entry
        // starts nothing.
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("人员管理-编辑"));
        recruit.findViewById(R.id.ll_market).performClick();
        assertNull(shadowOf(recruit).getNextStartedActivity());

        // A member who joined has the personnel right R only: still refused.
        JsonObject join = new JsonObject();
        join.addProperty("enterpriseId", run.backend.store.table("enterprise").get(0).get("enterpriseId").getAsString());
        // The seeker applies to the owner's enterprise, and the owner approves the one stored
        // application.
        run.backendPost("/into-eapply/userApplyJoinEnterprise", token, join);
        JsonObject apply = new JsonObject();
        apply.addProperty("applyId", run.backend.store.table("intoApply").get(0).get("applyId").getAsString());
        assertEquals("200", run.backendPost("/into-eapply/enterpriseApprovalPass", admin, apply).get("code").getAsString());
        // The recruiting screen is opened again after each change of rights, so the new rights
        // apply.
        recruit = JobSeekingJobTest.recruiting(main);
        shadowOf(recruit).clearNextStartedActivities();
        recruit.findViewById(R.id.ll_manage).performClick();
        assertNull(shadowOf(recruit).getNextStartedActivity());

        // Given W by the administrator, the member may recruit; the post form checks its fields.
        JsonObject revise = new JsonObject();
        // The member is the one enterprise-user row with `dcPermissionFlag` "N".
        revise.addProperty("recordeId", run.backend.store.find("enterpriseUser", m -> "N".equals(m.get("dcPermissionFlag").getAsString())).get("recordeId").getAsString());
        JsonObject right = new JsonObject();
        // Setting `p_m` to "W" is what lets the manage entry open below.
        right.addProperty("p_m", "W");
        revise.add("userPermission", right);
        assertEquals("200", run.backendPost("/enterprise-user/enterpriseUserRevisePermission", admin, revise).get("code").getAsString());
        recruit = JobSeekingJobTest.recruiting(main);
        recruit.findViewById(R.id.ll_manage).performClick();
        JobManagerActivity manager = AppRun.follow(recruit);
        manager.findViewById(R.id.person_list).performClick();
        JobPostManageActivity posts = AppRun.follow(manager);
        AppRun.idleUntilAnswered();
        posts.findViewById(R.id.add).performClick();
        JobPublishActivity form = AppRun.follow(posts);
        form.findViewById(R.id.confirm).performClick();
        // Publishing checks the name first, then the salary.
        assertEquals("请输入职位名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_post_name, "仓库管理员");
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请选择薪资", ShadowToast.getTextOfLatestToast());
        // Saved (not published) needs the name only, and stays off the job list.
        form.findViewById(R.id.btSave).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(form::isFinishing);
        assertEquals("S", run.backend.store.table("recruit").get(0).get("deleteFlag").getAsString());
        assertEquals(0, run.backendPost("/forum/forum-recruit/forumRecruitArticleList", token, new JsonObject()).getAsJsonObject("data").get("total").getAsInt());
    }
}
