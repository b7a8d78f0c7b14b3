/*
 * Runs sales orders end to end on a SalesDesk, which seeds products, customers and orders in the
 * backend and opens the supply tab. allOrders reaches the all-orders list, open taps a row and
 * waits until its status text has loaded, and step taps an action button and confirms its dialog.
 * After each step the order's status and the product's stock are read back from the store. Stale
 * details screens, the change screen's edit dialog and a cancelled settle dialog cover the
 * refusals and side paths.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** Sales orders listed and filtered, opened, previewed and saved as a PDF, shipped, received and paid; the refusals. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        // ChangeOrderActivity.list is static, so without clearing it, lines from one test would
        // count in the next test's size waits.
        ChangeOrderActivity.list.clear();
        run.stop();
    }

    /** Opens row i of the list, once the details came. */
    static OrderDetailsActivity open(OrderListActivity list, int row) {
        AppRun.clickRow((RecyclerView) list.findViewById(R.id.recycler_view), row);
        OrderDetailsActivity details = AppRun.follow(list);
        // The status text is empty until the details arrive, so a non-empty status marks the
        // screen as loaded.
        AppRun.idleUntil(() -> !text(details, R.id.tv_orderStatus).isEmpty());
        return details;
    }

    static OrderListActivity allOrders(MainActivity main) {
        main.findViewById(R.id.ll_order).performClick();
        OrderManageActivity manage = AppRun.follow(main);
        manage.findViewById(R.id.ll_all).performClick();
        return AppRun.follow(manage);
    }

    /** Taps the step button and confirms; the screen closes on success. */
    static void step(OrderDetailsActivity details, int button) {
        details.findViewById(button).performClick();
        // The screen finishes only when the backend accepts; callers wait for isFinishing or for a
        // refusal toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /**
     * Runs under native graphics mode with the PdfPages shadow, for the preview and the PDF it
     * writes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PdfPages.class)
    public void anOrderIsFoundPreviewedShippedReceivedAndPaid() throws IOException {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        // Two orders for different customers, and the filter below leaves only the first one, 2
        // pieces at 20.
        String order = desk.order(desk.customer("远航鞋业", "13500000000"), leather, "20", 2, "5");
        desk.order(desk.customer("星光鞋厂", "13500000001"), leather, "30", 1, "0");
        MainActivity main = desk.supplyTab();
        OrderListActivity list = allOrders(main);
        // The total counts both orders before the customer-name filter leaves one.
        AppRun.idleUntil(() -> "2".equals(text(list, R.id.tv_total)));
        list.findViewById(R.id.ll_chose).performClick();
        ((EditText) list.findViewById(R.id.et_customer_name)).setText("远航");
        list.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "1".equals(text(list, R.id.tv_total)));

        OrderDetailsActivity details = open(list, 0);
        assertEquals("未发货", text(details, R.id.tv_orderStatus));
        assertEquals("远航鞋业", text(details, R.id.tv_customerName));

        // The preview writes the amount in words and saves the page as a PDF (Downloads/rmsearch/file/<orderNumber>_<time>.pdf).
        details.findViewById(R.id.preview).performClick();
        PreViewOrderDetailsActivity preview = AppRun.follow(details);
        AppRun.idleUntil(() -> "星辰皮革".equals(text(preview, R.id.tv_company_name)) && !text(preview, R.id.Amount).isEmpty());
        // The amount in words is forty yuan, which is 2 pieces × 20.
        assertEquals("肆拾圆整", text(preview, R.id.Amount));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        preview.findViewById(R.id.createPdf).performClick();
        AppRun.idleUntil(() -> preview.findViewById(R.id.open_file).getVisibility() == View.VISIBLE);
        String number = run.backend.store.byId("order", "orderId", order).get("orderNumber").getAsString();
        // Exactly one PDF in the folder is named after this order's number, and its bytes begin
        // with the PDF header.
        File[] pdfs = new File(AppConfig.FILE).listFiles((dir, name) -> name.startsWith(number + "_") && name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        assertTrue(new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        // Without a logo, and with the file folder gone, the page still gets the company name and
        // the folder is made again.
        run.backend.store.find("orderTemplate", t -> "SA".equals(t.get("templateType").getAsString())).addProperty("enterpriseLogo", "");
        // The files are deleted before the folder, because File.delete does not remove a directory
        // that still has entries.
        for (File pdf : new File(AppConfig.FILE).listFiles()) {
            pdf.delete();
        }
        new File(AppConfig.FILE).delete();
        details.findViewById(R.id.preview).performClick();
        PreViewOrderDetailsActivity plain = AppRun.follow(details);
        AppRun.idleUntil(() -> "星辰皮革".equals(text(plain, R.id.tv_company_name)) && !text(plain, R.id.Amount).isEmpty());
        plain.findViewById(R.id.createPdf).performClick();
        AppRun.idleUntil(() -> plain.findViewById(R.id.open_file).getVisibility() == View.VISIBLE);
        // The company name is read from a private field through reflection.
        assertEquals("星辰皮革", ((TextView) ReflectionHelpers.getField(plain, "tv_company")).getText().toString());
        // The folder exists again and holds only the new PDF.
        assertEquals(1, new File(AppConfig.FILE).listFiles().length);

        step(details, R.id.btn_deliver);
        AppRun.idleUntil(details::isFinishing);
        // Each confirmed step moves the status: Deliver, then Delivery, then Completed.
        assertEquals("Deliver", desk.status(order));
        OrderDetailsActivity shipped = open(list, 0);
        AppRun.idleUntil(() -> "已发货".equals(text(shipped, R.id.tv_orderStatus)));
        // Once shipped, the same button confirms receipt and the cancel button is hidden.
        assertEquals("确认客户收货", text(shipped, R.id.btn_deliver));
        assertEquals(View.GONE, shipped.findViewById(R.id.cancel_btn).getVisibility());
        step(shipped, R.id.btn_deliver);
        AppRun.idleUntil(shipped::isFinishing);
        assertEquals("Delivery", desk.status(order));
        OrderDetailsActivity received = open(list, 0);
        AppRun.idleUntil(() -> "已收货".equals(text(received, R.id.tv_orderStatus)));
        step(received, R.id.btn_deliver);
        AppRun.idleUntil(received::isFinishing);
        assertEquals("Completed", desk.status(order));
        // 100 − 2 − 1 = 97, taken by the two orders' lines.
        assertEquals("the lines took the stock", "97", desk.stock(leather));
        main.findViewById(R.id.ll_order).performClick();
        OrderManageActivity manage = AppRun.follow(main);
        manage.findViewById(R.id.ll_finish).performClick();
        OrderListActivity finished = AppRun.follow(manage);
        AppRun.idleUntil(() -> "1".equals(text(finished, R.id.tv_total)));
    }

    @Test
    public void aShippedOrderCannotBeShippedAgainOrCancelledAndAChangeOrCancelMovesTheStock() {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        String customer = desk.customer("远航鞋业", "13500000000");
        String first = desk.order(customer, leather, "20", 2, "0");
        OrderListActivity list = allOrders(desk.supplyTab());
        AppRun.idleUntil(() -> "1".equals(text(list, R.id.tv_total)));
        // Three screens on the same order. After the first ships it, the other two hold the old
        // state, and the backend refuses both their ship and their cancel with a refetch message.
        OrderDetailsActivity one = open(list, 0);
        OrderDetailsActivity stale = open(list, 0);
        OrderDetailsActivity stale2 = open(list, 0);
        step(one, R.id.btn_deliver);
        AppRun.idleUntil(one::isFinishing);
        step(stale, R.id.btn_deliver);
        AppRun.idleUntil(() -> "该订单状态已改变，正在请求最新的订单数据。".equals(ShadowToast.getTextOfLatestToast()));
        stale2.findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "该订单已发货，不可取消，正在请求最新的订单数据。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Deliver", desk.status(first));
        // 100 − 2 = 98: the refused attempts moved no stock.
        assertEquals("98", desk.stock(leather));

        // A new order is changed to 5 pieces, then cancelled: the stock follows.
        String second = desk.order(customer, leather, "20", 1, "0");
        // The second order takes 1 piece, which gives 97.
        assertEquals("97", desk.stock(leather));
        // Applying the filter again reloads the list to show both orders.
        list.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "2".equals(text(list, R.id.tv_total)));
        OrderDetailsActivity ready = open(list, 0);
        // Saved without a change, the order's automatic amount is the sum of its lines.
        ready.findViewById(R.id.btn_change).performClick();
        ChangeOrderActivity unchanged = AppRun.follow(ready);
        AppRun.idleUntil(() -> ChangeOrderActivity.list.size() == 1);
        unchanged.findViewById(R.id.add_order).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(unchanged::isFinishing);
        // 1 piece × 20 = 20.
        assertEquals(20, run.backend.store.byId("order", "orderId", second).get("autoAmount").getAsDouble(), 0);
        ready.findViewById(R.id.btn_change).performClick();
        ChangeOrderActivity change = AppRun.follow(ready);
        AppRun.idleUntil(() -> ChangeOrderActivity.list.size() == 1);
        // Tapping the line opens an edit dialog, and its quantity is set to 5.
        AppRun.clickRow((RecyclerView) change.findViewById(R.id.recycler_view), 0);
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.et_edit_quantity)).setText("5");
        edit.findViewById(R.id.tv_edit_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        change.findViewById(R.id.add_order).performClick();
        AppRun.tapInDialog("确定");
        AppRun.idleUntil(change::isFinishing);
        // 5 × 20 = 100.00, and the stock becomes 100 − 2 − 5 = 93.
        assertEquals("100.00", run.backend.store.byId("order", "orderId", second).get("realityAmount").getAsString());
        assertEquals("93", desk.stock(leather));

        ready.findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "Canceled".equals(desk.status(second)));
        // Cancelling returns the 5 pieces, giving 98 again.
        assertEquals("98", desk.stock(leather));
    }

    @Test
    public void aSettleDialogCancelledBeforeShippingShipsTheOrder() {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        String order = desk.order(desk.customer("远航鞋业", "13500000000"), leather, "20", 3, "0");
        OrderListActivity list = allOrders(desk.supplyTab());
        AppRun.idleUntil(() -> "1".equals(text(list, R.id.tv_total)));
        OrderDetailsActivity details = open(list, 0);
        details.findViewById(R.id.btn_settle).performClick();
        // The settle dialog is dismissed with cancel, and the deliver button still shows its own
        // confirmation, which ships the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        details.findViewById(R.id.btn_deliver).performClick();
        assertEquals("是否已发货？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(details::isFinishing);
        assertEquals("Deliver", desk.status(order));
    }
}
