/* Part of the backend replacement (see Backend): helpers the supplier-side parts share (the caller's
 * enterprise membership, numbers, dates, sorting). */
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class Staff {
    private Staff() {
    }

    /** The user's membership row (table enterpriseUser), or null. */
    static JsonObject member(Store store, String userId) {
        return store.find("enterpriseUser", m -> userId.equals(Store.text(m, "userId")));
    }

    /** The caller's membership; refused when the caller is in no enterprise. */
    static JsonObject of(Call call) {
        JsonObject member = member(call.backend.store, Store.text(call.user(), "userId"));
        if (member == null) {
            throw new Backend.Refusal("500", "未加入企业，不开放此功能");
        }
        return member;
    }

    /** The caller's membership when its permission for the module (p_l, c_m, ...) is W. */
    static JsonObject can(Call call, String module) {
        JsonObject member = of(call);
        if (!"W".equals(Store.text(member.getAsJsonObject("userPermission"), module))) {
            throw new Backend.Refusal("500", "没有权限");
        }
        return member;
    }

    static String enterpriseId(Call call) {
        return Store.text(of(call), "enterpriseId");
    }

    /** The row must belong to the caller's enterprise; 273 otherwise, as for a deleted one. */
    static JsonObject ownRow(Call call, String table, String key, String value) {
        JsonObject row = call.backend.store.byId(table, key, value);
        if (!Store.text(row, "enterpriseId").equals(enterpriseId(call))) {
            throw new Backend.Refusal("273", "已被删除");
        }
        return row;
    }

    /** The caller, or null when the call carries no valid token. */
    static JsonObject optUser(Call call) {
        try {
            return call.user();
        } catch (Backend.Refusal e) {
            return null;
        }
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static double num(JsonObject row, String field) {
        return Colours.num(Store.text(row, field));
    }

    static boolean like(JsonObject row, String field, String part) {
        return part.isEmpty() || Store.text(row, field).toLowerCase().contains(part.trim().toLowerCase());
    }

    /** Dates are "yyyy-MM-dd HH:mm:ss"; the bounds are days ("" = open). */
    static boolean within(String date, String start, String end) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return (start.isEmpty() || day.compareTo(start.substring(0, Math.min(10, start.length()))) >= 0)
                && (end.isEmpty() || day.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0);
    }

    /** Sorts by a field (numbers as numbers) when the app asks for one; sortOrder "descend" reverses. */
    static List<JsonObject> sort(List<JsonObject> rows, String field, String order) {
        if (!field.isEmpty()) {
            boolean numeric = rows.stream().allMatch(r -> Store.text(r, field).matches("-?[0-9.]*"));
            Comparator<JsonObject> by = numeric ? Comparator.comparingDouble(r -> num(r, field))
                    : Comparator.comparing(r -> Store.text(r, field));
            rows.sort("descend".equals(order) ? by.reversed() : by);
        }
        return rows;
    }

    /** The rows, newest (highest id) first. */
    static List<JsonObject> newest(List<JsonObject> rows, String idField) {
        return Rows.newest(rows, idField);
    }
}
