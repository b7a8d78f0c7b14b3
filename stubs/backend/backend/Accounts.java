/* Part of the backend replacement (see Backend): accounts, SMS codes, logins, tokens, the survey. */
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

class Accounts {
    private final Backend backend;
    private final Store store;
    private final Random random = new Random();

    Accounts(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        backend.route("/user/getRegCode", this::sendCode);
        backend.route("/user/getPhoneCode", this::sendCode);
        backend.route("/user/reg", this::register);
        backend.route("/user/login", call -> {
            JsonObject user = store.find("user", u -> call.str("account").equals(Store.text(u, "phone")));
            if (user == null || Store.text(user, "passwd").isEmpty() || !Store.text(user, "passwd").equals(call.str("passwd"))) {
                throw new Backend.Refusal("500", "账号或密码错误");
            }
            return login(user, call.str("spType"));
        });
        backend.route("/user/phoneCodeLogin", call -> {
            checkCode(call.str("phone"), call.str("code"));
            JsonObject user = store.find("user", u -> call.str("phone").equals(Store.text(u, "phone")));
            return login(user == null ? newUser(call.str("phone")) : user, call.str("spType"));
        });
        backend.route("/user/retrievePassword", call -> {
            checkCode(call.str("phone"), call.str("code"));
            JsonObject user = store.find("user", u -> call.str("phone").equals(Store.text(u, "phone")));
            if (user == null) {
                throw new Backend.Refusal("500", "该手机号未注册");
            }
            user.addProperty("passwd", call.str("passwd"));
            return "修改成功";
        });
        backend.route("/user/refreshToken", call -> {
            JsonObject user = call.user();
            store.tokens.remove(call.token());
            JsonObject data = flags(user, call.str("spType"));
            data.addProperty("token", backend.issueToken(user));
            return data;
        });
        backend.route("/user/changeUserType", call -> flags(call.user(), call.str("spType")));
        backend.route("/user/logout", call -> {
            call.user();
            store.tokens.remove(call.token());
            return "退出成功";
        });
        backend.route("/user/deleteUser", call -> {
            JsonObject user = call.user();
            store.tokens.remove(call.token());
            store.table("user").remove(user);
            return "注销成功";
        });
        backend.route("/user/getUserInfo", call -> {
            JsonObject user = call.user().deepCopy();
            user.remove("passwd");
            return user;
        });
        backend.route("/user/mobileAppAuthorizationLogin", call -> {
            // The WeChat authorisation code stands for the WeChat account that gave it.
            String openId = "wx-" + call.str("code");
            JsonObject user = store.find("user", u -> openId.equals(Store.text(u, "openId")));
            if (user == null) {
                JsonObject data = new JsonObject();
                data.addProperty("appKey", openId);
                throw new Backend.Refusal("2001", "请绑定手机号", data);
            }
            return login(user, "");
        });
        backend.route("/user/mobileAppAuthorizationBindPhone", call -> {
            checkCode(call.str("phone"), call.str("code"));
            JsonObject user = store.find("user", u -> call.str("phone").equals(Store.text(u, "phone")));
            if (call.str("appKey").isEmpty() || user != null && !Store.text(user, "openId").isEmpty()) {
                // The app then offers to log in with the phone instead.
                throw new Backend.Refusal("2002", "该手机号已绑定其他微信");
            }
            user = user == null ? newUser(call.str("phone")) : user;
            user.addProperty("openId", call.str("appKey"));
            user.addProperty("apOpenIdState", "Y");
            return login(user, call.str("spType"));
        });
        backend.route("/user/appWxAuthorizationBind", call -> {
            JsonObject user = call.user();
            if (store.find("user", u -> u != user && ("wx-" + call.str("code")).equals(Store.text(u, "openId"))) != null) {
                throw new Backend.Refusal("500", "该微信已绑定其他账号");
            }
            user.addProperty("openId", "wx-" + call.str("code"));
            user.addProperty("apOpenIdState", "Y");
            return "绑定成功";
        });
        backend.route("/user-identity/getUserIdentity", call -> {
            call.user();
            JsonObject data = new JsonObject();
            data.add("userIdentityList", Backend.GSON.toJsonTree(
                    store.all("userIdentity", i -> call.str("spType").equals(Store.text(i, "spType")))));
            return data;
        });
        backend.route("/user/addUserSurveys", call -> {
            JsonObject user = call.user();
            user.addProperty("P".equals(call.str("spType")) ? "procureInvestigateFlag" : "supplyInvestigateFlag", "N");
            user.addProperty("typeNote", call.str("typeNote"));
            user.addProperty("iuserCode", call.str("iuserCode"));
            return "提交成功";
        });
    }

    private Object sendCode(Call call) {
        String phone = call.str("phone");
        if (phone.length() != 11) {
            throw new Backend.Refusal("500", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(phone, code);
        // Unlike a real SMS gateway, this only prints the code to standard output and keeps it in
        // memory, so a client must read it from the log; each new request for the same phone
        // replaces the kept code.
        System.out.println("backend: SMS code for " + phone + " is " + code);
        return "发送成功";
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) {
            throw new Backend.Refusal("500", "验证码错误");
        }
        store.smsCodes.remove(phone);
    }

    private Object register(Call call) {
        checkCode(call.str("phone"), call.str("code"));
        if (store.find("user", u -> call.str("phone").equals(Store.text(u, "phone"))) != null) {
            throw new Backend.Refusal("500", "该手机号已注册");
        }
        return login(newUser(call.str("phone")), "");
    }

    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", store.newId());
        user.addProperty("phone", phone);
        user.addProperty("userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.addProperty("userAvatarUrl", "");
        user.addProperty("spType", "P");
        user.addProperty("procureInvestigateFlag", "I");
        user.addProperty("supplyInvestigateFlag", "I");
        user.addProperty("apOpenIdState", "N");
        user.addProperty("ofOpenIdState", "N");
        store.table("user").add(user);
        return user;
    }

    /** The user's role (changed when the app names one) and survey flags. */
    private JsonObject flags(JsonObject user, String spType) {
        if (spType.equals("P") || spType.equals("S")) {
            user.addProperty("spType", spType);
        }
        JsonObject data = new JsonObject();
        for (String field : List.of("spType", "procureInvestigateFlag", "supplyInvestigateFlag")) {
            data.addProperty(field, Store.text(user, field));
        }
        return data;
    }

    private JsonObject login(JsonObject user, String spType) {
        JsonObject info = flags(user, spType);
        for (String field : List.of("userId", "phone", "userName")) {
            info.addProperty(field, Store.text(user, field));
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", backend.issueToken(user));
        data.add("userInfo", info);
        return data;
    }
}
