package standin.appserver.handlers;

/*
 * Stand-in app server: what the member card and the recent-contacts list send.
 *
 * 6013  address-book correction (plain JSON: sendTelNum, updateTelNum = the member's id,
 *       sendContent): kept in the table "corrections"; this function answers {"result": "200"}
 *       (ErrorCorrectionActivity reads "result"), a refusal another result code.
 * 10001 a call to a member (toUserId), recorded for the caller (user_id): the table
 *       "recentContacts" {owner, toUserId, updateTime, count}.
 * 10002 the caller's recent contacts (toUserId = the caller, pageNow, pageSize, type "1" newest
 *       first / "2" most called first): response_body {content: [{toUserId, updateTime, count}]}.
 * 10005 forget recent contacts (toUserId: list of member ids).
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class ContactHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("6013", ContactHandlers::correction);
        AppServer.register("10001", ContactHandlers::called);
        AppServer.register("10002", ContactHandlers::recent);
        AppServer.register("10005", ContactHandlers::forget);
    }

    private static Reply correction(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("sendContent") == null || body.getString("sendContent").trim().isEmpty()
                || request.store().find("members", "id", body.getString("updateTelNum")) == null) {
            return Reply.json(result("400"));
        }
        JSONObject row = new JSONObject(true);
        row.put("from", body.getString("sendTelNum"));
        row.put("memberId", body.getString("updateTelNum"));
        row.put("content", body.getString("sendContent"));
        request.store().table("corrections").add(row);
        return Reply.json(result("200"));
    }

    private static JSONObject result(String code) {
        JSONObject answer = new JSONObject();
        answer.put("result", code);
        return answer;
    }

    private static Reply called(Request request) {
        JSONObject body = request.body();
        String owner = request.userId();
        if (body == null || body.getString("toUserId") == null || owner == null || owner.isEmpty()) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        synchronized (store) {
            JSONObject row = null;
            for (JSONObject r : store.select("recentContacts", "owner", owner)) {
                if (body.getString("toUserId").equals(r.getString("toUserId"))) {
                    row = r;
                }
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("owner", owner);
                row.put("toUserId", body.getString("toUserId"));
                row.put("count", 0);
                store.table("recentContacts").add(row);
            }
            row.put("count", row.getIntValue("count") + 1);
            row.put("updateTime", System.currentTimeMillis());
        }
        return Reply.ok(null);
    }

    private static Reply recent(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("toUserId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        List<JSONObject> rows = new ArrayList<>(request.store().select("recentContacts", "owner", body.getString("toUserId")));
        rows.sort("2".equals(body.getString("type"))
                ? Comparator.comparingInt((JSONObject r) -> r.getIntValue("count")).reversed()
                : Comparator.comparingLong((JSONObject r) -> r.getLongValue("updateTime")).reversed());
        int size = Math.max(1, body.getIntValue("pageSize"));
        int from = Math.min(rows.size(), (Math.max(1, body.getIntValue("pageNow")) - 1) * size);
        JSONArray content = new JSONArray();
        for (JSONObject r : rows.subList(from, Math.min(rows.size(), from + size))) {
            JSONObject c = new JSONObject(true);
            c.put("toUserId", r.getString("toUserId"));
            c.put("updateTime", r.getLongValue("updateTime"));
            c.put("count", r.getIntValue("count"));
            content.add(c);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("content", content);
        return Reply.ok(answer.toJSONString());
    }

    private static Reply forget(Request request) {
        JSONObject body = request.body();
        JSONArray ids = body == null ? null : body.getJSONArray("toUserId");
        if (ids == null || ids.isEmpty()) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        for (JSONObject r : store.select("recentContacts", "owner", request.userId())) {
            if (ids.contains(r.getString("toUserId"))) {
                store.table("recentContacts").remove(r);
            }
        }
        return Reply.ok(null);
    }
}
