/*
 * Places a sales order end to end against the AppRun backend. SalesDesk first seeds a product, a
 * customer and an order note. The test then opens the add-order screen from the supply tab, fills
 * it, leaves it as a draft and reopens it to place the order. Checks read both the screen and the
 * backend store tables "orderDraft" and "order", with stock read through the desk. The form's line
 * list and customer id live in static fields of AddOrderActivity, so stop() resets them after
 * every test.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** A sales order for a customer with a line from the library, kept as a draft on leaving, then placed. */
@RunWith(RobolectricTestRunner.class)
public class AddOrderJobTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppRun.
     */
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        // These static fields outlive the activity, so without this reset a later test would start
        // with this test's line or customer already in the form.
        AddOrderActivity.list.clear();
        AddOrderActivity.customerId = 0;
        run.stop();
    }

    /** The list in the popup window shown last, once its first page came. */
    static RecyclerView popupList() {
        // This reads the application's most recent popup window, so it must be called right after
        // the picker that opens that popup is tapped.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = content.findViewById(R.id.recycler_view);
        // The adapter is attached and filled later, so the list is polled until it exists and
        // holds more than one item before a row is clicked.
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** Picks the first customer and the first product, and sets the line's quantity in its edit dialog. */
    static void fill(AddOrderActivity add, String quantity) {
        // A currency label reading (￥) marks the form as loaded; only then are the pickers opened.
        AppRun.idleUntil(() -> "(￥)".equals(text(add, R.id.tv_currency)));
        add.findViewById(R.id.more_customer).performClick();
        AppRun.clickRow(popupList(), 0);
        // The customer name field filling in shows that the picked row was applied to the form.
        AppRun.idleUntil(() -> !text(add, R.id.et_customer_name).isEmpty());
        add.findViewById(R.id.more_pro).performClick();
        AppRun.clickRow(popupList(), 0);
        // The picked product arrives in the static line list; exactly one line is expected because
        // the list starts empty.
        AppRun.idleUntil(() -> AddOrderActivity.list.size() == 1);
        // Tapping the form's own line opens its edit dialog, which is then the latest dialog.
        AppRun.clickRow((RecyclerView) add.findViewById(R.id.recycler_view), 0);
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.et_edit_quantity)).setText(quantity);
        edit.findViewById(R.id.tv_edit_confirm).performClick();
        // The main looper is idled so the confirm's effects, such as the recomputed amount, are
        // done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOrderIsDraftedOnLeavingAndPlacedLater() {
        SalesDesk desk = new SalesDesk(run);
        // The product is priced "20" with 100 in stock; the returned id is used later to read its
        // stock.
        String leather = desk.product("头层牛皮", "20", 100);
        desk.customer("远航鞋业", "13500000000");
        JsonObject note = new JsonObject();
        note.addProperty("templateType", "SA");
        note.addProperty("enterpriseNote", "货到付款");
        // The enterprise note on the SA template is what the form later shows as its remarks.
        run.backendPost("/order-template/reviseEnterpriseOrderTemplate", desk.token, note);
        MainActivity main = desk.supplyTab();

        main.findViewById(R.id.ll_add_order).performClick();
        AddOrderActivity add = AppRun.follow(main);
        AppRun.idleUntil(() -> "货到付款".equals(text(add, R.id.et_order_remarks)));
        add.findViewById(R.id.add_order).performClick();
        // Placing an order without a customer is refused with this toast, and nothing else
        // happens.
        assertEquals("请输入客户名称！", ShadowToast.getTextOfLatestToast());
        fill(add, "3");
        // Quantity 3 at price 20 gives 3 × 20 = 60.00.
        assertEquals("60.00", text(add, R.id.et_amount));
        add.findViewById(R.id.add_order).performClick();
        // Cancelling the placement confirmation leaves the order unplaced, so the form can still
        // be left as a draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ((EditText) add.findViewById(R.id.et_freight)).setText("5");

        // Leaving keeps the form as a draft.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming the leave dialog saves a draft; stock stays at 100, so a draft takes no
        // stock.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> run.backend.store.table("orderDraft").size() == 1);
        assertEquals("100", desk.stock(leather));

        // Reopening the screen loads the draft back, including the line, the amount and the
        // freight.
        main.findViewById(R.id.ll_add_order).performClick();
        AddOrderActivity again = AppRun.follow(main);
        AppRun.idleUntil(() -> "远航鞋业".equals(text(again, R.id.et_customer_name)));
        assertEquals(1, AddOrderActivity.list.size());
        assertEquals("3", AddOrderActivity.list.get(0).get("quantity"));
        assertEquals("60.00", text(again, R.id.et_amount));
        assertEquals("5", text(again, R.id.et_freight));
        again.findViewById(R.id.add_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(again::isFinishing);
        // Once the order is placed, the screen finishes and starts the order list.
        assertEquals(OrderListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        JsonObject order = run.backend.store.table("order").get(0);
        assertEquals("Ready", order.get("orderStatus").getAsString());
        assertEquals("60.00", order.get("realityAmount").getAsString());
        assertEquals("5", order.get("freightAmount").getAsString());
        assertEquals("货到付款", order.get("orderNote").getAsString());
        assertEquals(desk.run.backend.store.table("customer").get(0).get("customerId").getAsString(), order.get("customerId").getAsString());
        // Placing the order takes the line's quantity from stock: 100 − 3 = 97.
        assertEquals("the line takes the stock", "97", desk.stock(leather));
        // Placing also removes the draft, so the table is empty and no row matches even an
        // always-true filter.
        assertEquals(0, run.backend.store.table("orderDraft").size());
        assertNull(run.backend.store.find("orderDraft", d -> true));
    }
}
