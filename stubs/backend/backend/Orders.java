/* Part of the backend replacement (see Backend): customers, sales orders (Ready -> Deliver -> Delivery
 * -> Completed, or Canceled; their lines take the products' stock), the order draft, returns,
 * statistics and the print templates. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers, on the given Backend, route handlers that read and change the store's customer, order
 * draft, order, return and template tables, refusing with codes such as 275 or 279 when an order's
 * status or a sent lastModifyDate no longer fits. Creating or revising an order passes its lines
 * through takeLines, which moves stock out of matching products of the same enterprise; revising
 * first hands the old lines back through giveBack, as do cancelling a Ready order and finishing a
 * return. Collecting an order and finishing a return pass ledger rows built by related to
 * Stock.ledger for amounts and freight. A return is accepted only while its quantities, added to
 * those of earlier uncancelled returns, stay within each ordered line's quantity.
 */
class Orders {
    static final List<String> ACTIVE = List.of("Ready", "Deliver", "Delivery");
    private static final String[] CUSTOMER = {"customerName", "customerType", "customerPhone", "contactPhone1", "contactPhone2",
            "customerCity", "customerAddress", "contact"};
    private static final String[] HEAD = {"customerId", "customerName", "contactPhone", "contact", "customerCity", "customerAddress",
            "valuationCurrency", "realityAmount", "autoAmount", "orderNote", "modifyNote", "freightAmount", "freightCurrency"};
    private static final String[] LINE = {"productId", "productName", "productNumber", "unitPrice", "amount", "auAmount", "quantity",
            "customerUseName", "customerUseNumber", "note", "orderDetailsId"};
    private static final String[] RETURN = {"valuationCurrency", "returnRealityAmount", "returnAutoAmount", "freightAmount",
            "freightCurrency", "returnNote", "modifyNote"};
    private static final String[] TEMPLATE = {"enterpriseName", "enterpriseInfo", "enterpriseNote", "enterpriseLogo"};
    private final Store store;

    Orders(Backend backend) {
        this.store = backend.store;
        backend.route("/enterprise-customer/addEnterpriseCustomer", call -> {
            JsonObject c = new JsonObject();
            c.addProperty("customerId", store.newId());
            c.addProperty("enterpriseId", Store.text(Staff.can(call, "c_m"), "enterpriseId"));
            Rows.modified(Rows.copy(c, call, CUSTOMER));
            store.table("customer").add(c);
            return "添加成功";
        });
        backend.route("/enterprise-customer/reviseEnterpriseCustomer", call -> {
            Staff.can(call, "c_m");
            JsonObject c = Staff.ownRow(call, "customer", "customerId", call.str("customerId"));
            fresh(c, call, "275");
            Rows.modified(Rows.copy(c, call, CUSTOMER));
            return "修改成功";
        });
        backend.route("/enterprise-customer/enterpriseCustomerDetails", call -> Staff.ownRow(call, "customer", "customerId", call.str("customerId")));
        backend.route("/enterprise-customer/searchListEnterpriseCustomer", call -> {
            String eid = Staff.enterpriseId(call);
            return call.page(Staff.newest(store.all("customer", c -> eid.equals(Store.text(c, "enterpriseId"))
                    && Staff.like(c, "customerName", call.str("customerName"))), "customerId"));
        });

        backend.route("/order-active/addReviseOrderActive", call -> {
            String uid = Store.text(call.user(), "userId");
            store.table("orderDraft").removeIf(d -> uid.equals(Store.text(d, "draftUserId")));
            JsonObject draft = call.json.deepCopy();
            draft.remove("token");
            draft.addProperty("draftUserId", uid);
            if (Store.text(draft, "orderId").isEmpty()) {
                draft.addProperty("orderId", store.newId());
            }
            store.table("orderDraft").add(draft);
            return "保存成功";
        });
        backend.route("/order-active/findOrderActiveNotes", call -> {
            String uid = Store.text(call.user(), "userId");
            JsonObject draft = store.find("orderDraft", d -> uid.equals(Store.text(d, "draftUserId")));
            if (draft == null) {
                throw new Backend.Refusal("273", "暂无草稿");
            }
            JsonObject out = draft.deepCopy();
            for (JsonElement line : lines(out)) {
                JsonObject p = store.find("product", x -> Store.text(x, "productId").equals(Store.text(line.getAsJsonObject(), "productId")));
                line.getAsJsonObject().addProperty("inventoryQuantity", p == null ? "0" : Store.text(p, "inventoryQuantity"));
            }
            return out;
        });
        backend.route("/order-active/addOrderActive", call -> {
            JsonObject user = call.user();
            JsonObject o = new JsonObject();
            o.addProperty("orderId", store.newId());
            o.addProperty("orderNumber", number("SA", o, "orderId"));
            o.addProperty("enterpriseId", Store.text(Staff.can(call, "o_m"), "enterpriseId"));
            o.addProperty("orderStatus", "Ready");
            o.addProperty("createDate", Rows.now());
            o.addProperty("createName", Store.text(user, "userName"));
            o.addProperty("deliverDate", "");
            o.addProperty("deliveryDate", "");
            Rows.copy(o, call, HEAD);
            takeLines(o, call, "SAOT0");
            touch(o, user);
            store.table("orderDraft").removeIf(d -> Store.text(user, "userId").equals(Store.text(d, "draftUserId")));
            store.table("order").add(o);
            return "创建成功";
        });
        backend.route("/order-active/reviseOrderActive", call -> {
            JsonObject o = order(call);
            if (!ACTIVE.contains(Store.text(o, "orderStatus"))) {
                throw new Backend.Refusal("275", "订单已完成，无法修改");
            }
            giveBack(o, call.user(), "CSAOT1", Store.text(o, "orderId"), Store.text(o, "orderNumber"), lines(o));
            Rows.copy(o, call, "valuationCurrency", "autoAmount", "realityAmount", "orderNote", "modifyNote", "freightAmount", "freightCurrency");
            takeLines(o, call, "SAOT1");
            touch(o, call.user());
            return "修改成功";
        });
        backend.route("/order-active/reviseOrderActiveState", call -> {
            JsonObject o = order(call);
            fresh(o, call, "275");
            String next = call.str("orderStatus");
            String now = Store.text(o, "orderStatus");
            if (!(now.equals("Ready") && next.equals("Deliver") || now.equals("Deliver") && next.equals("Delivery"))) {
                throw new Backend.Refusal("275", "订单状态已变更，请刷新");
            }
            o.addProperty("orderStatus", next);
            o.addProperty(next.equals("Deliver") ? "deliverDate" : "deliveryDate", Rows.now());
            touch(o, call.user());
            return "操作成功";
        });
        backend.route("/order-active/reviseOrderActiveStateCollection", call -> {
            JsonObject o = order(call);
            fresh(o, call, "275");
            if (!ACTIVE.contains(Store.text(o, "orderStatus"))) {
                throw new Backend.Refusal("275", "订单状态已变更，请刷新");
            }
            JsonObject user = call.user();
            o.addProperty("orderStatus", "Completed");
            touch(o, user);
            JsonObject income = related(o, "SAOT0A", user, o);
            JsonArray sold = new JsonArray();
            for (JsonElement line : lines(o)) {
                JsonObject item = Rows.pick(line.getAsJsonObject(), "customerUseName", "productName");
                item.addProperty("stockChangeNumber", Store.text(line.getAsJsonObject(), "quantity"));
                item.addProperty("stockChangeType", "-");
                sold.add(item);
            }
            income.add("stockRecordList", sold);
            Stock.ledger(store, income, Staff.num(o, "realityAmount"), Store.text(o, "valuationCurrency"));
            if (Staff.num(o, "freightAmount") > 0) {
                Stock.ledger(store, related(o, "FAC", user, o), Staff.num(o, "freightAmount"), Store.text(o, "freightCurrency"));
            }
            return "操作成功";
        });
        backend.route("/order-active/scrappedOrderActive", call -> {
            JsonObject o = order(call);
            if (!"Ready".equals(Store.text(o, "orderStatus"))) {
                throw new Backend.Refusal("275", "订单已发货，无法取消");
            }
            giveBack(o, call.user(), "CSAOT0", Store.text(o, "orderId"), Store.text(o, "orderNumber"), lines(o));
            o.addProperty("orderStatus", "Canceled");
            touch(o, call.user());
            return "订单已取消";
        });
        backend.route("/order-completed/findAllOrderDetails", call -> details(Staff.ownRow(call, "order", "orderId", call.str("orderId"))));
        backend.route("/order-completed/findSearchAllOrderList", call -> {
            String type = call.str("orderTypeStatus");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : search(call, "order", "orderId")) {
                String status = Store.text(o, "orderStatus");
                if (type.isEmpty() || type.equals("Active") == ACTIVE.contains(status)) {
                    JsonObject row = Rows.pick(o, "orderId", "orderNumber", "orderStatus", "createDate", "customerName", "valuationCurrency");
                    row.addProperty("realityAmount2", Staff.money(Staff.num(o, "realityAmount")));
                    row.addProperty("autoAmount2", Staff.money(Staff.num(o, "autoAmount")));
                    row.add("orderDetailsList", shortLines(o));
                    out.add(row);
                }
            }
            return call.page(out);
        });
        backend.route("/order-completed/findCustomerOrderStats", call -> {
            double[] money = new double[10];
            double[] goods = new double[4];
            String eid = Staff.enterpriseId(call);
            for (JsonObject o : store.all("order", o -> eid.equals(Store.text(o, "enterpriseId"))
                    && (call.str("customerId").isEmpty() || call.str("customerId").equals(Store.text(o, "customerId")))
                    && Staff.within(Store.text(o, "createDate"), call.str("createDateStart"), call.str("createDateEnd")))) {
                String status = Store.text(o, "orderStatus");
                int kind = status.equals("Ready") ? 1 : ACTIVE.contains(status) ? 2 : status.equals("Completed") ? 3 : 4;
                int usd = "$".equals(Store.text(o, "valuationCurrency")) ? 1 : 0;
                double amount = Staff.num(o, "realityAmount");
                double count = 0;
                for (JsonElement line : lines(o)) {
                    count += Staff.num(line.getAsJsonObject(), "quantity");
                }
                money[kind * 2 + usd] += amount;
                if (kind != 4) {
                    money[usd] += amount;
                    goods[0] += count;
                }
                if (kind != 1) {
                    goods[kind - 1] += count;
                }
            }
            JsonObject out = new JsonObject();
            String[] names = {"rmb", "usd", "readyRMB", "readyUSD", "uncollectedRMB", "uncollectedUSD", "completedRMB", "completedUSD", "canceledRMB", "canceledUSD"};
            for (int i = 0; i < names.length; i++) {
                out.addProperty(names[i], Staff.money(money[i]));
            }
            out.addProperty("orderGoodsCount", Stock.qty(goods[0]));
            out.addProperty("uncollectedOrderGoodsCount", Stock.qty(goods[1]));
            out.addProperty("completedOrderGoodsCount", Stock.qty(goods[2]));
            out.addProperty("canceledOrderGoodsCount", Stock.qty(goods[3]));
            return out;
        });

        backend.route("/order-return/undoneOrderReturn", call -> newReturn(call, true));
        backend.route("/order-return/completedOrderReturn", call -> newReturn(call, false));
        backend.route("/order-return/updateOrderReturnState", call -> {
            JsonObject r = returning(call);
            JsonObject o = Staff.ownRow(call, "order", "orderId", Store.text(r, "orderId"));
            JsonObject user = call.user();
            giveBack(o, user, "SAIN0", Store.text(r, "orderReturnId"), Store.text(r, "returnOrderNumber"), lines(r));
            if ("Completed".equals(Store.text(r, "returnType")) && Staff.num(r, "returnRealityAmount") > 0) {
                Stock.ledger(store, related(r, "SAIN0A", user, o), Staff.num(r, "returnRealityAmount"), Store.text(r, "valuationCurrency"));
            }
            if (Staff.num(r, "freightAmount") > 0) {
                Stock.ledger(store, related(r, "FAG", user, o), Staff.num(r, "freightAmount"), Store.text(r, "freightCurrency"));
            }
            r.addProperty("returnStatus", "returned");
            touch(r, user);
            return "退货已完成";
        });
        backend.route("/order-return/cancelOrderReturn", call -> {
            JsonObject r = returning(call);
            r.addProperty("returnStatus", "Canceled");
            touch(r, call.user());
            return "退货已取消";
        });
        backend.route("/order-return/findAllOrderReturnList", call -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : search(call, "orderReturn", "orderReturnId")) {
                if (call.str("orderId").isEmpty() || call.str("orderId").equals(Store.text(r, "orderId"))) {
                    JsonObject row = Rows.pick(r, "orderReturnId", "returnOrderNumber", "returnStatus", "createDate", "customerName",
                            "lastModifyUsername", "valuationCurrency");
                    row.addProperty("returnRealityAmount2", Staff.money(Staff.num(r, "returnRealityAmount")));
                    out.add(row);
                }
            }
            return call.page(out);
        });
        backend.route("/order-return/findSearchOrderReturnList", call -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : search(call, "orderReturn", "orderReturnId")) {
                JsonObject row = Rows.pick(r, "orderReturnId", "orderId", "returnOrderNumber", "returnStatus", "returnRealityAmount",
                        "createDate", "customerName", "valuationCurrency");
                JsonObject o = store.find("order", x -> Store.text(x, "orderId").equals(Store.text(r, "orderId")));
                row.addProperty("orderStatus", o == null ? "" : Store.text(o, "orderStatus"));
                row.add("orderDetailsList", shortLines(r));
                out.add(row);
            }
            return call.page(out);
        });
        backend.route("/order-return/findOrderReturnDetails", call -> {
            JsonObject r = Staff.ownRow(call, "orderReturn", "orderReturnId", call.str("orderReturnId"));
            JsonObject o = store.byId("order", "orderId", Store.text(r, "orderId"));
            JsonObject out = r.deepCopy();
            out.addProperty("returnRealityAmount2", Staff.money(Staff.num(r, "returnRealityAmount")));
            out.addProperty("orderNote", Store.text(o, "orderNote"));
            out.addProperty("deliverDate", Store.text(o, "deliverDate"));
            out.addProperty("deliveryDate", Store.text(o, "deliveryDate"));
            JsonObject head = Rows.pick(o, "contact", "contactPhone", "customerAddress", "customerCity", "customerName", "orderNumber");
            out.add("orderActive", head);
            out.add("orderCompleted", head.deepCopy());
            amounts(out);
            return out;
        });

        backend.route("/order-template/getEnterpriseOrderTemplate", call -> template(call));
        backend.route("/order-template/reviseEnterpriseOrderTemplate", call -> {
            JsonObject t = template(call);
            fresh(t, call, "275");
            Rows.modified(Rows.copy(t, call, TEMPLATE));
            return "保存成功";
        });
    }

    private JsonObject order(Call call) {
        Staff.can(call, "o_m");
        return Staff.ownRow(call, "order", "orderId", call.str("orderId"));
    }

    /** Refuses with the code when the app sends the lastModifyDate of an older version of the row. */
    private static void fresh(JsonObject row, Call call, String code) {
        if (!call.str("lastModifyDate").isEmpty() && !call.str("lastModifyDate").equals(Store.text(row, "lastModifyDate"))) {
            throw new Backend.Refusal(code, "数据已被修改，请刷新后重试");
        }
    }

    private static void touch(JsonObject row, JsonObject user) {
        Rows.modified(row);
        row.addProperty("lastModifyUsername", Store.text(user, "userName"));
    }

    private static String number(String prefix, JsonObject row, String idField) {
        return prefix + LocalDate.now().toString().replace("-", "") + Store.text(row, idField);
    }

    private static JsonArray lines(JsonObject row) {
        return row.has("orderDetailsList") && row.get("orderDetailsList").isJsonArray() ? row.getAsJsonArray("orderDetailsList") : new JsonArray();
    }

    /** The sent lines become the order's; each line with a product takes its quantity from the stock. */
    private void takeLines(JsonObject o, Call call, String type) {
        JsonArray out = new JsonArray();
        JsonObject user = call.user();
        for (JsonElement sent : lines(call.json)) {
            JsonObject line = new JsonObject();
            for (String field : LINE) {
                line.addProperty(field, Store.text(sent.getAsJsonObject(), field));
            }
            line.addProperty("orderDetailsId", store.newId());
            line.addProperty("deleteFlag", "N");
            JsonObject p = store.find("product", x -> Store.text(x, "productId").equals(Store.text(line, "productId"))
                    && Store.text(x, "enterpriseId").equals(Store.text(o, "enterpriseId")));
            if (p != null) {
                link(Stock.move(store, p, type, -Staff.num(line, "quantity"), user), Store.text(o, "orderId"), Store.text(o, "orderNumber"), line);
            }
            out.add(line);
        }
        o.add("orderDetailsList", out);
    }

    /** Puts the lines' quantities back into the products' stock. */
    private void giveBack(JsonObject o, JsonObject user, String type, String relationId, String relationStr, JsonArray given) {
        for (JsonElement element : given) {
            JsonObject line = element.getAsJsonObject();
            JsonObject p = store.find("product", x -> Store.text(x, "productId").equals(Store.text(line, "productId"))
                    && Store.text(x, "enterpriseId").equals(Store.text(o, "enterpriseId")));
            if (p != null) {
                link(Stock.move(store, p, type, Staff.num(line, "quantity"), user), relationId, relationStr, line);
            }
        }
    }

    private static void link(JsonObject record, String relationId, String relationStr, JsonObject line) {
        record.addProperty("relationId", relationId);
        record.addProperty("relationStr", relationStr);
        record.addProperty("customerUseName", Store.text(line, "customerUseName"));
        record.addProperty("customerUseNumber", Store.text(line, "customerUseNumber"));
    }

    /** A ledger row about an order or a return, with its customer. */
    private JsonObject related(JsonObject row, String type, JsonObject user, JsonObject order) {
        JsonObject record = Stock.entry(store, Store.text(order, "enterpriseId"), type, user);
        boolean isReturn = row.has("orderReturnId");
        record.addProperty("relationId", Store.text(row, isReturn ? "orderReturnId" : "orderId"));
        record.addProperty("relationStr", Store.text(row, isReturn ? "returnOrderNumber" : "orderNumber"));
        record.addProperty("sdName", Store.text(order, "customerName"));
        record.addProperty("sdPhone", Store.text(order, "contactPhone"));
        record.addProperty("sdContact", Store.text(order, "contact"));
        record.addProperty("sdCity", Store.text(order, "customerCity"));
        record.addProperty("sdAddress", Store.text(order, "customerAddress"));
        return record;
    }

    /** The enterprise's orders or returns of the customer and period asked, sorted as asked (newest first otherwise). */
    private List<JsonObject> search(Call call, String table, String idField) {
        String eid = Staff.enterpriseId(call);
        List<JsonObject> rows = Staff.newest(store.all(table, r -> eid.equals(Store.text(r, "enterpriseId"))
                && Staff.like(r, "customerName", call.str("customerName"))
                && (call.str("customerId").isEmpty() || call.str("customerId").equals(Store.text(r, "customerId")))
                && Staff.within(Store.text(r, "createDate"), call.str("createDateStart"), call.str("createDateEnd"))), idField);
        return Staff.sort(rows, call.str("sortField"), call.str("sortOrder"));
    }

    private static JsonArray shortLines(JsonObject row) {
        JsonArray out = new JsonArray();
        for (JsonElement line : lines(row)) {
            out.add(Rows.pick(line.getAsJsonObject(), "customerUseName", "unitPrice", "quantity", "amount"));
        }
        return out;
    }

    /** The amounts with two decimals, as the detail screens read them (…2). */
    private static void amounts(JsonObject out) {
        for (JsonElement element : lines(out)) {
            JsonObject line = element.getAsJsonObject();
            line.addProperty("amount2", Staff.money(Staff.num(line, "amount")));
            line.addProperty("auAmount2", Staff.money(Staff.num(line, "auAmount")));
        }
    }

    private JsonObject details(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.addProperty("realityAmount2", Staff.money(Staff.num(o, "realityAmount")));
        out.addProperty("autoAmount2", Staff.money(Staff.num(o, "autoAmount")));
        out.addProperty("returnFlag", store.find("orderReturn", r -> Store.text(r, "orderId").equals(Store.text(o, "orderId"))) == null ? "N" : "Y");
        amounts(out);
        return out;
    }

    /** A return of an order that is still active (undone) or completed; 279 when it asks more than the order holds. */
    private Object newReturn(Call call, boolean active) {
        JsonObject o = order(call);
        if (active != ACTIVE.contains(Store.text(o, "orderStatus")) || !active && !"Completed".equals(Store.text(o, "orderStatus"))) {
            throw new Backend.Refusal("279", "订单状态已变更，无法退货");
        }
        fresh(o, call, "279");
        JsonObject user = call.user();
        JsonObject r = new JsonObject();
        r.addProperty("orderReturnId", store.newId());
        r.addProperty("returnOrderNumber", number("RG", r, "orderReturnId"));
        r.addProperty("orderId", Store.text(o, "orderId"));
        r.addProperty("enterpriseId", Store.text(o, "enterpriseId"));
        r.addProperty("customerId", Store.text(o, "customerId"));
        r.addProperty("customerName", Store.text(o, "customerName"));
        r.addProperty("returnType", active ? "Active" : "Completed");
        r.addProperty("returnStatus", "returning");
        r.addProperty("createDate", Rows.now());
        r.addProperty("createName", Store.text(user, "userName"));
        Rows.copy(r, call, RETURN);
        for (String field : new String[]{"valuationCurrency", "freightCurrency"}) {
            if (Store.text(r, field).isEmpty()) {
                r.addProperty(field, Store.text(o, field));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement sent : lines(call.json)) {
            JsonObject line = new JsonObject();
            for (String field : LINE) {
                line.addProperty(field, Store.text(sent.getAsJsonObject(), field));
            }
            JsonObject ordered = null;
            for (JsonElement l : lines(o)) {
                if (Store.text(l.getAsJsonObject(), "orderDetailsId").equals(Store.text(line, "orderDetailsId"))) {
                    ordered = l.getAsJsonObject();
                }
            }
            double returned = Staff.num(line, "quantity");
            for (JsonObject earlier : store.all("orderReturn", x -> Store.text(x, "orderId").equals(Store.text(o, "orderId"))
                    && !"Canceled".equals(Store.text(x, "returnStatus")))) {
                for (JsonElement l : lines(earlier)) {
                    if (Store.text(l.getAsJsonObject(), "orderDetailsId").equals(Store.text(line, "orderDetailsId"))) {
                        returned += Staff.num(l.getAsJsonObject(), "quantity");
                    }
                }
            }
            if (ordered == null || returned > Staff.num(ordered, "quantity")) {
                throw new Backend.Refusal("279", "退货数量超过订单数量");
            }
            // The return form sends no productId: the ordered line's product takes the pieces back.
            line.addProperty("productId", Store.text(ordered, "productId"));
            line.addProperty("productNumber", Store.text(ordered, "productNumber"));
            out.add(line);
        }
        if (out.size() == 0) {
            throw new Backend.Refusal("279", "请选择退货产品");
        }
        r.add("orderDetailsList", out);
        touch(r, user);
        store.table("orderReturn").add(r);
        touch(o, user);
        return "退货单已创建";
    }

    private JsonObject returning(Call call) {
        Staff.can(call, "o_m");
        JsonObject r = Staff.ownRow(call, "orderReturn", "orderReturnId", call.str("orderReturnId"));
        if (!"returning".equals(Store.text(r, "returnStatus"))) {
            throw new Backend.Refusal("275", "该退货单已处理");
        }
        return r;
    }

    /** The enterprise's template of the type (SA sale, RG customer return, RS supplier return), made on first use. */
    private JsonObject template(Call call) {
        String eid = Staff.enterpriseId(call);
        String type = call.str("templateType");
        JsonObject t = store.find("orderTemplate", x -> eid.equals(Store.text(x, "enterpriseId")) && type.equals(Store.text(x, "templateType")));
        if (t == null) {
            JsonObject e = store.byId("enterprise", "enterpriseId", eid);
            t = new JsonObject();
            t.addProperty("enterpriseId", eid);
            t.addProperty("templateType", type);
            t.addProperty("enterpriseName", Store.text(e, "enterpriseName"));
            t.addProperty("enterpriseInfo", ("电话：" + Store.text(e, "enterpriseTelephone") + "  地址：" + Store.text(e, "city") + Store.text(e, "address")));
            t.addProperty("enterpriseLogo", Store.text(e, "eimage1"));
            t.addProperty("enterpriseNote", "");
            Rows.modified(t);
            store.table("orderTemplate").add(t);
        }
        return t;
    }
}
