/*
 * Tests two community boards end to end against AppRun's backend: 产品交流, reached through
 * ll_exchange2, and the board behind pro_talk2. The logged-in account works through the screens. A
 * second account's actions are sent straight to the backend with backendPost and stand for another
 * device. Backend store tables are checked after publishing, commenting and deleting. send and
 * deleteComment wrap the dialog and popup steps shared by these tests, and IndustryNewsJobTest
 * also calls send. Preferences are reset before each test, and the backend is stopped after it.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** The 产品交流 board: a post with a photo, comments and replies, and what their authors may delete. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshStart() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }


    /** Types into the comment box that slid up and sends it. */
    static void send(String text) {
        // Idling first lets the comment dialog opened by the previous click show and become the
        // latest dialog. send must therefore follow a click that opens that box.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.dialog_comment_content)).setText(text);
        box.findViewById(R.id.dialog_comment_send).performClick();
    }

    /** Picks 删除 in a comment's menu and confirms. */
    private static void deleteComment(View commentRow) {
        // The row's delete control opens a popup menu, and its 删除 entry opens a confirm dialog.
        // The three clicks must come in this order, since each step looks up the latest popup or
        // dialog.
        commentRow.findViewById(R.id.delete).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void memberPostsWithAPhotoCommentsRepliesAndDeletesOnlyWhatIsTheirs() throws Exception {
        JsonObject author = run.supplierAccount("13900000041", "赵作者");
        MainActivity main = AppRun.startLoggedIn(author);
        main.findViewById(R.id.rb_community).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.ll_exchange2) != null);
        main.findViewById(R.id.ll_exchange2).performClick();
        ProductTalkListActivity board = AppRun.follow(main);
        board.findViewById(R.id.publish).performClick();
        PublishActivity2 publish = AppRun.follow(board);
        // Storage permissions are granted before the photo slot is clicked. That click starts an
        // activity for result, whose answer carries the picked file.
        shadowOf(publish.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ((EditText) publish.findViewById(R.id.et_post_name)).setText("新到一批超纤皮");
        ((EditText) publish.findViewById(R.id.et_post_content)).setText("颜色齐全，欢迎来样");
        AppRun.row(publish.findViewById(R.id.rv_images), 0).findViewById(R.id.iv_photo).performClick();
        // A 4000-byte file of zero bytes is written to the cache directory and returned as the
        // picked photo through AppRun.picked.
        File photo = new File(publish.getCacheDir(), "leather.jpg");
        Files.write(photo.toPath(), new byte[4000]);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(photo));
        // The counter reading 添加图片(1/9) confirms that exactly one picked image was taken in.
        AppRun.idleUntil(() -> ((TextView) publish.findViewById(R.id.tv_count)).getText().toString().equals("添加图片(1/9)"));
        publish.findViewById(R.id.confirm).performClick();
        // The publish button opens a confirm dialog. The post is sent only after that confirm, and
        // the screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(publish::isFinishing);
        // The board is handed the publish screen's result. The test then waits for the new post to
        // appear in its list.
        AppRun.returnResult(board, publish);
        RecyclerView posts = board.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.listShows(posts, "新到一批超纤皮"));

        // Another member comments from their own device.
        JsonObject other = run.supplierAccount("13900000042", "钱网友");
        // The post's id is read from the first row of the backend's forumProducts table, which is
        // where this board's posts are stored.
        String postId = run.backend.store.table("forumProducts").get(0).get("postId").getAsString();
        JsonObject theirs = new JsonObject();
        theirs.addProperty("postId", postId);
        theirs.addProperty("fcommentConent", "有样品卡吗？");
        // The location is three parts joined by '*'. The last test posts one without this
        // separator.
        theirs.addProperty("fcommentLocation", "广东省*广州市*天河区");
        run.backendPost("/forum/forum-products-fcomment/addForumPostComment", other.get("token").getAsString(), theirs);

        AppRun.row(posts, 0).performClick();
        ProductTalkListDetail detail = AppRun.follow(board);
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.listShows(comments, "有样品卡吗？"));
        AppRun.idleUntilAnswered();
        // The post's single photo shows in the detail screen's photo_list.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.photo_list)).getAdapter().getItemCount());
        detail.findViewById(R.id.btn_comment).performClick();
        // An empty comment is refused with a toast. The next send still goes to the latest dialog.
        send("");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        send("有的，私信地址");
        // The author's comment shows their name tagged 作者 and sits in row 0, above the other
        // member's. The reply below targets row 0.
        AppRun.idleUntil(() -> AppRun.listShows(comments, "赵作者 · 作者\n有的，私信地址"));
        AppRun.row(comments, 0).findViewById(R.id.tv_reply).performClick();
        send("已寄出");
        // A reply does not get its own row. The comment shows a 查看全部 count instead.
        AppRun.idleUntil(() -> AppRun.listShows(comments, "查看全部 1 条回复"));

        // Another's comment stays; the author's own goes, with its reply.
        deleteComment(AppRun.row(comments, 1));
        // Row 1 is the other member's comment, and trying to delete it ends with the 无权操作 toast.
        AppRun.idleUntil(() -> "无权操作".equals(ShadowToast.getTextOfLatestToast()));
        deleteComment(AppRun.row(comments, 0));
        AppRun.idleUntil(() -> !AppRun.listShows(comments, "有的，私信地址"));
        // Only the other member's comment is left, and the reply table is empty. Deleting the
        // author's comment therefore took its reply with it.
        assertEquals(1, run.backend.store.table("forumProductsFcomment").size());
        assertTrue(run.backend.store.table("forumProductsMcomment").isEmpty());

        // The post's author deletes the whole post from the detail screen. The board then drops it
        // from its list.
        detail.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(detail::isFinishing);
        AppRun.idleUntil(() -> !AppRun.listShows(posts, "新到一批超纤皮"));
        // No comments remain in the store once the post is gone.
        assertFalse(run.backend.store.table("forumProductsFcomment").size() > 0);
    }

    @Test
    public void chatBoardPostIsListedThereOnlyAndCommented() {
        MainActivity main = AppRun.startLoggedIn(run.supplierAccount("13900000043", "孙网友"));
        main.findViewById(R.id.rb_community).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.pro_talk2) != null);
        main.findViewById(R.id.pro_talk2).performClick();
        MaterialTalkListActivity board = AppRun.follow(main);
        board.findViewById(R.id.publish).performClick();
        PublishActivity2 publish = AppRun.follow(board);
        // Confirming with an empty name is stopped by the 请输入求购名称！ toast.
        publish.findViewById(R.id.confirm).performClick();
        assertEquals("请输入求购名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_post_name)).setText("做鞋二十年的一点体会");
        ((EditText) publish.findViewById(R.id.et_post_content)).setText("选料比做工更要紧");
        // A refused location lookup ends the attempt with a message, and the post can be sent again.
        run.backend.route("/ip/ip-address/getIpAddress", call -> {
            // Backend.Refusal makes this route answer with code 500 and the given message. The
            // client reports its own 发布失败 rather than that message.
            throw new Backend.Refusal("500", "定位失败");
        });
        publish.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is not left showing after the failure, so the confirm button can be
        // used again for the retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Routing back to the first ipArea row restores a location answer for the retry.
        run.backend.route("/ip/ip-address/getIpAddress", call -> run.backend.store.table("ipArea").get(0));
        publish.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(publish::isFinishing);
        // This board's post does not land in forumProducts, the 产品交流 table, so the two boards keep
        // their posts apart.
        assertTrue(run.backend.store.table("forumProducts").isEmpty());
        AppRun.returnResult(board, publish);
        RecyclerView posts = board.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.listShows(posts, "做鞋二十年的一点体会"));

        AppRun.row(posts, 0).performClick();
        MaterialPostListDetail detail = AppRun.follow(board);
        AppRun.idleUntil(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("选料比做工更要紧"));
        detail.findViewById(R.id.btn_comment).performClick();
        send("说得在理");
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.listShows(comments, "孙网友 · 作者\n说得在理"));
        // Comments on this board are stored in forumChatFcomment.
        assertEquals(1, run.backend.store.table("forumChatFcomment").size());
    }

    @Test
    public void aChatPostFromAPlaceWithoutStarsIsListedAndOpens() {
        JsonObject member = run.supplierAccount("13900000044", "李网友");
        JsonObject post = new JsonObject();
        post.addProperty("postHead", "本地面料行情");
        post.addProperty("postContent", "这周涨了一点");
        post.addProperty("sourceType", "M");
        // 杭州 carries no '*' separators, unlike the comment location in the first test. The list
        // and the detail screen must still show the post.
        post.addProperty("postLocation", "杭州");
        run.backendPost("/forum/forum-chat/addForumChatArticle", member.get("token").getAsString(), post);
        MainActivity main = AppRun.startLoggedIn(member);
        main.findViewById(R.id.rb_community).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.pro_talk2) != null);
        main.findViewById(R.id.pro_talk2).performClick();
        MaterialTalkListActivity board = AppRun.follow(main);
        RecyclerView posts = board.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.listShows(posts, "本地面料行情"));
        AppRun.row(posts, 0).performClick();
        // The detail screen is built through an ActivityController rather than AppRun.follow, so
        // the test can recreate it.
        ActivityController<MaterialPostListDetail> screen = Robolectric.buildActivity(MaterialPostListDetail.class, shadowOf(board).getNextStartedActivity()).setup();
        AppRun.idleUntil(() -> AppRun.texts(screen.get().getWindow().getDecorView()).contains("这周涨了一点"));

        // The comment box open when the screen turns closes; it opens again on the new screen.
        screen.get().findViewById(R.id.btn_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, as a rotation does. The comment dialog from
        // the old instance must not still be showing.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // screen.get() now returns the new instance. It loads the post again before its comment
        // button is used.
        MaterialPostListDetail detail = screen.get();
        AppRun.idleUntil(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("这周涨了一点"));
        detail.findViewById(R.id.btn_comment).performClick();
        send("跟着涨了");
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> AppRun.listShows(comments, "跟着涨了"));
    }
}
