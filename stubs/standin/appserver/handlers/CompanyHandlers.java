package standin.appserver.handlers;

/*
 * Stand-in app server: company administration as the managecompany screens send it
 * (request_body = the bean, AES with the caller's key; CompanyBase gives corpId, memberId,
 * telNum of the administrator). The caller must be a member of the company whose record has
 * "internetManager": true (the flag the address-book check hands out), else -2600.
 *
 * 2601 add department   {parentPartId, partName}
 * 2602 change department {partId, parentPartId, partName}
 * 2603 delete department {partId} (refused while it holds members or departments)
 * 2604 add member       {partId, memberName, memberTel, memberDuty} (a number already in the company is refused)
 * 2605 change member    {editMemberId, editPartId, editMemberName, editMemberDuty}
 * 2606 delete member    {deleteMemberId}
 *
 * 6034 register a company (plain JSON: telNum, memberName, corpName, regionName, sessionId): the
 *      sessionId must be the one a login answer gave this number ("loginSessions"), the name must
 *      be new (-1052) and the number not yet in a company (-1053); makes the company, its top
 *      department and the caller as its administrator, and the user record if missing.
 *
 * Certification (table "certifications", one record per company; answers AES-encrypted with the
 * administrator's member id, as ResponseUtils reads them):
 * 2503 the state {corpPrefectStatus, corpOfficeStatus (1 = step done), corpPrefectInfo,
 *      corpOfficeInfo, regionInfo (the cities to choose from), memberLevel (the company sizes
 *      [{id, desc}])}; -2507 once submitted.
 * 2501 the company information step (CompanyInfo fields): step 1 done.
 * 2502 the certification letter (multipart: request_body = CompanyBase, one file): kept with the
 *      record and served under /cert/<corpId>/<file name>; answers {officialPath}: step 2 done.
 * 2504 submit: refused (-2504) until both steps are done, then the company is under review.
 *
 * A success answers an empty response_body. Every change is marked with AddressHandlers.touch /
 * delete, so the app's next address-book check brings it.
 */

import com.alibaba.fastjson.JSONObject;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class CompanyHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("2601", r -> admin(r, CompanyHandlers::addDept));
        AppServer.register("2602", r -> admin(r, CompanyHandlers::changeDept));
        AppServer.register("2603", r -> admin(r, CompanyHandlers::deleteDept));
        AppServer.register("2604", r -> admin(r, CompanyHandlers::addMember));
        AppServer.register("2605", r -> admin(r, CompanyHandlers::changeMember));
        AppServer.register("2606", r -> admin(r, CompanyHandlers::deleteMember));
        AppServer.register("6034", CompanyHandlers::register);
        AppServer.register("2503", r -> admin(r, CompanyHandlers::certificationState));
        AppServer.register("2501", r -> admin(r, CompanyHandlers::certificationInfo));
        AppServer.register("2504", r -> admin(r, CompanyHandlers::certificationSubmit));
        AppServer.register("2502", r -> admin(r, (store, corpId, body) -> certificationLetter(r, store, corpId, body)));
        AppServer.registerPath("/cert/", r -> {
            String[] parts = r.path().split("/");
            JSONObject c = parts.length == 4 ? r.store().find("certifications", "corpId", parts[2]) : null;
            return c == null || !r.path().equals(c.getString("corpOfficeInfo")) ? Reply.raw(404, "text/plain", new byte[0])
                    : Reply.raw(200, "image/jpeg", java.util.Base64.getDecoder().decode(c.getString("letter")));
        });
    }

    private static Reply register(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("telNum") == null || body.getString("corpName") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        String tel = body.getString("telNum");
        JSONObject session = store.find("loginSessions", "sessionId", body.getString("sessionId"));
        if (session == null || !tel.equals(session.getString("telNum"))) {
            return Reply.fail("-2708", "会话已失效，请重新登录");
        }
        synchronized (store) {
            if (store.find("companies", "companyName", body.getString("corpName")) != null) {
                return Reply.fail("-1052", "该集团名称已存在");
            }
            if (!store.select("members", "telNum", tel).isEmpty()) {
                return Reply.fail("-1053", "该号码已加入集团，请直接登录");
            }
            String corpId = store.newId();
            JSONObject company = new JSONObject(true);
            company.put("corpId", corpId);
            company.put("companyName", body.getString("corpName"));
            company.put("shortName", body.getString("corpName"));
            company.put("CLIQUE_ID", store.newId());
            company.put("logo", "");
            company.put("regionName", body.getString("regionName"));
            company.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            store.table("companies").add(company);
            JSONObject top = new JSONObject(true);
            top.put("id", "d" + store.newId());
            top.put("orgNum", "");
            top.put("partName", body.getString("corpName"));
            top.put("partFullName", body.getString("corpName"));
            top.put("sort", 0);
            top.put("corpId", corpId);
            AddressHandlers.touch(top);
            store.table("departments").add(top);
            JSONObject member = new JSONObject(true);
            member.put("id", "m" + store.newId());
            member.put("corpId", corpId);
            member.put("orgNum", top.getString("id"));
            member.put("partName", top.getString("partName"));
            member.put("memberName", body.getString("memberName"));
            member.put("telNum", tel);
            member.put("duty", "管理员");
            member.put("sort", 1);
            member.put("roleAuth", 0);
            member.put("visitAuth", 0);
            member.put("internetManager", true);
            AddressHandlers.touch(member);
            store.table("members").add(member);
            if (store.find("users", "telNum", tel) == null) {
                JSONObject user = new JSONObject(true);
                user.put("telNum", tel);
                user.put("password", "");
                store.table("users").add(user);
            }
        }
        return Reply.ok(null);
    }

    private interface Change {
        Reply apply(Store store, String corpId, JSONObject body);
    }

    private static Reply admin(Request request, Change change) {
        JSONObject body = request.body();
        if (body == null || body.getString("corpId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        String corpId = body.getString("corpId");
        JSONObject admin = store.find("members", "id", body.getString("memberId"));
        if (admin == null || !corpId.equals(admin.getString("corpId")) || !admin.getBooleanValue("internetManager")) {
            return Reply.fail("-2600", "您没有管理权限");
        }
        synchronized (store) {
            return change.apply(store, corpId, body);
        }
    }

    private static final String MEMBER_LEVELS = "[{\"id\":\"1\",\"desc\":\"1-50人\"},{\"id\":\"2\",\"desc\":\"51-200人\"},"
            + "{\"id\":\"3\",\"desc\":\"201-1000人\"},{\"id\":\"4\",\"desc\":\"1000人以上\"}]";

    private static JSONObject certification(Store store, String corpId) {
        JSONObject c = store.find("certifications", "corpId", corpId);
        if (c == null) {
            c = new JSONObject(true);
            c.put("corpId", corpId);
            c.put("corpPrefectStatus", 0);
            c.put("corpOfficeStatus", 0);
            c.put("submitted", false);
            store.table("certifications").add(c);
        }
        return c;
    }

    private static Reply certificationState(Store store, String corpId, JSONObject body) {
        JSONObject c = certification(store, corpId);
        if (c.getBooleanValue("submitted")) {
            return Reply.fail("-2507", "企业认证审核中");
        }
        JSONObject state = new JSONObject(true);
        state.put("corpPrefectStatus", c.getIntValue("corpPrefectStatus"));
        state.put("corpOfficeStatus", c.getIntValue("corpOfficeStatus"));
        state.put("corpPrefectInfo", c.getString("corpPrefectInfo"));
        state.put("corpOfficeInfo", c.getString("corpOfficeInfo"));
        state.put("regionInfo", store.config().getJSONArray("regions"));
        state.put("memberLevel", MEMBER_LEVELS);
        return Reply.ok(Crypto.aesEncrypt(body.getString("memberId"), state.toJSONString()));
    }

    private static Reply certificationInfo(Store store, String corpId, JSONObject body) {
        if (body.getString("corpName") == null || body.getString("corpName").trim().isEmpty()) {
            return Reply.fail("-2501", "请填写企业名称");
        }
        JSONObject c = certification(store, corpId);
        JSONObject info = body.clone();
        info.remove("memberId");
        info.remove("telNum");
        c.put("corpPrefectInfo", info.toJSONString());
        c.put("corpPrefectStatus", 1);
        return Reply.ok(null);
    }

    private static Reply certificationLetter(Request request, Store store, String corpId, JSONObject body) {
        if (request.files().size() != 1) {
            return Reply.fail("-2502", "请上传认证公函");
        }
        java.util.Map.Entry<String, byte[]> file = request.files().entrySet().iterator().next();
        JSONObject c = certification(store, corpId);
        String path = "/cert/" + corpId + "/" + file.getKey();
        c.put("letter", java.util.Base64.getEncoder().encodeToString(file.getValue()));
        c.put("corpOfficeInfo", path);
        c.put("corpOfficeStatus", 1);
        JSONObject answer = new JSONObject();
        answer.put("officialPath", path);
        return Reply.ok(Crypto.aesEncrypt(body.getString("memberId"), answer.toJSONString()));
    }

    private static Reply certificationSubmit(Store store, String corpId, JSONObject body) {
        JSONObject c = certification(store, corpId);
        if (c.getIntValue("corpPrefectStatus") != 1 || c.getIntValue("corpOfficeStatus") != 1) {
            return Reply.fail("-2504", "认证资料不完整");
        }
        c.put("submitted", true);
        return Reply.ok(null);
    }

    private static JSONObject dept(Store store, String corpId, String id) {
        JSONObject dept = store.find("departments", "id", id);
        return dept != null && corpId.equals(dept.getString("corpId")) ? dept : null;
    }

    private static Reply addDept(Store store, String corpId, JSONObject body) {
        JSONObject parent = dept(store, corpId, body.getString("parentPartId"));
        String name = body.getString("partName");
        if (parent == null || name == null || name.trim().isEmpty()) {
            return Reply.fail("-2601", "上级部门不存在");
        }
        int sort = 0;
        for (JSONObject d : store.select("departments", "orgNum", parent.getString("id"))) {
            if (name.equals(d.getString("partName"))) {
                return Reply.fail("-2601", "部门已存在");
            }
            sort = Math.max(sort, d.getIntValue("sort"));
        }
        JSONObject dept = new JSONObject(true);
        dept.put("id", "d" + store.newId());
        dept.put("orgNum", parent.getString("id"));
        dept.put("partName", name);
        dept.put("partFullName", parent.getString("partFullName") + "/" + name);
        dept.put("sort", sort + 1);
        dept.put("corpId", corpId);
        AddressHandlers.touch(dept);
        store.table("departments").add(dept);
        return Reply.ok(null);
    }

    private static Reply changeDept(Store store, String corpId, JSONObject body) {
        JSONObject dept = dept(store, corpId, body.getString("partId"));
        if (dept == null) {
            return Reply.fail("-2602", "部门不存在");
        }
        String parentId = body.getString("parentPartId");
        if (parentId != null && !parentId.isEmpty() && !parentId.equals(dept.getString("orgNum"))) {
            JSONObject parent = dept(store, corpId, parentId);
            if (parent == null) {
                return Reply.fail("-2602", "上级部门不存在");
            }
            for (JSONObject p = parent; p != null; p = dept(store, corpId, p.getString("orgNum"))) {
                if (dept.getString("id").equals(p.getString("id"))) {
                    return Reply.fail("-2602", "不能移到自己的下级部门");
                }
            }
            dept.put("orgNum", parentId);
        }
        String name = body.getString("partName");
        if (name != null && !name.trim().isEmpty()) {
            dept.put("partName", name);
        }
        JSONObject parent = dept(store, corpId, dept.getString("orgNum"));
        dept.put("partFullName", (parent == null ? "" : parent.getString("partFullName") + "/") + dept.getString("partName"));
        AddressHandlers.touch(dept);
        return Reply.ok(null);
    }

    private static Reply deleteDept(Store store, String corpId, JSONObject body) {
        JSONObject dept = dept(store, corpId, body.getString("partId"));
        if (dept == null) {
            return Reply.fail("-2603", "部门不存在");
        }
        if (dept.getString("orgNum") == null || dept.getString("orgNum").isEmpty()) {
            return Reply.fail("-2603", "不能删除企业");
        }
        if (!store.select("departments", "orgNum", dept.getString("id")).isEmpty()
                || !store.select("members", "orgNum", dept.getString("id")).isEmpty()) {
            return Reply.fail("-2603", "部门下还有部门或人员，不能删除");
        }
        AddressHandlers.delete(store, "departments", dept);
        return Reply.ok(null);
    }

    private static Reply addMember(Store store, String corpId, JSONObject body) {
        JSONObject dept = dept(store, corpId, body.getString("partId"));
        String tel = body.getString("memberTel");
        if (dept == null) {
            return Reply.fail("-2604", "部门不存在");
        }
        for (JSONObject m : store.select("members", "telNum", tel)) {
            if (corpId.equals(m.getString("corpId"))) {
                return Reply.fail("-2604", "该号码已是企业成员");
            }
        }
        int sort = 0;
        for (JSONObject m : store.select("members", "orgNum", dept.getString("id"))) {
            sort = Math.max(sort, m.getIntValue("sort"));
        }
        JSONObject member = new JSONObject(true);
        member.put("id", "m" + store.newId());
        member.put("corpId", corpId);
        member.put("orgNum", dept.getString("id"));
        member.put("partName", dept.getString("partName"));
        member.put("memberName", body.getString("memberName"));
        member.put("telNum", tel);
        member.put("duty", body.getString("memberDuty"));
        member.put("activation", "0");
        member.put("sort", sort + 1);
        member.put("roleAuth", 0);
        member.put("visitAuth", 0);
        AddressHandlers.touch(member);
        store.table("members").add(member);
        return Reply.ok(null);
    }

    private static Reply changeMember(Store store, String corpId, JSONObject body) {
        JSONObject member = store.find("members", "id", body.getString("editMemberId"));
        if (member == null || !corpId.equals(member.getString("corpId"))) {
            return Reply.fail("-2605", "员工不存在");
        }
        String partId = body.getString("editPartId");
        if (partId != null && !partId.isEmpty()) {
            JSONObject dept = dept(store, corpId, partId);
            if (dept == null) {
                return Reply.fail("-2605", "部门不存在");
            }
            member.put("orgNum", partId);
            member.put("partName", dept.getString("partName"));
        }
        if (body.getString("editMemberName") != null && !body.getString("editMemberName").isEmpty()) {
            member.put("memberName", body.getString("editMemberName"));
        }
        if (body.containsKey("editMemberDuty")) {
            member.put("duty", body.getString("editMemberDuty"));
        }
        AddressHandlers.touch(member);
        return Reply.ok(null);
    }

    private static Reply deleteMember(Store store, String corpId, JSONObject body) {
        JSONObject member = store.find("members", "id", body.getString("deleteMemberId"));
        if (member == null || !corpId.equals(member.getString("corpId"))) {
            return Reply.fail("-2606", "员工不存在");
        }
        if (member.getString("id").equals(body.getString("memberId"))) {
            return Reply.fail("-2606", "不能删除自己");
        }
        AddressHandlers.delete(store, "members", member);
        return Reply.ok(null);
    }
}
