/*
 * Drives the stock screens through Robolectric against the backend that AppRun runs, then checks
 * the product's inventory quantity by reading the backend store directly. The helpers open the
 * change screen from a product's details, set the direction, fill the count and amount, confirm
 * the dialog, and return the toast the screen then shows. One test stocks in and out, voids the
 * stock-out record, and checks that the quantity comes back and that the void cannot be repeated.
 * Another checks refusals that leave the store untouched, and the last filters the supply tab's
 * records by product number.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/** Stock in and out from the product's details, the inventory records, voiding one. */
@RunWith(RobolectricTestRunner.class)
public class StockJobTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own AppRun and its own
     * backend.
     */
    final AppRun run = new AppRun();

    @After
    public void stop() {
        // JUnit runs this after every test, including a failed one, so the run each test started
        // is always stopped.
        run.stop();
    }

    /** ChangeQuantityActivity opened from the details, set to stock in (0) or out (1). */
    private ChangeQuantityActivity open(ProductDetailsActivity details, int direction) {
        // The tap starts ChangeQuantityActivity from the details screen, and follow returns that
        // started screen.
        details.findViewById(R.id.change_quantity).performClick();
        ChangeQuantityActivity change = AppRun.follow(details);
        ((Spinner) change.findViewById(R.id.sp_quantity)).setSelection(direction);
        // The reason row shows only for a stock-out, so this wait confirms the spinner's choice
        // has been applied before any field is filled. Direction 1 waits for VISIBLE and direction
        // 0 waits for GONE.
        AppRun.idleUntil(() -> change.findViewById(R.id.ll_reason).getVisibility() == (direction == 1 ? View.VISIBLE : View.GONE));
        return change;
    }

    /** Stocks in (0) or out (1) with the default reason; the toast the screen shows. */
    private String change(ProductDetailsActivity details, int direction, String count) {
        ChangeQuantityActivity change = open(details, direction);
        ((EditText) change.findViewById(R.id.et_pro_count)).setText(count);
        ((EditText) change.findViewById(R.id.et_pro_amount)).setText("20");
        // Confirming opens a confirmation dialog, and only that dialog's confirm button sends the
        // change.
        change.findViewById(R.id.confirm_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The toast record is cleared after the send, so the wait below ends only on a toast that
        // answers this change, not on one left from an earlier call.
        ShadowToast.reset();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private JsonObject product(String name) {
        // The product is found by name in the store's product table, so the quantities asserted
        // are what the backend holds, not what a screen displays.
        return run.backend.store.find("product", p -> name.equals(Store.text(p, "productName")));
    }

    @Test
    public void stocksInAndOutThenVoidsTheStockOutRecord() {
        ProductDetailsActivity details = ProductLibraryJobTest.openDetails(run, "头层牛皮");
        // The later expectation of 7 after stocking in 10 and out 3 holds only if this product
        // starts at zero: 0 + 10 − 3 = 7.
        assertEquals("成功", change(details, 0, "10"));
        assertEquals("成功", change(details, 1, "3"));
        assertEquals("7", Store.text(product("头层牛皮"), "inventoryQuantity"));

        // The records of the product, newest first; the stock-out record is voided.
        details.findViewById(R.id.find).performClick();
        // The find button on the details screen opens the record list for this product.
        InventoryRecordListActivity records = AppRun.follow(details);
        // The wait lasts until the stock-out row is listed. Row 0 is then the newest record, which
        // is the stock-out of 3.
        AppRun.idleUntil(() -> ProductLibraryJobTest.rows(records).contains("产品报废"));
        ((RecyclerView) records.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The intent is peeked rather than taken, so follow can still start the detail screen from
        // it. It is also kept so the same record can be reopened and its stockRecordId read later.
        Intent opened = shadowOf(records).peekNextStartedActivity();
        InventoryRecordDetailActivity record = AppRun.follow(records);
        AppRun.idleUntil(() -> "产品报废".equals(((TextView) record.findViewById(R.id.tv_type)).getText().toString()));
        assertEquals(View.VISIBLE, record.findViewById(R.id.delete_btn).getVisibility());
        record.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(record::isFinishing);
        // Voiding the stock-out of 3 puts those units back: 7 + 3 = 10.
        assertEquals("10", Store.text(product("头层牛皮"), "inventoryQuantity"));

        // Opened again, the voided record offers no voiding; the backend refuses a second one.
        InventoryRecordDetailActivity again = AppRun.launch(InventoryRecordDetailActivity.class, opened);
        AppRun.idleUntil(() -> "产品报废".equals(((TextView) again.findViewById(R.id.tv_type)).getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.delete_btn).getVisibility());
        // The token the app saved at login is reused to call the void endpoint directly, which
        // gets past the button that is now hidden.
        String token = MySharedPreferences.SpUtil.getInstance(again).getData("token", "").toString();
        JsonObject twice = run.post("/stock-record/updateProductStockBecomeInvalid", token,
                "{\"stockRecordId\":\"" + opened.getStringExtra("stockRecordId") + "\"}");
        // The backend answers a second void of the same record with code 275. The quantity stays
        // at 10, so the 3 units are not returned twice.
        assertEquals("275", twice.get("code").getAsString());
        assertEquals("10", Store.text(product("头层牛皮"), "inventoryQuantity"));
    }

    @Test
    public void stockOutBeyondTheStockAndAReturnWithoutSupplierAreRefused() {
        ProductDetailsActivity details = ProductLibraryJobTest.openDetails(run, "二层猪皮");
        // This product holds 0, as the last assertion shows, so a stock-out of 5 is refused with
        // the short-stock toast.
        assertEquals("库存不足", change(details, 1, "5"));

        // A return to the supplier (OUT2) needs the supplier's name, phone, contact, city and address.
        ChangeQuantityActivity change = open(details, 1);
        ((Spinner) change.findViewById(R.id.sp_ex_reason)).setSelection(1);
        // Choosing reason 1 turns the form into a return to the supplier. Index 2 of the compound
        // drawables is the right-hand one, and it appearing on the supplier field shows the
        // supplier row has been set up.
        EditText supplier = change.findViewById(R.id.et_supplier);
        AppRun.idleUntil(() -> supplier.getCompoundDrawables()[2] != null);
        ((EditText) change.findViewById(R.id.et_pro_count)).setText("1");
        ((EditText) change.findViewById(R.id.et_pro_amount)).setText("5");
        // There is no dialog and no wait here: the missing supplier is caught on the tap itself.
        change.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入供应商", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the backend: there is no stock record and the quantity is still 0.
        assertEquals(0, run.backend.store.table("stockRecord").size());
        assertEquals("0", Store.text(product("二层猪皮"), "inventoryQuantity"));
    }

    @Test
    public void theRecordsOfTheSupplyTabAreFilteredByProductNumber() {
        // The admin starts on the supply tab, which holds the link to all stock records.
        MainActivity main = ProductLibraryJobTest.adminOnSupplyTab(run);
        String token = MySharedPreferences.SpUtil.getInstance(main).getData("token", "").toString();
        // Two products are added, and each is stocked in by 4 through the backend's endpoint with
        // type INP1, giving one record per product.
        for (String name : new String[]{"荔枝纹", "十字纹"}) {
            String id = run.addPictureProduct(token, name, "1", 0x556B2F);
            run.post("/stock-record/updateProductStock", token, "{\"productId\":\"" + id
                    + "\",\"stockCtype\":\"INP1\",\"stockChangeNumber\":\"4\",\"amountChangeNumber\":\"0\"}");
        }
        main.findViewById(R.id.ll_stock).performClick();
        InventoryRecordListActivity records = AppRun.follow(main);
        // Both rows must be listed before filtering. Otherwise the check that one row has gone
        // after filtering would pass without the filter doing anything.
        AppRun.idleUntil(() -> ProductLibraryJobTest.rows(records).contains("荔枝纹") && ProductLibraryJobTest.rows(records).contains("十字纹"));

        records.findViewById(R.id.ll_chose).performClick();
        // The filter opens as a popup window, so its views are reached through the application
        // shadow's latest popup, not through the activity.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.et_pro_number)).setText("NO-十字");
        // The number typed matches only the second product. The wait ends once that product's row
        // remains and the other product's row has gone.
        filter.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> ProductLibraryJobTest.rows(records).contains("十字纹") && !ProductLibraryJobTest.rows(records).contains("荔枝纹"));
    }
}
