/*
 * Tests adding a similar product from an existing product's details screen. The test records a
 * video through TakeVideoMainActivity, which starts the platform video capture and returns the
 * file's path. It writes that file itself, gives the path fake metadata and hands the result back
 * to the similar-product screen. It then takes a cropped photo, saves, and checks the backend row
 * and the uploaded video bytes. System.out is captured while the screen loads and saves, to assert
 * that no token is printed. A second test drops colorStr from the details answer and checks the
 * fields read after it.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import backend.Store;
import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** A product video recorded in the app (TakeVideoMainActivity), saved with a similar product. */
@RunWith(RobolectricTestRunner.class)
public class ProductVideoJobTest {
    final AppRun run = new AppRun();

    @Before
    public void permissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any check of the external storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void recordsAVideoForASimilarProductAndSavesIt() throws Exception {
        ProductDetailsActivity details = ProductLibraryJobTest.openDetails(run, "水洗棉麻");
        details.findViewById(R.id.add_btn).performClick();
        // What the screen logs while it loads the product and saves the new one is kept.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Only the similar screen's start is captured. Output goes back to the console right
        // after.
        System.setOut(new PrintStream(log, true));
        AddSimilarProductActivity similar = AppRun.follow(details);
        System.setOut(console);
        EditText name = similar.findViewById(R.id.et_pro_name);
        // Prefilled from the original product.
        AppRun.idleUntil(() -> name.getText().toString().equals("水洗棉麻"));
        name.setText("水洗棉麻 新色");
        ((EditText) similar.findViewById(R.id.et_pro_number)).setText("SX-02");

        // The video: recorded by the platform camera into the file TakeVideoMainActivity asked for.
        similar.findViewById(R.id.add_video).performClick();
        ProductLibraryJobTest.tapInPopup(R.id.icon_btn_camera);
        // Peeked, not taken, so follow can still open it. The same intent is later answered with
        // the recorder's result.
        Intent toRecorder = shadowOf(similar).peekNextStartedActivity();
        TakeVideoMainActivity recorder = AppRun.follow(similar);
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the recording where the capture intent's output URI points, under AppConfig.VIDEO
        // by its last path segment.
        try (OutputStream out = new FileOutputStream(new File(AppConfig.VIDEO, output.getLastPathSegment()))) {
            // 64 KiB of zeros; the same size is expected back from the download.
            out.write(new byte[64 * 1024]);
        }
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(recorder.isFinishing());
        // RESULT_OK makes the recorder finish with the file's path in its result.
        Intent recorded = shadowOf(recorder).getResultIntent();
        String path = recorded.getStringExtra("path");
        // Robolectric's retriever has no real file, so width, height and bitrate are given for
        // that path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        // The recorder's result is passed back to the similar screen as its answer.
        shadowOf(similar).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), recorded);
        AppRun.idleUntil(() -> similar.findViewById(R.id.rl_play).getVisibility() == View.VISIBLE);

        // The main picture: a camera photo, cropped.
        similar.findViewById(R.id.ig_pro1).performClick();
        ProductLibraryJobTest.tapInPopup(R.id.icon_btn_camera);
        CameraActivity camera = AppRun.follow(similar);
        ProductLibraryJobTest.takePhoto(camera, 0xFFCC8844);
        // After the photo, the camera screen goes on to cropping. Saving the crop returns to the
        // similar screen.
        CropImageActivity crop = AppRun.follow(camera);
        crop.findViewById(R.id.save_button).performClick();
        ProductLibraryJobTest.newIntent(crop, similar);
        AppRun.idleUntil(() -> similar.findViewById(R.id.delete_img1).getVisibility() == View.VISIBLE);

        similar.findViewById(R.id.add_btn).performClick();
        // The save is captured into the same log.
        System.setOut(new PrintStream(log, true));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        System.setOut(console);
        AppRun.idleUntil(similar::isFinishing);
        // Both captured parts must be free of the stored token.
        assertFalse("the log holds no token", log.toString().contains((String) MySharedPreferences.SpUtil.getInstance(similar).getData("token", "")));
        JsonObject saved = run.backend.store.find("product", p -> "SX-02".equals(Store.text(p, "productNumber")));
        assertEquals("水洗棉麻 新色", Store.text(saved, "productName"));
        assertEquals("1", Store.text(saved, "productType"));
        assertTrue(Store.text(saved, "videoUrl").startsWith(run.backend.baseUrl() + "/files/"));
        // Downloads the saved video from the backend URL and checks its size.
        try (InputStream in = new URL(Store.text(saved, "videoUrl")).openStream()) {
            assertEquals("the recording is what was uploaded", 64 * 1024, in.readAllBytes().length);
        }
    }

    @Test
    public void aProductAnsweredWithoutItsColourTextStillOpensForASimilarOne() {
        ProductDetailsActivity details = ProductLibraryJobTest.openDetails(run, "水洗棉麻");
        JsonObject asked = new JsonObject();
        asked.addProperty("productId", Store.text(run.backend.store.table("product").get(0), "productId"));
        String token = (String) MySharedPreferences.SpUtil.getInstance(details).getData("token", "");
        // Fetches the real details answer, drops colorStr, and makes the backend always answer
        // with that changed object.
        JsonObject detail = run.backendPost("/product/findEnterpriseProductDetails", token, asked).getAsJsonObject("data");
        detail.remove("colorStr");
        run.backend.route("/product/findEnterpriseProductDetails", call -> detail);
        details.findViewById(R.id.add_btn).performClick();
        AddSimilarProductActivity similar = AppRun.follow(details);
        AppRun.idleUntil(() -> ((EditText) similar.findViewById(R.id.et_pro_name)).getText().toString().equals("水洗棉麻"));
        // Waits for all answers, so the fields read after the missing one are already set.
        AppRun.idleUntilAnswered();
        // The fields after the missing one are still read: the product is open to search, priced 12.50.
        assertTrue(((RadioButton) similar.findViewById(R.id.search_y)).isChecked());
        assertEquals("12.50", ((EditText) similar.findViewById(R.id.et_pro_price)).getText().toString());
    }
}
