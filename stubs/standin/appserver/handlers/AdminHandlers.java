package standin.appserver.handlers;

/*
 * Stand-in app server: the caller's roles in the current company, from the store's member
 * records. 2609 (QueryIsAdminTool: {userId}) answers {isCorpAdmin} AES with the caller's key: a
 * member whose roleAuth is 1 administers the company. FLOWCARD11 (QueryIsManager, device form
 * {memId}) answers {customerFlag} in the flow-card form {response_code "000000",
 * response_code_desc, response_data = AES}: the member's customerFlag, 0 when it has none.
 */

import com.alibaba.fastjson.JSONObject;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;

public class AdminHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("2609", AdminHandlers::isCorpAdmin);
        AppServer.register("FLOWCARD11", AdminHandlers::customerFlag);
    }

    private static Reply isCorpAdmin(Request request) {
        JSONObject body = request.body();
        JSONObject member = body == null ? null : request.store().find("members", "id", body.getString("userId"));
        if (member == null || !member.getString("telNum").equals(request.tel())) {
            return Reply.fail("-1001", "成员不存在");
        }
        JSONObject answer = new JSONObject();
        answer.put("isCorpAdmin", member.getIntValue("roleAuth") == 1);
        return request.okEncrypted(answer);
    }

    private static Reply customerFlag(Request request) {
        JSONObject body = request.body();
        JSONObject member = body == null ? null : request.store().find("members", "id", body.getString("memId"));
        JSONObject answer = new JSONObject(true);
        if (member == null) {
            answer.put("response_code", "-1001");
            answer.put("response_code_desc", "成员不存在");
            return Reply.json(answer);
        }
        JSONObject flag = new JSONObject();
        flag.put("customerFlag", member.getIntValue("customerFlag"));
        answer.put("response_code", "000000");
        answer.put("response_code_desc", "成功");
        answer.put("response_data", Crypto.aesEncrypt(request.replyKey(), flag.toJSONString()));
        return Reply.json(answer);
    }
}
