/* Part of the backend replacement (see Backend): small helpers the community and personal parts share. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

final class Rows {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Rows() {
    }

    /** Now, as the app's DateUtil reads dates. */
    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** Stamps the row's lastModifyDate: now, or a second after the stamp it held when now is not later, so that no two versions share one. */
    static JsonObject modified(JsonObject row) {
        LocalDateTime at = LocalDateTime.now().withNano(0);
        String held = Store.text(row, "lastModifyDate");
        if (!held.isEmpty() && !at.isAfter(LocalDateTime.parse(held, DATE))) {
            at = LocalDateTime.parse(held, DATE).plusSeconds(1);
        }
        row.addProperty("lastModifyDate", at.format(DATE));
        return row;
    }

    static String daysLater(int days) {
        return LocalDateTime.now().plusDays(days).format(DATE);
    }

    /** Copies the named fields the call sends into the row ("" for a field not yet there). */
    static JsonObject copy(JsonObject row, Call call, String... names) {
        for (String name : names) {
            if (call.json.has(name) || call.fields.containsKey(name)) {
                row.addProperty(name, call.str(name));
            } else if (!row.has(name)) {
                row.addProperty(name, "");
            }
        }
        return row;
    }

    /** A new object with the named fields of the row ("" when absent). */
    static JsonObject pick(JsonObject row, String... names) {
        JsonObject out = new JsonObject();
        for (String name : names) {
            out.addProperty(name, Store.text(row, name));
        }
        return out;
    }

    /** Refuses when the row does not belong to the user. */
    static void own(JsonObject row, String field, JsonObject user) {
        if (!Store.text(row, field).equals(Store.text(user, "userId"))) {
            throw new Backend.Refusal("500", "无权操作");
        }
    }

    /** The user's row, or an empty one when the account is gone. */
    static JsonObject user(Store store, String userId) {
        JsonObject user = store.find("user", u -> userId.equals(Store.text(u, "userId")));
        return user == null ? new JsonObject() : user;
    }

    /** The rows, newest (highest id) first. */
    static List<JsonObject> newest(List<JsonObject> rows, String idField) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(Store.text(r, idField))).reversed());
        return rows;
    }

    static JsonArray array(List<String> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    /** The stored upload, answered as the enterprise, media and feedback uploads are: img and imgSts. */
    static JsonObject upload(Backend backend, Call call) {
        String url = keep(backend, call);
        JsonObject data = new JsonObject();
        data.addProperty("img", url);
        data.addProperty("imgSts", url);
        return data;
    }

    static String keep(Backend backend, Call call) {
        call.user();
        if (call.file == null) {
            throw new Backend.Refusal("500", "请选择文件");
        }
        return backend.keepFile(call.fileName, call.file);
    }
}
