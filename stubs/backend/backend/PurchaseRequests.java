/* Part of the backend replacement (see Backend): purchase requests (求购), forum uploads, the caller's area. */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PurchaseRequests {
    /** How many requests a user may have live at once. */
    static final int MAX_LIVE = 10;
    static final String[] FIELDS = {"postHead", "postContent", "contact", "contactValue", "contactType", "postLocation",
            "sourceIp", "productType", "previewContent", "videoUrl", "mobject1", "mobject2", "mobject3", "mobject4", "mobject5"};

    private final Store store;

    PurchaseRequests(Backend backend) {
        this.store = backend.store;
        backend.route("/forum/eduoss/fileoss/uploadForumOssFile", call -> Rows.keep(backend, call));
        backend.route("/ip/ip-address/getIpAddress", call -> {
            call.user();
            // The server listens on the loopback address only, so every caller comes from 127.0.0.1;
            // its area is the operator's row of the address table.
            String ip = "127.0.0.1";
            JsonObject area = store.find("ipArea", a -> ip.equals(Store.text(a, "ip")));
            return Rows.pick(area == null ? new JsonObject() : area, "ip", "province", "city", "districts");
        });
        backend.route("/forum/forum-buy/addForumBuy", call -> {
            JsonObject user = call.user();
            JsonObject post = Rows.copy(new JsonObject(), call, FIELDS);
            post.addProperty("postId", store.newId());
            post.addProperty("postUserId", Store.text(user, "userId"));
            post.addProperty("expirationDays", call.num("expirationDays", 30));
            post.addProperty("createDate", Rows.now());
            Rows.modified(post);
            post.addProperty("lastPushDate", "");
            post.addProperty("expirationDate", "");
            post.addProperty("clicks", 0);
            post.addProperty("deleteFlag", "S");
            if ("1".equals(call.str("saveState"))) {
                publish(post);
            }
            store.table("forumBuy").add(post);
            return "1".equals(call.str("saveState")) ? "发布成功" : "保存成功";
        });
        backend.route("/forum/forum-buy/reviseForumBuy", call -> {
            JsonObject post = mine(call);
            if (call.json.has("mobject1") || call.json.has("mobject2") || call.json.has("mobject3")
                    || call.json.has("mobject4") || call.json.has("mobject5")) {
                for (int i = 1; i <= 5; i++) {
                    post.addProperty("mobject" + i, call.str("mobject" + i));
                }
            }
            List<String> fields = new ArrayList<>(Arrays.asList(FIELDS));
            fields.removeIf(f -> f.startsWith("mobject") || !call.json.has(f));
            fields.forEach(f -> post.addProperty(f, call.str(f)));
            if ("D".equals(call.str("videoUrl"))) {
                post.addProperty("videoUrl", "");
            }
            Rows.modified(post);
            if (call.json.has("expirationDays")) {
                // New validity days count from now; an expired request lives again.
                post.addProperty("expirationDays", call.num("expirationDays", 30));
                if ("N".equals(Store.text(post, "deleteFlag")) || "E".equals(Store.text(post, "deleteFlag"))) {
                    post.addProperty("deleteFlag", "E");
                    publish(post);
                }
            }
            if ("N".equals(call.str("saveState"))) {
                publish(post);
            }
            return "修改成功";
        });
        backend.route("/forum/forum-buy/forumBuySearchList", call -> {
            expire();
            List<String> types = call.list("productTypeSearch");
            types.remove("0");
            List<JsonObject> rows = store.all("forumBuy", p -> !"S".equals(Store.text(p, "deleteFlag"))
                    && Store.text(p, "postHead").contains(call.str("postHead"))
                    && (types.isEmpty() || Arrays.stream(Store.text(p, "productType").split(",")).anyMatch(types::contains)));
            // A push puts the request back on top.
            rows.sort((a, b) -> Store.text(b, "lastPushDate").compareTo(Store.text(a, "lastPushDate")));
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject post : rows) {
                records.add(view(post));
            }
            return call.page(records);
        });
        backend.route("/forum/forum-buy/forumBuySearchListDetails", call -> {
            call.user();
            expire();
            JsonObject post = store.byId("forumBuy", "postId", call.str("postId"));
            post.addProperty("clicks", post.get("clicks").getAsInt() + 1);
            return view(post);
        });
        backend.route("/forum/forum-buy/interiorForumBuySearchList", call -> {
            String userId = Store.text(call.user(), "userId");
            expire();
            boolean found = "F".equals(call.str("deleteFlag"));
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject post : Rows.newest(store.all("forumBuy", p -> userId.equals(Store.text(p, "postUserId"))
                    && found == "F".equals(Store.text(p, "deleteFlag"))
                    && Store.text(p, "postHead").contains(call.str("postHead"))), "postId")) {
                records.add(view(post));
            }
            JsonObject data = call.page(records);
            data.addProperty("maxCount", MAX_LIVE);
            return data;
        });
        backend.route("/forum/forum-buy/interiorForumBuySearchListDetails", call -> {
            expire();
            return view(mine(call));
        });
        backend.route("/forum/forum-buy/removeForumBuy", call -> {
            JsonObject post = mine(call);
            if ("F".equals(call.str("deleteFlag"))) {
                post.addProperty("deleteFlag", "F");
                Rows.modified(post);
                return "已标记为已找到";
            }
            store.table("forumBuy").remove(post);
            store.table("forumBuyContact").removeIf(r -> Store.text(r, "postId").equals(Store.text(post, "postId")));
            store.table("forumBuyForward").removeIf(r -> Store.text(r, "postId").equals(Store.text(post, "postId")));
            return "删除成功";
        });
        backend.route("/forum/forum-buy/forumBuyContactsRecords", call -> {
            record(call, "forumBuyContact");
            return "已记录联系";
        });
        backend.route("/forum/forum-buy/forumBuyForwardRecords", call -> {
            record(call, "forumBuyForward");
            return "已记录分享";
        });
    }

    /** The caller's own request; 273 when it is gone. */
    private JsonObject mine(Call call) {
        JsonObject user = call.user();
        JsonObject post = store.byId("forumBuy", "postId", call.str("postId"));
        Rows.own(post, "postUserId", user);
        return post;
    }

    /** Makes the request live: pushed now, and valid for its days from now unless it already was live. */
    private void publish(JsonObject post) {
        String userId = Store.text(post, "postUserId");
        if (!"N".equals(Store.text(post, "deleteFlag"))) {
            if (store.all("forumBuy", p -> userId.equals(Store.text(p, "postUserId")) && "N".equals(Store.text(p, "deleteFlag"))).size() >= MAX_LIVE) {
                throw new Backend.Refusal("500", "最多同时发布" + MAX_LIVE + "条求购信息");
            }
            post.addProperty("expirationDate", Rows.daysLater(post.get("expirationDays").getAsInt()));
            post.addProperty("deleteFlag", "N");
        }
        post.addProperty("lastPushDate", Rows.now());
    }

    /** Live requests past their expiry date become expired. */
    private void expire() {
        String now = Rows.now();
        for (JsonObject post : store.all("forumBuy", p -> "N".equals(Store.text(p, "deleteFlag"))
                && Store.text(p, "expirationDate").compareTo(now) < 0)) {
            post.addProperty("deleteFlag", "E");
        }
    }

    private void record(Call call, String table) {
        JsonObject user = call.user();
        store.byId("forumBuy", "postId", call.str("postId"));
        JsonObject row = new JsonObject();
        row.addProperty("postId", call.str("postId"));
        row.addProperty("userId", Store.text(user, "userId"));
        row.addProperty("source", call.str("source"));
        row.addProperty("createDate", Rows.now());
        store.table(table).add(row);
    }

    /** The request as the lists and details read it, with its author and counters. */
    private JsonObject view(JsonObject post) {
        String postId = Store.text(post, "postId");
        JsonObject out = post.deepCopy();
        JsonObject user = Rows.user(store, Store.text(post, "postUserId"));
        out.addProperty("userName", Store.text(user, "userName"));
        out.addProperty("userAvatarUrl", Store.text(user, "userAvatarUrl"));
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            if (!Store.text(post, "mobject" + i).isEmpty()) {
                images.add(Store.text(post, "mobject" + i));
            }
        }
        out.add("imgUrlList", Rows.array(images));
        out.addProperty("contacts", store.all("forumBuyContact", r -> postId.equals(Store.text(r, "postId")))
                .stream().map(r -> Store.text(r, "userId")).distinct().count());
        out.addProperty("forwards", store.all("forumBuyForward", r -> postId.equals(Store.text(r, "postId"))).size());
        return out;
    }
}
