package standin.appserver.handlers;

/*
 * Stand-in app server, part A: a user's settings kept on the server. 14201 answers the service
 * switches of the caller ({typeOpen, typeClose}: comma-separated service codes, AES with the
 * caller's key; both empty when none are stored yet), 14202 stores them
 * (InitIdentitySetUtil, MyDefineActivity). 9100 keeps a module-use log line (CommonReq).
 */

import com.alibaba.fastjson.JSONObject;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class SettingsHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("14201", SettingsHandlers::serviceSwitches);
        AppServer.register("14202", SettingsHandlers::saveServiceSwitches);
        AppServer.register("9100", SettingsHandlers::moduleLog);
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
}
