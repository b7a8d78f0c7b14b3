/* Part of the backend replacement (see Backend): enterprises, their audits (creation, change,
 * disbanding: approved by the operator through approveEnterprise / rejectEnterprise, which no app
 * path calls), members and permissions, join / quit requests and invitations, favourites, visits,
 * contact and forward records, invoice details. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Enterprises {
    static final String[] INFO = {"enterpriseName", "legalPerson", "enterpriseTelephone", "city", "address",
            "introduction", "contact", "contactTelephone", "eimage1", "permit"};
    static final String[] MODULES = {"p_l", "c_m", "e_i", "p_c", "o_m", "p_m", "f_s", "i_m", "a_m"};
    private static final String[] INVOICE = {"invoiceTitle", "taxNumber", "bankName", "bankAccount", "invoiceAddress", "invoicePhone"};
    private final Store store;

    Enterprises(Backend backend) {
        this.store = backend.store;
        backend.route("/enterprise-audit/applicantEnterpriseUploadFile", call -> Rows.upload(backend, call));
        backend.route("/enterprise-audit/applicantEnterprise", call -> {
            String uid = uid(call.user());
            if (Staff.member(store, uid) != null) {
                throw new Backend.Refusal("500", "您已加入企业");
            }
            JsonObject pending = store.find("intoApply", a -> "W".equals(Store.text(a, "handleFlag"))
                    && uid.equals(Store.text(a, "userId")) && "JI".contains(Store.text(a, "applyType")));
            if (pending != null) {
                throw new Backend.Refusal("275", "您有待处理的加入申请或邀请", Store.text(pending, "applyId"));
            }
            JsonObject audit = openAudit("C", "applicantId", uid);
            audit = audit == null ? newAudit("C", uid, "") : audit;
            fill(audit, call);
            audit.addProperty("iuserCode", call.str("iuserCode"));
            return "提交成功，请等待审核";
        });
        backend.route("/enterprise-audit/findEnterpriseAudit", call -> {
            String uid = uid(call.user());
            JsonObject audit = openAudit(Staff.member(store, uid) == null ? "C" : "U", "applicantId", uid);
            if (audit == null) {
                throw new Backend.Refusal("273", "暂无申请");
            }
            JsonObject out = Rows.pick(audit, INFO);
            for (String field : new String[]{"auditNumber", "auditNote", "iuserCode"}) {
                out.addProperty(field, Store.text(audit, field));
            }
            return out;
        });
        backend.route("/enterprise-audit/findEnterpriseAuditStateAndInfo", call -> status(call.user()));
        backend.route("/enterprise-audit/revokeEnterpriseAudit", call -> {
            String uid = uid(call.user());
            // The application screen sends no auditNumber for 012/031/032: the caller's own open application.
            JsonObject own = call.str("auditNumber").isEmpty() ? openAudit(Staff.member(store, uid) == null ? "C" : "U", "applicantId", uid) : null;
            JsonObject audit = own != null ? own : store.byId("enterpriseAudit", "auditNumber", call.str("auditNumber"));
            boolean mine = "D".equals(Store.text(audit, "kind"))
                    ? "Y".equals(Store.text(Staff.of(call), "dcPermissionFlag")) && Store.text(Staff.of(call), "enterpriseId").equals(Store.text(audit, "enterpriseId"))
                    : uid.equals(Store.text(audit, "applicantId"));
            if (!mine || !"WR".contains(Store.text(audit, "status"))) {
                throw new Backend.Refusal("275", "该申请已处理");
            }
            audit.addProperty("status", "X");
            return "撤销成功";
        });

        backend.route("/enterprise/enterpriseList", call -> call.page(search(call.str("enterpriseName"), "", "")));
        // The search by place sends city "0" for anywhere.
        backend.route("/enterprise/openEnterpriseSearchList", call ->
                call.page(search(call.str("enterpriseName"), "0".equals(call.str("city")) ? "" : call.str("city"), call.str("address"))));
        backend.route("/enterprise/findNewEnterpriseList", call -> call.page(search("", "", "")));
        backend.route("/enterprise/findByIdEnterprise", call -> Rows.pick(enterprise(call.str("enterpriseId")), INFO));
        backend.route("/enterprise/findByIdEnterpriseInfo", call -> {
            JsonObject e = enterprise(call.str("enterpriseId"));
            JsonObject user = Staff.optUser(call);
            JsonObject out = Rows.pick(e, INFO);
            for (String field : new String[]{"enterpriseId", "collects", "forwards"}) {
                out.addProperty(field, Store.text(e, field));
            }
            out.addProperty("efState", user != null && favourite(uid(user), Store.text(e, "enterpriseId")) != null ? "Y" : "N");
            if (user != null) {
                store.table("enterpriseVisit").removeIf(v -> uid(user).equals(Store.text(v, "userId")) && Store.text(e, "enterpriseId").equals(Store.text(v, "enterpriseId")));
                JsonObject visit = new JsonObject();
                visit.addProperty("visitId", store.newId());
                visit.addProperty("userId", uid(user));
                visit.addProperty("enterpriseId", Store.text(e, "enterpriseId"));
                store.table("enterpriseVisit").add(visit);
            }
            return out;
        });
        backend.route("/enterprise/enterpriseUserFootmarksList", call -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : Staff.newest(store.all("enterpriseVisit", v -> call.str("enterpriseId").equals(Store.text(v, "enterpriseId"))), "visitId")) {
                JsonObject row = new JsonObject();
                row.addProperty("userName", Store.text(Rows.user(store, Store.text(v, "userId")), "userName"));
                out.add(row);
            }
            return call.page(out);
        });
        backend.route("/enterprise/reviseEnterprise", call -> {
            JsonObject member = Staff.can(call, "e_i");
            JsonObject audit = openAudit("U", "applicantId", uid(call.user()));
            if (audit == null) {
                audit = newAudit("U", uid(call.user()), Store.text(member, "enterpriseId"));
                for (String field : INFO) {
                    audit.addProperty(field, Store.text(enterprise(Store.text(member, "enterpriseId")), field));
                }
            }
            fill(audit, call);
            return "提交成功，请等待审核";
        });
        backend.route("/enterprise/disbandEnterprise", call -> {
            JsonObject member = Staff.of(call);
            if (!"Y".equals(Store.text(member, "dcPermissionFlag"))) {
                throw new Backend.Refusal("500", "只有管理员可以解散企业");
            }
            if (openAudit("D", "enterpriseId", Store.text(member, "enterpriseId")) != null) {
                throw new Backend.Refusal("275", "解散申请审核中");
            }
            newAudit("D", uid(call.user()), Store.text(member, "enterpriseId"));
            return "已提交解散申请";
        });

        backend.route("/enterprise-user/enterpriseUserList", call -> {
            JsonObject filter = call.json.has("userPermission") ? call.json.getAsJsonObject("userPermission") : new JsonObject();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store.all("enterpriseUser", m -> Store.text(m, "enterpriseId").equals(Staff.enterpriseId(call))
                    && Staff.like(m, "ecardName", call.str("ecardName")))) {
                boolean match = true;
                for (String key : filter.keySet()) {
                    match &= Store.text(filter, key).equals(Store.text(m.getAsJsonObject("userPermission"), key));
                }
                if (match) {
                    out.add(card(m));
                }
            }
            return call.page(out);
        });
        backend.route("/enterprise-user/enterpriseUserListDetails", call ->
                card(Staff.ownRow(call, "enterpriseUser", "recordeId", call.str("recordeId"))));
        backend.route("/enterprise-user/userFindNameCard", call -> card(Staff.of(call)));
        backend.route("/enterprise-user/reviseNameCard", call -> {
            JsonObject m = Staff.ownRow(call, "enterpriseUser", "recordeId", call.str("recordeId"));
            Rows.copy(m, call, "ecardName", "ecardPhone", "sex", "ecardNote");
            return "修改成功";
        });
        backend.route("/enterprise-user/enterpriseUserRevisePermission", call -> revise(call, List.of(call.str("recordeId"))));
        backend.route("/enterprise-user/enterpriseUserRevisePermissionList", call -> revise(call, call.list("recordeIdList")));
        backend.route("/enterprise-user/removeEnterpriseUser", call -> {
            Staff.can(call, "p_m");
            JsonObject m = Staff.ownRow(call, "enterpriseUser", "recordeId", call.str("recordeId"));
            if ("Y".equals(Store.text(m, "dcPermissionFlag"))) {
                throw new Backend.Refusal("500", "不能移除管理员");
            }
            store.table("enterpriseUser").remove(m);
            notice("D", Store.text(m, "userId"), Store.text(m, "enterpriseId"));
            return "移除成功";
        });

        // Join / quit requests (applyType J / Q, by the user) and invitations (I, by the enterprise).
        backend.route("/into-eapply/userApplyJoinEnterprise", call -> {
            String uid = uid(call.user());
            enterprise(call.str("enterpriseId"));
            if (Staff.member(store, uid) != null) {
                throw new Backend.Refusal("500", "您已加入企业");
            }
            JsonObject pending = store.find("intoApply", a -> uid.equals(Store.text(a, "userId"))
                    && "J".equals(Store.text(a, "applyType")) && "W".equals(Store.text(a, "handleFlag")));
            if (pending != null) {
                throw new Backend.Refusal("275", "您已有待审核的加入申请", Store.text(pending, "applyId"));
            }
            newApply("J", uid, uid, call.str("enterpriseId"));
            return "申请已提交，请等待管理员审核";
        });
        backend.route("/into-eapply/userApplyQuitEnterprise", call -> {
            JsonObject m = Staff.of(call);
            if (store.find("intoApply", a -> uid(call.user()).equals(Store.text(a, "userId"))
                    && "Q".equals(Store.text(a, "applyType")) && "W".equals(Store.text(a, "handleFlag"))) != null) {
                throw new Backend.Refusal("275", "退出申请审核中");
            }
            newApply("Q", uid(call.user()), uid(call.user()), Store.text(m, "enterpriseId"));
            return "申请已提交，请等待管理员审核";
        });
        backend.route("/into-eapply/userRevokeJoinEnterprise", call -> {
            JsonObject apply = store.byId("intoApply", "applyId", call.str("applyId"));
            if (!uid(call.user()).equals(Store.text(apply, "userId")) || !"W".equals(Store.text(apply, "handleFlag"))) {
                throw new Backend.Refusal("275", "该申请已处理");
            }
            store.table("intoApply").remove(apply);
            return "撤销成功";
        });
        backend.route("/into-eapply/userFindJoinEnterprise", call -> {
            String uid = uid(call.user());
            return call.page(applies(store.all("intoApply", a -> uid.equals(Store.text(a, "userId")) && !"Y".equals(Store.text(a, "hideU")))));
        });
        backend.route("/into-eapply/applyEnterpriseEmptyUserInfo", call -> {
            String uid = uid(call.user());
            store.table("intoApply").removeIf(a -> uid.equals(Store.text(a, "userId")) && "J".equals(Store.text(a, "applyType")) && "W".equals(Store.text(a, "handleFlag")));
            for (JsonObject a : store.all("intoApply", a -> uid.equals(Store.text(a, "userId")) && "I".equals(Store.text(a, "applyType")) && "W".equals(Store.text(a, "handleFlag")))) {
                handle(a, uid, "N");
            }
            return "清除成功";
        });
        backend.route("/into-eapply/enterpriseApproval", call -> {
            String eid = Staff.enterpriseId(call);
            // Join and quit requests while they wait, and the invitations.
            return call.page(applies(store.all("intoApply", a -> eid.equals(Store.text(a, "enterpriseId")) && !"Y".equals(Store.text(a, "hideE"))
                    && ("I".equals(Store.text(a, "applyType")) || "W".equals(Store.text(a, "handleFlag")))
                    && Staff.like(Rows.user(store, Store.text(a, "userId")), "phone", call.str("phone")))));
        });
        backend.route("/into-eapply/enterpriseApprovalDetails", call -> applyRow(store.byId("intoApply", "applyId", call.str("applyId"))));
        backend.route("/into-eapply/enterpriseInviteUserListDetails", call -> {
            // The invitation as the enterprise sees it: the invited user's name and picture.
            JsonObject out = applyRow(store.byId("intoApply", "applyId", call.str("applyId")));
            out.addProperty("userName", Store.text(out, "targetUserName"));
            out.addProperty("userAvatarUrl", Store.text(out, "targetUserAvatarUrl"));
            return out;
        });
        backend.route("/into-eapply/enterpriseApprovalPass", call -> decide(call, "Y"));
        backend.route("/into-eapply/enterpriseApprovalDisagree", call -> decide(call, "N"));
        backend.route("/into-eapply/enterpriseApprovalEmptyOne", call -> {
            JsonObject apply = store.byId("intoApply", "applyId", call.str("applyId"));
            if ("W".equals(Store.text(apply, "handleFlag"))) {
                throw new Backend.Refusal("275", "该申请尚未处理");
            }
            apply.addProperty(uid(call.user()).equals(Store.text(apply, "userId")) ? "hideU" : "hideE", "Y");
            return "清除成功";
        });
        backend.route("/into-eapply/findByPhoneUser", call -> {
            call.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : store.all("user", u -> !call.str("phone").isEmpty() && Staff.like(u, "phone", call.str("phone")))) {
                out.add(Rows.pick(u, "userId", "userName", "phone", "userAvatarUrl"));
            }
            return call.page(out);
        });
        backend.route("/into-eapply/enterpriseInviteUser", call -> {
            JsonObject m = Staff.can(call, "p_m");
            String target = call.str("targetUserId");
            store.byId("user", "userId", target);
            if (Staff.member(store, target) != null) {
                throw new Backend.Refusal("500", "该用户已加入企业");
            }
            if (store.find("intoApply", a -> target.equals(Store.text(a, "userId")) && "I".equals(Store.text(a, "applyType"))
                    && "W".equals(Store.text(a, "handleFlag")) && Store.text(m, "enterpriseId").equals(Store.text(a, "enterpriseId"))) != null) {
                throw new Backend.Refusal("275", "已邀请该用户，等待对方处理");
            }
            newApply("I", target, uid(call.user()), Store.text(m, "enterpriseId"));
            return "邀请已发送";
        });
        backend.route("/into-eapply/enterpriseRevokeJoinUser", call -> {
            JsonObject apply = store.byId("intoApply", "applyId", call.str("applyId"));
            if (!Store.text(apply, "enterpriseId").equals(Staff.enterpriseId(call)) || !"W".equals(Store.text(apply, "handleFlag"))) {
                throw new Backend.Refusal("275", "该邀请已处理");
            }
            store.table("intoApply").remove(apply);
            return "撤回成功";
        });

        backend.route("/enterprise-favorites/addCancelEnterpriseFavorites", call -> {
            String uid = uid(call.user());
            String eid = Store.text(enterprise(call.str("enterpriseId")), "enterpriseId");
            JsonObject fav = favourite(uid, eid);
            if ("Y".equals(call.str("efState")) && fav == null) {
                fav = new JsonObject();
                fav.addProperty("efId", store.newId());
                fav.addProperty("userId", uid);
                fav.addProperty("enterpriseId", eid);
                store.table("enterpriseFavorite").add(fav);
            } else if (!"Y".equals(call.str("efState")) && fav != null) {
                store.table("enterpriseFavorite").remove(fav);
            }
            enterprise(eid).addProperty("collects", store.all("enterpriseFavorite", f -> eid.equals(Store.text(f, "enterpriseId"))).size());
            return "Y".equals(call.str("efState")) ? "收藏成功" : "已取消收藏";
        });
        backend.route("/enterprise-favorites/findEnterpriseFavoritesList", call -> {
            String uid = uid(call.user());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : Staff.newest(store.all("enterpriseFavorite", f -> uid.equals(Store.text(f, "userId"))), "efId")) {
                JsonObject e = store.find("enterprise", x -> Store.text(x, "enterpriseId").equals(Store.text(f, "enterpriseId")));
                JsonObject row = Rows.pick(e == null ? new JsonObject() : e, "enterpriseId", "enterpriseName", "eimage1", "city", "address");
                row.addProperty("efId", Store.text(f, "efId"));
                row.addProperty("enterpriseId", Store.text(f, "enterpriseId"));
                out.add(row);
            }
            return call.page(out);
        });
        backend.route("/enterprise-contacts-details/enterpriseContactsRecords", call -> count(call, "contacts"));
        backend.route("/enterprise-forwards-details/enterpriseForwardRecords", call -> count(call, "forwards"));

        backend.route("/enterprise-invoice/findEnterpriseInvoice", call -> {
            String eid = Staff.enterpriseId(call);
            JsonObject invoice = store.find("invoice", i -> eid.equals(Store.text(i, "enterpriseId")));
            return Rows.pick(invoice == null ? new JsonObject() : invoice, INVOICE);
        });
        backend.route("/enterprise-invoice/reviseEnterpriseInvoice", call -> {
            String eid = Staff.enterpriseId(call);
            JsonObject invoice = store.find("invoice", i -> eid.equals(Store.text(i, "enterpriseId")));
            if (invoice == null) {
                invoice = new JsonObject();
                invoice.addProperty("enterpriseId", eid);
                store.table("invoice").add(invoice);
            }
            Rows.copy(invoice, call, INVOICE);
            return "保存成功";
        });
    }

    /** Operator use only (no app path): the back office's view of the store, registering no path. */
    private Enterprises(Store store) {
        this.store = store;
    }

    /** The operator approves an application (creation, change or disbanding; auditNumber as
     * findEnterpriseAuditStateAndInfo gives it); a created enterprise gets the applicant as administrator. */
    public static void approveEnterprise(Backend backend, String auditNumber) {
        new Enterprises(backend.store).approve(auditNumber);
    }

    /** The operator rejects an application, with the note the applicant reads. */
    public static void rejectEnterprise(Backend backend, String auditNumber, String note) {
        new Enterprises(backend.store).reject(auditNumber, note);
    }

    private void approve(String auditNumber) {
        synchronized (store) {
            JsonObject audit = pendingAudit(auditNumber);
            audit.addProperty("status", "Y");
            String kind = Store.text(audit, "kind");
            if (kind.equals("C")) {
                JsonObject e = Rows.pick(audit, INFO);
                e.addProperty("enterpriseId", store.newId());
                e.addProperty("createDate", Rows.now());
                e.addProperty("collects", 0);
                e.addProperty("forwards", 0);
                e.addProperty("contacts", 0);
                store.table("enterprise").add(e);
                addMember(Store.text(e, "enterpriseId"), Store.text(audit, "applicantId"), true);
            } else if (kind.equals("U")) {
                JsonObject e = enterprise(Store.text(audit, "enterpriseId"));
                for (String field : INFO) {
                    e.addProperty(field, Store.text(audit, field));
                }
            } else {
                String eid = Store.text(audit, "enterpriseId");
                enterprise(eid).addProperty("disbanded", "Y");
                for (JsonObject m : store.all("enterpriseUser", m -> eid.equals(Store.text(m, "enterpriseId")))) {
                    store.table("enterpriseUser").remove(m);
                    notice("XD", Store.text(m, "userId"), eid);
                }
                store.table("intoApply").removeIf(a -> eid.equals(Store.text(a, "enterpriseId")) && "W".equals(Store.text(a, "handleFlag")));
            }
        }
    }

    private void reject(String auditNumber, String note) {
        synchronized (store) {
            JsonObject audit = pendingAudit(auditNumber);
            audit.addProperty("status", "R");
            audit.addProperty("auditNote", note);
        }
    }

    /** The caller's enterprise state (000, 011, 012, 020, 031, 032, 041, 042, 061) and permissions. */
    private JsonObject status(JsonObject user) {
        String uid = uid(user);
        JsonObject m = Staff.member(store, uid);
        JsonObject data = new JsonObject();
        String state = "000";
        String number = "";
        if (m == null) {
            JsonObject audit = openAudit("C", "applicantId", uid);
            if (audit != null) {
                state = "W".equals(Store.text(audit, "status")) ? "011" : "012";
                number = Store.text(audit, "auditNumber");
            }
        } else {
            String eid = Store.text(m, "enterpriseId");
            JsonObject quit = store.find("intoApply", a -> uid.equals(Store.text(a, "userId"))
                    && "Q".equals(Store.text(a, "applyType")) && "W".equals(Store.text(a, "handleFlag")));
            JsonObject disband = openAudit("D", "enterpriseId", eid);
            JsonObject change = openAudit("U", "applicantId", uid);
            if (quit != null) {
                state = "061";
                number = Store.text(quit, "applyId");
            } else if (disband != null) {
                state = "W".equals(Store.text(disband, "status")) ? "041" : "042";
                number = Store.text(disband, "auditNumber");
            } else if (change != null) {
                state = "W".equals(Store.text(change, "status")) ? "031" : "032";
                number = Store.text(change, "auditNumber");
            } else {
                state = "020";
            }
            data.addProperty("enterpriseId", eid);
            data.addProperty("enterpriseName", Store.text(enterprise(eid), "enterpriseName"));
        }
        data.addProperty("state", state);
        data.addProperty("auditNumber", number);
        data.addProperty("dcPermissionFlag", m == null ? "N" : Store.text(m, "dcPermissionFlag"));
        data.add("userPermission", m == null ? permissions("D") : m.getAsJsonObject("userPermission"));
        return data;
    }

    private static String uid(JsonObject user) {
        return Store.text(user, "userId");
    }

    /** A live (not disbanded) enterprise; 273 otherwise. */
    private JsonObject enterprise(String id) {
        JsonObject e = store.byId("enterprise", "enterpriseId", id);
        if ("Y".equals(Store.text(e, "disbanded"))) {
            throw new Backend.Refusal("273", "该企业已解散");
        }
        return e;
    }

    private List<JsonObject> search(String name, String city, String address) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : Staff.newest(store.all("enterprise", e -> !"Y".equals(Store.text(e, "disbanded"))
                && Staff.like(e, "enterpriseName", name) && Staff.like(e, "city", city) && Staff.like(e, "address", address)), "enterpriseId")) {
            out.add(Rows.pick(e, "enterpriseId", "enterpriseName", "eimage1", "city", "address"));
        }
        return out;
    }

    /** The pending or rejected audit of a kind for the applicant (or, for D, the enterprise). */
    private JsonObject openAudit(String kind, String field, String value) {
        return store.find("enterpriseAudit", a -> kind.equals(Store.text(a, "kind"))
                && value.equals(Store.text(a, field)) && "WR".contains(Store.text(a, "status")) && !Store.text(a, "status").isEmpty());
    }

    private JsonObject pendingAudit(String auditNumber) {
        JsonObject audit = store.byId("enterpriseAudit", "auditNumber", auditNumber);
        if (!"W".equals(Store.text(audit, "status"))) {
            throw new Backend.Refusal("275", "该申请不在审核中");
        }
        return audit;
    }

    private JsonObject newAudit(String kind, String applicantId, String enterpriseId) {
        JsonObject audit = new JsonObject();
        audit.addProperty("auditNumber", store.newId());
        audit.addProperty("kind", kind);
        audit.addProperty("applicantId", applicantId);
        audit.addProperty("enterpriseId", enterpriseId);
        audit.addProperty("status", "W");
        audit.addProperty("createDate", Rows.now());
        store.table("enterpriseAudit").add(audit);
        return audit;
    }

    /** The application's fields; an image sent empty (or with status "0", unchanged) keeps the old one. */
    private static void fill(JsonObject audit, Call call) {
        for (String field : INFO) {
            boolean image = field.equals("eimage1") || field.equals("permit");
            if (!image || !call.str(field).isEmpty() && !"0".equals(call.str(field + "Status")) || !audit.has(field)) {
                audit.addProperty(field, call.str(field));
            }
        }
        audit.addProperty("status", "W");
        audit.addProperty("auditNote", "");
    }

    static JsonObject permissions(String level) {
        JsonObject p = new JsonObject();
        for (String module : MODULES) {
            p.addProperty(module, level);
        }
        return p;
    }

    private void addMember(String enterpriseId, String userId, boolean admin) {
        JsonObject user = Rows.user(store, userId);
        JsonObject m = new JsonObject();
        m.addProperty("recordeId", store.newId());
        m.addProperty("enterpriseId", enterpriseId);
        m.addProperty("userId", userId);
        m.addProperty("dcPermissionFlag", admin ? "Y" : "N");
        m.addProperty("ecardName", Store.text(user, "userName"));
        m.addProperty("ecardPhone", Store.text(user, "phone"));
        m.addProperty("ecardNote", "");
        m.addProperty("sex", "");
        JsonObject p = permissions(admin ? "W" : "R");
        if (!admin) {
            p.addProperty("f_s", "D");
            p.addProperty("a_m", "D");
        }
        m.add("userPermission", p);
        store.table("enterpriseUser").add(m);
    }

    /** A member's work card. */
    private JsonObject card(JsonObject m) {
        JsonObject out = Rows.pick(m, "recordeId", "userId", "ecardName", "ecardPhone", "ecardNote", "sex", "dcPermissionFlag");
        out.addProperty("userAvatarUrl", Store.text(Rows.user(store, Store.text(m, "userId")), "userAvatarUrl"));
        out.addProperty("enterpriseName", Store.text(store.byId("enterprise", "enterpriseId", Store.text(m, "enterpriseId")), "enterpriseName"));
        out.add("userPermission", m.getAsJsonObject("userPermission").deepCopy());
        return out;
    }

    /** Sets the sent permissions on the members (not on the administrator); 282 when the caller changed their own. */
    private Object revise(Call call, List<String> recordeIds) {
        JsonObject me = Staff.can(call, "p_m");
        JsonElement sent = call.json.get("userPermission");
        boolean self = false;
        for (String id : recordeIds) {
            JsonObject m = Staff.ownRow(call, "enterpriseUser", "recordeId", id);
            if ("Y".equals(Store.text(m, "dcPermissionFlag")) || sent == null || !sent.isJsonObject()) {
                continue;
            }
            for (String module : sent.getAsJsonObject().keySet()) {
                m.getAsJsonObject("userPermission").addProperty(module, sent.getAsJsonObject().get(module).getAsString());
            }
            self |= m == me;
        }
        if (self) {
            throw new Backend.Refusal("282", "您的权限已修改，请重新进入");
        }
        return "修改成功";
    }

    private void newApply(String type, String userId, String operatorId, String enterpriseId) {
        JsonObject a = new JsonObject();
        a.addProperty("applyId", store.newId());
        a.addProperty("applyType", type);
        a.addProperty("userId", userId);
        a.addProperty("operatorId", operatorId);
        a.addProperty("enterpriseId", enterpriseId);
        a.addProperty("handleFlag", "W");
        a.addProperty("result", "");
        a.addProperty("resultNote", "");
        a.addProperty("applyNote", "待处理");
        a.addProperty("createDate", Rows.now());
        store.table("intoApply").add(a);
    }

    /** A message for the user alone: removed by the administrator (D) or the enterprise disbanded (XD). */
    private void notice(String type, String userId, String enterpriseId) {
        newApply(type, userId, userId, enterpriseId);
        JsonObject a = store.table("intoApply").get(store.table("intoApply").size() - 1);
        a.addProperty("handleFlag", "S");
        a.addProperty("result", "Y");
        a.addProperty("applyNote", "");
        a.addProperty("hideE", "Y");
    }

    private void handle(JsonObject apply, String handlerId, String result) {
        apply.addProperty("handleFlag", "S");
        apply.addProperty("result", result);
        apply.addProperty("handlerId", handlerId);
        apply.addProperty("applyNote", "Y".equals(result) ? "已同意" : "已拒绝");
        apply.addProperty("resultNote", "Y".equals(result) ? "已同意" : "已拒绝");
    }

    /** Agree (Y) or refuse (N): a join or quit request by a personnel manager, an invitation by the invited user. */
    private Object decide(Call call, String result) {
        JsonObject apply = store.byId("intoApply", "applyId", call.str("applyId"));
        String type = Store.text(apply, "applyType");
        String uid = uid(call.user());
        if (type.equals("I") ? !uid.equals(Store.text(apply, "userId")) : !Store.text(apply, "enterpriseId").equals(Store.text(Staff.can(call, "p_m"), "enterpriseId"))) {
            throw new Backend.Refusal("500", "无权操作");
        }
        if (!"W".equals(Store.text(apply, "handleFlag"))) {
            throw new Backend.Refusal("275", "该申请已处理");
        }
        String target = Store.text(apply, "userId");
        if (type.equals("Q") && target.equals(uid)) {
            throw new Backend.Refusal("275", "退出申请不可由本人审批");
        }
        if ("Y".equals(result) && !type.equals("Q")) {
            if (Staff.member(store, target) != null) {
                throw new Backend.Refusal("500", "该用户已加入企业");
            }
            enterprise(Store.text(apply, "enterpriseId"));
            addMember(Store.text(apply, "enterpriseId"), target, false);
        } else if ("Y".equals(result)) {
            store.table("enterpriseUser").removeIf(m -> target.equals(Store.text(m, "userId")));
        }
        handle(apply, uid, result);
        return "Y".equals(result) ? "已同意" : "已拒绝";
    }

    private List<JsonObject> applies(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Staff.newest(rows, "applyId")) {
            out.add(applyRow(a));
        }
        return out;
    }

    /** An application as the message and approval screens read it. */
    private JsonObject applyRow(JsonObject a) {
        JsonObject out = Rows.pick(a, "applyId", "applyType", "handleFlag", "result", "resultNote", "applyNote", "createDate", "enterpriseId");
        JsonObject e = store.find("enterprise", x -> Store.text(x, "enterpriseId").equals(Store.text(a, "enterpriseId")));
        out.addProperty("enterpriseName", e == null ? "" : Store.text(e, "enterpriseName"));
        out.addProperty("eimage1", e == null ? "" : Store.text(e, "eimage1"));
        JsonObject target = Rows.user(store, Store.text(a, "userId"));
        JsonObject by = Rows.user(store, Store.text(a, "operatorId"));
        out.addProperty("userName", Store.text(by, "userName"));
        out.addProperty("userAvatarUrl", Store.text(by, "userAvatarUrl"));
        out.addProperty("targetUserName", Store.text(target, "userName"));
        out.addProperty("targetUserAvatarUrl", Store.text(target, "userAvatarUrl"));
        out.addProperty("targetUserPhone", Store.text(target, "phone"));
        out.addProperty("phone", Store.text(target, "phone"));
        return out;
    }

    private JsonObject favourite(String userId, String enterpriseId) {
        return store.find("enterpriseFavorite", f -> userId.equals(Store.text(f, "userId")) && enterpriseId.equals(Store.text(f, "enterpriseId")));
    }

    private Object count(Call call, String field) {
        call.user();
        JsonObject e = enterprise(call.str("enterpriseId"));
        e.addProperty(field, Staff.num(e, field) > 0 ? (long) Staff.num(e, field) + 1 : 1);
        return "记录成功";
    }
}
