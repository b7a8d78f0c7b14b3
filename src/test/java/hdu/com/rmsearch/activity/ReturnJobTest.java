/*
 * Walks a sales order through the app's return screens, starting from a SalesDesk enterprise with
 * one product (stock 100, price 20) and one order of 3 pieces. The helpers returnQuantity and
 * returnForm are package-visible and static, so other job tests in the package can call them.
 * returnForm relies on the order list already showing the order and on the customer name that both
 * tests here use. Each test then checks the backend's orderReturn table and product stock after
 * the app's actions, so the store confirms what the screens sent.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** A return against an order's line; 279 when it asks more than the order holds; finished or cancelled, with the stock following. */
@RunWith(RobolectricTestRunner.class)
public class ReturnJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    /** Types the quantity to return into row i of the return form. */
    static void returnQuantity(ReturnActivity form, int row, String quantity) {
        ((EditText) AppRun.row(form.findViewById(R.id.recycler_view), row).findViewById(R.id.et_return_quantity)).setText(quantity);
    }

    /** From the order's details to the return form of the order shown first in the list. */
    static ReturnActivity returnForm(OrderListActivity list) {
        // Opens the first row, so the return form belongs to whichever order the list shows first.
        OrderDetailsActivity details = OrderJobTest.open(list, 0);
        details.findViewById(R.id.return_btn).performClick();
        // peek leaves the started intent in place, so follow below can still take it.
        AppRun.idleUntil(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null);
        ReturnActivity form = AppRun.follow(details);
        // The customer name shows once the form has displayed the order's data, so callers type
        // quantities only after that.
        AppRun.idleUntil(() -> "远航鞋业".equals(text(form, R.id.tv_customerName)));
        return form;
    }

    @Test
    public void aReturnIsRefusedWhenLargerThanTheOrderThenMadeAndFinished() {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        // Three pieces at 20 with no freight. The stock figures below follow from this: 100 minus
        // the 3 ordered leaves 97.
        String order = desk.order(desk.customer("远航鞋业", "13500000000"), leather, "20", 3, "0");
        OrderListActivity list = OrderJobTest.allOrders(desk.supplyTab());
        AppRun.idleUntil(() -> "1".equals(text(list, R.id.tv_total)));
        ReturnActivity form = returnForm(list);

        returnQuantity(form, 0, "5");
        // The adapter is kept so that the reload after the refusal can be detected as a new
        // adapter.
        RecyclerView.Adapter<?> shown = ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter();
        // cancel_btn is the button that submits the form; its confirmation dialog is answered with
        // 确定.
        form.findViewById(R.id.cancel_btn).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(() -> "退货数量超过订单数量".equals(ShadowToast.getTextOfLatestToast()));
        // The refused form reloads the order.
        AppRun.idleUntil(() -> ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter() != shown);
        // Five pieces asked for against three ordered, so nothing is written to orderReturn.
        assertEquals(0, run.backend.store.table("orderReturn").size());

        returnQuantity(form, 0, "2");
        // The amount follows the typed quantity: 2 × 20 = 40.00.
        AppRun.idleUntil(() -> "40.00".equals(text(form, R.id.et_amount)));
        form.findViewById(R.id.cancel_btn).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(form::isFinishing);
        // A return that is made finishes the form and opens the list of returns, which shows just
        // this one.
        OrderListActivity returns = AppRun.follow(form);
        AppRun.idleUntil(() -> "1".equals(text(returns, R.id.tv_total)));
        JsonObject made = run.backend.store.table("orderReturn").get(0);
        assertEquals(order, made.get("orderId").getAsString());
        assertEquals("40.00", made.get("returnRealityAmount").getAsString());

        AppRun.clickRow((RecyclerView) returns.findViewById(R.id.recycler_view), 0);
        ReturnOrderDetailsActivity details = AppRun.follow(returns);
        AppRun.idleUntil(() -> "退货中".equals(text(details, R.id.tv_orderStatus)));
        details.findViewById(R.id.finish_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(details::isFinishing);
        // Finishing the return sets its status to returned and puts the 2 pieces back: 97 after
        // the order plus 2 gives 99.
        assertEquals("returned", made.get("returnStatus").getAsString());
        assertEquals("the returned pieces are back in stock", "99", desk.stock(leather));

        // Only one more piece can be returned now.
        ReturnActivity again = returnForm(list);
        // Three ordered and two already returned leave one, so asking for two again is refused.
        returnQuantity(again, 0, "2");
        again.findViewById(R.id.cancel_btn).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(() -> "退货数量超过订单数量".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReturnSeenFromItsOrderIsCancelledAndTheStockStays() {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        desk.order(desk.customer("远航鞋业", "13500000000"), leather, "20", 3, "0");
        OrderListActivity list = OrderJobTest.allOrders(desk.supplyTab());
        AppRun.idleUntil(() -> "1".equals(text(list, R.id.tv_total)));
        ReturnActivity form = returnForm(list);
        returnQuantity(form, 0, "1");
        form.findViewById(R.id.cancel_btn).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(form::isFinishing);

        OrderDetailsActivity details = OrderJobTest.open(list, 0);
        // Once the order has a return, its details show 查看 on tv_return, and rl_find opens the
        // related returns.
        AppRun.idleUntil(() -> "查看".equals(text(details, R.id.tv_return)));
        details.findViewById(R.id.rl_find).performClick();
        AboutReturnListActivity related = AppRun.follow(details);
        RecyclerView rows = related.findViewById(R.id.recycler_view);
        // The tap waits until the list holds more than one item.
        AppRun.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        AppRun.clickRow(rows, 0);
        ReturnOrderDetailsActivity2 shown = AppRun.follow(related);
        AppRun.idleUntil(() -> "退货中".equals(text(shown, R.id.tv_orderStatus)));
        shown.findViewById(R.id.cancel_btn).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(shown::isFinishing);
        // Cancelling leaves the status Canceled and the stock at 97, the level after the order of
        // 3, so a cancelled return adds nothing back.
        assertEquals("Canceled", run.backend.store.table("orderReturn").get(0).get("returnStatus").getAsString());
        assertEquals("97", desk.stock(leather));
    }
}
