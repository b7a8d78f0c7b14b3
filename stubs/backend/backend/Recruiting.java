/*
 * Part of the backend replacement (see Backend): recruiting. Job posts of an enterprise's members, CVs
 * (with education and work entries), CVs delivered to posts (a copy of the CV at delivery), starred by
 * the enterprise, and CVs of the talent market collected by a user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class Recruiting {
    static final int MAX_POSTS = 10;
    static final int MAX_CVS = 5;
    static final int POST_DAYS = 30;
    static final String[] POST = {"position", "postContent", "salary", "salary1", "salary2", "workLocation", "workAddress",
            "contact", "contactType", "contactValue", "postLocation", "sourceIp"};
    static final String[] CV = {"name", "sex", "age", "workAge", "position", "selfEvaluation", "salary", "contactType",
            "contactValue", "workLocation", "jobHunt", "topDegree"};
    /** A CV's line in the lists: of my CVs, of the market's, of the delivered ones. */
    static final String[] CV_ROW = {"resumeId", "contactValue", "jobHunt", "name", "position", "salary", "topDegree", "workAge"};
    static final String[] CV_MINE = {"resumeId", "contactValue", "jobHunt", "name", "position", "salary", "topDegree", "workAge", "deleteFlag"};
    static final String[] CV_INTO = {"resuintoId", "contactValue", "jobHunt", "name", "position", "salary", "topDegree", "workAge"};

    private final Store store;

    Recruiting(Backend backend) {
        this.store = backend.store;

        // Job posts.
        backend.route("/forum/forum-recruit/addForumRecruit", call -> {
            JsonObject user = call.user();
            JsonObject enterprise = enterprise(user);
            if (posts(enterprise).size() >= MAX_POSTS) {
                throw new Backend.Refusal("500", "最多添加" + MAX_POSTS + "个职位");
            }
            JsonObject post = Rows.copy(new JsonObject(), call, POST);
            post.addProperty("postId", store.newId());
            post.addProperty("postUserId", Store.text(user, "userId"));
            post.addProperty("enterpriseId", Store.text(enterprise, "enterpriseId"));
            post.addProperty("createDate", Rows.now());
            post.addProperty("deleteFlag", "S");
            post.addProperty("expirationDate", "");
            state(post, call.str("saveState"));
            store.table("recruit").add(post);
            return "发布成功";
        });
        backend.route("/forum/forum-recruit/reviseForumRecruit", call -> {
            JsonObject post = ours(call, call.str("postId"));
            for (String field : POST) {
                if (call.json.has(field)) {
                    post.addProperty(field, call.str(field));
                }
            }
            state(post, call.str("saveState"));
            return "修改成功";
        });
        backend.route("/forum/forum-recruit/removeForumRecruit", call -> {
            store.table("recruit").remove(ours(call, call.str("postId")));
            return "删除成功";
        });
        backend.route("/forum/forum-recruit/forumRecruitEnterpriseArticleList", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject post : posts(enterprise(call.user()))) {
                records.add(view(post));
            }
            JsonObject data = call.page(records);
            data.addProperty("maxCount", MAX_POSTS);
            return data;
        });
        backend.route("/forum/forum-recruit/forumRecruitEnterpriseArticleDetails", call -> view(ours(call, call.str("postId"))));
        backend.route("/forum/forum-recruit/forumRecruitArticleList", call -> {
            call.user();
            expire();
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject post : Rows.newest(store.all("recruit", p -> "N".equals(Store.text(p, "deleteFlag"))
                    && Store.text(p, "position").contains(call.str("positionSearch"))
                    && (call.str("enterpriseId").isEmpty() || call.str("enterpriseId").equals(Store.text(p, "enterpriseId")))), "postId")) {
                records.add(view(post));
            }
            return call.page(records);
        });
        backend.route("/forum/forum-recruit/forumRecruitArticleDetails", call -> {
            String userId = Store.text(call.user(), "userId");
            expire();
            JsonObject out = view(store.byId("recruit", "postId", call.str("postId")));
            JsonObject enterprise = new JsonObject();
            enterprise.addProperty("eimage1", Store.text(out, "eimage1"));
            out.add("enterprise", enterprise);
            // For a job seeker the flag tells whether a CV of theirs is delivered to the post.
            out.addProperty("deleteFlag", delivery(userId, call.str("postId")) != null ? "N" : "Y");
            return out;
        });

        // CVs.
        backend.route("/forum/forum-resume/addForumResume", call -> {
            JsonObject user = call.user();
            if (store.all("resume", r -> Store.text(r, "userId").equals(Store.text(user, "userId"))).size() >= MAX_CVS) {
                throw new Backend.Refusal("500", "最多只可以新增" + MAX_CVS + "份简历");
            }
            JsonObject cv = new JsonObject();
            cv.addProperty("resumeId", store.newId());
            cv.addProperty("userId", Store.text(user, "userId"));
            cv.addProperty("createDate", Rows.now());
            fill(cv, call);
            store.table("resume").add(cv);
            return "保存成功";
        });
        backend.route("/forum/forum-resume/reviseMyForumResume", call -> {
            fill(myCv(call), call);
            return "修改成功";
        });
        backend.route("/forum/forum-resume/handOffForumResumeState", call -> {
            JsonObject cv = myCv(call);
            cv.addProperty("deleteFlag", call.str("saveState"));
            return "N".equals(call.str("saveState")) ? "简历已公开" : "简历已隐藏";
        });
        backend.route("/forum/forum-resume/removeForumResume", call -> {
            JsonObject cv = myCv(call);
            store.table("resume").remove(cv);
            store.table("resumeCollect").removeIf(c -> Store.text(c, "resumeId").equals(Store.text(cv, "resumeId")));
            return "删除成功";
        });
        backend.route("/forum/forum-resume/forumResumeMyList", call -> {
            String userId = Store.text(call.user(), "userId");
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject cv : Rows.newest(store.all("resume", r -> userId.equals(Store.text(r, "userId"))), "resumeId")) {
                records.add(Rows.pick(cv, CV_MINE));
            }
            JsonObject data = call.page(records);
            data.addProperty("maxCount", MAX_CVS);
            return data;
        });
        backend.route("/forum/forum-resume/forumResumeMyListDetails", call -> myCv(call));
        backend.route("/forum/forum-resume/forumResumeList", call -> {
            call.user();
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject cv : Rows.newest(store.all("resume", r -> "N".equals(Store.text(r, "deleteFlag"))
                    && Store.text(r, "position").contains(call.str("positionSearch"))), "resumeId")) {
                records.add(Rows.pick(cv, CV_ROW));
            }
            return call.page(records);
        });
        backend.route("/forum/forum-resume/forumResumeListDetails", call -> {
            String userId = Store.text(call.user(), "userId");
            JsonObject out = store.byId("resume", "resumeId", call.str("resumeId")).deepCopy();
            // The app reads collectFlag "1" as collected, "0" as not.
            out.addProperty("collectFlag", collect(userId, call.str("resumeId")) != null ? "1" : "0");
            return out;
        });

        // The talent market's CVs collected by a user.
        backend.route("/forum/forum-resume-collect/addCancelForumResumeCollect", call -> {
            String userId = Store.text(call.user(), "userId");
            JsonObject collect = collect(userId, call.str("resumeId"));
            if (!"Y".equals(call.str("favoritesState"))) {
                store.table("resumeCollect").remove(collect);
                return "已取消收藏";
            }
            if (collect == null) {
                store.byId("resume", "resumeId", call.str("resumeId"));
                collect = new JsonObject();
                collect.addProperty("resumeCollectId", store.newId());
                collect.addProperty("userId", userId);
                collect.addProperty("resumeId", call.str("resumeId"));
                collect.addProperty("createDate", Rows.now());
                store.table("resumeCollect").add(collect);
            }
            return "收藏成功";
        });
        backend.route("/forum/forum-resume-collect/collectionForumResumeCollectList", call -> {
            String userId = Store.text(call.user(), "userId");
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject collect : Rows.newest(store.all("resumeCollect", c -> userId.equals(Store.text(c, "userId"))), "resumeCollectId")) {
                JsonObject cv = store.find("resume", r -> Store.text(r, "resumeId").equals(Store.text(collect, "resumeId")));
                if (cv != null && Store.text(cv, "position").contains(call.str("positionSearch"))) {
                    JsonObject row = Rows.pick(cv, CV_ROW);
                    row.addProperty("resumeCollectId", Store.text(collect, "resumeCollectId"));
                    records.add(row);
                }
            }
            return call.page(records);
        });
        backend.route("/forum/forum-resume-collect/collectionForumResumeCollectListDetails", call -> {
            JsonObject collect = store.byId("resumeCollect", "resumeCollectId", call.str("resumeCollectId"));
            Rows.own(collect, "userId", call.user());
            JsonObject out = store.byId("resume", "resumeId", Store.text(collect, "resumeId")).deepCopy();
            out.addProperty("collectFlag", "1");
            return out;
        });

        // CVs delivered to posts.
        backend.route("/forum/forum-resume-into/addCancelForumResumeInto", call -> {
            JsonObject user = call.user();
            String userId = Store.text(user, "userId");
            JsonObject into = delivery(userId, call.str("recruitId"));
            if (!"N".equals(call.str("saveState"))) {
                if (into == null) {
                    throw new Backend.Refusal("500", "未投递该职位");
                }
                into.addProperty("state", "Y");
                return "已取消投递";
            }
            if (into != null) {
                throw new Backend.Refusal("500", "已投递过该职位");
            }
            expire();
            JsonObject post = store.byId("recruit", "postId", call.str("recruitId"));
            if (!"N".equals(Store.text(post, "deleteFlag"))) {
                throw new Backend.Refusal("500", "该职位已停止招聘");
            }
            JsonObject cv = store.byId("resume", "resumeId", call.str("resumeId"));
            Rows.own(cv, "userId", user);
            into = cv.deepCopy();
            into.addProperty("resuintoId", store.newId());
            into.addProperty("recruitId", Store.text(post, "postId"));
            into.addProperty("enterpriseId", Store.text(post, "enterpriseId"));
            into.addProperty("state", "N");
            into.addProperty("collectFlag", "N");
            into.addProperty("createDate", Rows.now());
            store.table("resumeInto").add(into);
            return "投递成功";
        });
        backend.route("/forum/forum-resume-into/forumResumeIntoMyList", call -> {
            String userId = Store.text(call.user(), "userId");
            expire();
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject into : Rows.newest(store.all("resumeInto", i -> userId.equals(Store.text(i, "userId"))
                    && "N".equals(Store.text(i, "state"))), "resuintoId")) {
                JsonObject post = store.find("recruit", p -> Store.text(p, "postId").equals(Store.text(into, "recruitId")));
                JsonObject row = post == null ? new JsonObject() : view(post);
                row.addProperty("deleteFlag", post == null ? "E" : Store.text(post, "deleteFlag"));
                row.addProperty("resuintoId", Store.text(into, "resuintoId"));
                row.addProperty("postId", Store.text(into, "recruitId"));
                records.add(Rows.pick(row, "deleteFlag", "eimage1", "enterpriseName", "position", "postId", "resuintoId", "salary"));
            }
            return call.page(records);
        });
        backend.route("/forum/forum-resume-into/forumResumeIntoMyListDetails", call -> {
            JsonObject into = store.byId("resumeInto", "resuintoId", call.str("resuintoId"));
            Rows.own(into, "userId", call.user());
            expire();
            JsonObject out = view(store.byId("recruit", "postId", Store.text(into, "recruitId")));
            // A withdrawn delivery shows as closed; otherwise the post's own state shows.
            if (!"N".equals(Store.text(into, "state"))) {
                out.addProperty("deleteFlag", "Y");
            }
            return out;
        });
        backend.route("/forum/forum-resume-into/forumResumeIntoEnterprisePostList", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject post : posts(enterprise(call.user()))) {
                JsonObject row = view(post);
                row.addProperty("resumeCount", received(i -> Store.text(i, "recruitId").equals(Store.text(post, "postId"))).size());
                records.add(row);
            }
            return call.page(records);
        });
        backend.route("/forum/forum-resume-into/forumResumeIntoEnterprisePostResumeList", call -> {
            ours(call, call.str("postId"));
            return call.page(cvRows(received(i -> Store.text(i, "recruitId").equals(call.str("postId"))
                    && Store.text(i, "position").contains(call.str("positionSearch")))));
        });
        backend.route("/forum/forum-resume-into/collectionForumResumeIntoList", call -> {
            String enterpriseId = Store.text(enterprise(call.user()), "enterpriseId");
            return call.page(cvRows(received(i -> enterpriseId.equals(Store.text(i, "enterpriseId")) && "Y".equals(Store.text(i, "collectFlag")))));
        });
        backend.route("/forum/forum-resume-into/forumResumeIntoEnterprisePostResumeListDetails", call -> receivedCv(call));
        backend.route("/forum/forum-resume-into/collectionForumResumeIntoListDetails", call -> receivedCv(call));
        backend.route("/forum/forum-resume-into/addCancelCollectionForumResumeInto", call -> {
            JsonObject into = theirs(call);
            into.addProperty("collectFlag", "Y".equals(call.str("favoritesState")) ? "Y" : "N");
            return "Y".equals(call.str("favoritesState")) ? "已标星" : "已取消标星";
        });
    }

    /** The enterprise the user is a member of (kept by the enterprise part); refused when none. */
    private JsonObject enterprise(JsonObject user) {
        JsonObject member = Staff.member(store, Store.text(user, "userId"));
        JsonObject enterprise = member == null ? null
                : store.find("enterprise", e -> Store.text(e, "enterpriseId").equals(Store.text(member, "enterpriseId")));
        if (enterprise == null) {
            throw new Backend.Refusal("500", "请先加入企业");
        }
        return enterprise;
    }

    /** The enterprise's posts, newest first. */
    private List<JsonObject> posts(JsonObject enterprise) {
        expire();
        String enterpriseId = Store.text(enterprise, "enterpriseId");
        return Rows.newest(store.all("recruit", p -> enterpriseId.equals(Store.text(p, "enterpriseId"))), "postId");
    }

    /** A post of the caller's enterprise; 273 when it is gone. */
    private JsonObject ours(Call call, String postId) {
        JsonObject enterprise = enterprise(call.user());
        JsonObject post = store.byId("recruit", "postId", postId);
        if (!Store.text(post, "enterpriseId").equals(Store.text(enterprise, "enterpriseId"))) {
            throw new Backend.Refusal("500", "无权操作");
        }
        return post;
    }

    /** saveState N publishes the post for POST_DAYS (a live post keeps its date), S takes it down. */
    private void state(JsonObject post, String saveState) {
        if ("N".equals(saveState) && !"N".equals(Store.text(post, "deleteFlag"))) {
            post.addProperty("deleteFlag", "N");
            post.addProperty("expirationDate", Rows.daysLater(POST_DAYS));
        } else if ("S".equals(saveState)) {
            post.addProperty("deleteFlag", "S");
        }
        Rows.modified(post);
    }

    /** Live posts past their date become expired (E). */
    private void expire() {
        String now = Rows.now();
        for (JsonObject post : store.all("recruit", p -> "N".equals(Store.text(p, "deleteFlag"))
                && Store.text(p, "expirationDate").compareTo(now) < 0)) {
            post.addProperty("deleteFlag", "E");
        }
    }

    /** The post with its enterprise's name and picture. */
    private JsonObject view(JsonObject post) {
        JsonObject out = post.deepCopy();
        JsonObject enterprise = store.find("enterprise", e -> Store.text(e, "enterpriseId").equals(Store.text(post, "enterpriseId")));
        out.addProperty("enterpriseName", enterprise == null ? "" : Store.text(enterprise, "enterpriseName"));
        out.addProperty("eimage1", enterprise == null ? "" : Store.text(enterprise, "eimage1"));
        return out;
    }

    private JsonObject myCv(Call call) {
        JsonObject cv = store.byId("resume", "resumeId", call.str("resumeId"));
        Rows.own(cv, "userId", call.user());
        return cv;
    }

    /** The CV's fields and its education and work entries, as the app sends them. */
    private void fill(JsonObject cv, Call call) {
        Rows.copy(cv, call, CV);
        cv.addProperty("deleteFlag", "S".equals(call.str("saveState")) ? "S" : "N");
        Rows.modified(cv);
        cv.add("forumEducation", entries(call, "forumEducationList", cv));
        cv.add("forumExperience", entries(call, "forumExperienceList", cv));
    }

    private static JsonArray entries(Call call, String name, JsonObject cv) {
        JsonArray out = new JsonArray();
        JsonElement list = call.json.get(name);
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) {
                JsonObject entry = item.getAsJsonObject().deepCopy();
                entry.addProperty("resumeId", Store.text(cv, "resumeId"));
                out.add(entry);
            }
        }
        return out;
    }

    private JsonObject collect(String userId, String resumeId) {
        return store.find("resumeCollect", c -> userId.equals(Store.text(c, "userId")) && resumeId.equals(Store.text(c, "resumeId")));
    }

    /** The user's standing delivery to the post. */
    private JsonObject delivery(String userId, String postId) {
        return store.find("resumeInto", i -> userId.equals(Store.text(i, "userId")) && postId.equals(Store.text(i, "recruitId"))
                && "N".equals(Store.text(i, "state")));
    }

    private List<JsonObject> received(Predicate<JsonObject> test) {
        return Rows.newest(store.all("resumeInto", i -> "N".equals(Store.text(i, "state")) && test.test(i)), "resuintoId");
    }

    private static List<JsonObject> cvRows(List<JsonObject> deliveries) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject into : deliveries) {
            rows.add(Rows.pick(into, CV_INTO));
        }
        return rows;
    }

    /** A CV delivered to the caller's enterprise. */
    private JsonObject theirs(Call call) {
        JsonObject enterprise = enterprise(call.user());
        JsonObject into = store.byId("resumeInto", "resuintoId", call.str("resuintoId"));
        if (!Store.text(into, "enterpriseId").equals(Store.text(enterprise, "enterpriseId"))) {
            throw new Backend.Refusal("500", "无权操作");
        }
        return into;
    }

    private JsonObject receivedCv(Call call) {
        JsonObject out = theirs(call).deepCopy();
        out.addProperty("collectFlag", "Y".equals(Store.text(out, "collectFlag")) ? "1" : "0");
        out.add("forumEducationList", out.get("forumEducation"));
        out.add("forumExperienceList", out.get("forumExperience"));
        return out;
    }
}
