/* Part of the backend replacement (see Backend): one request, its JSON body or multipart parts. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {
    final Backend backend;
    public final JsonObject json;
    public final Map<String, String> fields = new HashMap<>();
    public String fileName;
    public byte[] file;
    private final String tokenHeader;

    Call(Backend backend, HttpExchange exchange, byte[] body) {
        this.backend = backend;
        this.tokenHeader = exchange.getRequestHeaders().getFirst("token");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            json = new JsonObject();
            readMultipart(type.substring(type.indexOf("boundary=") + 9), body);
        } else {
            json = Backend.parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A text field of the body, "" when absent. */
    public String str(String name) {
        if (fields.containsKey(name)) {
            return fields.get(name);
        }
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public int num(String name, int otherwise) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public List<String> list(String name) {
        List<String> out = new ArrayList<>();
        JsonElement value = json.get(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                out.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
        }
        return out;
    }

    /** The token the call carries, in the header ("Bearer" + token) or the body. */
    String token() {
        String token = tokenHeader == null ? "" : tokenHeader.startsWith("Bearer") ? tokenHeader.substring(6) : tokenHeader;
        if (token.isEmpty()) {
            token = str("token");
        }
        return token.trim();
    }

    /** The user whose token the call carries. */
    public JsonObject user() {
        String userId = backend.store.tokens.get(token());
        if (userId == null) {
            throw new Backend.Refusal("401", "登录已失效，请重新登录");
        }
        return backend.store.byId("user", "userId", userId);
    }

    /** One page of rows, as the app's lists read it: records and total. */
    public JsonObject page(List<JsonObject> rows) {
        int page = Math.max(1, num("page", num("current", 1)));
        int size = Math.max(1, num("size", 20));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            records.add(rows.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("records", records);
        out.addProperty("total", rows.size());
        out.addProperty("size", size);
        out.addProperty("current", page);
        return out;
    }

    private void readMultipart(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = between(head, "name=\"");
            String file = between(head, "filename=\"");
            if (file != null) {
                fileName = file;
                this.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int at = text.indexOf(start);
        return at < 0 ? null : text.substring(at + start.length(), text.indexOf('"', at + start.length()));
    }
}
