/*
 * Hosts the three order-template fragments in a bare FragmentActivity after desk.supplyTab() has
 * run the app's start with the administrator's session. It checks what each fragment shows from
 * the backend's orderTemplate rows. The sale template is then edited through
 * UpdateTemplateActivity, and the change is read from the store and from the fragment after it
 * resumes. A second save from the old editor's intent is refused. A last host is destroyed while
 * the test holds the store's monitor, so its answers arrive only after the screen is gone.
 */
package hdu.com.rmsearch.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.SalesDesk;
import hdu.com.rmsearch.activity.UpdateTemplateActivity;

/**
 * The sale (SA), customer return (RG) and supplier return (RS) templates. No screen of the app
 * hosts these fragments, so the test hosts them in a plain activity, after the app's start has
 * loaded the administrator's session and rights.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTemplateJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    private static String text(Fragment fragment, int id) {
        // getView is null until the fragment's view exists, so this is called only on fragments
        // passed through add.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static Fragment add(ActivityController<FragmentActivity> host, Fragment fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when add returns.
        // All three fragments go into the same content container.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void eachTemplateIsShownAndTheSaleTemplateIsEdited() {
        SalesDesk desk = new SalesDesk(run);
        JsonObject note = new JsonObject();
        note.addProperty("templateType", "RG");
        note.addProperty("enterpriseNote", "七日内可退");
        // A customer-return note is stored before the app starts, and the RG fragment must then
        // show it.
        run.backendPost("/order-template/reviseEnterpriseOrderTemplate", desk.token, note);
        desk.supplyTab();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment sale = add(host, new SaleOrderFragment());
        Fragment customerReturn = add(host, new ReturnOrderFragment());
        Fragment supplierReturn = add(host, new SupplyReturnOrderFragment());
        // The three fragments load independently, so the wait covers one field from each.
        AppRun.idleUntil(() -> "星辰皮革".equals(text(sale, R.id.et_company_name)) && "七日内可退".equals(text(customerReturn, R.id.et_bill_remarks))
                && "星辰皮革".equals(text(supplierReturn, R.id.et_company_name)));
        assertEquals("电话：0571-88886666  地址：浙江省杭州市文一路1号", text(sale, R.id.et_sales_info));

        sale.getView().findViewById(R.id.confirm_btn).performClick();
        // The confirm button starts the editor from the host activity, and the editor opens with
        // the company name as its header.
        UpdateTemplateActivity edit = AppRun.follow(host.get());
        assertEquals("星辰皮革", ((EditText) edit.findViewById(R.id.et_rise)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_remarks)).setText("款到发货");
        edit.findViewById(R.id.btn_save).performClick();
        AppRun.idleUntil(edit::isFinishing);
        assertEquals("款到发货", run.backend.store.find("orderTemplate", t -> "SA".equals(t.get("templateType").getAsString()))
                .get("enterpriseNote").getAsString());

        // Back on the fragment, which reloads; a second save from the stale editor is refused.
        host.pause().resume();
        AppRun.idleUntil(() -> "款到发货".equals(text(sale, R.id.et_bill_remarks)));
        // The relaunched editor reuses the first editor's intent, made before the save. Its save
        // is refused with the "data was changed, refresh and retry" toast.
        UpdateTemplateActivity stale = AppRun.launch(UpdateTemplateActivity.class, edit.getIntent());
        stale.findViewById(R.id.btn_save).performClick();
        AppRun.idleUntil(() -> "数据已被修改，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Runs any pending main-thread work before checking that the refused editor did not
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, stale.isFinishing());

        // Templates whose screen is gone before their answers come change nothing, the logo too.
        run.backend.store.table("orderTemplate").forEach(t -> t.addProperty("enterpriseLogo", "logo.jpg"));
        synchronized (run.backend.store) {
            ActivityController<FragmentActivity> gone = Robolectric.buildActivity(FragmentActivity.class).setup();
            add(gone, new SaleOrderFragment());
            add(gone, new ReturnOrderFragment());
            add(gone, new SupplyReturnOrderFragment());
            // The host goes through pause, stop and destroy inside the lock, and idleUntilAnswered
            // then delivers the answers to fragments that no longer exist.
            gone.pause().stop().destroy();
        }
        AppRun.idleUntilAnswered();
    }
}
