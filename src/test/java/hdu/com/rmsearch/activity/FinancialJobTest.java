/*
 * A Robolectric test of the finance screens, built on SalesDesk: one product, one customer, two
 * orders and a stock purchase from a named supplier. The ledger's totals come to 40 income minus 5
 * freight minus 12 purchase = 23.00 collected, with 30.00 still to collect. The filters narrow the
 * ledger to the two expense rows and then to the one supplier row, whose detail shows the balance
 * moving 35.00 → 23.00. It ends by saving invoice details and reopening the screen to see them
 * kept.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** The ledger of income and expense, its totals and filter, a row's details; the invoice details. */
@RunWith(RobolectricTestRunner.class)
public class FinancialJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void theLedgerListsIncomeAndExpenseAndItsTotalsAddUp() {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        String customer = desk.customer("远航鞋业", "13500000000");
        // Income 40 and freight 5 paid for a settled order; 12 paid for goods bought in; 30 still to collect.
        desk.move("reviseOrderActiveStateCollection", desk.order(customer, leather, "20", 2, "5"));
        // This order is not moved on, so its 30 (1 × 30, no freight) stays uncollected and appears
        // as tv_n_rmb.
        desk.order(customer, leather, "30", 1, "0");
        JsonObject in = new JsonObject();
        in.addProperty("productId", leather);
        // This is a stock-in record of 4 units costing 12, bought from "南方皮料"; it becomes the
        // third ledger row and the only one with a supplier.
        in.addProperty("stockCtype", "INP0");
        in.addProperty("stockChangeNumber", "4");
        in.addProperty("amountChangeNumber", "12");
        in.addProperty("valuationCurrency", "￥");
        in.addProperty("sdName", "南方皮料");
        run.backendPost("/stock-record/updateProductStock", desk.token, in);

        MainActivity main = desk.supplyTab();
        main.findViewById(R.id.ll_finance).performClick();
        FinancialManagementActivity finance = AppRun.follow(main);
        finance.findViewById(R.id.ll_financial).performClick();
        FinancialListActivity ledger = AppRun.follow(finance);
        // Three rows are listed (order income, freight, purchase). The amounts are masked as
        // "*****" until mBtn reveals them.
        AppRun.idleUntil(() -> "3".equals(text(ledger, R.id.tv_total)) && "*****".equals(text(ledger, R.id.tv_rmb)));
        ledger.findViewById(R.id.mBtn).performClick();
        // 40 − 5 − 12 = 23.00.
        AppRun.idleUntil(() -> "23.00".equals(text(ledger, R.id.tv_rmb)));
        assertEquals("30.00", text(ledger, R.id.tv_n_rmb));
        assertEquals("0.00", text(ledger, R.id.tv_usd));

        // Expense only: the freight and the purchase.
        ledger.findViewById(R.id.rl_screen).performClick();
        ((Spinner) ledger.findViewById(R.id.sp)).setSelection(2);
        AppRun.idleUntil(() -> ledger.findViewById(R.id.stockSp).isEnabled());
        ledger.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "2".equals(text(ledger, R.id.tv_total)));
        // And from one supplier only.
        ledger.findViewById(R.id.rl_screen).performClick();
        ((EditText) ledger.findViewById(R.id.et_customer_name)).setText("南方");
        ledger.findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(() -> "1".equals(text(ledger, R.id.tv_total)));
        AppRun.clickRow((RecyclerView) ledger.findViewById(R.id.recycler_view), 0);
        FinancialDetailsActivity details = AppRun.follow(ledger);
        AppRun.idleUntil(() -> "南方皮料".equals(text(details, R.id.tv_supply)));
        // The currency sign is removed and runs of whitespace are collapsed, so only the numbers
        // are compared: the balance before the purchase is 40 − 5 = 35.00, and after it 35 − 12 =
        // 23.00.
        assertEquals("( 35.00 --> 23.00 )", text(details, R.id.tv_amountNumber).replace("￥", "").replaceAll("\\s+", " "));

        finance.findViewById(R.id.ll_invoice).performClick();
        InvoiceInformationActivity invoice = AppRun.follow(finance);
        // Waits for the invoice screen's loading dialog to close, so the typing comes after the
        // screen's load.
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) invoice.findViewById(R.id.et_invoice_title)).setText("星辰皮革有限公司");
        ((EditText) invoice.findViewById(R.id.et_tax_number)).setText("91330100MA2XXXXX");
        invoice.findViewById(R.id.btn_save).performClick();
        AppRun.idleUntil(invoice::isFinishing);
        finance.findViewById(R.id.ll_invoice).performClick();
        InvoiceInformationActivity again = AppRun.follow(finance);
        // Reopening the invoice screen shows the saved tax number, which means the save was
        // stored.
        AppRun.idleUntil(() -> "91330100MA2XXXXX".equals(text(again, R.id.et_tax_number)));
    }
}
