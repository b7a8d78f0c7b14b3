/*
 * Part of the backend replacement (see Backend): the profile (avatar, name, phone), feedback with the
 * operator's replies (replyFeedback), and the video tutorials (the operator's seed data).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Personal {
    private final Store store;

    Personal(Backend backend) {
        this.store = backend.store;
        backend.route("/eduoss/fileoss/uploadOssFile", call -> {
            String url = Rows.keep(backend, call);
            call.user().addProperty("userAvatarUrl", url);
            return url;
        });
        backend.route("/user/reviseUserName", call -> {
            if (call.str("userName").trim().isEmpty()) {
                throw new Backend.Refusal("500", "请输入用户名");
            }
            call.user().addProperty("userName", call.str("userName").trim());
            return "修改成功";
        });
        backend.route("/user/revisePhone", call -> {
            JsonObject user = call.user();
            String phone = call.str("phone");
            if (call.str("code").isEmpty() || !call.str("code").equals(store.smsCodes.get(phone))) {
                throw new Backend.Refusal("500", "验证码错误");
            }
            if (store.find("user", u -> phone.equals(Store.text(u, "phone"))) != null) {
                throw new Backend.Refusal("500", "该手机号已注册");
            }
            store.smsCodes.remove(phone);
            user.addProperty("phone", phone);
            return "修改成功";
        });

        backend.route("/eduoss/fileoss/uploadOssFeedbackFile", call -> Rows.upload(backend, call));
        backend.route("/feedback/addFeedback", call -> {
            JsonObject user = call.user();
            JsonObject feedback = Rows.copy(new JsonObject(), call, "fbDescribe", "fbVideo", "fbType", "fbPhone", "fbImg1", "fbImg2", "fbImg3");
            feedback.addProperty("fbId", store.newId());
            feedback.addProperty("userId", Store.text(user, "userId"));
            feedback.addProperty("createDate", Rows.now());
            feedback.addProperty("fbrFlag", "W");
            feedback.addProperty("fbrContent", "");
            feedback.addProperty("fbrDate", "");
            store.table("feedback").add(feedback);
            return "提交成功";
        });
        backend.route("/feedback/feedbackSearchList", call -> {
            String userId = Store.text(call.user(), "userId");
            return call.page(Rows.newest(store.all("feedback", f -> userId.equals(Store.text(f, "userId"))), "fbId"));
        });
        backend.route("/feedback/feedbackSearchListDetails", call -> {
            JsonObject out = mine(call).deepCopy();
            List<String> images = new ArrayList<>();
            for (String field : new String[]{"fbImg1", "fbImg2", "fbImg3"}) {
                if (!Store.text(out, field).isEmpty()) {
                    images.add(Store.text(out, field));
                }
            }
            out.add("imgList", Rows.array(images));
            return out;
        });
        backend.route("/feedback/reviseFeedback", call -> {
            // The user has read the reply.
            JsonObject feedback = mine(call);
            if ("Y".equals(Store.text(feedback, "fbrFlag"))) {
                feedback.addProperty("fbrFlag", "R");
            }
            return "已读";
        });

        backend.route("/forum/vt-group/getVtGroupList", call -> call.page(store.table("vtGroup")));
        backend.route("/forum/vt-details/getVtDetailsList", call -> {
            String group = call.str("vtGroupId");
            return call.page(store.all("vtDetails", v -> (group.isEmpty() || group.equals("0") || group.equals(Store.text(v, "vtGroupId")))
                    && Store.text(v, "terminal").contains(call.str("terminal"))
                    && Store.text(v, "vtDetailsName").contains(call.str("vtDetailsName"))));
        });
    }

    /** The operator's reply to a feedback entry (the app shows it as 已回复). */
    public static void replyFeedback(Backend backend, String fbId, String content) {
        synchronized (backend.store) {
            JsonObject feedback = backend.store.byId("feedback", "fbId", fbId);
            feedback.addProperty("fbrFlag", "Y");
            feedback.addProperty("fbrContent", content);
            feedback.addProperty("fbrDate", Rows.now());
        }
    }

    private JsonObject mine(Call call) {
        JsonObject feedback = store.byId("feedback", "fbId", call.str("fbId"));
        Rows.own(feedback, "userId", call.user());
        return feedback;
    }
}
