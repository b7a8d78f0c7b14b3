/*
 * Robolectric tests for posting a purchase request from the Community tab, checked against the
 * `forumBuy` table of the backend held by `run`. `openForm` reaches the form through an SMS login
 * on the way, waits for the product-type tags and grants storage permissions. The first test fills
 * every field, attaches two photos and a video with registered metadata, chooses a contact type
 * and an expiry, publishes, and checks the stored row field by field. The second test checks the
 * validation toasts in order, then saves a draft with deleteFlag "S" that the public search does
 * not count.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** Publish a purchase request with photos and a video, from the Community tab. */
@RunWith(RobolectricTestRunner.class)
public class PublishPurchaseJobTest {
    /**
     * A new instance, and so a new `AppRun`, is built for each test.
     */
    private final AppRun run = new AppRun();

    @Before
    public void freshStart() {
        // Preferences are cleared first so that the first tap on 发布求购 leads to the login screen
        // that `openForm` passes to `loginBySmsCode`.
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** A new user taps 发布求购 on the Community tab, logs in by SMS code on the way, and gets the form. */
    private PublishPurchaseActivity openForm() {
        MainActivity main = AppRun.startAsNewUser(false);
        main.findViewById(R.id.rb_community).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.public_purchase) != null);
        // The first tap opens the login screen; only the second tap, made after login, opens the
        // form.
        main.findViewById(R.id.public_purchase).performClick();
        run.loginBySmsCode(AppRun.follow(main), "13900000022");
        main.findViewById(R.id.public_purchase).performClick();
        PublishPurchaseActivity form = AppRun.follow(main);
        // The product-type tags load from the backend; the form is returned only once at least one
        // tag is present.
        AppRun.idleUntil(() -> ((TagFlowLayout) form.findViewById(R.id.flowlayout)).getChildCount() > 0);
        shadowOf(form.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return form;
    }

    /**
     * Taps the `iv_photo` of the first row of the given list; in both uses this starts a pick for
     * result.
     */
    private static void tapTile(Activity screen, int listId) {
        AppRun.row(screen.findViewById(listId), 0).findViewById(R.id.iv_photo).performClick();
    }

    /**
     * Writes a zero-filled file of the given size to the screen's cache directory; the test tells
     * the files apart by name and size only.
     */
    private static File file(Activity screen, String name, int bytes) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void publishedRequestKeepsItsPhotosVideoTypesContactAndDays() throws Exception {
        PublishPurchaseActivity form = openForm();
        // The contact defaults to 用户 plus the last four digits of the login number: 13900000022
        // gives 用户0022.
        assertEquals("用户0022", ((EditText) form.findViewById(R.id.et_contact)).getText().toString());
        ((EditText) form.findViewById(R.id.et_post_name)).setText("求购黑色头层牛皮");
        ((EditText) form.findViewById(R.id.et_post_content)).setText("厚度1.2mm，需要500尺，请报价");
        TagFlowLayout types = form.findViewById(R.id.flowlayout);
        // Tags 0 and 8 are selected, so the counter shows 2 of a maximum of 3, and they are stored
        // as productType "1,999".
        types.getChildAt(0).performClick();
        types.getChildAt(8).performClick();
        assertEquals("(2/3)", ((TextView) form.findViewById(R.id.tv_total)).getText().toString());

        tapTile(form, R.id.rv_images);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                AppRun.picked(file(form, "a.jpg", 2000), file(form, "b.jpg", 3000)));
        TextView photoCount = form.findViewById(R.id.tv_count);
        // Two of five photo slots are used; the answers to the photo uploads are awaited before
        // the video is picked.
        AppRun.idleUntil(() -> photoCount.getText().toString().equals("添加图片(2/5)"));
        AppRun.idleUntilAnswered();

        File video = file(form, "clip.mp4", 5000);
        // Width 720, height 1280, bitrate 2000000 and duration 20000 are registered for the
        // video's path, so the retriever shadow returns them when the form reads the clip.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        tapTile(form, R.id.rv_video);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(video));
        TextView videoCount = form.findViewById(R.id.tv_count_video);
        AppRun.idleUntil(() -> videoCount.getText().toString().equals("添加视频(1/1)"));

        form.findViewById(R.id.tv_contactType).performClick();
        // The 微信 choice is stored as contactType "W", and the 15天 choice below as expirationDays
        // 15.
        AppRun.tapInPopup("微信");
        ((EditText) form.findViewById(R.id.et_contactMethod)).setText("wx_buyer22");
        form.findViewById(R.id.tv_time).performClick();
        AppRun.tapInPopup("15天");

        form.findViewById(R.id.confirm).performClick();
        // Confirm on the form opens a dialog, and only its own confirm button submits.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(form::isFinishing);
        // The form finishes with result code 3 after a successful publish.
        assertEquals(3, shadowOf(form).getResultCode());

        JsonObject post = run.backend.store.table("forumBuy").get(0);
        assertEquals("求购黑色头层牛皮", post.get("postHead").getAsString());
        assertEquals("1,999", post.get("productType").getAsString());
        assertEquals("W", post.get("contactType").getAsString());
        assertEquals("wx_buyer22", post.get("contactValue").getAsString());
        assertEquals(15, post.get("expirationDays").getAsInt());
        // The test sets no location, yet the stored row holds this value.
        assertEquals("浙江省*杭州市*上城区", post.get("postLocation").getAsString());
        // A published request gets deleteFlag "N"; the draft saved in the next test gets "S".
        assertEquals("N", post.get("deleteFlag").getAsString());
        // The two photos upload at once; each keeps its own slot whichever answer comes first.
        assertTrue(post.get("mobject1").getAsString().endsWith("a.jpg"));
        assertTrue(post.get("mobject2").getAsString().endsWith("b.jpg"));
        assertTrue(post.get("videoUrl").getAsString().endsWith("clip.mp4"));
    }

    @Test
    public void formRefusesAMissingTitleContactOrTypeAndSavesADraftHidden() {
        PublishPurchaseActivity form = openForm();
        // Confirm and save share the checks, in order: the title first, then the contact, then at
        // least one product type.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请输入求购名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_post_name)).setText("求购拉链");
        ((EditText) form.findViewById(R.id.et_post_content)).setText("5号金属拉链");
        ((EditText) form.findViewById(R.id.et_contact)).setText("");
        form.findViewById(R.id.btSave).performClick();
        assertEquals("请输入联系人！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_contact)).setText("王先生");
        form.findViewById(R.id.btSave).performClick();
        assertEquals("请至少选择一种产品类型！", ShadowToast.getTextOfLatestToast());
        // While a check fails, nothing is written to `forumBuy`.
        assertTrue(run.backend.store.table("forumBuy").isEmpty());

        ((TagFlowLayout) form.findViewById(R.id.flowlayout)).getChildAt(2).performClick();
        form.findViewById(R.id.btSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(form::isFinishing);
        JsonObject draft = run.backend.store.table("forumBuy").get(0);
        assertEquals("S", draft.get("deleteFlag").getAsString());
        assertEquals("3", draft.get("productType").getAsString());
        // The public search over all titles, with an empty `postHead`, finds nothing, so a saved
        // draft stays out of it.
        JsonObject others = run.post("/forum/forum-buy/forumBuySearchList", "", "{\"postHead\":\"\",\"page\":1,\"size\":20}");
        assertEquals(0, others.getAsJsonObject("data").get("total").getAsInt());
    }
}
