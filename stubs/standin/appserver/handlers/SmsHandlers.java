package standin.appserver.handlers;

/*
 * Stand-in app server: office SMS (officesms, and the voice notices' SMS) and the SMS
 * that tells a meeting's members how to join (huiyilibrary), all through the main screen's
 * listeners (HttpUtil.requestAes / requestPlain).
 *
 * 14002 signature and permission: request_body {userId, corpId}. Answer (AES with the caller's
 *       key): {response_code, response_desc, permissions, smsSignatures, adminName, adminTelNum}
 *       (the office SMS reads QuerySignResult from it, the voice notice reads both the code and
 *       the permission). permissions 2 = may send office SMS; 0 or 1 = may not.
 * 14004 may this user write an SMS now: "0000", or a refusal with its reason.
 * 14001 send: {userId, corpId, smsNo, smsContent, bookTime (ms, optional), receiveUserInfo
 *       [{userId, telNum}]}. Answer "0000" with an empty body, or a refusal.
 * 14003 send status: {userId, smsNo}. Answer (AES): {succList, failList, waitList} of the
 *       receivers' member ids: a receiver with a mobile number (1 + 10 digits) has received it
 *       once the booked time (if any) has come; one without has failed.
 * 15001 meeting SMS (plain): {meetingId, moderatorId, personIds "id,id", mgrPwd, joinPwd}:
 *       every person but the moderator gets the join password, the moderator the manager's.
 * 110160 the user's settings (CommonReq.loadUserSettings): {toUserId}. Answer (plain JSON in
 *       response_body): the keys the company set for the member - "1" personality, "2" map,
 *       "3" phone meetings and voice notices, "4" icon, "5" adverts, "6" office SMS (a non-empty
 *       value switches it on), "bossCorpNum" (the company's id on the conference platform) - or
 *       [] when nothing is set.
 *
 * Data: table "officeSms" {corpId, memberId, permissions, smsSignatures, monthlyQuota
 * (optional)}: a member without a record has permission 0. The company's administrator is its
 * first member with roleAuth 1. Sent SMS go to the table "smsSent", meeting SMS to "meetingSms".
 * Table "userSettings" {memberId, corpId, "1".."6", bossCorpNum}: one record per member.
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class SmsHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("14002", SmsHandlers::sign);
        AppServer.register("14004", SmsHandlers::mayWrite);
        AppServer.register("14001", SmsHandlers::send);
        AppServer.register("14003", SmsHandlers::status);
        AppServer.register("15001", SmsHandlers::meetingSms);
        AppServer.register("110160", SmsHandlers::userSettings);
    }

    private static Reply userSettings(Request request) {
        String memberId = body(request).getString("toUserId");
        JSONObject member = memberId == null ? null : request.store().find("members", "id", memberId);
        for (JSONObject row : request.store().select("userSettings", "memberId", memberId)) {
            if (member != null && member.getString("corpId").equals(row.getString("corpId"))) {
                JSONObject out = row.clone();
                out.remove("memberId");
                out.remove("corpId");
                return Reply.ok(out);
            }
        }
        return Reply.ok(new JSONArray());
    }

    private static JSONObject body(Request request) {
        JSONObject body = request.body();
        return body == null ? new JSONObject() : body;
    }

    /** the office SMS record of a member in a company, or null */
    private static JSONObject grant(Store store, String corpId, String memberId) {
        for (JSONObject row : store.select("officeSms", "memberId", memberId)) {
            if (corpId != null && corpId.equals(row.getString("corpId"))) {
                return row;
            }
        }
        return null;
    }

    private static Reply sign(Request request) {
        JSONObject body = body(request);
        JSONObject grant = grant(request.store(), body.getString("corpId"), body.getString("userId"));
        JSONObject admin = null;
        for (JSONObject m : request.store().select("members", "corpId", body.getString("corpId"))) {
            if (m.getIntValue("roleAuth") == 1) {
                admin = m;
                break;
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("response_code", Reply.OK);
        out.put("response_desc", "成功");
        out.put("permissions", grant == null ? 0 : grant.getLongValue("permissions"));
        out.put("smsSignatures", grant == null ? "" : grant.getString("smsSignatures"));
        out.put("adminName", admin == null ? "" : admin.getString("memberName"));
        out.put("adminTelNum", admin == null ? "" : admin.getString("telNum"));
        return request.okEncrypted(out);
    }

    /** null when the member may send now, else the refusal */
    private static Reply refusal(Request request, String corpId, String memberId) {
        JSONObject grant = grant(request.store(), corpId, memberId);
        if (grant == null || grant.getLongValue("permissions") != 2) {
            return Reply.fail("-1", "您没有发送办公短信的权限，请联系管理员");
        }
        if (grant.containsKey("monthlyQuota")) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long used = 0;
            for (JSONObject sms : request.store().select("smsSent", "userId", memberId)) {
                if (sms.getLongValue("sentAt") >= c.getTimeInMillis()) {
                    used += sms.getJSONArray("receivers").size();
                }
            }
            if (used >= grant.getLongValue("monthlyQuota")) {
                return Reply.fail("-2", "本月办公短信条数已用完");
            }
        }
        return null;
    }

    private static Reply mayWrite(Request request) {
        JSONObject body = body(request);
        Reply refused = refusal(request, body.getString("corpId"), body.getString("userId"));
        return refused != null ? refused : Reply.ok(null);
    }

    private static Reply send(Request request) {
        JSONObject body = body(request);
        Reply refused = refusal(request, body.getString("corpId"), body.getString("userId"));
        if (refused != null) {
            return refused;
        }
        String content = body.getString("smsContent");
        JSONArray receivers = body.getJSONArray("receiveUserInfo");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("-3", "短信内容不能为空");
        }
        if (receivers == null || receivers.isEmpty()) {
            return Reply.fail("-4", "请选择接收人");
        }
        String smsNo = body.getString("smsNo");
        if (smsNo != null && request.store().find("smsSent", "smsNo", smsNo) != null) {
            return Reply.fail("-5", "短信已发送");
        }
        JSONObject sms = new JSONObject(true);
        sms.put("smsNo", smsNo);
        sms.put("userId", body.getString("userId"));
        sms.put("corpId", body.getString("corpId"));
        sms.put("content", content);
        sms.put("sentAt", System.currentTimeMillis());
        String book = body.getString("bookTime");
        sms.put("bookTime", book == null || book.isEmpty() ? 0L : Long.parseLong(book.trim()));
        sms.put("receivers", receivers);
        request.store().table("smsSent").add(sms);
        return Reply.ok(null);
    }

    private static Reply status(Request request) {
        JSONObject body = body(request);
        JSONObject sms = request.store().find("smsSent", "smsNo", body.getString("smsNo"));
        if (sms == null || !sms.getString("userId").equals(body.getString("userId"))) {
            return Reply.fail("-1", "短信不存在");
        }
        JSONArray succ = new JSONArray();
        JSONArray fail = new JSONArray();
        JSONArray wait = new JSONArray();
        boolean due = sms.getLongValue("bookTime") <= System.currentTimeMillis();
        for (Object o : sms.getJSONArray("receivers")) {
            JSONObject r = (JSONObject) o;
            String tel = r.getString("telNum");
            if (tel == null || !tel.matches("1\\d{10}")) {
                fail.add(r.getString("userId"));
            } else if (due) {
                succ.add(r.getString("userId"));
            } else {
                wait.add(r.getString("userId"));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("succList", succ);
        out.put("failList", fail);
        out.put("waitList", wait);
        return request.okEncrypted(out);
    }

    private static Reply meetingSms(Request request) {
        JSONObject body = body(request);
        String meetingId = body.getString("meetingId");
        String ids = body.getString("personIds");
        if (meetingId == null || ids == null || ids.isEmpty()) {
            return Reply.fail("-1", "参数错误");
        }
        List<JSONObject> sent = request.store().table("meetingSms");
        for (String id : ids.split(",")) {
            JSONObject member = request.store().find("members", "id", id);
            JSONObject sms = new JSONObject(true);
            sms.put("meetingId", meetingId);
            sms.put("memberId", id);
            sms.put("telNum", member == null ? null : member.getString("telNum"));
            boolean moderator = id.equals(body.getString("moderatorId"));
            sms.put("text", "您有一个电话会议，会议号" + meetingId + "，"
                    + (moderator ? "主持人口令" + body.getString("mgrPwd") : "参会口令" + body.getString("joinPwd")));
            sent.add(sms);
        }
        return Reply.ok(null);
    }
}
