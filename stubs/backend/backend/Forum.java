/*
 * Part of the backend replacement (see Backend): the boards 产品交流 (products), 杂谈 (chat) and 行业动态
 * (news), their comments and replies, and media accounts (a user applies, the operator approves with
 * approveMedium / rejectMedium; an approved medium publishes news).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Forum {
    static final String[] MEDIUM = {"mediumName", "city", "address", "introduction", "contact", "contactPhone"};

    private final Store store;

    Forum(Backend backend) {
        this.store = backend.store;
        board(backend, "forumProducts", "/forum/forum-products", "", "addForumArticle", "removeForumArticle");
        board(backend, "forumChat", "/forum/forum-chat", "Chat", "addForumChatArticle", "removeForumChatArticle");
        board(backend, "forumNews", "/forum/forum-news", "News", "addForumNews", "removeForumNews");

        backend.route("/forum/eduoss/fileoss/uploadMediumAuditFile", call -> Rows.upload(backend, call));
        backend.route("/forum/medium-audit/applicantMediumAudit", call -> {
            JsonObject user = call.user();
            if (audit(user) != null || medium(user) != null) {
                throw new Backend.Refusal("500", "已提交过媒体认证");
            }
            JsonObject audit = Rows.copy(new JsonObject(), call, MEDIUM);
            audit.addProperty("mediumAuditId", store.newId());
            audit.addProperty("userId", Store.text(user, "userId"));
            audit.addProperty("mediumId", "");
            audit.addProperty("homeImg", call.str("homeImgFile"));
            audit.addProperty("certificateImg", call.str("certificateImg"));
            audit.addProperty("state", "20");
            audit.addProperty("auditNote", "");
            audit.addProperty("createDate", Rows.now());
            store.table("mediumAudit").add(audit);
            return "提交成功";
        });
        backend.route("/forum/medium-audit/findMediumAudit", call -> {
            JsonObject audit = audit(call.user());
            if (audit == null) {
                throw new Backend.Refusal("273", "未找到认证申请");
            }
            return audit;
        });
        backend.route("/forum/medium-audit/reviseMediumAudit", call -> {
            JsonObject audit = store.byId("mediumAudit", "mediumAuditId", call.str("mediumAuditId"));
            Rows.own(audit, "userId", call.user());
            Rows.copy(audit, call, MEDIUM);
            // An image not sent again stays as it was.
            audit.addProperty("homeImg", call.json.has("homeImgFile") ? call.str("homeImgFile") : Store.text(audit, "homeImg"));
            Rows.copy(audit, call, "certificateImg");
            audit.addProperty("state", Store.text(audit, "mediumId").isEmpty() ? "20" : "30");
            audit.addProperty("auditNote", "");
            return "提交成功";
        });
        backend.route("/forum/medium-audit/revokeMediumAudit", call -> {
            JsonObject audit = store.byId("mediumAudit", "mediumAuditId", call.str("mediumAuditId"));
            Rows.own(audit, "userId", call.user());
            store.table("mediumAudit").remove(audit);
            return "撤回成功";
        });
        backend.route("/forum/forum-medium/findForumMediumState", call -> {
            JsonObject user = call.user();
            JsonObject audit = audit(user);
            JsonObject medium = medium(user);
            JsonObject from = audit != null ? audit : medium != null ? medium : new JsonObject();
            JsonObject data = Rows.pick(from, "mediumId", "mediumName", "homeImg");
            data.addProperty("mediumState", audit != null ? Store.text(audit, "state") : medium != null ? "10" : "00");
            return data;
        });
        backend.route("/forum/forum-medium/findForumMedium", call -> {
            JsonObject medium = medium(call.user());
            if (medium == null) {
                throw new Backend.Refusal("273", "未找到媒体信息");
            }
            return medium;
        });
        backend.route("/forum/forum-medium/findForumMediumListDetails",
                call -> store.byId("medium", "mediumId", call.str("mediumId")));
        backend.route("/forum/forum-medium/reviseForumMedium", call -> {
            // A change of an approved medium goes to the operator's review (state 30).
            JsonObject user = call.user();
            JsonObject medium = store.byId("medium", "mediumId", call.str("mediumId"));
            Rows.own(medium, "userId", user);
            JsonObject audit = audit(user);
            if (audit == null) {
                audit = medium.deepCopy();
                audit.addProperty("mediumAuditId", store.newId());
                audit.addProperty("createDate", Rows.now());
                store.table("mediumAudit").add(audit);
            }
            Rows.copy(audit, call, MEDIUM);
            audit.addProperty("state", "30");
            audit.addProperty("auditNote", "");
            return "已提交审核";
        });
        backend.route("/forum/forum-medium/cancelForumMedium", call -> {
            JsonObject user = call.user();
            JsonObject medium = store.byId("medium", "mediumId", call.str("mediumId"));
            Rows.own(medium, "userId", user);
            store.table("medium").remove(medium);
            store.table("mediumAudit").removeIf(a -> Store.text(a, "userId").equals(Store.text(user, "userId")));
            return "注销成功";
        });
    }

    /** The operator approves a media application: a new medium, or the change of one. Gives the mediumId. */
    public static String approveMedium(Backend backend, String mediumAuditId) {
        Store store = backend.store;
        synchronized (store) {
            JsonObject audit = store.byId("mediumAudit", "mediumAuditId", mediumAuditId);
            JsonObject medium = store.find("medium", m -> Store.text(m, "mediumId").equals(Store.text(audit, "mediumId")));
            if (medium == null) {
                medium = new JsonObject();
                medium.addProperty("mediumId", store.newId());
                medium.addProperty("userId", Store.text(audit, "userId"));
                medium.addProperty("createDate", Rows.now());
                store.table("medium").add(medium);
            }
            for (String field : new String[]{"mediumName", "city", "address", "introduction", "contact", "contactPhone", "homeImg", "certificateImg"}) {
                medium.addProperty(field, Store.text(audit, field));
            }
            store.table("mediumAudit").remove(audit);
            return Store.text(medium, "mediumId");
        }
    }

    /** The operator rejects a media application (state 21, or 31 for a change) with a note. */
    public static void rejectMedium(Backend backend, String mediumAuditId, String auditNote) {
        Store store = backend.store;
        synchronized (store) {
            JsonObject audit = store.byId("mediumAudit", "mediumAuditId", mediumAuditId);
            audit.addProperty("state", "20".equals(Store.text(audit, "state")) ? "21" : "31");
            audit.addProperty("auditNote", auditNote);
        }
    }

    private JsonObject audit(JsonObject user) {
        return store.find("mediumAudit", a -> Store.text(a, "userId").equals(Store.text(user, "userId")));
    }

    private JsonObject medium(JsonObject user) {
        return store.find("medium", m -> Store.text(m, "userId").equals(Store.text(user, "userId")));
    }

    /** One board's paths: posts, comments (f) and replies to comments (m). word names it in the paths. */
    private void board(Backend backend, String table, String base, String word, String add, String remove) {
        String fTable = table + "Fcomment";
        String mTable = table + "Mcomment";
        backend.route(base + "/" + add, call -> {
            JsonObject user = call.user();
            JsonObject post = Rows.copy(new JsonObject(), call, "postHead", "postContent", "sourceType", "postLocation", "sourceIp", "previewContent");
            post.addProperty("postId", store.newId());
            post.addProperty("postUserId", Store.text(user, "userId"));
            post.add("mobjectArray", Rows.array(call.list("mobjectArray")));
            post.addProperty("createDate", Rows.now());
            if (table.equals("forumNews")) {
                // News come from an approved medium, shown under its name and picture.
                JsonObject medium = medium(user);
                if (medium == null) {
                    throw new Backend.Refusal("500", "请先完成媒体认证");
                }
                post.addProperty("mediumId", Store.text(medium, "mediumId"));
                post.addProperty("userName", Store.text(medium, "mediumName"));
                post.addProperty("userAvatarUrl", Store.text(medium, "homeImg"));
                post.addProperty("postType", "M");
            }
            store.table(table).add(post);
            return "发布成功";
        });
        backend.route(base + "/forum" + word + "ArticleList", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject post : Rows.newest(store.all(table, p -> Store.text(p, "postHead").contains(call.str("postHead"))), "postId")) {
                JsonObject out = author(post);
                JsonArray images = post.getAsJsonArray("mobjectArray");
                out.addProperty("mobject", images.size() > 0 ? images.get(0).getAsString() : "");
                out.addProperty("comments", count(fTable, post) + count(mTable, post));
                records.add(out);
            }
            return call.page(records);
        });
        backend.route(base + "/forum" + word + "ArticleDetails", call -> {
            JsonObject out = author(store.byId(table, "postId", call.str("postId")));
            out.add("mobjectImgList", out.remove("mobjectArray"));
            return out;
        });
        backend.route(base + "/" + remove, call -> {
            JsonObject post = store.byId(table, "postId", call.str("postId"));
            Rows.own(post, "postUserId", call.user());
            store.table(table).remove(post);
            store.table(fTable).removeIf(c -> Store.text(c, "postId").equals(call.str("postId")));
            store.table(mTable).removeIf(c -> Store.text(c, "postId").equals(call.str("postId")));
            return "删除成功";
        });

        backend.route(base + "-fcomment/addForum" + word + "PostComment", call -> {
            JsonObject user = call.user();
            JsonObject post = store.byId(table, "postId", call.str("postId"));
            JsonObject comment = Rows.copy(new JsonObject(), call, "postId", "fcommentConent", "fcommentLocation", "sourceIp");
            comment.addProperty("fcommentId", store.newId());
            comment.addProperty("fcommentUserId", Store.text(user, "userId"));
            comment.addProperty("fcommentType", byAuthor(post, user));
            comment.addProperty("createDate", Rows.now());
            store.table(fTable).add(comment);
            return "评论成功";
        });
        backend.route(base + "-fcomment/forum" + word + "PostCommentList", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject comment : Rows.newest(store.all(fTable, c -> Store.text(c, "postId").equals(call.str("postId"))), "fcommentId")) {
                JsonObject out = commenter(comment, "fcommentUserId", "fcommentUsername");
                out.addProperty("fcomments", store.all(mTable, m -> Store.text(m, "connectFcommentId").equals(Store.text(comment, "fcommentId"))).size());
                records.add(out);
            }
            return call.page(records);
        });
        backend.route(base + "-fcomment/removeForum" + word + "PostComment", call -> {
            JsonObject comment = store.byId(fTable, "fcommentId", call.str("fcommentId"));
            Rows.own(comment, "fcommentUserId", call.user());
            store.table(fTable).remove(comment);
            store.table(mTable).removeIf(m -> Store.text(m, "connectFcommentId").equals(call.str("fcommentId")));
            return "删除成功";
        });

        backend.route(base + "-mcomment/addForum" + word + "PostSecondaryComment", call -> {
            JsonObject user = call.user();
            JsonObject post = store.byId(table, "postId", call.str("postId"));
            store.byId(fTable, "fcommentId", call.str("connectFcommentId"));
            JsonObject reply = Rows.copy(new JsonObject(), call, "postId", "connectFcommentId", "mcommentConent", "mcommentLocation",
                    "sourceIp", "connectMcommentUsername", "connectMcommentUserId");
            reply.addProperty("mcommentId", store.newId());
            reply.addProperty("mcommentUserId", Store.text(user, "userId"));
            reply.addProperty("mcommentType", byAuthor(post, user));
            reply.addProperty("createDate", Rows.now());
            store.table(mTable).add(reply);
            return "回复成功";
        });
        backend.route(base + "-mcomment/forum" + word + "PostSecondaryCommentList", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject reply : store.all(mTable, m -> Store.text(m, "connectFcommentId").equals(call.str("connectFcommentId")))) {
                records.add(commenter(reply, "mcommentUserId", "mcommentUsername"));
            }
            return call.page(records);
        });
        backend.route(base + "-mcomment/removeForum" + word + "PostSecondaryComment", call -> {
            JsonObject reply = store.byId(mTable, "mcommentId", call.str("mcommentId"));
            Rows.own(reply, "mcommentUserId", call.user());
            store.table(mTable).remove(reply);
            return "删除成功";
        });
    }

    private int count(String table, JsonObject post) {
        return store.all(table, c -> Store.text(c, "postId").equals(Store.text(post, "postId"))).size();
    }

    /** "S" marks what the post's author wrote (the app labels it 作者). */
    private static String byAuthor(JsonObject post, JsonObject user) {
        return Store.text(post, "postUserId").equals(Store.text(user, "userId")) ? "S" : "O";
    }

    /** The post with its author's name and picture (a news post shows its medium's, or those it kept). */
    private JsonObject author(JsonObject post) {
        JsonObject out = post.deepCopy();
        JsonObject medium = store.find("medium", m -> !Store.text(post, "mediumId").isEmpty()
                && Store.text(m, "mediumId").equals(Store.text(post, "mediumId")));
        if (medium != null) {
            out.addProperty("userName", Store.text(medium, "mediumName"));
            out.addProperty("userAvatarUrl", Store.text(medium, "homeImg"));
        } else if (!out.has("userName")) {
            JsonObject user = Rows.user(store, Store.text(post, "postUserId"));
            out.addProperty("userName", Store.text(user, "userName"));
            out.addProperty("userAvatarUrl", Store.text(user, "userAvatarUrl"));
        }
        return out;
    }

    private JsonObject commenter(JsonObject comment, String userField, String nameField) {
        JsonObject out = comment.deepCopy();
        JsonObject user = Rows.user(store, Store.text(comment, userField));
        out.addProperty(nameField, Store.text(user, "userName"));
        out.addProperty("userAvatarUrl", Store.text(user, "userAvatarUrl"));
        return out;
    }
}
