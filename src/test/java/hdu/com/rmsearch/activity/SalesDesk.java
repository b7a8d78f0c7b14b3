/*
 * Builds a ready sales enterprise through the fake backend's request paths: it makes a supplier
 * account, applies for an enterprise and approves the application. It then offers helpers that add
 * products with stock, customers and one-line orders, move orders, and read back status and stock.
 * Every post uses the administrator's token taken in the constructor, so the constructor must run
 * before any helper. Ids of new rows are read from run.backend.store after each post, and
 * supplyTab opens the app as that administrator.
 */
package hdu.com.rmsearch.activity;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.Enterprises;
import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.Constant;

import java.math.BigDecimal;
import java.util.List;

/**
 * Where the sales jobs start: the administrator of an approved enterprise (every right),
 * with products in stock and customers, made through the backend's own paths.
 */
public final class SalesDesk {
    public final AppRun run;
    public final JsonObject admin;
    public final String token;

    public SalesDesk(AppRun run) {
        this.run = run;
        // Preferences are wiped here, so building a desk also clears any session saved earlier in
        // the test.
        AppRun.freshPrefs();
        admin = run.supplierAccount("13900000001", "张三");
        token = admin.get("token").getAsString();
        JsonObject apply = new JsonObject();
        apply.addProperty("enterpriseName", "星辰皮革");
        apply.addProperty("enterpriseTelephone", "0571-88886666");
        apply.addProperty("city", "浙江省杭州市");
        apply.addProperty("address", "文一路1号");
        run.backendPost("/enterprise-audit/applicantEnterprise", token, apply);
        // The audit number exists only after the application above, so the two posts must stay in
        // this order before approval.
        Enterprises.approveEnterprise(run.backend, run.backendPost("/enterprise-audit/findEnterpriseAuditStateAndInfo", token,
                new JsonObject()).getAsJsonObject("data").get("auditNumber").getAsString());
    }

    /** A product of the library with the stock put in; its productId. */
    String product(String name, String price, int stock) {
        JsonObject p = new JsonObject();
        p.addProperty("productName", name);
        p.addProperty("productNumber", "NO-" + name);
        p.addProperty("unitPrice", price);
        p.addProperty("valuationCurrency", "￥");
        p.addProperty("shortageFlag", "N");
        p.addProperty("openSearchFlag", "Y");
        p.addProperty("productType", "1");
        run.backendPost("/product/addProduct", token, p);
        // The id is looked up by name, so each product of a desk needs its own name for the lookup
        // to pick this row.
        String id = run.backend.store.find("product", x -> name.equals(x.get("productName").getAsString())).get("productId").getAsString();
        JsonObject in = new JsonObject();
        in.addProperty("productId", id);
        // Stock is added as a separate record once the product exists, with the quantity sent as
        // text.
        in.addProperty("stockCtype", "INP0");
        in.addProperty("stockChangeNumber", String.valueOf(stock));
        run.backendPost("/stock-record/updateProductStock", token, in);
        return id;
    }

    /** A customer of the enterprise; its customerId. */
    String customer(String name, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("customerName", name);
        c.addProperty("customerType", "C");
        c.addProperty("customerPhone", phone);
        c.addProperty("customerCity", "浙江省 杭州市 西湖区");
        c.addProperty("customerAddress", "天目山路8号");
        run.backendPost("/enterprise-customer/addEnterpriseCustomer", token, c);
        return run.backend.store.find("customer", x -> name.equals(x.get("customerName").getAsString())).get("customerId").getAsString();
    }

    /** A sales order of one line (unit price x quantity) for the customer, as AddOrderActivity sends it; its orderId. */
    String order(String customerId, String productId, String price, int quantity, String freight) {
        JsonObject customer = run.backend.store.byId("customer", "customerId", customerId);
        JsonObject product = run.backend.store.byId("product", "productId", productId);
        // The amount is price × quantity at two decimals, for example 20 × 3 = 60.00. setScale(2)
        // with no rounding mode throws ArithmeticException when the result needs more than two
        // decimal places, as 1.005 × 1 would.
        String amount = new BigDecimal(price).multiply(new BigDecimal(quantity)).setScale(2).toPlainString();
        JsonObject o = new JsonObject();
        o.addProperty("customerId", customerId);
        // Customer name, city and address are copied from the stored customer row, and its phone
        // goes in below as contactPhone.
        for (String field : new String[]{"customerName", "customerCity", "customerAddress"}) {
            o.add(field, customer.get(field));
        }
        o.add("contactPhone", customer.get("customerPhone"));
        o.addProperty("valuationCurrency", "￥");
        o.addProperty("freightCurrency", "￥");
        o.addProperty("realityAmount", amount);
        o.addProperty("autoAmount", amount);
        o.addProperty("freightAmount", freight);
        o.addProperty("orderNote", "");
        o.addProperty("modifyNote", "");
        JsonObject line = new JsonObject();
        line.addProperty("productId", productId);
        line.add("productName", product.get("productName"));
        line.add("productNumber", product.get("productNumber"));
        line.add("customerUseName", product.get("productName"));
        line.addProperty("unitPrice", price);
        line.addProperty("quantity", String.valueOf(quantity));
        line.addProperty("amount", amount);
        // The line amount, auAmount and both order totals all carry the same computed amount.
        line.addProperty("auAmount", amount);
        JsonArray lines = new JsonArray();
        lines.add(line);
        o.add("orderDetailsList", lines);
        run.backendPost("/order-active/addOrderActive", token, o);
        List<JsonObject> orders = run.backend.store.table("order");
        // The new order is taken to be the last row of the order table, which holds only while
        // nothing else adds an order between the post and this read.
        return orders.get(orders.size() - 1).get("orderId").getAsString();
    }

    /** Moves the order by a path of /order-active/ that takes only its id (settle, cancel). */
    void move(String path, String orderId) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        run.backendPost("/order-active/" + path, token, o);
    }

    String status(String orderId) {
        return run.backend.store.byId("order", "orderId", orderId).get("orderStatus").getAsString();
    }

    String stock(String productId) {
        // Stock is read back as text from inventoryQuantity, so callers compare it with strings
        // such as 97.
        return run.backend.store.byId("product", "productId", productId).get("inventoryQuantity").getAsString();
    }

    /** The app started with the administrator's session, on the Supply tab once the enterprise and rights are loaded. */
    public MainActivity supplyTab() {
        MainActivity main = AppRun.openSupplyTab(admin);
        // Both the enterprise name on screen and Constant.money equal to W must hold before
        // returning, so callers start from a screen that has finished loading.
        AppRun.idleUntil(() -> "星辰皮革".contentEquals(((TextView) main.findViewById(R.id.tv_name)).getText())
                && "W".equals(Constant.money));
        return main;
    }
}
