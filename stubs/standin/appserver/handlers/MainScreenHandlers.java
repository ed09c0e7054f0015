package standin.appserver.handlers;

/*
 * Stand-in app server: what the main screen asks at its start and on a company switch.
 * 6010 (CorpReserveFieldModel, plain {userId}): the reserve fields of the member's company, from
 *      table "reserveFields" {corpId, fieldCode, fieldName}; the app keeps the answer as it is.
 * 6011 (CorpSystemPermisonTask, form {corpId}): the company's parameters in the form the task reads,
 *      {result: 200, resultPosition: [{parameterCode, parameterValue, isOpen, parameterReserve}]},
 *      from table "corpParameters" {corpId, ...}.
 * 14101 (InitIdentitySetUtil, AES {}): the caller's privileged identity, plain body {dictKey, dictIdDesc}:
 *      a row of table "privileges" {memberId, dictKey, dictIdDesc} for the caller's member id, else
 *      dictKey "1" (none).
 * 14110 (ShortCutUtil, AES {}): the desktop shortcuts of the caller's companies, plain array
 *      [{corpId, logoName, logoUrl}] from table "shortcuts" {corpId, logoName, logo (a path here)}.
 * 9009 (CommonReq.loadTopList, AES {userId, ...}): the member's service-number settings, AES body
 *      {mesListSort: [{serviceNo, isTop, isOpen, sort}]} from table "serviceTops" {memberId, ...}.
 * /splash/, /logo/: the pictures of table "pictures" {path, type, data = Base64} (a company's own
 *      start picture, whose path is the company's logo in the login answer).
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class MainScreenHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("6010", MainScreenHandlers::reserveFields);
        AppServer.register("6011", MainScreenHandlers::corpParameters);
        AppServer.register("14101", MainScreenHandlers::privilege);
        AppServer.register("14110", MainScreenHandlers::shortcuts);
        AppServer.register("9009", MainScreenHandlers::serviceTops);
        AppServer.registerPath("/splash/", MainScreenHandlers::picture);
        AppServer.registerPath("/logo/", MainScreenHandlers::picture);
    }

    private static Reply reserveFields(Request request) {
        JSONObject body = request.body();
        JSONObject member = body == null ? null : request.store().find("members", "id", body.getString("userId"));
        if (member == null) {
            return Reply.fail("-1001", "成员不存在");
        }
        JSONArray fields = new JSONArray();
        for (JSONObject row : request.store().select("reserveFields", "corpId", member.getString("corpId"))) {
            JSONObject field = new JSONObject(true);
            field.put("fieldCode", row.getString("fieldCode"));
            field.put("fieldName", row.getString("fieldName"));
            fields.add(field);
        }
        return Reply.ok(fields);
    }

    private static Reply corpParameters(Request request) {
        String corpId = request.field("corpId");
        JSONObject answer = new JSONObject(true);
        if (corpId == null || request.store().find("companies", "corpId", corpId) == null) {
            answer.put("result", 404);
            return Reply.json(answer);
        }
        JSONArray parameters = new JSONArray();
        for (JSONObject row : request.store().select("corpParameters", "corpId", corpId)) {
            JSONObject p = new JSONObject(true);
            p.put("parameterCode", row.getString("parameterCode"));
            p.put("parameterValue", row.getString("parameterValue"));
            p.put("isOpen", row.getString("isOpen"));
            p.put("parameterReserve", row.getString("parameterReserve"));
            parameters.add(p);
        }
        answer.put("result", 200);
        answer.put("resultPosition", parameters);
        return Reply.json(answer);
    }

    private static Reply privilege(Request request) {
        JSONObject member = callerMember(request);
        if (member == null) {
            return Reply.fail("-1001", "成员不存在");
        }
        JSONObject row = request.store().find("privileges", "memberId", member.getString("id"));
        JSONObject body = new JSONObject(true);
        body.put("dictKey", row == null ? "1" : row.getString("dictKey"));
        body.put("dictIdDesc", row == null ? "" : row.getString("dictIdDesc"));
        return Reply.ok(body);
    }

    private static Reply shortcuts(Request request) {
        Store store = request.store();
        JSONArray list = new JSONArray();
        for (JSONObject member : store.select("members", "telNum", request.tel())) {
            for (JSONObject row : store.select("shortcuts", "corpId", member.getString("corpId"))) {
                JSONObject s = new JSONObject(true);
                s.put("corpId", row.getString("corpId"));
                s.put("logoName", row.getString("logoName"));
                s.put("logoUrl", request.server().url() + row.getString("logo"));
                list.add(s);
            }
        }
        return Reply.ok(list);
    }

    private static Reply serviceTops(Request request) {
        JSONObject member = callerMember(request);
        if (member == null) {
            return Reply.fail("-1001", "成员不存在");
        }
        JSONArray tops = new JSONArray();
        for (JSONObject row : request.store().select("serviceTops", "memberId", member.getString("id"))) {
            JSONObject t = new JSONObject(true);
            t.put("serviceNo", row.getString("serviceNo"));
            t.put("isTop", row.getIntValue("isTop"));
            t.put("isOpen", row.getIntValue("isOpen"));
            t.put("sort", row.getIntValue("sort"));
            tops.add(t);
        }
        JSONObject body = new JSONObject();
        body.put("mesListSort", tops);
        return request.okEncrypted(body);
    }

    private static Reply picture(Request request) {
        JSONObject row = request.store().find("pictures", "path", request.path());
        return row == null ? Reply.raw(404, "text/plain", new byte[0])
                : Reply.raw(200, row.getString("type"), Base64.getDecoder().decode(row.getString("data")));
    }

    /** the member the request's user_id names, when it belongs to the calling number */
    private static JSONObject callerMember(Request request) {
        List<JSONObject> members = request.store().select("members", "id", request.userId());
        return members.isEmpty() || !members.get(0).getString("telNum").equals(request.tel()) ? null : members.get(0);
    }
}
