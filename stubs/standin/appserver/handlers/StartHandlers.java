package standin.appserver.handlers;

/*
 * Stand-in app server: what the start asks before and after login. 1102/1104 version
 * check (VersionCheck sends {type, telNum, updateCode, versionName}; the answer is the release
 * in the store's config, with its download address on this server).
 */

import com.alibaba.fastjson.JSONObject;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;

public class StartHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("1102", StartHandlers::release);
        AppServer.register("1104", StartHandlers::release);
    }

    private static Reply release(Request request) {
        if (!"android".equals(request.field("type"))) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONObject release = request.store().config().getJSONObject("release").clone();
        release.put("url", request.server().url() + release.getString("url"));
        return Reply.ok(release);
    }
}
