package standin.appserver.handlers;

/*
 * Stand-in app server: the Me tab ("我的") and the mail module's reports.
 * - 13001 the Me tab's service list {signConcent: {url}, content: [{sort, name, desc, icon, url}]}
 *   (MeActivityNew, MeServiceInfo); the sign-in page and the services' pages are served here, as
 *   are the Me tab's 我的特权 (h5/html/privilegefiff/) and 邀请好友 (h5/html/invitefriends/) pages.
 * - 10011 the member's basic fields (memberName, shortNum, reserveField1/2, email, otherTel) and
 *   10012 the reserve fields (reserveField3..6, reserveField10 = signature), form fields with
 *   memId (PersonalDetailSettingActivity): written to the member's record.
 * - 5009 the company administrator of a department (deptId): {accountusername, telnum}, shown on
 *   the personal centre (MyCenterActivity); the administrator is the company's member with
 *   roleAuth 1.
 * - 1601 a new avatar (multipart, field "avatar", userId): kept and served under /avatar/; the
 *   answer is {result: "200", avatar: url} as MeActivityNew/MyCenterActivity read it.
 * - 21007 what sharing the app says (ShareInfoActivity; dataId 1, platform hzl/zhxy): titleValue
 *   (%1 = app name), contentValue, download, smsValue (%1 user, %2/%4 app name, %3 link), page;
 *   the body AES-encrypted with the request's key. 21009 a short link {shortUrl} for a longUrl,
 *   kept in the table shortUrls and redirected under /s/.
 * - MARKET04 (compcag) the mail binding status {userid, userTelNum, corpId, emailStatus 0 bound,
 *   1 deleted}: kept in the table mailStatus.
 * - the customer manager (MeCustomerManagerActivity): business news, POST sysUrl +
 *   h5/html/business/index.html {userAccount, currentCount} → {result 200, resultMsg, updateCount
 *   = how many more there are, BusinessInfos: [{title, content, time, reserve2}]} ten at a time;
 *   questions, cag/question/list {account} → {result, resultMsg, custList: [...]} and
 *   cag/question/send {account, content} → {result, resultMsg, quest_Id} (a new question has no
 *   reply yet).
 * Data: tables meServices, businessInfos, questions seeded once per server from
 * stubs/standin/appserver/seed-me.json.
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class MeHandlers implements AppServer.Module {

    private static final String SEED = "stubs/standin/appserver/seed-me.json";
    /** uploaded avatars by path under /avatar/ */
    private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private static final String[] BASIC_FIELDS = {"shortNum", "reserveField1", "reserveField2", "email"};
    private static final String[] RESERVE_FIELDS = {"reserveField3", "reserveField4", "reserveField5",
            "reserveField6", "reserveField10"};

    @Override
    public void register() {
        AppServer.register("13001", r -> services(seeded(r)));
        AppServer.register("10011", MeHandlers::basicInfo);
        AppServer.register("10012", MeHandlers::reserveInfo);
        AppServer.register("1601", MeHandlers::avatar);
        AppServer.register("5009", MeHandlers::administrator);
        AppServer.register("MARKET04", MeHandlers::mailStatus);
        AppServer.register("21007", MeHandlers::shareInfo);
        AppServer.register("21009", MeHandlers::shortUrl);
        AppServer.registerPath("/s/", r -> {
            JSONObject link = r.store().find("shortUrls", "id", r.path().substring(3));
            return link == null ? Reply.raw(404, "text/plain", new byte[0])
                    : Reply.raw(200, "text/html; charset=UTF-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                    + link.getString("longUrl") + "\"></head></html>").getBytes(StandardCharsets.UTF_8));
        });
        AppServer.registerPath("/h5/html/download/", r -> page("下载"));
        AppServer.registerPath("/h5/html/business/", r -> "POST".equals(r.method()) ? businessNews(seeded(r)) : page("商情"));
        AppServer.register("list", r -> r.path().startsWith("/cag/question/") ? questions(seeded(r))
                : Reply.raw(404, "text/plain", new byte[0]));
        AppServer.register("send", r -> r.path().startsWith("/cag/question/") ? ask(seeded(r))
                : Reply.raw(404, "text/plain", new byte[0]));
        AppServer.registerPath("/h5/sign/", r -> page("签到"));
        AppServer.registerPath("/h5/me/", r -> page("服务"));
        AppServer.registerPath("/h5/html/privilegefiff/", r -> page("我的特权"));
        AppServer.registerPath("/h5/html/invitefriends/", r -> page("邀请好友"));
        AppServer.registerPath("/avatar/", r -> {
            byte[] bytes = avatars.get(r.path());
            return bytes == null ? Reply.raw(404, "text/plain", new byte[0]) : Reply.raw(200, "image/jpeg", bytes);
        });
    }

    /** loads seed-me.json into the request's store the first time the services are asked */
    private static Request seeded(Request request) {
        Store store = request.store();
        synchronized (store) {
            if (!store.config().getBooleanValue("seedMeLoaded")) {
                store.config().put("seedMeLoaded", true);
                store.load(new File(SEED));
            }
        }
        return request;
    }

    private static Reply page(String title) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3></body></html>";
        return Reply.raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply services(Request request) {
        if (request.store().find("users", "telNum", request.field("tel_number")) == null) {
            return Reply.fail("-1", "用户不存在");
        }
        String base = request.server().url();
        JSONArray content = new JSONArray();
        for (JSONObject service : request.store().table("meServices")) {
            JSONObject item = service.clone();
            item.put("url", base + service.getString("url"));
            content.add(item);
        }
        JSONObject sign = new JSONObject();
        sign.put("url", base + "h5/sign/index.html");
        JSONObject body = new JSONObject(true);
        body.put("signConcent", sign);
        body.put("content", content);
        return Reply.ok(body);
    }

    private static Reply basicInfo(Request request) {
        JSONObject member = request.store().find("members", "id", request.field("memId"));
        if (member == null) {
            return Reply.fail("-1", "成员不存在");
        }
        String name = request.field("memberName");
        if (name == null || name.trim().isEmpty()) {
            return Reply.fail("-2", "姓名不能为空");
        }
        member.put("memberName", name);
        for (String field : BASIC_FIELDS) {
            if (request.field(field) != null) {
                member.put(field, request.field(field));
            }
        }
        if (request.field("otherTel") != null) {
            member.put("otherNum", request.field("otherTel"));
        }
        return Reply.ok(null);
    }

    private static Reply reserveInfo(Request request) {
        JSONObject member = request.store().find("members", "id", request.field("memId"));
        if (member == null) {
            return Reply.fail("-1", "成员不存在");
        }
        for (String field : RESERVE_FIELDS) {
            if (request.field(field) != null) {
                member.put(field, request.field(field));
            }
        }
        return Reply.ok(null);
    }

    private static Reply administrator(Request request) {
        JSONObject body = request.body();
        JSONObject department = body == null ? null : request.store().find("departments", "id", body.getString("deptId"));
        if (department == null) {
            return Reply.fail("-1", "部门不存在");
        }
        for (JSONObject member : request.store().select("members", "corpId", department.getString("corpId"))) {
            if (member.getIntValue("roleAuth") == 1) {
                JSONObject admin = new JSONObject(true);
                admin.put("accountusername", member.getString("memberName"));
                admin.put("telnum", member.getString("telNum"));
                return Reply.ok(admin);
            }
        }
        return Reply.fail("-2", "企业没有管理员");
    }

    private static Reply avatar(Request request) {
        byte[] image = request.file("avatar");
        JSONObject member = request.store().find("members", "id", request.field("userId"));
        JSONObject answer = new JSONObject(true);
        if (image == null || image.length == 0 || member == null) {
            answer.put("result", "400");
            return Reply.json(answer);
        }
        String path = "/avatar/" + member.getString("id") + "_" + request.store().newId() + ".jpg";
        avatars.put(path, image);
        String url = request.server().url() + path.substring(1);
        member.put("avatar", url);
        answer.put("result", "200");
        answer.put("avatar", url);
        return Reply.json(answer);
    }

    private static Reply shareInfo(Request request) {
        JSONObject body = request.body();
        if (body == null || !"1".equals(body.getString("dataId"))) {
            return Reply.fail("-1", "参数错误");
        }
        String download = request.server().url() + "h5/html/download/index.html";
        JSONObject info = new JSONObject(true);
        info.put("titleValue", "%1，企业沟通好帮手");
        info.put("contentValue", "通讯录、消息、办公应用，一个就够了");
        info.put("download", download);
        info.put("smsValue", "%1邀请您使用%2，点击下载：%3，%4期待您的加入！");
        info.put("page", download + "?from=" + body.getString("platform"));
        return request.okEncrypted(info);
    }

    private static Reply shortUrl(Request request) {
        JSONObject body = request.body();
        String longUrl = body == null ? null : body.getString("longUrl");
        if (longUrl == null || !longUrl.startsWith("http")) {
            return Reply.fail("-1", "链接无效");
        }
        JSONObject link = request.store().find("shortUrls", "longUrl", longUrl);
        if (link == null) {
            link = new JSONObject(true);
            link.put("id", Long.toString(Long.parseLong(request.store().newId()), 36));
            link.put("longUrl", longUrl);
            request.store().table("shortUrls").add(link);
        }
        JSONObject answer = new JSONObject();
        answer.put("shortUrl", request.server().url() + "s/" + link.getString("id"));
        return Reply.ok(answer);
    }

    private static JSONObject result(int code, String message) {
        JSONObject json = new JSONObject(true);
        json.put("result", code);
        json.put("resultMsg", message);
        return json;
    }

    private static Reply businessNews(Request request) {
        if (request.store().find("members", "id", request.field("userAccount")) == null) {
            return Reply.json(result(-1, "用户不存在"));
        }
        List<JSONObject> all = request.store().table("businessInfos");
        int from = Math.min(all.size(), Integer.parseInt(request.field("currentCount") == null ? "0" : request.field("currentCount")));
        int to = Math.min(all.size(), from + 10);
        JSONObject json = result(200, "成功");
        json.put("updateCount", all.size() - to);
        json.put("BusinessInfos", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        return Reply.json(json);
    }

    private static Reply questions(Request request) {
        String account = request.field("account");
        if (account == null || request.store().find("users", "telNum", account) == null) {
            return Reply.json(result(-1, "用户不存在"));
        }
        JSONObject json = result(200, "成功");
        json.put("custList", new JSONArray(new ArrayList<Object>(request.store().select("questions", "account", account))));
        return Reply.json(json);
    }

    private static Reply ask(Request request) {
        String account = request.field("account");
        String content = request.field("content");
        JSONObject user = account == null ? null : request.store().find("users", "telNum", account);
        if (user == null) {
            return Reply.json(result(-1, "用户不存在"));
        }
        if (content == null || content.trim().isEmpty()) {
            return Reply.json(result(-2, "问题不能为空"));
        }
        List<JSONObject> questions = request.store().table("questions");
        JSONObject question = new JSONObject(true);
        synchronized (questions) {
            question.put("quest_Id", questions.size() + 1);
            question.put("account", account);
            question.put("content", content);
            question.put("reply_Content", "");
            questions.add(question);
        }
        JSONObject json = result(200, "提交成功，客户经理会尽快答复");
        json.put("quest_Id", question.getIntValue("quest_Id"));
        return Reply.json(json);
    }

    private static Reply mailStatus(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("userTelNum") == null) {
            return Reply.fail("-1", "参数错误");
        }
        JSONObject status = new JSONObject(true);
        status.put("userid", body.getString("userid"));
        status.put("userTelNum", body.getString("userTelNum"));
        status.put("corpId", body.getString("corpId"));
        status.put("emailStatus", body.getString("emailStatus"));
        request.store().table("mailStatus").add(status);
        return Reply.ok(null);
    }
}
