package standin.appserver.handlers;

/*
 * Stand-in app server: a user's settings kept on the server. 14201 answers the service
 * switches of the caller ({typeOpen, typeClose}: comma-separated service codes, AES with the
 * caller's key; both empty when none are stored yet), 14202 stores them
 * (InitIdentitySetUtil, MyDefineActivity). 9100 keeps a module-use log line (CommonReq).
 * 6014 (MoreActivityNew, WebLibraryInit: multipart {corpId, md5Str, telNum} + file clientLogs) keeps the
 * uploaded log in table "clientLogs" {telNum, corpId, md5Str, data = Base64} and answers {result: 200,
 * uploadStatus: whether the file's MD5 is md5Str}. 6015 (checkUpAddressUtil: form {telNum, memberId,
 * module, operation, isSuccess, remark}) keeps an operation log line in table "operationLogs".
 */

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class SettingsHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("14201", SettingsHandlers::serviceSwitches);
        AppServer.register("14202", SettingsHandlers::saveServiceSwitches);
        AppServer.register("9100", SettingsHandlers::moduleLog);
        AppServer.register("6014", SettingsHandlers::clientLog);
        AppServer.register("6015", SettingsHandlers::operationLog);
    }

    private static Reply serviceSwitches(Request request) {
        JSONObject stored = request.store().find("serviceSettings", "telNum", request.tel());
        JSONObject body = new JSONObject();
        body.put("typeOpen", stored == null ? "" : stored.getString("typeOpen"));
        body.put("typeClose", stored == null ? "" : stored.getString("typeClose"));
        return request.okEncrypted(body);
    }

    private static Reply saveServiceSwitches(Request request) {
        JSONObject body = request.body();
        if (body == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        JSONObject stored = store.find("serviceSettings", "telNum", request.tel());
        if (stored == null) {
            stored = new JSONObject();
            stored.put("telNum", request.tel());
            store.table("serviceSettings").add(stored);
        }
        stored.put("typeOpen", body.getString("typeOpen"));
        stored.put("typeClose", body.getString("typeClose"));
        return Reply.ok(new JSONObject());
    }

    private static Reply moduleLog(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("moduleId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        request.store().table("moduleLogs").add(body);
        return Reply.ok(new JSONObject());
    }

    private static Reply clientLog(Request request) {
        byte[] log = request.file("clientLogs");
        JSONObject answer = new JSONObject(true);
        answer.put("result", "200");
        boolean whole = log != null && Crypto.md5(log).equals(request.field("md5Str"));
        if (whole) {
            JSONObject kept = new JSONObject(true);
            kept.put("telNum", request.field("telNum"));
            kept.put("corpId", request.field("corpId"));
            kept.put("md5Str", request.field("md5Str"));
            kept.put("data", Base64.getEncoder().encodeToString(log));
            request.store().table("clientLogs").add(kept);
        }
        answer.put("uploadStatus", String.valueOf(whole));
        return Reply.json(answer);
    }

    private static Reply operationLog(Request request) {
        if (request.field("module") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONObject line = new JSONObject(true);
        line.putAll(request.fields());
        request.store().table("operationLogs").add(line);
        return Reply.ok(new JSONObject());
    }
}
