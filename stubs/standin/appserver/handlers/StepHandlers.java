package standin.appserver.handlers;

/*
 * Stand-in app server: the pedometer's daily step upload (util/StepUtil.uploadSteps,
 * HttpUtil.requestAesDouble, function STEP01).
 *
 * STEP01 request (AES with the caller's key): {cnStep, telnum, corpId, userId, cday "yyyy-MM-dd"}.
 *       The server keeps, per member and day, the highest count it was sent, and answers in the
 *       step service's own form: {response_code "000000", response_desc, response_data = AES of
 *       {"cnStep": the day's count}} (StepUtil takes it as the day's baseline). A request without
 *       userId or cday is refused with "000001".
 *
 * Data: table "steps" {userId, corpId, telnum, cday, cnStep}.
 */

import com.alibaba.fastjson.JSONObject;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;

public class StepHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("STEP01", StepHandlers::upload);
    }

    private static Reply answer(String code, String desc, String data) {
        JSONObject out = new JSONObject(true);
        out.put("response_code", code);
        out.put("response_desc", desc);
        out.put("response_data", data);
        return Reply.json(out);
    }

    private static Reply upload(Request request) {
        JSONObject body = request.body();
        String userId = body == null ? null : body.getString("userId");
        String day = body == null ? null : body.getString("cday");
        if (userId == null || userId.isEmpty() || day == null || day.isEmpty()) {
            return answer("000001", "参数错误", "");
        }
        int steps = body.getIntValue("cnStep");
        JSONObject record = null;
        for (JSONObject row : request.store().select("steps", "userId", userId)) {
            if (day.equals(row.getString("cday"))) {
                record = row;
            }
        }
        if (record == null) {
            record = new JSONObject(true);
            record.put("userId", userId);
            record.put("corpId", body.getString("corpId"));
            record.put("telnum", body.getString("telnum"));
            record.put("cday", day);
            record.put("cnStep", steps);
            request.store().table("steps").add(record);
        } else if (steps > record.getIntValue("cnStep")) {
            record.put("cnStep", steps);
        }
        JSONObject data = new JSONObject();
        data.put("cnStep", record.getIntValue("cnStep"));
        return answer("000000", "成功", Crypto.aesEncrypt(request.replyKey(), data.toJSONString()));
    }
}
