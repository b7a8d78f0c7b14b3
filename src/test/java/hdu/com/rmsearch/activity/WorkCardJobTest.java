/*
 * Drives the work card screens against the backend that AppRun holds. First an administrator's
 * enterprise is made, and a second account applies to join and is approved. The member then opens
 * the card from the Supply tab, checks the bound fields and permission labels, and edits name,
 * department and gender. The edit is read back by opening the card again from the same main
 * screen. A last card is built and destroyed while the test holds the backend store's monitor.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.SupplyDashboardJobTest;

/** A member sees the work card with the module permissions, and edits it. */
@RunWith(RobolectricTestRunner.class)
public class WorkCardJobTest {
    /**
     * Owns the backend whose store the test reads and locks; stop() after each test tears it down
     * so no accounts or enterprises reach the next test.
     */
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Taps the work card tile and returns the screen that tap started. It is called twice, so the
     * second open loads the card again after the edit.
     */
    private WorkCardActivity openCard(MainActivity main) {
        main.findViewById(R.id.ll_workCard).performClick();
        return AppRun.follow(main);
    }

    @Test
    public void aMemberSeesAndEditsTheWorkCard() {
        JsonObject admin = run.supplierAccount("13800000001", "张三");
        SupplyDashboardJobTest.enterpriseOf(run, admin, "星辰皮革");
        JsonObject member = run.supplierAccount("13800000002", "李四");
        run.post("/into-eapply/userApplyJoinEnterprise", member.get("token").getAsString(),
                "{\"enterpriseId\":\"" + SupplyDashboardJobTest.state(run, admin).get("enterpriseId").getAsString() + "\"}");
        // Only one join request has been posted in this test so far, so row 0 of intoApply is the
        // member's application. The "J" approval makes the member part of the enterprise.
        run.post("/into-eapply/enterpriseApprovalPass", admin.get("token").getAsString(),
                "{\"applyType\":\"J\",\"applyId\":\"" + run.backend.store.table("intoApply").get(0).get("applyId").getAsString() + "\"}");
        MainActivity main = AppRun.openSupplyTab(member);
        AppRun.idleUntil(() -> text(main, R.id.tv_name).equals("星辰皮革"));
        WorkCardActivity card = openCard(main);
        // The card fills in after its answer arrives, so the test idles until the name shows
        // before reading the other fields.
        AppRun.idleUntil(() -> text(card, R.id.tv_person_name).equals("李四"));
        assertEquals("星辰皮革", text(card, R.id.tv_company_name));
        assertEquals("13800000002", text(card, R.id.tv_mobile));
        // A freshly approved member shows as view-only for products and hidden for finance.
        assertEquals("仅可查看", text(card, R.id.tv_pro_power));
        assertEquals("不可见", text(card, R.id.tv_finance_power));

        card.findViewById(R.id.ll_change).performClick();
        ChangeWorkCardActivity change = AppRun.follow(card);
        EditText name = change.findViewById(R.id.et_name);
        assertEquals("李四", name.getText().toString());
        // A name of a single space counts as empty: the save is refused with the "enter a name"
        // toast, and real values are entered below.
        name.setText(" ");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("李四海");
        ((EditText) change.findViewById(R.id.et_dep)).setText("销售部");
        ((RadioButton) change.findViewById(R.id.rb_man)).setChecked(true);
        change.findViewById(R.id.btn_save).performClick();
        // Waiting until the edit screen is finishing keeps the reopen below from running before
        // the save has been answered.
        AppRun.idleUntil(change::isFinishing);

        WorkCardActivity again = openCard(main);
        AppRun.idleUntil(() -> text(again, R.id.tv_person_name).equals("李四海"));
        assertEquals("销售部", text(again, R.id.tv_department_name));
        // Left before its answer comes (the backend waits while the test holds its store), the
        // card binds nothing.
        synchronized (run.backend.store) {
            Robolectric.buildActivity(WorkCardActivity.class, again.getIntent()).setup().destroy();
        }
        // Drains the pending answer after the lock is released, so it reaches the destroyed card
        // within this test rather than during a later one.
        AppRun.idleUntilAnswered();
    }
}
