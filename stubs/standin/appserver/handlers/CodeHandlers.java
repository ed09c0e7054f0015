package standin.appserver.handlers;

/*
 * Stand-in app server: verification codes and what rests on them (GetCodeTask,
 * SmsCodeActivity, VerifyCodeActivity). 6030 SMS code, 6031 voice code, 6035 code for a password
 * reset: a new 6-digit code for the number, kept in the store's smsCodes table (the text that
 * would go out is kept in the sms table: the stand-in sends no SMS). 6032 checks the code and opens
 * a login session (loginSessions; 9006 logs in with it): -2702 member with a password, -2703 member
 * without one, -2701 no company yet (with the regions for creating one). 6033 registers a password,
 * 6036 resets it. A wrong code answers -1016 with a tip.
 */

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class CodeHandlers implements AppServer.Module {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register() {
        AppServer.register("6030", r -> send(r, "sms"));
        AppServer.register("6031", r -> send(r, "voice"));
        AppServer.register("6035", r -> send(r, "reset"));
        AppServer.register("6032", CodeHandlers::verify);
        AppServer.register("6033", CodeHandlers::registerPassword);
        AppServer.register("6036", CodeHandlers::resetPassword);
    }

    private static Reply tip(String code, String tip) {
        JSONObject body = new JSONObject();
        body.put("tipInfo", tip);
        return Reply.of(code, tip, body);
    }

    private static Reply send(Request request, String channel) {
        String tel = request.field("telNum");
        if (tel == null || !tel.matches("1\\d{10}")) {
            return tip("-1001", "手机号码格式不正确");
        }
        Store store = request.store();
        List<JSONObject> codes = store.table("smsCodes");
        codes.removeAll(store.select("smsCodes", "telNum", tel));
        JSONObject code = new JSONObject();
        code.put("telNum", tel);
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("channel", channel);
        codes.add(code);
        JSONObject sms = new JSONObject();
        sms.put("to", tel);
        sms.put("text", "您的验证码是" + code.getString("code") + "，5分钟内有效");
        store.table("sms").add(sms);
        return Reply.ok(new JSONObject());
    }

    /** takes the number's code when it matches (one use); false otherwise */
    static boolean takeCode(Store store, String tel, String given) {
        JSONObject sent = store.find("smsCodes", "telNum", tel);
        if (sent == null || given == null || !given.equals(sent.getString("code"))) {
            return false;
        }
        store.table("smsCodes").remove(sent);
        return true;
    }

    private static Reply verify(Request request) {
        Store store = request.store();
        String tel = request.field("telNum");
        if (!takeCode(store, tel, request.field("verifyCode"))) {
            return tip("-1016", "验证码错误");
        }
        JSONObject session = new JSONObject();
        session.put("sessionId", store.newId());
        session.put("telNum", tel);
        store.table("loginSessions").add(session);
        JSONObject body = new JSONObject();
        body.put("sessionId", session.getString("sessionId"));
        if (store.select("members", "telNum", tel).isEmpty()) {
            body.put("regionInfo", store.config().getJSONArray("regions"));
            return Reply.of("-2701", "尚未加入企业", body);
        }
        return store.find("users", "telNum", tel) != null
                ? Reply.of("-2702", "已注册", body) : Reply.of("-2703", "未设置密码", body);
    }

    private static Reply registerPassword(Request request) {
        Store store = request.store();
        String tel = request.field("telNum");
        JSONObject session = store.find("loginSessions", "sessionId", request.field("sessionId"));
        if (session == null || !tel.equals(session.getString("telNum"))) {
            return tip("-2708", "会话已失效，请重新获取验证码");
        }
        if (store.find("users", "telNum", tel) != null) {
            return tip("-1013", "该号码已注册");
        }
        JSONObject user = new JSONObject();
        user.put("telNum", tel);
        user.put("passwordMd5", request.field("password"));
        store.table("users").add(user);
        JSONObject body = new JSONObject();
        body.put("regionInfo", store.config().getJSONArray("regions"));
        return Reply.ok(body);
    }

    private static Reply resetPassword(Request request) {
        Store store = request.store();
        String tel = request.field("telNum");
        JSONObject user = store.find("users", "telNum", tel);
        if (user == null) {
            return tip("-1013", "该号码尚未注册");
        }
        if (!takeCode(store, tel, request.field("verifyCode"))) {
            return tip("-1016", "验证码错误");
        }
        user.remove("password");
        user.put("passwordMd5", request.field("password"));
        return Reply.ok(new JSONObject());
    }
}
