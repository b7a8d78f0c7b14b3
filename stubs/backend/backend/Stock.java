/* Part of the backend replacement (see Backend): stock in / out and its records (voiding one undoes
 * its change), and the enterprise's ledger of income and expense (stockCtype codes of
 * FinancialDetailsActivity), which orders and returns add to as well. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class Stock {
    private static final String[] LIST = {"stockRecordId", "cancelFlag", "changeUsername", "createDate", "customerUseName",
            "customerUseNumber", "productName", "productNumber", "relationId", "stockChangeNumber", "stockCtype"};
    private static final String[] SUPPLIER = {"sdName", "sdPhone", "sdContact", "sdAddress", "sdCity"};
    /** Ledger codes that bring money in; every other ledger code is an expense. */
    private static final List<String> INCOME = List.of("CINP", "OUT0", "OUT1", "OUT2", "SAOT0A");

    Stock(Backend backend) {
        Store store = backend.store;
        backend.route("/stock-record/updateProductStock", call -> {
            Staff.can(call, "i_m");
            JsonObject p = Staff.ownRow(call, "product", "productId", call.str("productId"));
            String type = call.str("stockCtype");
            double n = Colours.num(call.str("stockChangeNumber"));
            if (n <= 0 || !type.matches("INP[01]|OUT[012]")) {
                throw new Backend.Refusal("500", "请输入正确的数量");
            }
            JsonObject row = move(store, p, type, type.startsWith("INP") ? n : -n, call.user());
            Rows.copy(row, call, "stockChangeNote", "stockReturnNote", "sdName", "sdPhone", "sdContact", "sdAddress", "sdCity");
            double amount = Colours.num(call.str("amountChangeNumber"));
            if (amount > 0) {
                ledger(store, row, amount, call.str("valuationCurrency"));
            }
            return "操作成功";
        });
        backend.route("/stock-record/updateProductStockBecomeInvalid", call -> {
            Staff.can(call, "i_m");
            JsonObject row = Staff.ownRow(call, "stockRecord", "stockRecordId", call.str("stockRecordId"));
            String type = Store.text(row, "stockCtype");
            if (!type.matches("INP[01]|OUT[012]")) {
                throw new Backend.Refusal("500", "该记录不能作废");
            }
            if ("Y".equals(Store.text(row, "cancelFlag"))) {
                throw new Backend.Refusal("275", "该记录已作废");
            }
            JsonObject p = Staff.ownRow(call, "product", "productId", Store.text(row, "productId"));
            JsonObject undo = move(store, p, type.startsWith("INP") ? "CINP" : "COUT", -Staff.num(row, "stockDelta"), call.user());
            undo.addProperty("relationId", Store.text(row, "stockRecordId"));
            for (String field : SUPPLIER) {
                undo.addProperty(field, Store.text(row, field));
            }
            if ("Y".equals(Store.text(row, "ledger"))) {
                ledger(store, undo, Staff.num(row, "amountChangeNumber"), Store.text(row, "valuationCurrency"));
            }
            row.addProperty("cancelFlag", "Y");
            return "作废成功";
        });
        backend.route("/stock-record/productStockList", call -> call.page(list(records(call, r -> "Y".equals(Store.text(r, "stock"))))));
        backend.route("/stock-record/productStockSearch", call -> {
            List<String> users = call.list("searchUserIdList");
            return call.page(list(records(call, r -> "Y".equals(Store.text(r, "stock"))
                    && Staff.like(r, "productName", call.str("productName")) && Staff.like(r, "productNumber", call.str("productNumber"))
                    && (users.isEmpty() || users.contains(Store.text(r, "changeUserId")))
                    && Staff.within(Store.text(r, "createDate"), call.str("searchBeforeDate"), call.str("searchAfterDate")))));
        });
        backend.route("/stock-record/productStockListDetails", call -> {
            JsonObject row = Staff.ownRow(call, "stockRecord", "stockRecordId", call.str("stockRecordId")).deepCopy();
            JsonObject p = store.find("product", x -> Store.text(x, "productId").equals(Store.text(row, "productId")));
            row.add("productAttribute", p == null ? new JsonObject() : p.get("productAttribute").deepCopy());
            return row;
        });
        backend.route("/stock-record/productStockSearchOperator", call -> {
            String eid = Staff.enterpriseId(call);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store.all("enterpriseUser", m -> eid.equals(Store.text(m, "enterpriseId")))) {
                JsonObject row = Rows.pick(m, "userId", "ecardName", "ecardNote", "ecardPhone", "sex");
                row.addProperty("userAvatarUrl", Store.text(Rows.user(store, Store.text(m, "userId")), "userAvatarUrl"));
                out.add(row);
            }
            return call.page(out);
        });
        backend.route("/stock-record/productStockAmountList", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : records(call, r -> "Y".equals(Store.text(r, "ledger"))
                    && (call.str("amountChangeType").isEmpty() || call.str("amountChangeType").equals(Store.text(r, "amountChangeType")))
                    && (call.str("stockCtype").isEmpty() || call.str("stockCtype").equals(Store.text(r, "stockCtype")))
                    && Staff.like(r, "sdName", call.str("customerName"))
                    && Staff.within(Store.text(r, "createDate"), call.str("searchBeforeDate"), call.str("searchAfterDate")))) {
                rows.add(Rows.pick(r, "stockRecordId", "amountChangeNumber2", "amountChangeType", "createDate", "sdName", "stockCtype", "valuationCurrency"));
            }
            // This list pages by "page2".
            int page = Math.max(1, call.num("page2", 1));
            int size = Math.max(1, call.num("size", 20));
            JsonArray records = new JsonArray();
            rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)).forEach(records::add);
            JsonObject out = new JsonObject();
            out.add("records", records);
            out.addProperty("total", rows.size());
            return out;
        });
        backend.route("/stock-record/productStockAmountListDetails", call -> {
            JsonObject row = Staff.ownRow(call, "stockRecord", "stockRecordId", call.str("stockRecordId")).deepCopy();
            if (!row.has("stockRecordList")) {
                row.add("stockRecordList", new JsonArray());
            }
            return row;
        });
        backend.route("/e-amount/amountTotal", call -> {
            String eid = Staff.enterpriseId(call);
            JsonObject out = new JsonObject();
            double[] uncollected = new double[2];
            for (JsonObject o : store.all("order", o -> eid.equals(Store.text(o, "enterpriseId")) && Orders.ACTIVE.contains(Store.text(o, "orderStatus")))) {
                uncollected["$".equals(Store.text(o, "valuationCurrency")) ? 1 : 0] += Staff.num(o, "realityAmount");
            }
            out.addProperty("rmb2", Staff.money(balance(store, eid, "￥")));
            out.addProperty("usd2", Staff.money(balance(store, eid, "$")));
            out.addProperty("uncollectedRMB2", Staff.money(uncollected[0]));
            out.addProperty("uncollectedUSD2", Staff.money(uncollected[1]));
            return out;
        });
    }

    /** Changes the product's stock by delta and keeps the record (stockCtype as InventoryRecordDetailActivity names them). */
    static JsonObject move(Store store, JsonObject product, String type, double delta, JsonObject user) {
        double before = Staff.num(product, "inventoryQuantity");
        if (before + delta < 0 && !type.startsWith("SA") && !type.startsWith("CSA")) {
            throw new Backend.Refusal("500", "库存不足");
        }
        product.addProperty("inventoryQuantity", qty(before + delta));
        JsonObject row = entry(store, Store.text(product, "enterpriseId"), type, user);
        row.addProperty("stock", "Y");
        for (String field : new String[]{"productId", "productName", "productNumber"}) {
            row.addProperty(field, Store.text(product, field));
        }
        row.addProperty("stockChangeNumber", qty(Math.abs(delta)));
        row.addProperty("stockChangeType", delta < 0 ? "-" : "+");
        row.addProperty("stockDelta", delta);
        row.addProperty("scBeforeNumber", qty(before));
        row.addProperty("scAfterNumber", qty(before + delta));
        return row;
    }

    /** A record row of the enterprise, with no stock or money change yet. */
    static JsonObject entry(Store store, String enterpriseId, String type, JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("stockRecordId", store.newId());
        row.addProperty("enterpriseId", enterpriseId);
        row.addProperty("stockCtype", type);
        row.addProperty("cancelFlag", "N");
        row.addProperty("changeUserId", Store.text(user, "userId"));
        row.addProperty("changeUsername", Store.text(user, "userName"));
        row.addProperty("createDate", Rows.now());
        for (String field : new String[]{"productName", "productNumber", "relationId", "relationStr", "customerUseName", "customerUseNumber",
                "stockChangeNote", "stockReturnNote", "sdName", "sdPhone", "sdContact", "sdAddress", "sdCity"}) {
            row.addProperty(field, "");
        }
        store.table("stockRecord").add(row);
        return row;
    }

    /** Makes the row a ledger entry of the amount: income or expense by its stockCtype. */
    static void ledger(Store store, JsonObject row, double amount, String currency) {
        String currencyOf = "$".equals(currency) ? "$" : "￥";
        double before = balance(store, Store.text(row, "enterpriseId"), currencyOf);
        boolean income = INCOME.contains(Store.text(row, "stockCtype"));
        row.addProperty("ledger", "Y");
        row.addProperty("amountChangeType", income ? "+" : "-");
        row.addProperty("amountChangeNumber", amount);
        row.addProperty("amountChangeNumber2", Staff.money(amount));
        row.addProperty("valuationCurrency", currencyOf);
        row.addProperty("amountBeforeNumber2", Staff.money(before));
        row.addProperty("amountAfterNumber2", Staff.money(before + (income ? amount : -amount)));
    }

    /** Income less expense of the enterprise's ledger in a currency. */
    static double balance(Store store, String enterpriseId, String currency) {
        double sum = 0;
        for (JsonObject r : store.all("stockRecord", r -> enterpriseId.equals(Store.text(r, "enterpriseId")) && "Y".equals(Store.text(r, "ledger"))
                && currency.equals(Store.text(r, "valuationCurrency")))) {
            sum += "+".equals(Store.text(r, "amountChangeType")) ? Staff.num(r, "amountChangeNumber") : -Staff.num(r, "amountChangeNumber");
        }
        return sum;
    }

    static String qty(double n) {
        return n == Math.rint(n) ? String.valueOf((long) n) : String.valueOf(n);
    }

    private static List<JsonObject> records(Call call, Predicate<JsonObject> test) {
        String eid = Staff.enterpriseId(call);
        return Staff.newest(call.backend.store.all("stockRecord", r -> eid.equals(Store.text(r, "enterpriseId")) && test.test(r)), "stockRecordId");
    }

    private static List<JsonObject> list(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            out.add(Rows.pick(r, LIST));
        }
        return out;
    }
}
