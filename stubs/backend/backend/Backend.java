/*
 * Replacement of the app's backend server (the real one cannot be had here): a small HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver and Gson) that answers the POST paths the app calls with
 * the envelope the app reads ({"code", "msg", "data"}), keeping its data in memory. Each part of
 * the app's API is a class of this package that registers its paths (Accounts, ...). Uploaded
 * files are kept and served back under /files/. SMS codes are not sent: they are kept and printed.
 * Run alone: java backend.Backend [port]; tests and the start run it in-process on a free port.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    /** A refused call: the app reads the code and shows the message. */
    public static class Refusal extends RuntimeException {
        final String code;
        final Object data;

        public Refusal(String code, String msg) {
            this(code, msg, null);
        }

        public Refusal(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public interface Route {
        Object handle(Call call);
    }

    static final Gson GSON = new Gson();

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Store store = new Store();
    private HttpServer server;

    public Backend() {
        seed(new File(System.getProperty("rmsearch.seed", "stubs/backend/seed.json")));
        new Accounts(this);
        new PurchaseRequests(this);
        new Forum(this);
        new Recruiting(this);
        new Personal(this);
        new Colours(this);
        new Enterprises(this);
        new Products(this);
        new Stock(this);
        new Orders(this);
    }

    /** The operator's back-office data (categories, banners, tags, ...): one table per key. */
    private void seed(File file) {
        try {
            JsonObject tables = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (String table : tables.keySet()) {
                for (JsonElement row : tables.getAsJsonArray(table)) {
                    store.table(table).add(row.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read the seed data " + file, e);
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        System.out.println("backend: listening on " + baseUrl());
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A new login token for the user. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, Store.text(user, "userId"));
        return token;
    }

    /** Keeps an uploaded file and gives the address it is served back under. */
    public String keepFile(String name, byte[] content) {
        String key = (files.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, content);
        return baseUrl() + "/files/" + key;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring("/files/".length()));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        Route route = routes.get(path);
        JsonObject answer = new JsonObject();
        if (route == null) {
            System.out.println("backend: no such path " + path);
            answer.addProperty("code", "404");
            answer.addProperty("msg", "无此接口");
        } else {
            try {
                Call call = new Call(this, exchange, body);
                Object data;
                synchronized (store) {
                    data = route.handle(call);
                }
                answer.addProperty("code", "200");
                answer.addProperty("msg", "成功");
                answer.add("data", GSON.toJsonTree(data));
            } catch (Refusal refusal) {
                answer.addProperty("code", refusal.code);
                answer.addProperty("msg", refusal.getMessage());
                if (refusal.data != null) {
                    answer.add("data", GSON.toJsonTree(refusal.data));
                }
            }
        }
        System.out.println("backend: " + path + " -> " + answer.get("code"));
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JsonObject parse(String text) {
        JsonElement element = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public static void main(String[] args) throws IOException {
        new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
    }
}
