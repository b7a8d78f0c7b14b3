/*
 * Runs image search from the home screen's camera button through to the results. A generated
 * bitmap is written as the camera's JPEG, the crop screen opens on it, and saving the crop opens
 * the results screen. Rows and totals there are read after a forced layout. Native graphics mode
 * is set so bitmaps are really drawn and compressed, which colour matching and the size checks
 * rely on. Products with single-colour pictures are seeded in the backend before each search.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.crop.CropImageView;

/** A photo from the home screen's camera, cropped by hand, finds the products whose pictures look like it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The camera app writes a photo of one colour where the screen asked and answers RESULT_OK; the crop screen follows. */
    static CropImageActivity takePhoto(CameraActivity camera, int colour, int width, int height) throws Exception {
        // An ARGB_8888 bitmap of one colour is handed to the overload below, which does the camera
        // round trip.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        return takePhoto(camera, photo);
    }

    static CropImageActivity takePhoto(CameraActivity camera, Bitmap photo) throws Exception {
        // The camera screen must already have started the capture intent, and the result is
        // answered against that same intent.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The JPEG is written to camera.photoFile before the OK result is sent, because the result
        // carries no data (null). The screen can only find the photo at the path it gave.
        try (FileOutputStream out = new FileOutputStream(camera.photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        CropImageActivity crop = AppRun.follow(camera);
        // The OK result makes the camera screen start the crop screen. Idling lets the crop screen
        // load the image before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    /** The rows a list shows, laid out as on a tall screen. */
    static String rows(RecyclerView list) {
        // RecyclerView creates child views only during layout. Measuring at exactly 1080x4000 and
        // laying out gives it room for many rows; without this, texts would see no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return AppRun.texts(list);
    }

    static CameraActivity openCamera(MainActivity main) {
        // Camera and storage permissions are granted before the take_photo click, so the camera
        // screen can start its capture.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.take_photo).performClick();
        return AppRun.follow(main);
    }

    @Test
    public void photoOfRedLeatherListsTheRedProductFirstAndOpensIt() throws Exception {
        String supplier = run.supplierWithEnterprise("13900000001", "红蓝皮革厂");
        run.addPictureProduct(supplier, "海蓝皮", "1", 0x2040C0);
        String red = run.addPictureProduct(supplier, "中国红皮", "1", 0xC01020);

        MainActivity main = AppRun.startAsNewUser(false);
        // The photo's colour is Color.rgb(200, 20, 35). The search is expected to rank 中国红皮's
        // picture above 海蓝皮's, which the order check below confirms.
        CropImageActivity crop = takePhoto(openCamera(main), Color.rgb(200, 20, 35), 800, 600);
        crop.findViewById(R.id.save_button).performClick();
        ALSearchProductActivity results = AppRun.follow(crop);
        TextView total = results.findViewById(R.id.tv_total);
        AppRun.idleUntil(() -> total.getText().length() > 0);
        // Both seeded products are counted under 全部, not only the closer one.
        assertEquals("搜索到2条与所选图片相似数据", total.getText().toString());
        RecyclerView list = results.findViewById(R.id.recycler_view);
        String shown = rows(list);
        // The message is the whole list text, so a failure shows the order found.
        assertTrue(shown, shown.indexOf("中国红皮") < shown.indexOf("海蓝皮"));

        // Not logged in: a row leads to the login; logged in, it opens the dialog with the score, then the details.
        list.getChildAt(0).findViewById(R.id.rl_contrast).performClick();
        // Without a login, row 0 leads to the login screen. After an SMS-code login, the list is
        // laid out again so row 0 is a fresh child.
        Activity login = AppRun.follow(results);
        run.loginBySmsCode(login, "13900000002");
        rows(list);
        list.getChildAt(0).findViewById(R.id.rl_contrast).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String score = ((TextView) dialog.findViewById(R.id.score)).getText().toString();
        // The similarity is a percentage with two decimals, and for this near match it is in the
        // nineties.
        assertTrue(score, score.matches("相似度: 9\\d\\.\\d\\d%"));
        dialog.findViewById(R.id.collect).performClick();
        // Collecting from the dialog adds a productFavorite row for the red product, found by its
        // productId.
        AppRun.idleUntil(() -> run.backend.store.find("productFavorite", f -> red.equals(f.get("productId").getAsString())) != null);
        dialog.findViewById(R.id.ll).performClick();
        Intent details = shadowOf(results).getNextStartedActivity();
        // The dialog's ll area starts GoodsDetailsActivity3 with the product's id as the productId
        // extra.
        assertEquals(GoodsDetailsActivity3.class.getName(), details.getComponent().getClassName());
        assertEquals(red, details.getStringExtra("productId"));
    }

    @Test
    public void nothingInTheCategoryLeadsToPublishingAPurchaseRequestWithThePhoto() throws Exception {
        run.addPictureProduct(run.supplierWithEnterprise("13900000004", "灰皮厂"), "灰皮", "1", 0x808080);
        MainActivity main = AppRun.startAsNewUser(false);
        CropImageActivity crop = takePhoto(openCamera(main), Color.GRAY, 500, 500);
        // The crop screen starts on the category 全部.
        assertEquals("搜索： 全部", ((TextView) crop.findViewById(R.id.tv_sort)).getText().toString());
        // The category is changed to 面料 (the third, after 全部 and 皮料) in the crop screen's list.
        crop.findViewById(R.id.tv_sort).performClick();
        RecyclerView types = shadowOf(crop.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sortRv);
        // The category list fills asynchronously, so the test waits until a third row exists
        // before clicking index 2.
        AppRun.idleUntil(() -> types.getAdapter().getItemCount() > 2);
        AppRun.clickRow(types, 2);
        assertEquals("搜索： 面料", ((TextView) crop.findViewById(R.id.tv_sort)).getText().toString());
        crop.findViewById(R.id.save_button).performClick();
        ALSearchProductActivity results = AppRun.follow(crop);
        // The only product is 灰皮, seeded under "1", and the search finds nothing in 面料. The list
        // ends at its 没有更多了 footer and the total is hidden.
        AppRun.idleUntil(() -> rows(results.findViewById(R.id.recycler_view)).contains("没有更多了"));
        assertEquals(View.GONE, results.findViewById(R.id.tv_total).getVisibility());

        // Not logged in, the first find click opens the login screen. After logging in, the second
        // click starts the purchase request form.
        run.loginBySmsCode(AppRun.follow(clickFind(results)), "13900000003");
        Intent publish = shadowOf(clickFind(results)).getNextStartedActivity();
        assertEquals(PublishPurchaseActivity.class.getName(), publish.getComponent().getClassName());
        // The fromActivity value "1" and an imgUrl naming an existing file carry the searched
        // photo into the request form.
        assertEquals("1", publish.getStringExtra("fromActivity"));
        assertTrue(new File(publish.getStringExtra("imgUrl")).isFile());
    }

    private static Activity clickFind(ALSearchProductActivity results) {
        // The results screen itself is returned, so the caller can read the activity the click
        // started from it.
        results.findViewById(R.id.find).performClick();
        return results;
    }

    @Test
    public void aPhotoUnder110PixelsIsRefusedAndAWideOneIsCompressedFirst() throws Exception {
        MainActivity main = AppRun.startAsNewUser(false);
        // A 100x300 photo is refused with the 图片太小啦！ toast, and the crop view keeps no image.
        CropImageActivity small = takePhoto(openCamera(main), Color.RED, 100, 300);
        assertEquals("图片太小啦！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((CropImageView) small.findViewById(R.id.cropImageView)).getImage());

        // A noisy 4200x300 photo (a large file, over 4096 px wide) is compressed before it is shown.
        int[] noise = new int[4200 * 300];
        // Noise from a fixed seed gives the same large JPEG on every run, where one colour would
        // compress to a small file.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // The alpha byte is forced to FF so every pixel is opaque, and the 24 random bits
            // supply the colour.
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        CropImageActivity large = takePhoto(openCamera(main), Bitmap.createBitmap(noise, 4200, 300, Bitmap.Config.ARGB_8888));
        CropImageView view = large.findViewById(R.id.cropImageView);
        // The image is set only after it has been shrunk, so the test waits for it and then checks
        // the width is under 4096.
        AppRun.idleUntil(() -> view.getImage() != null);
        assertTrue(view.getImage().getWidth() < 4096);
    }
}
