/*
 * Robolectric tests, run with native graphics so bitmaps are drawn by real graphics code, search a
 * supplier's own product library by photo and by colour. Setup creates picture products of set
 * colours for two enterprises, grants camera and storage permissions, logs in as the second
 * supplier and opens the product library from the Supply tab. Both tests start from that screen.
 * Results must list the own red product before the own blue one and leave out the other
 * enterprise's red product.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.crop.CropImageActivity;

/** The supplier searches the own product library by a photo or by a colour; other enterprises' products stay out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibrarySearchJobTest {
    private final AppRun run = new AppRun();
    private ProductLibraryActivity library;

    @Before
    public void products() {
        AppRun.freshPrefs();
        String other = run.supplierWithEnterprise("13900000021", "别家皮革");
        // The other enterprise's product has exactly the colour the colour test searches for, so
        // only the enterprise filter keeps it out.
        run.addPictureProduct(other, "别家红皮", "1", 0xC8102E);
        String token = run.supplierWithEnterprise("13900000022", "自家皮革");
        // One own product far from red and one close to it, so the ranking can be checked.
        run.addPictureProduct(token, "自家蓝皮", "1", 0x2040C0);
        run.addPictureProduct(token, "自家红皮", "1", 0xC01020);

        // Granted up front, so the camera and photo steps run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stored user row is deep-copied before the token is added, so the store's own row is
        // left unchanged.
        JsonObject account = run.backend.store.find("user", u -> "13900000022".equals(Store.text(u, "phone"))).deepCopy();
        account.addProperty("token", token);
        MainActivity main = AppRun.openSupplyTab(account);
        // The enterprise name on the tab shows the login has been answered before the library is
        // opened.
        AppRun.idleUntil(() -> "自家皮革".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
        main.findViewById(R.id.ll_pro).performClick();
        library = AppRun.follow(main);
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void aPhotoFindsTheOwnProductsMostSimilarFirstAndOpensTheDetails() throws Exception {
        library.findViewById(R.id.ph).performClick();
        CameraActivity camera = AppRun.follow(library);
        // The camera screen is told by this extra that the photo is for the library search.
        assertEquals("proLibrary", camera.getIntent().getStringExtra("type"));
        // The photo colour rgb(195, 20, 35), 0xC31423, lies close to the own red 0xC01020 and far
        // from the blue 0x2040C0.
        CropImageActivity crop = ImageSearchJobTest.takePhoto(camera, Color.rgb(195, 20, 35), 600, 600);
        crop.findViewById(R.id.save_button).performClick();
        ProLibrarySearchActivity results = AppRun.follow(crop);
        TextView total = results.findViewById(R.id.tv_total);
        // A filled total is the sign that the results have arrived.
        AppRun.idleUntil(() -> total.getText().length() > 0);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        String shown = ImageSearchJobTest.rows(list);
        // The first indexOf check also makes sure the red product is present; the second, that it
        // comes before the blue one.
        assertTrue(shown, shown.indexOf("自家红皮") >= 0 && shown.indexOf("自家红皮") < shown.indexOf("自家蓝皮"));
        assertFalse(shown, shown.contains("别家红皮"));

        // The first shown row is the most similar product; its compare view opens a dialog about
        // that product.
        list.getChildAt(0).findViewById(R.id.rl_contrast).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("自家红皮", ((TextView) dialog.findViewById(R.id.proName)).getText().toString());
        dialog.findViewById(R.id.ll).performClick();
        // Tapping the dialog starts the product details, read as the next started activity.
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aColourFindsOnlyTheOwnProductsNearestFirst() {
        library.findViewById(R.id.colour).performClick();
        ColorSearchActivity screen = AppRun.follow(library);
        screen.findViewById(R.id.color_btn).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        ((EditText) palette.findViewById(R.id.picker_et_hex)).setText("C8102E");
        // Confirms the hex colour typed into the palette dialog.
        palette.findViewById(R.id.picker_confirm).performClick();
        screen.findViewById(R.id.search_goods).performClick();
        AppRun.idleUntil(() -> screen.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
        // Two results: both own products, blue ranked after red, while the other enterprise's
        // exact match is not counted.
        assertEquals("搜索到2条与所选颜色相似数据", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
        String shown = ImageSearchJobTest.rows(screen.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.indexOf("自家红皮") >= 0 && shown.indexOf("自家红皮") < shown.indexOf("自家蓝皮"));
    }
}
