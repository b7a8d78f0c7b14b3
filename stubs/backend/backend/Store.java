/* Part of the backend replacement (see Backend): the data it keeps in memory. */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** token -> userId */
    final Map<String, String> tokens = new HashMap<>();
    /** phone -> the last SMS code issued */
    public final Map<String, String> smsCodes = new HashMap<>();
    private long lastId = 1000;

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public String newId() {
        return String.valueOf(++lastId);
    }

    public JsonObject find(String table, Predicate<JsonObject> test) {
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    public List<JsonObject> all(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The row whose key field has the value; code 273 (deleted) when there is none. */
    public JsonObject byId(String table, String key, String value) {
        JsonObject row = find(table, r -> value.equals(Store.text(r, key)));
        if (row == null) {
            throw new Backend.Refusal("273", "已被删除");
        }
        return row;
    }

    public static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
