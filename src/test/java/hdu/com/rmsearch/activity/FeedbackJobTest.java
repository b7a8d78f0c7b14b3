/*
 * A Robolectric test of the feedback screen reached from the Personal tab. It checks the
 * empty-description toast, then adds a tag, a photo and a video, each through a picker answered
 * with a file the test wrote. It cancels once and then submits, and checks the stored row and the
 * uploaded bytes the backend serves back. Finally, the operator's reply appears in the history,
 * and opening and confirming the detail marks the feedback as read.
 */
package hdu.com.rmsearch.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import backend.Personal;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Feedback with a photo and a video, then the operator's reply read back. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
        // Read and write storage permissions are granted up front, so the picker steps run without
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        AppRun.freshPrefs();
        run.stop();
    }

    /** The platform picker's answer with a file the test made. */
    private static void pick(AdviseActivity advise, File file) {
        shadowOf(advise).receiveResult(shadowOf(advise).getNextStartedActivityForResult().intent, Activity.RESULT_OK, AppRun.picked(file));
    }

    @Test
    public void feedbackWithAPhotoAndAVideoGetsTheOperatorsReply() throws Exception {
        MainActivity main = AppRun.startLoggedIn(run.registeredUser("12800000001", "abcd1234", "P"));
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.rl_sug) != null);
        main.findViewById(R.id.rl_sug).performClick();
        AdviseActivity advise = AppRun.follow(main);
        advise.findViewById(R.id.btn_confirm).performClick();
        // With no description, the submit is refused before anything else is checked.
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());

        ((TagFlowLayout) advise.findViewById(R.id.flowlayout)).getChildAt(3).performClick();
        File photo = new File(advise.getCacheDir(), "screen.jpg");
        Files.write(photo.toPath(), "photo bytes".getBytes());
        // The first cell of the image grid opens the picker for the first photo.
        AppRun.row(advise.findViewById(R.id.rv_images), 0).findViewById(R.id.iv_photo).performClick();
        pick(advise, photo);
        // The counter shows photos used out of three, so "(1/3)" means the picked photo was
        // accepted.
        AppRun.idleUntil(() -> "(1/3)".contentEquals(((TextView) advise.findViewById(R.id.tv_count)).getText()));

        File clip = new File(advise.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "video bytes".getBytes());
        // The video metadata is registered under the clip's absolute path, so the shadow retriever
        // answers for that file: 640×480, 800000 bit/s, 15000 ms (15 s).
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        advise.findViewById(R.id.add_video).performClick();
        pick(advise, clip);
        // Once a video is attached, its add button is hidden.
        AppRun.idleUntil(() -> advise.findViewById(R.id.add_video).getVisibility() == View.GONE);

        ((EditText) advise.findViewById(R.id.et_content)).setText("搜索结果加载太慢");
        ((EditText) advise.findViewById(R.id.editPhone)).setText("12800000001");
        advise.findViewById(R.id.btn_confirm).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.cancel).performClick();
        // Cancelling the confirmation stores nothing.
        assertTrue(run.backend.store.table("feedback").isEmpty());
        advise.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        RecyclerView history = advise.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> history.getAdapter().getItemCount() > 1);
        // The new entry has no reply yet, so its status reads as awaiting one.
        assertTrue(FavouritesJobTest.shown(history).contains("待回复"));

        // Stored with the uploads, which the backend serves back.
        JsonObject stored = run.backend.store.table("feedback").get(0);
        assertEquals("9", stored.get("fbType").getAsString());
        assertEquals("搜索结果加载太慢", stored.get("fbDescribe").getAsString());
        // Fetches the stored photo and video URLs over HTTP and compares the bytes with what the
        // test wrote, which shows both uploads reached the backend.
        OkHttpClient http = new OkHttpClient();
        assertEquals("photo bytes", http.newCall(new Request.Builder().url(stored.get("fbImg1").getAsString()).build()).execute().body().string());
        assertEquals("video bytes", http.newCall(new Request.Builder().url(stored.get("fbVideo").getAsString()).build()).execute().body().string());

        // The operator replies in the back office; the history shows it and the detail marks it read.
        Personal.replyFeedback(run.backend, stored.get("fbId").getAsString(), "已优化搜索速度");
        advise.findViewById(R.id.close).performClick();
        // The wait checks the item count before reading, so shown is not called on an empty list.
        AppRun.idleUntil(() -> history.getAdapter().getItemCount() > 1 && FavouritesJobTest.shown(history).contains("已回复"));
        AppRun.row(history, 0).performClick();
        AdviseDetailActivity detail = AppRun.follow(advise);
        AppRun.idleUntil(() -> "已优化搜索速度".contentEquals(((TextView) detail.findViewById(R.id.tv_text2)).getText()));
        detail.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(detail::isFinishing);
        // After the detail is confirmed, the stored row's fbrFlag is "R".
        assertEquals("R", stored.get("fbrFlag").getAsString());
    }
}
