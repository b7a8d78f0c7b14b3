/*
 * Robolectric tests drive the job seeker's side of the recruiting screens from tap to stored row,
 * and check both what the screens show and what lands in the store tables behind run.backend.
 * Static helpers log a new user in at the Community tab, open the recruiting screen, create posts
 * and CVs through direct backend calls, and work the picker dialogs. The package-private helpers
 * can also be called from other tests in the package. Each test starts from fresh preferences and
 * stops its AppRun afterwards. Between taps, steps wait with idleUntil or idleUntilAnswered for
 * the screen to reach an expected state, because the screens fill in only after backend answers
 * arrive.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** A job seeker writes, hides, edits and deletes CVs, delivers one to a job post, sees the delivery and withdraws it. */
@RunWith(RobolectricTestRunner.class)
public class JobSeekingJobTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own AppRun, and
     * stop() ends it.
     */
    private final AppRun run = new AppRun();

    /**
     * Runs before every test, so each test starts from the preferences freshPrefs sets rather than
     * from those a previous test left.
     */
    @Before
    public void freshPrefs() {
        AppRun.freshPrefs();
    }

    /**
     * Runs after each test, a failing one included, so the run is always stopped.
     */
    @After
    public void stop() {
        run.stop();
    }

    /** A new user opens 人才招聘 on the Community tab and logs in there: the main screen. */
    static MainActivity loginAtRecruiting(AppRun run, String phone) {
        // Switches to the Community tab right after start; the recruiting entry is looked up only
        // once that tab's views exist.
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_community).performClick();
        // The entry view appears only after the tab is shown, so the test waits for it instead of
        // clicking a null view.
        AppRun.idleUntil(() -> main.findViewById(R.id.ll_recruit2) != null);
        main.findViewById(R.id.ll_recruit2).performClick();
        // For a new user the click leads to a login screen rather than to recruiting; follow takes
        // that started screen and the SMS-code login runs there.
        run.loginBySmsCode(AppRun.follow(main), phone);
        return main;
    }

    /** 人才招聘, opened on the Community tab once its answer about the user's enterprise is in. */
    static RecruitManageActivity recruiting(MainActivity main) {
        // Expects a logged-in main screen, so this click on the same entry now opens the
        // recruiting screen itself.
        main.findViewById(R.id.ll_recruit2).performClick();
        RecruitManageActivity recruit = AppRun.follow(main);
        // Callers get the screen only after its pending request is answered, so their next tap
        // meets a settled screen.
        AppRun.idleUntilAnswered();
        return recruit;
    }

    /**
     * The login returns to the main screen, and recruiting is opened from there.
     */
    static RecruitManageActivity openRecruiting(AppRun run, String phone) {
        return recruiting(loginAtRecruiting(run, phone));
    }

    /** An enterprise of the recruiter with a published post. */
    private void publishedPost(String position) {
        // The recruiter uses a different phone from the seekers; the enterprise name is what the
        // post's detail screen is later expected to show.
        String token = run.supplierWithEnterprise("13900000001", "杭州皮革有限公司");
        JsonObject post = new JsonObject();
        post.addProperty("position", position);
        post.addProperty("postContent", "负责仓库进出货");
        post.addProperty("salary", "5 - 8");
        post.addProperty("saveState", "N");
        post.addProperty("workLocation", "浙江省 杭州市");
        post.addProperty("workAddress", "余杭区");
        post.addProperty("contact", "王经理");
        post.addProperty("contactType", "P");
        post.addProperty("contactValue", "13900000001");
        // Created with the recruiter's token, without any recruiter screen; the tests later read
        // this row as entry 0 of the recruit table.
        run.backendPost("/forum/forum-recruit/addForumRecruit", token, post);
    }

    /** A job seeker's open CV, written on the seeker's own device: the seeker's token. */
    static String seekerWithCv(AppRun run, String phone, String name) {
        // Logs in through the backend, not the UI; a later UI login with the same phone sees the
        // CV filed under this token.
        String token = run.phoneCodeLogin(phone, "P").get("token").getAsString();
        JsonObject cv = new JsonObject();
        cv.addProperty("name", name);
        cv.addProperty("sex", "男");
        cv.addProperty("age", "28");
        cv.addProperty("workAge", "4");
        cv.addProperty("position", "仓库管理");
        cv.addProperty("salary", "3 - 5");
        cv.addProperty("saveState", "N");
        cv.addProperty("contactType", "P");
        cv.addProperty("contactValue", phone);
        cv.addProperty("workLocation", "浙江省 杭州市");
        cv.addProperty("jobHunt", "1");
        cv.addProperty("topDegree", "6");
        cv.addProperty("selfEvaluation", "踏实肯干");
        JsonObject school = new JsonObject();
        // The single education entry; the edit test waits for the school list to hold exactly this
        // one item.
        school.addProperty("degree", "6");
        school.addProperty("schoolName", "浙江大学");
        school.addProperty("intakeDate", "2012-09");
        school.addProperty("graduateDate", "2016-06");
        school.addProperty("speciality", "物流管理");
        // The array is added first and then filled through getAsJsonArray, which returns the
        // instance the object holds, so the school ends up inside the CV.
        cv.add("forumEducationList", new JsonArray());
        cv.getAsJsonArray("forumEducationList").add(school);
        // The work list is sent empty, not left out.
        cv.add("forumExperienceList", new JsonArray());
        // Each call adds one more CV for the phone; the limit test calls this five times to fill
        // the account.
        run.backendPost("/forum/forum-resume/addForumResume", token, cv);
        return token;
    }

    /**
     * Sets the text directly, without key events; the id must name an EditText on that screen, or
     * the cast throws.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Adds a work entry on the CV form through its screen, with the lowest salary and the default city. */
    private static void addWork(AddCVActivity form, String company, String post, int from, int to) {
        form.findViewById(R.id.add_work).performClick();
        // follow returns the activity the form just started, here the work-entry screen.
        AddWorkExperienceActivity work = AppRun.follow(form);
        type(work, R.id.et_company_Name, company);
        type(work, R.id.et_post_name, post);
        // Each of the three pickers opens a dialog whose first wheel pick turns: from and to are
        // years, and 1 is the lowest salary value.
        work.findViewById(R.id.et_time).performClick();
        pick(from);
        work.findViewById(R.id.et_time2).performClick();
        pick(to);
        work.findViewById(R.id.tv_salary).performClick();
        pick(1);
        work.findViewById(R.id.tv_city).performClick();
        AppRun.tapInDialog("确定");
        work.findViewById(R.id.confirm).performClick();
        // The latest toast is the failure message, so a refused entry reports the form's complaint
        // instead of a bare false.
        assertTrue(ShadowToast.getTextOfLatestToast(), work.isFinishing());
        // Passes the finished screen's result back to the form; the edit step that follows clicks
        // the row this entry adds.
        AppRun.returnResult(form, work);
    }

    /** Turns the picker dialog's first wheel (year, or the salary's lower bound) to the value and confirms. */
    static void pick(int firstWheel) {
        // Only the first NumberPicker found is set, so any other wheels keep their defaults; if
        // the dialog holds no picker, wheel returns null and setValue throws.
        NumberPicker wheel = wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        wheel.setValue(firstWheel);
        AppRun.tapInDialog("确定");
    }

    /**
     * Depth-first search in child order: the view itself if it is a picker, otherwise the first
     * picker under its children, or null.
     */
    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group skips the
        // loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void seekerWritesACvDeliversItAndWithdrawsIt() {
        // The post must exist before the job list is opened, where it is expected as row 0.
        publishedPost("仓库管理员");
        RecruitManageActivity recruit = openRecruiting(run, "13800000002");
        recruit.findViewById(R.id.ll_personal).performClick();
        JobPersonalCenterActivity center = AppRun.follow(recruit);
        // The centre's CV request is answered before add is tapped.
        AppRun.idleUntilAnswered();
        center.findViewById(R.id.add).performClick();
        AddCVActivity form = AppRun.follow(center);
        type(form, R.id.et_userName, "李明");
        type(form, R.id.et_age, "28");
        type(form, R.id.et_post_name, "仓库管理");
        type(form, R.id.et_contactValue, "13800000002");
        type(form, R.id.et_self, "踏实肯干");
        // The job-state dialog is confirmed as shown; the saved CV is expected to carry jobHunt 2
        // from that default.
        form.findViewById(R.id.job_state).performClick();
        AppRun.tapInDialog("确定");
        form.findViewById(R.id.tv_salary).performClick();
        // Wheel value 2 is asserted below to store the salary range 3 - 5.
        pick(2);
        form.findViewById(R.id.tv_city).performClick();
        AppRun.tapInDialog("确定");

        // The entry is edited right away, so the stored company name must be the edited one.
        addWork(form, "宁波鞋业", "仓管员", 2018, 2022);
        // Row 0 is the entry just added; the edit runs on its own screen, whose confirm must close
        // it.
        AppRun.clickRow(form.findViewById(R.id.list), 0);
        EditWorkActivity editWork = AppRun.follow(form);
        type(editWork, R.id.et_company_Name, "宁波鞋业有限公司");
        editWork.findViewById(R.id.confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), editWork.isFinishing());
        // An earlier job that spans the first one: the work years count the span once.
        addWork(form, "温州皮具", "学徒", 2016, 2023);

        form.findViewById(R.id.add_school).performClick();
        AddEducationActivity school = AppRun.follow(form);
        type(school, R.id.et_school_Name, "浙江大学");
        school.findViewById(R.id.tv_degree).performClick();
        // Item index 5 of the degree list, counted from zero, is asserted below to be stored as
        // topDegree 6.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        AppRun.tapInDialog("确定");
        type(school, R.id.et_speciality, "物流管理");
        school.findViewById(R.id.et_time).performClick();
        pick(2012);
        school.findViewById(R.id.et_time2).performClick();
        pick(2016);
        school.findViewById(R.id.confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), school.isFinishing());
        AppRun.returnResult(form, school);

        // Saving asks for confirmation; the wait on isFinishing covers the save before the store
        // is read.
        form.findViewById(R.id.confirm).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(form::isFinishing);
        // The seeker has one CV, so it is row 0 of the resume table.
        JsonObject cv = run.backend.store.table("resume").get(0);
        assertEquals("3 - 5", cv.get("salary").getAsString());
        assertEquals("2", cv.get("jobHunt").getAsString());
        // The jobs 2018–2022 and 2016–2023 overlap, so only their union 2016–2023 counts: 2023 −
        // 2016 = 7, not 4 + 7 = 11.
        assertEquals("7", cv.get("workAge").getAsString());
        assertEquals("6", cv.get("topDegree").getAsString());
        // The first stored work entry must carry the edited name, not the one first typed.
        assertEquals("宁波鞋业有限公司", cv.getAsJsonArray("forumExperience").get(0).getAsJsonObject().get("corporateName").getAsString());
        // The centre stays open under the form and must refresh its list to show the new CV's
        // position.
        AppRun.idleUntil(() -> AppRun.texts(center.findViewById(R.id.recycler_view)).contains("仓库管理"));

        // Deliver the CV to the post, picked in the CV popup.
        recruit.findViewById(R.id.ll_job).performClick();
        // The recruiting screen is still alive under the centre, so its job entry opens the list
        // of posts.
        AllRecruitListActivity jobs = AppRun.follow(recruit);
        RecyclerView posts = jobs.findViewById(R.id.recycler_view);
        // Row 0, the published post, is clicked only once the adapter reports more than one item.
        AppRun.idleUntil(() -> posts.getAdapter().getItemCount() > 1);
        AppRun.clickRow(posts, 0);
        AllRecruitListDetailActivity detail = AppRun.follow(jobs);
        Button deliver = detail.findViewById(R.id.btSave);
        // This label shows the CV is not yet delivered; the detail request must be answered before
        // the button is tapped.
        AppRun.idleUntil(() -> "投递简历".contentEquals(deliver.getText()));
        assertTrue(AppRun.texts(detail.findViewById(R.id.sc)).contains("杭州皮革有限公司"));

        // While the post is stopped the delivery is refused; the details stay and the CV can be delivered later.
        JsonObject stored = run.backend.store.table("recruit").get(0);
        // Flag S is set on the stored row directly, without a request, and N is put back once the
        // refusal is checked.
        stored.addProperty("deleteFlag", "S");
        // Receiver count taken before any CV popup opens; the check after the second delivery
        // compares against it.
        int listening = cvListeners();
        deliver.performClick();
        // The CV picker is a PopupWindow, found as the application's latest one.
        RecyclerView offered = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        // The seeker's one CV is the popup's only item.
        AppRun.idleUntil(() -> offered.getAdapter().getItemCount() == 1);
        AppRun.clickRow(offered, 0);
        AppRun.idleUntil(() -> "该职位已停止招聘".equals(ShadowToast.getTextOfLatestToast()));
        // A refused delivery leaves the details shown and the button label unchanged.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sc).getVisibility());
        assertEquals("投递简历", deliver.getText().toString());
        stored.addProperty("deleteFlag", "N");

        deliver.performClick();
        PopupWindow cvs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView mine = cvs.getContentView().findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> mine.getAdapter().getItemCount() == 1);
        AppRun.clickRow(mine, 0);
        // After a delivery is accepted, the button offers to withdraw it.
        AppRun.idleUntil(() -> "取消投递".contentEquals(deliver.getText()));
        // Two popups have opened by now, yet the count must equal the one taken before the first.
        assertEquals("each closed CV popup stops listening", listening, cvListeners());

        // The deliveries tab lists it.
        center.findViewById(R.id.close).performClick();
        // The second tab lists the delivery under the post's position name, not the CV's.
        AppRun.idleUntil(() -> AppRun.texts(center.findViewById(R.id.recycler_view2)).contains("仓库管理员"));

        // Withdraw it from the delivery's page.
        AppRun.clickRow(center.findViewById(R.id.recycler_view2), 0);
        JobDeliveryPositionListDetailActivity delivery = AppRun.follow(center);
        Button withdraw = delivery.findViewById(R.id.btSave);
        // The delivery's page must load first and offer withdrawal before the button is tapped.
        AppRun.idleUntil(() -> "取消投递".contentEquals(withdraw.getText()));
        withdraw.performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(delivery::isFinishing);
        // The withdrawn delivery stays in resumeInto as row 0, with its state changed to Y.
        assertEquals("Y", run.backend.store.table("resumeInto").get(0).get("state").getAsString());
    }

    /** The CV popups' receivers for the "ref" broadcast that a new CV sends. */
    private static int cvListeners() {
        // Counts the receivers whose filters match an Intent with action ref.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ref")).size();
    }

    @Test
    public void seekerHidesEditsAndDeletesACv() {
        // The CV exists only in the backend, so the centre has to load it.
        String token = seekerWithCv(run, "13800000002", "李明");
        RecruitManageActivity recruit = openRecruiting(run, "13800000002");
        recruit.findViewById(R.id.ll_personal).performClick();
        JobPersonalCenterActivity center = AppRun.follow(recruit);
        RecyclerView mine = center.findViewById(R.id.recycler_view);
        // More than one item: the CV row plus the footer row that the last test counts.
        AppRun.idleUntil(() -> mine.getAdapter().getItemCount() > 1);
        AppRun.clickRow(mine, 0);
        JobCVListDetailActivity cv = AppRun.follow(center);
        TextView open = cv.findViewById(R.id.close);
        // The label names the action on offer, so a CV that is still open shows 不开放简历.
        AppRun.idleUntil(() -> "不开放简历".contentEquals(open.getText()));
        open.performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(() -> "开放简历".contentEquals(open.getText()));
        JsonObject stored = run.backend.store.table("resume").get(0);
        // Hiding keeps the row in the table and sets its deleteFlag to S.
        assertEquals("S", stored.get("deleteFlag").getAsString());
        // After hiding, the list query made with the seeker's token reports a total of 0.
        assertEquals(0, run.backendPost("/forum/forum-resume/forumResumeList", token, new JsonObject()).getAsJsonObject("data").get("total").getAsInt());

        cv.findViewById(R.id.update).performClick();
        JobUpdateCVActivity edit = AppRun.follow(cv);
        EditText position = edit.findViewById(R.id.et_post_name);
        // The edit screen fills its fields after loading, so the position is overwritten only once
        // it is filled.
        AppRun.idleUntil(() -> position.getText().length() > 0);
        position.setText("仓库主管");
        RecyclerView schools = edit.findViewById(R.id.list_school);
        // Exactly one school, the one seekerWithCv sent.
        AppRun.idleUntil(() -> schools.getAdapter().getItemCount() == 1);
        AppRun.clickRow(schools, 0);
        EditEducationActivity2 school = AppRun.follow(edit);
        type(school, R.id.et_school_Name, "浙江工业大学");
        school.findViewById(R.id.confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), school.isFinishing());
        edit.findViewById(R.id.confirm).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(edit::isFinishing);
        // The object fetched before the edit is read here, so this passes only if the backend
        // updates that row in place.
        assertEquals("仓库主管", stored.get("position").getAsString());
        // The edited school name must appear in the first entry of forumEducation.
        assertEquals("浙江工业大学", stored.getAsJsonArray("forumEducation").get(0).getAsJsonObject().get("schoolName").getAsString());

        cv.findViewById(R.id.btn_delete).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(cv::isFinishing);
        // Deleting removes the row altogether, unlike hiding.
        assertTrue(run.backend.store.table("resume").isEmpty());
    }

    @Test
    public void cvFormChecksTheLimitOfFiveCvsAndDeliveringTwice() {
        RecruitManageActivity recruit = openRecruiting(run, "13800000002");
        recruit.findViewById(R.id.ll_personal).performClick();
        JobPersonalCenterActivity center = AppRun.follow(recruit);
        AppRun.idleUntilAnswered();
        center.findViewById(R.id.add).performClick();
        AddCVActivity form = AppRun.follow(center);
        // An empty form is refused on the name first; once a name is typed, on the age.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_userName, "李明");
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请输入年龄！", ShadowToast.getTextOfLatestToast());
        // Each sub-screen checks its first field the same way; the test only reads the toast and
        // leaves these screens open.
        form.findViewById(R.id.add_work).performClick();
        AppRun.<AddWorkExperienceActivity>follow(form).findViewById(R.id.confirm).performClick();
        assertEquals("请输入公司名称！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.add_school).performClick();
        AppRun.<AddEducationActivity>follow(form).findViewById(R.id.confirm).performClick();
        assertEquals("请输入学校名称！", ShadowToast.getTextOfLatestToast());

        // Five CVs are the most: the add button refuses a sixth, and so does the backend.
        String token = "";
        // None of the forms above was saved, so these five are the only CVs; token keeps the last
        // login's token for the direct call below.
        for (int i = 0; i < 5; i++) {
            token = seekerWithCv(run, "13800000002", "李明");
        }
        recruit.findViewById(R.id.ll_personal).performClick();
        // A new centre is opened so its count includes the five CVs added through the backend.
        JobPersonalCenterActivity full = AppRun.follow(recruit);
        AppRun.idleUntilAnswered();
        full.findViewById(R.id.add).performClick();
        assertEquals("最多只可以新增5份简历哦！", ShadowToast.getTextOfLatestToast());
        // Even an empty CV body gets the limit message, so the backend checks the count as well.
        assertEquals("最多只可以新增5份简历", run.backendPost("/forum/forum-resume/addForumResume", token, new JsonObject()).get("msg").getAsString());

        // From the enterprise's page, a CV goes to its post once.
        publishedPost("仓库管理员");
        recruit.findViewById(R.id.ll_job).performClick();
        AllRecruitListActivity jobs = AppRun.follow(recruit);
        RecyclerView posts = jobs.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> posts.getAdapter().getItemCount() > 1);
        AppRun.clickRow(posts, 0);
        AllRecruitListDetailActivity detail = AppRun.follow(jobs);
        AppRun.idleUntilAnswered();
        // The enterprise area on the detail screen opens the list of that enterprise's posts.
        detail.findViewById(R.id.rl_find).performClick();
        CheckAllPostsActivity enterprise = AppRun.follow(detail);
        RecyclerView itsPosts = enterprise.findViewById(R.id.recycler_view);
        AppRun.idleUntilAnswered();
        // Only rows of the enterprise reached from the post are expected, and the post must be
        // among them.
        AppRun.idleUntil(() -> itsPosts.getAdapter().getItemCount() > 1);
        assertTrue(AppRun.texts(enterprise.findViewById(android.R.id.content)).contains("杭州皮革有限公司"));
        AppRun.clickRow(itsPosts, 0);
        CheckPostListDetailActivity post = AppRun.follow(enterprise);
        Button deliver = post.findViewById(R.id.btSave);
        AppRun.idleUntil(() -> "投递简历".contentEquals(deliver.getText()));
        int listening = cvListeners();
        deliver.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView cvs = popup.getContentView().findViewById(R.id.recycler_view);
        // All five CVs are offered in the popup.
        AppRun.idleUntil(() -> cvs.getAdapter().getItemCount() == 5);
        AppRun.clickRow(cvs, 0);
        AppRun.idleUntil(() -> "取消投递".contentEquals(deliver.getText()));
        // Closed, as the back key closes it.
        popup.dismiss();
        // Dismissing the popup must unregister the receiver it added.
        assertEquals(listening, cvListeners());
        JsonObject again = new JsonObject();
        // The repeat delivery reuses the ids of the one just made: the delivered CV and the post's
        // postId.
        again.addProperty("resumeId", run.backend.store.table("resumeInto").get(0).get("resumeId").getAsString());
        again.addProperty("recruitId", run.backend.store.table("recruit").get(0).get("postId").getAsString());
        again.addProperty("saveState", "N");
        // A second delivery of the same CV to the same post is refused by the backend.
        assertEquals("已投递过该职位", run.backendPost("/forum/forum-resume-into/addCancelForumResumeInto", token, again).get("msg").getAsString());
    }

    @Test
    public void tappingTheCvTabTwiceListsEachCvOnce() {
        seekerWithCv(run, "13800000002", "李明");
        RecruitManageActivity recruit = openRecruiting(run, "13800000002");
        recruit.findViewById(R.id.ll_personal).performClick();
        JobPersonalCenterActivity center = AppRun.follow(recruit);
        AppRun.idleUntilAnswered();
        // Two taps in a row, each able to start a load; the list must still hold the CV once.
        center.findViewById(R.id.open).performClick();
        center.findViewById(R.id.open).performClick();
        AppRun.idleUntilAnswered();
        RecyclerView cvs = center.findViewById(R.id.recycler_view);
        // one CV row and the load-more footer
        assertEquals(2, cvs.getAdapter().getItemCount());
    }
}
