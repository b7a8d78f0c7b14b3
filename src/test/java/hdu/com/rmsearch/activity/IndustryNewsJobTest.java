/*
 * Covers 行业动态 from two sides. An account whose medium application is approved straight on the
 * backend publishes an article with a photo, comments and replies on it, opens the medium's page
 * and deletes the article. A plain reader deletes their own comment. openNews logs in, goes 社区 →
 * 行业动态 and waits for the seeded article that both tests start from. Comments go through
 * ForumJobTest.send, and outcomes are checked in the backend store's forumNews tables.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import backend.Forum;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** 行业动态: the news list, an approved medium's article with a photo, its comments and replies, the medium's page. */
@RunWith(RobolectricTestRunner.class)
public class IndustryNewsJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshStart() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }



    /** 社区 → 行业动态 for the logged-in account, once the seeded article is listed. */
    private static IndustryTrendsActivity openNews(JsonObject account) {
        MainActivity main = AppRun.startLoggedIn(account);
        main.findViewById(R.id.rb_community).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.ll_industry2) != null);
        main.findViewById(R.id.ll_industry2).performClick();
        IndustryTrendsActivity news = AppRun.follow(main);
        // Waiting for the seeded 春季面辅料市场行情简报 row makes sure the list has loaded before any row is
        // clicked.
        AppRun.idleUntil(() -> AppRun.listShows(news.findViewById(R.id.recycler_view), "春季面辅料市场行情简报"));
        return news;
    }

    @Test
    public void approvedMediumPublishesAnArticleThatIsReadCommentedAndDeleted() throws Exception {
        // The account applied earlier and the operator approved it.
        JsonObject editor = run.supplierAccount("13900000051", "吴编辑");
        JsonObject apply = new JsonObject();
        apply.addProperty("mediumName", "辅料周刊");
        apply.addProperty("city", "浙江省  杭州市  上城区");
        apply.addProperty("address", "解放路8号");
        run.backendPost("/forum/medium-audit/applicantMediumAudit", editor.get("token").getAsString(), apply);
        // Forum.approveMedium acts as the operator on the first mediumAudit row, the one the
        // application above created.
        Forum.approveMedium(run.backend, run.backend.store.table("mediumAudit").get(0).get("mediumAuditId").getAsString());

        IndustryTrendsActivity news = openNews(editor);
        RecyclerView articles = news.findViewById(R.id.recycler_view);
        // Before anything is published, row 0 is the seeded article, shown under 平台资讯.
        AppRun.row(articles, 0).performClick();
        PostListDetail seeded = AppRun.follow(news);
        AppRun.idleUntil(() -> AppRun.text(seeded, R.id.postHead).length() > 0);
        assertEquals("平台资讯", AppRun.text(seeded, R.id.tv_userName));
        news.findViewById(R.id.open).performClick();
        // tv_name showing 辅料周刊 confirms that the approval reached the client before publishing.
        AppRun.idleUntil(() -> "辅料周刊".equals(AppRun.text(news, R.id.tv_name)));
        news.findViewById(R.id.ll_publish).performClick();
        PublishActivity3 publish = AppRun.follow(news);
        shadowOf(publish.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ((EditText) publish.findViewById(R.id.et_name)).setText("五金配件展会闭幕");
        ((EditText) publish.findViewById(R.id.et_post_content)).setText("本届展会成交额创新高");
        AppRun.row(publish.findViewById(R.id.rv_images), 0).findViewById(R.id.iv_photo).performClick();
        File photo = new File(publish.getCacheDir(), "expo.jpg");
        Files.write(photo.toPath(), new byte[5000]);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(photo));
        // Only the prefix is checked, so the image limit after the slash is left open.
        AppRun.idleUntil(() -> ((TextView) publish.findViewById(R.id.tv_count)).getText().toString().startsWith("添加图片(1/"));
        publish.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(publish::isFinishing);
        AppRun.returnResult(news, publish);
        AppRun.idleUntil(() -> AppRun.listShows(articles, "五金配件展会闭幕"));
        // The new article is listed with the medium's name as its author.
        assertTrue(AppRun.texts(articles).contains("辅料周刊"));

        // The new article is now row 0.
        AppRun.row(articles, 0).performClick();
        PostListDetail detail = AppRun.follow(news);
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("本届展会成交额创新高"));
        // ll_delete is visible because this account published the article.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_delete).getVisibility());
        detail.findViewById(R.id.btn_comment).performClick();
        ForumJobTest.send("欢迎投稿");
        AppRun.idleUntil(() -> AppRun.listShows(comments, "欢迎投稿"));
        AppRun.row(comments, 0).findViewById(R.id.tv_reply).performClick();
        ForumJobTest.send("投稿邮箱见主页");
        // The reply shows as a count on its comment rather than as a row.
        AppRun.idleUntil(() -> AppRun.listShows(comments, "查看全部 1 条回复"));

        detail.findViewById(R.id.ll_info).performClick();
        TargetMediaInfoActivity page = AppRun.follow(detail);
        // The medium's page shows the address given in the application.
        AppRun.idleUntil(() -> AppRun.texts(page.getWindow().getDecorView()).contains("解放路8号"));
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("辅料周刊"));
        // Left before its answer comes (the backend waits while the test holds its store), the
        // page binds nothing.
        synchronized (run.backend.store) {
            // The second page is set up and destroyed while the store lock is held, so its request
            // cannot be answered before destroy. idleUntilAnswered then lets the answer reach the
            // dead screen, and the test must pass without error.
            Robolectric.buildActivity(TargetMediaInfoActivity.class, page.getIntent()).setup().destroy();
        }
        AppRun.idleUntilAnswered();
        // A refusal of another code shows the server's message.
        run.backend.route("/forum/forum-medium/findForumMediumListDetails", call -> {
            // This route replaces the details route for the rest of the test.
            throw new Backend.Refusal("500", "服务繁忙");
        });
        // A fresh page with the same intent sends its request to the refusing route.
        AppRun.launch(TargetMediaInfoActivity.class, page.getIntent());
        AppRun.idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(detail::isFinishing);
        // The forumNews count is 2 once the article is deleted, and its comments are gone from
        // forumNewsFcomment.
        assertEquals(2, run.backend.store.table("forumNews").size());
        assertTrue(run.backend.store.table("forumNewsFcomment").isEmpty());
    }

    @Test
    public void aReaderDeletesTheirOwnComment() {
        IndustryTrendsActivity news = openNews(run.supplierAccount("13900000052", "郑读者"));
        RecyclerView articles = news.findViewById(R.id.recycler_view);
        AppRun.row(articles, 0).performClick();
        PostListDetail detail = AppRun.follow(news);
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.text(detail, R.id.postHead).length() > 0);
        detail.findViewById(R.id.btn_comment).performClick();
        ForumJobTest.send("请问样品怎么申请");
        AppRun.idleUntil(() -> AppRun.listShows(comments, "请问样品怎么申请"));

        AppRun.row(comments, 0).findViewById(R.id.delete).performClick();
        // The 删除 entry is visible in the menu of the reader's own comment.
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_delete);
        assertEquals("删除 in the author's menu", View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Deletion is judged by the backend's forumNewsFcomment table becoming empty.
        AppRun.idleUntil(() -> run.backend.store.table("forumNewsFcomment").isEmpty());
    }
}
