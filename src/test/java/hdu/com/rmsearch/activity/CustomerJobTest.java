/*
 * Exercises the customer screens of a supplier enterprise: the list opened from the supply tab,
 * the add form's validation and save, search, the details screen and the edit form.
 * listWithOneCustomer seeds one personal customer through SalesDesk and waits for the count line
 * before returning, so each test starts from a loaded list. Saved values are checked both on
 * screen and in the backend store.
 */
package hdu.com.rmsearch.activity;

import static hdu.com.rmsearch.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** The administrator adds an enterprise customer, finds it, opens it and edits it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobTest {
    private final AppRun run = new AppRun();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Sets text on the view with the given id, which must be an EditText or the cast fails.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The enterprise's customer list, holding one personal customer, 老客户. */
    private CustomerListActivity listWithOneCustomer() {
        SalesDesk desk = new SalesDesk(run);
        desk.customer("老客户", "13500000000");
        MainActivity main = desk.supplyTab();
        main.findViewById(R.id.ll_customer).performClick();
        CustomerListActivity list = AppRun.follow(main);
        AppRun.idleUntil(() -> "客户总数：1".equals(text(list, R.id.tv_count)));
        return list;
    }

    @Test
    public void aCustomerIsAddedFoundOpenedAndEdited() {
        CustomerListActivity list = listWithOneCustomer();

        list.findViewById(R.id.add_customer).performClick();
        AddCustomerActivity add = AppRun.follow(list);
        // Validation reports an empty name first, then the contact, then the region, so each tap
        // fills in only the next missing field.
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请输入客户名称", ShadowToast.getTextOfLatestToast());
        // Tapping tv_e makes this an enterprise customer, which is saved as type B and later shows
        // the contact rows on the edit screen.
        add.findViewById(R.id.tv_e).performClick();
        type(add, R.id.et_customer_name, "远航鞋业");
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_contacts, "赵六");
        type(add, R.id.et_phone, "0571-12345678");
        type(add, R.id.et_mobile_phone, "13600000001");
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_city).performClick();
        // The region picker is accepted with its default choice, so the saved city is only checked
        // to be non-empty.
        AppRun.tapInDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(add, R.id.tv_city).length() > 0);
        type(add, R.id.et_address, "滨江路9号");
        add.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(add::isFinishing);
        // The record is fetched from the store once; the checks after the edit read this same
        // object, relying on the store updating it in place.
        JsonObject saved = run.backend.store.find("customer", c -> "远航鞋业".equals(c.get("customerName").getAsString()));
        assertEquals("B", saved.get("customerType").getAsString());
        assertEquals("赵六", saved.get("contact").getAsString());
        String city = saved.get("customerCity").getAsString();
        assertTrue(city, !city.isEmpty());

        type(list, R.id.et_search, "远航");
        list.findViewById(R.id.search_btn).performClick();
        AppRun.idleUntil(() -> "搜索到1个与 “远航” 相关客户".equals(text(list, R.id.tv_count)));
        AppRun.clickRow((RecyclerView) list.findViewById(R.id.recycler_view), 0);
        CustomerInfoActivity info = AppRun.follow(list);
        AppRun.idleUntil(() -> "远航鞋业".equals(text(info, R.id.tv_customerName)));
        assertEquals("赵六", text(info, R.id.tv_contacts));
        assertEquals("13600000001", text(info, R.id.tv_mobilePhone));
        // The reserve phone was never entered, so it shows 未设置; the address line is the city, one
        // space and the street.
        assertEquals("未设置", text(info, R.id.tv_reserve_phone));
        assertEquals(city + " 滨江路9号", text(info, R.id.tv_address));

        info.findViewById(R.id.edit).performClick();
        UpdateCustomerInfoActivity edit = AppRun.follow(info);
        AppRun.idleUntil(() -> "远航鞋业".equals(text(edit, R.id.et_customer_name)));
        assertEquals("the enterprise customer's contact rows", View.VISIBLE, edit.findViewById(R.id.ll_contacts).getVisibility());
        assertEquals("赵六", text(edit, R.id.et_contacts));
        type(edit, R.id.et_reserve_phone, "13700000002");
        edit.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRun.idleUntil(edit::isFinishing);
        // The edit must save contactPhone2 and keep the customer type B.
        assertEquals("13700000002", saved.get("contactPhone2").getAsString());
        assertEquals("B", saved.get("customerType").getAsString());
    }

    @Test
    public void eachCustomerRowShowsItsType() {
        CustomerListActivity list = listWithOneCustomer();
        View row = AppRun.row((RecyclerView) list.findViewById(R.id.recycler_view), 0);
        // The seeded 老客户 is a personal customer, so its row shows 个人.
        assertEquals("个人", ((TextView) row.findViewById(R.id.customerType)).getText().toString());
    }
}
