/*
 * Checks the order-statistics screen against the local backend. A sales desk creates one product,
 * two customers and four orders, and then moves two of those orders into other states. The test
 * opens statistics from the Supply tab and first confirms with an empty form, which shows the
 * customer toast and then the month toast. It then picks the first customer and a month and reads
 * the totals. The other customer's order is meant to stay out of every figure.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** A customer's orders of the month counted by state, in money and goods. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatisticsJobTest {
    /**
     * A new app run for each test, stopped in stop() after it.
     */
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void aCustomersMonthIsCountedByState() {
        SalesDesk desk = new SalesDesk(run);
        String leather = desk.product("头层牛皮", "20", 100);
        String other = desk.customer("星光鞋厂", "13500000001");
        String customer = desk.customer("远航鞋业", "13500000000");
        // Stays ready: 2 at 20 gives the ¥40 of tv_unship_amount.
        desk.order(customer, leather, "20", 2, "0");
        // Moved to collected: 1 at 30 gives the ¥30 received.
        desk.move("reviseOrderActiveStateCollection", desk.order(customer, leather, "30", 1, "0"));
        // Cancelled: 3 at 10 gives the ¥30 and the 3 pieces counted apart.
        desk.move("scrappedOrderActive", desk.order(customer, leather, "10", 3, "0"));
        // A 50 order of the other customer; the ¥70 total shows that it is left out.
        desk.order(other, leather, "50", 1, "0");
        MainActivity main = desk.supplyTab();
        main.findViewById(R.id.ll_statistics).performClick();
        OrderStatisticsActivity stats = AppRun.follow(main);

        stats.findViewById(R.id.confirm).performClick();
        assertEquals("请选择客户！", ShadowToast.getTextOfLatestToast());
        stats.findViewById(R.id.tv_customer_name).performClick();
        AppRun.clickRow(AddOrderJobTest.popupList(), 0);
        // Picking a row fills the name later, so the test waits for it.
        AppRun.idleUntil(() -> "远航鞋业".equals(text(stats, R.id.tv_customer_name)));
        stats.findViewById(R.id.confirm).performClick();
        assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());
        // One tap fills the month, because the next confirm passes the check.
        stats.findViewById(R.id.tv_month).performClick();
        stats.findViewById(R.id.confirm).performClick();
        // 3 is the picked customer's three orders. The amount is awaited too, because it fills
        // separately.
        AppRun.idleUntil(() -> "3".equals(text(stats, R.id.tv_total)) && !text(stats, R.id.tv_amount).isEmpty());

        // Ready 40 + collected 30 (the cancelled 30 is counted apart), in money and pieces.
        assertEquals("¥70.00 / $0.00", text(stats, R.id.tv_amount));
        assertEquals("¥40.00 / $0.00", text(stats, R.id.tv_unship_amount));
        assertEquals("¥0.00 / $0.00", text(stats, R.id.tv_uncollected_amount));
        assertEquals("¥30.00 / $0.00", text(stats, R.id.tv_received_amount));
        assertEquals("¥30.00 / $0.00", text(stats, R.id.tv_canceled_amount));
        // Pieces: 2 ready + 1 collected = 3, of which 1 is completed.
        assertEquals("3", text(stats, R.id.tv_all));
        assertEquals("1", text(stats, R.id.tv_completed_all));
        assertEquals("3", text(stats, R.id.tv_canceled_all));
    }
}
