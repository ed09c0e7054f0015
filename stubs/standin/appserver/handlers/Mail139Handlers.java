package standin.appserver.handlers;

/*
 * Stand-in app server: binding the 139 mailbox of a phone number to the app user (the VFC
 * server, VFCurl of the login reply + "/VFC/mail/..."; form fields, answers {result, resultMsg}
 * with result "200" for success).
 * - useMail {vwtTel}: bound → {result 200, Mobile_No, url of the 139 mailbox page}, else result 0
 *   (WebLibraryInit, web-bridge function 71).
 * - getVerifyCode {vwtTel, mailtel}: sends a code by SMS to mailtel (kept in the table
 *   mail139Codes: {mailtel, code}, where a test reads it as the user reads the SMS).
 * - bunding {vwtTel, mailtel, code, operType add|update}: checks the code, binds (table mail139:
 *   {vwtTel, mailtel}); "add" refuses a user who is bound already.
 * - getMailAccount {vwtTel}: {result 200, mailtel}; unbunding {vwtTel}: removes the binding
 *   (AlreadyBinding139Activity).
 */

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;

public class Mail139Handlers implements AppServer.Module {

    private static final Random random = new Random();

    @Override
    public void register() {
        AppServer.registerPath("/vfc/", Mail139Handlers::vfc);
    }

    private static Reply vfc(Request request) {
        String path = request.path();
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (!path.contains("/VFC/mail/")) {
            return Reply.raw(404, "text/plain", new byte[0]);
        }
        String user = request.field("vwtTel");
        if (user == null || request.store().find("users", "telNum", user) == null) {
            return answer("-1", "用户不存在", null);
        }
        JSONObject binding = request.store().find("mail139", "vwtTel", user);
        switch (action) {
            case "useMail":
                if (binding == null) {
                    return answer("0", "未绑定139邮箱", null);
                }
                JSONObject use = new JSONObject();
                use.put("Mobile_No", binding.getString("mailtel"));
                use.put("url", request.server().url() + "h5/me/mail139.html");
                return answer("200", "成功", use);
            case "getVerifyCode": {
                String mailtel = request.field("mailtel");
                if (mailtel == null || !mailtel.matches("1\\d{10}")) {
                    return answer("-2", "手机号码格式不正确", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                List<JSONObject> codes = request.store().table("mail139Codes");
                synchronized (codes) {
                    codes.removeIf(c -> mailtel.equals(c.getString("mailtel")));
                    JSONObject sent = new JSONObject();
                    sent.put("mailtel", mailtel);
                    sent.put("code", code);
                    codes.add(sent);
                }
                return answer("200", "验证码已发送", null);
            }
            case "bunding": {
                String mailtel = request.field("mailtel");
                JSONObject sent = request.store().find("mail139Codes", "mailtel", mailtel);
                if (sent == null || !sent.getString("code").equals(request.field("code"))) {
                    return answer("-3", "验证码错误", null);
                }
                if (binding != null && "add".equals(request.field("operType"))) {
                    return answer("-4", "已绑定139邮箱", null);
                }
                request.store().table("mail139Codes").remove(sent);
                if (binding == null) {
                    binding = new JSONObject();
                    binding.put("vwtTel", user);
                    request.store().table("mail139").add(binding);
                }
                binding.put("mailtel", mailtel);
                return answer("200", "绑定成功", null);
            }
            case "getMailAccount":
                if (binding == null) {
                    return answer("0", "尚未绑定139邮箱", null);
                }
                JSONObject account = new JSONObject();
                account.put("mailtel", binding.getString("mailtel"));
                return answer("200", "成功", account);
            case "unbunding":
                if (binding == null) {
                    return answer("0", "尚未绑定139邮箱", null);
                }
                request.store().table("mail139").remove(binding);
                return answer("200", "解绑成功", null);
            default:
                return Reply.raw(404, "text/plain", ("no " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Reply answer(String result, String message, JSONObject fields) {
        JSONObject json = new JSONObject(true);
        json.put("result", result);
        json.put("resultMsg", message);
        if (fields != null) {
            json.putAll(fields);
        }
        return Reply.json(json);
    }
}
