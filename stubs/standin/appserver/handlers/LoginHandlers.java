package standin.appserver.handlers;

/*
 * Stand-in app server: the login (function ids 9001 password, 9005 SMS code, 9006 session
 * id, 9010 password and code) as LoginModel sends it: request_body {aesKey, username, password
 * (MD5) | verifyCode | sessionId | password+code, client fields}. A good login opens a session
 * (phone number -> the aesKey sent) and answers the login data AES-encrypted with that key; a bad
 * one answers the error code with a tip, encrypted the same way (AutoLoginPresenter reads it). A number
 * in no company with a right SMS code (9005) gets -1024 and a login session for creating a company.
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class LoginHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("9001", r -> login(r, true, false, false));
        AppServer.register("9005", r -> login(r, false, true, false));
        AppServer.register("9006", r -> login(r, false, false, true));
        AppServer.register("9010", r -> login(r, true, true, false));
    }

    private static Reply login(Request request, boolean password, boolean code, boolean session) {
        JSONObject body = request.body();
        if (body == null || body.getString("aesKey") == null || body.getString("username") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        String aesKey = body.getString("aesKey");
        String tel = body.getString("username");
        JSONObject user = store.find("users", "telNum", tel);
        List<JSONObject> members = store.select("members", "telNum", tel);
        if (members.isEmpty() && code && !password
                && CodeHandlers.takeCode(store, tel, body.getString("verifyCode"))) {
            return notInACompany(store, tel, aesKey);
        }
        if (members.isEmpty() || (password && user == null)) {
            return refuse(aesKey, "-1025", "该号码尚未开通");
        }
        if (password && !passwordMd5(user).equalsIgnoreCase(body.getString("password"))) {
            return refuse(aesKey, "-1028", "密码错误");
        }
        if (code && !CodeHandlers.takeCode(store, tel, body.getString(password ? "code" : "verifyCode"))) {
            return Reply.fail("-1016", "验证码错误");
        }
        if (session) {
            JSONObject s = store.find("loginSessions", "sessionId", body.getString("sessionId"));
            if (s == null || !tel.equals(s.getString("telNum"))) {
                return Reply.fail("-2708", "会话已失效");
            }
        }
        store.openSession(tel, aesKey);
        return Reply.ok(Crypto.aesEncrypt(aesKey, loginData(request, user, members).toJSONString()));
    }

    public static String passwordMd5(JSONObject user) {
        return user.containsKey("passwordMd5") ? user.getString("passwordMd5") : Crypto.md5(user.getString("password"));
    }

    /** a number in no company, SMS code right: -1024 with a login session to create one (9006 logs in with it) */
    private static Reply notInACompany(Store store, String tel, String aesKey) {
        JSONObject session = new JSONObject();
        session.put("sessionId", store.newId());
        session.put("telNum", tel);
        store.table("loginSessions").add(session);
        JSONObject body = new JSONObject();
        body.put("sessionId", session.getString("sessionId"));
        body.put("regionInfo", store.config().getJSONArray("regions"));
        return Reply.of("-1024", "尚未加入企业", Crypto.aesEncrypt(aesKey, body.toJSONString()));
    }

    private static Reply refuse(String aesKey, String code, String tip) {
        JSONObject body = new JSONObject();
        body.put("tipInfo", tip);
        return Reply.of(code, tip, Crypto.aesEncrypt(aesKey, body.toJSONString()));
    }

    /** the login reply: server addresses, limits and the user's companies (one entry per membership) */
    static JSONObject loginData(Request request, JSONObject user, List<JSONObject> members) {
        Store store = request.store();
        String base = request.server().url();
        JSONObject data = new JSONObject(true);
        data.put("newFileUrl", base);
        data.put("VFCurl", base + "vfc/");
        data.put("SSOURL", base + "sso/");
        data.put("shareUrl", base + "h5/html/download/index.html");
        data.put("PwdIsNull", user == null);
        data.put("addressThreshold", store.config().getIntValue("addressThreshold"));
        data.put("numberLimit", store.config().getString("numberLimit"));
        JSONArray companies = new JSONArray();
        for (JSONObject member : members) {
            JSONObject corp = store.find("companies", "corpId", member.getString("corpId"));
            if (corp == null) {
                continue;
            }
            JSONObject dept = store.find("departments", "id", member.getString("orgNum"));
            JSONObject c = new JSONObject(true);
            c.put("corpId", corp.getString("corpId"));
            c.put("companyName", corp.getString("companyName"));
            c.put("shortName", corp.getString("shortName"));
            c.put("CLIQUE_ID", corp.getString("CLIQUE_ID"));
            c.put("cliqueId", corp.getString("CLIQUE_ID"));
            c.put("corplogo", corp.getString("logo"));
            c.put("logo", corp.getString("logo"));
            c.put("logoimge", corp.getString("logo"));
            c.put("createTime", corp.getString("createTime"));
            c.put("memberID", member.getString("id"));
            c.put("userName", member.getString("memberName"));
            c.put("departmentName", dept == null ? "" : dept.getString("partName"));
            c.put("emailAddr", member.getString("email"));
            c.put("headPhotoUrl", member.getString("avatar"));
            c.put("shortPhoneNumber", member.getString("shortNum"));
            c.put("isSelect", companies.isEmpty() ? "1" : "0");
            companies.add(c);
        }
        data.put("companyList", companies);
        return data;
    }
}
