/*
 * Tests the supplier's product screens. Each test starts as the administrator of an approved
 * enterprise on the Supply tab. Adding goes from the library to the add screen, then through the
 * camera popup to a photo, back through the hand-back that newIntent checks, and on to saving. The
 * saved product is then checked in the backend store and in the library list, including a search
 * by number. Editing, the add form's required fields, and sorting and filtering by price and
 * category follow the same pattern. The static helpers are shared with ProductVideoJobTest.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

import backend.Store;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** The product library, adding a product (photo from the camera), a similar one, editing one. */
@RunWith(RobolectricTestRunner.class)
public class ProductLibraryJobTest {
    /**
     * The admin's phone; adminOnSupplyTab finds the user row by it.
     */
    static final String PHONE = "13912340001";
    final AppRun run = new AppRun();

    @Before
    public void permissions() {
        // Granted before any screen starts, so the camera and recording flows are not stopped by
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The administrator of an approved enterprise (made at the backend), on the Supply tab. */
    static MainActivity adminOnSupplyTab(AppRun run) {
        String token = run.supplierWithEnterprise(PHONE, "锦华面料");
        // Gson's deepCopy keeps the added token out of the store's own user row.
        JsonObject account = run.backend.store.find("user", u -> PHONE.equals(Store.text(u, "phone"))).deepCopy();
        account.addProperty("token", token);
        MainActivity main = AppRun.openSupplyTab(account);
        // The enterprise name shows once the tab has loaded the account.
        AppRun.idleUntil(() -> "锦华面料".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
        return main;
    }

    /** The platform camera: writes a picture into the file the screen asked for and answers OK. */
    static void takePhoto(CameraActivity camera, int color) throws IOException {
        // The screen started the capture for a result, and this intent is the one to answer.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        // The folder of the expected photo file may not exist yet.
        camera.photoFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(camera.photoFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is empty, because the screen reads the picture from photoFile.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Taps a button of the popup window the screen opened last. */
    static void tapInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** The screen hands the result back to the waiting one, as the platform does for its launch mode. */
    static void newIntent(Activity from, Activity to) throws Exception {
        Intent back = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getClass().getName(), back.getComponent().getClassName());
        int mode = to.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode;
        // Only a singleTask screen or a CLEAR_TOP intent reaches the waiting instance instead of a
        // new one. After checking that, the intent is delivered as onNewIntent, as the platform
        // would.
        assertTrue("reaches the waiting screen", mode == ActivityInfo.LAUNCH_SINGLE_TASK || (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(to, back);
    }

    /** A product made at the backend, opened from the library on its details screen. */
    static ProductDetailsActivity openDetails(AppRun run, String name) {
        MainActivity main = adminOnSupplyTab(run);
        // The token comes from the app's preferences, so the product belongs to the logged-in
        // admin's enterprise.
        run.addPictureProduct(MySharedPreferences.SpUtil.getInstance(main).getData("token", "").toString(), name, "1", 0x8B4513);
        main.findViewById(R.id.ll_pro).performClick();
        ProductLibraryActivity library = AppRun.follow(main);
        AppRun.idleUntil(() -> rows(library).contains(name));
        ((RecyclerView) library.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ProductDetailsActivity details = AppRun.follow(library);
        // Reads the whole window, wherever the name appears.
        AppRun.idleUntil(() -> AppRun.texts(details.getWindow().getDecorView()).contains(name));
        return details;
    }

    static String rows(Activity screen) {
        // Joins the texts of the list's rows after laying it out.
        return AppRun.texts(laidOut(screen.findViewById(R.id.recycler_view)));
    }

    static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView binds rows only during layout, so it is measured at 1080 by up to 4000 and
        // laid out. Rows that do not fit are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void addsAProductWithACameraPhotoAndFindsItInTheLibrary() throws Exception {
        MainActivity main = adminOnSupplyTab(run);
        main.findViewById(R.id.ll_pro).performClick();
        ProductLibraryActivity library = AppRun.follow(main);
        library.findViewById(R.id.add_pro).performClick();
        AddProductActivity add = AppRun.follow(library);
        ((EditText) add.findViewById(R.id.et_pro_name)).setText("云纹真丝缎");
        ((EditText) add.findViewById(R.id.et_pro_number)).setText("YW-2024");
        ((EditText) add.findViewById(R.id.et_pro_price)).setText("38.5");

        add.findViewById(R.id.ig_pro1).performClick();
        tapInPopup(R.id.icon_btn_camera);
        PhotoActivity camera = AppRun.follow(add);
        takePhoto(camera, 0xFF3366AA);
        newIntent(camera, add);
        // The delete button shows once the picture is set.
        AppRun.idleUntil(() -> add.findViewById(R.id.delete_img1).getVisibility() == View.VISIBLE);

        add.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The add screen finishes after the save is answered.
        AppRun.idleUntil(add::isFinishing);
        JsonObject saved = run.backend.store.find("product", p -> "YW-2024".equals(Store.text(p, "productNumber")));
        assertEquals("云纹真丝缎", Store.text(saved, "productName"));
        assertEquals("38.5", Store.text(saved, "unitPrice"));
        assertEquals("Y", Store.text(saved, "openSearchFlag"));
        // The photo was uploaded to the backend's file store.
        assertTrue(Store.text(saved, "img1Url").startsWith(run.backend.baseUrl() + "/files/"));

        // The library reloads on the add screen's broadcast and lists it; a search by number finds it.
        AppRun.idleUntil(() -> rows(library).contains("云纹真丝缎"));
        // Switches the search to product numbers. The prefix "YW-" matches, and "XX-" finds none,
        // which shows the empty view and a count of 0.
        library.findViewById(R.id.tv_number).performClick();
        ((EditText) library.findViewById(R.id.et_search)).setText("YW-");
        library.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> rows(library).contains("云纹真丝缎"));
        ((EditText) library.findViewById(R.id.et_search)).setText("XX-");
        library.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> library.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) library.findViewById(R.id.count)).getText().toString().startsWith("搜索到0条"));
    }

    @Test
    public void editsAProductFromItsDetailsKeepingItsPictures() throws Exception {
        ProductDetailsActivity details = openDetails(run, "植鞣革");
        JsonObject before = run.backend.store.find("product", p -> "植鞣革".equals(Store.text(p, "productName"))).deepCopy();
        details.findViewById(R.id.change_btn).performClick();
        UpdateProductInfoActivity edit = AppRun.follow(details);
        EditText price = edit.findViewById(R.id.et_pro_price);
        // The edit form fills asynchronously, and the stored price shows as "12.50".
        AppRun.idleUntil(() -> price.getText().toString().equals("12.50"));
        price.setText("15.8");
        edit.findViewById(R.id.add_btn).performClick();
        assertEquals("确定修改？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(edit::isFinishing);
        // Editing keeps one row and does not add a product.
        assertEquals(1, run.backend.store.table("product").size());
        JsonObject after = run.backend.store.table("product").get(0);
        assertEquals("15.8", Store.text(after, "unitPrice"));
        // The picture and number, which were not touched, survive the save.
        assertEquals(Store.text(before, "img1Url"), Store.text(after, "img1Url"));
        assertEquals(Store.text(before, "productNumber"), Store.text(after, "productNumber"));
    }

    @Test
    public void theAddFormNeedsANameAndAMainPicture() {
        MainActivity main = adminOnSupplyTab(run);
        main.findViewById(R.id.ll_addPro).performClick();
        AddProductActivity add = AppRun.follow(main);
        // The name is checked first, then the main picture; each refusal leaves the store empty.
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_pro_name)).setText("无图产品");
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请上传产品主图", ShadowToast.getTextOfLatestToast());
        assertTrue(run.backend.store.table("product").isEmpty());
    }

    @Test
    public void sortsTheLibraryByPriceAndFiltersItByCategory() {
        MainActivity main = adminOnSupplyTab(run);
        String token = MySharedPreferences.SpUtil.getInstance(main).getData("token", "").toString();
        // Name, type and price. The two type 1 products are the leather ones.
        String[][] products = {{"甲皮", "1", "30"}, {"乙布", "2", "8"}, {"丙皮", "1", "15"}};
        for (String[] p : products) {
            run.post("/product/addProduct", token, "{\"productName\":\"" + p[0] + "\",\"productType\":\"" + p[1]
                    + "\",\"unitPrice\":\"" + p[2] + "\",\"openSearchFlag\":\"Y\"}");
        }
        main.findViewById(R.id.ll_pro).performClick();
        ProductLibraryActivity library = AppRun.follow(main);
        AppRun.idleUntil(() -> rows(library).contains("丙皮"));

        // First tap is ascending: 8, 15, 30 gives 乙布, 丙皮, 甲皮. The second tap reverses it.
        library.findViewById(R.id.price_up_down).performClick();
        AppRun.idleUntil(() -> rows(library).matches("(?s).*乙布.*丙皮.*甲皮.*"));
        library.findViewById(R.id.price_up_down).performClick();
        AppRun.idleUntil(() -> rows(library).matches("(?s).*甲皮.*丙皮.*乙布.*"));

        library.findViewById(R.id.tv_sort).performClick();
        RecyclerView types = library.findViewById(R.id.sortRv);
        AppRun.idleUntil(() -> AppRun.texts(laidOut(types)).contains("皮料"));
        for (int i = 0; i < types.getChildCount(); i++) {
            // Clicks the 皮料 row. The filter then drops 乙布, of type 2, and keeps both type 1
            // products.
            if (AppRun.texts(types.getChildAt(i)).startsWith("皮料")) {
                types.getChildAt(i).performClick();
            }
        }
        AppRun.idleUntil(() -> !rows(library).contains("乙布") && rows(library).contains("甲皮") && rows(library).contains("丙皮"));
        assertEquals("皮料", ((TextView) library.findViewById(R.id.tv_sort)).getText().toString());
    }
}
