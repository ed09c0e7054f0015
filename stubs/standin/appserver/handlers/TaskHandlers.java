package standin.appserver.handlers;

/*
 * Stand-in app server: the native task module (任务下发). 1502 task lists (fromUserId: the
 * tasks a member sent; toUserId: the tasks a member received, hasRead 0 unread / 1 read / 2 done),
 * 1507 marks a received task read. Plain form fields, answered with plain JSON {result, ...}, as
 * MySendTaskActivity/MyReciveTaskActivity read them. Data: tables tasks (id, title, content, type,
 * createTime1, fromUserId, fromUsername, toUserIds) and taskReceipts (taskId, memberId, status
 * "0"/"1"/"2"), seeded with the other tables of seed-work.json (WorkHandlers.seeded).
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

public class TaskHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("1502", r -> taskList(WorkHandlers.seeded(r)));
        AppServer.register("1507", r -> markRead(WorkHandlers.seeded(r)));
    }

    private static Reply result(String code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("result", code);
        r.put("resultMsg", msg);
        return Reply.json(r);
    }

    private static JSONObject receipt(Store store, String taskId, String memberId) {
        for (JSONObject r : store.select("taskReceipts", "taskId", taskId)) {
            if (memberId.equals(r.getString("memberId"))) {
                return r;
            }
        }
        return null;
    }

    private static Reply taskList(Request request) {
        Store store = request.store();
        String from = request.field("fromUserId");
        String to = request.field("toUserId");
        String member = to != null && !to.isEmpty() ? to : from;
        if (member == null || store.find("members", "id", member) == null) {
            return result("501", "用户不存在");
        }
        String hasRead = request.field("hasRead");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : store.table("tasks")) {
            JSONObject row = task.clone();
            row.remove("toUserIds");
            row.remove("fromUserId");
            if (to != null && !to.isEmpty()) {
                JSONObject receipt = receipt(store, task.getString("id"), to);
                if (receipt == null || hasRead != null && !hasRead.equals(receipt.getString("status"))) {
                    continue;
                }
                row.put("status", receipt.getString("status"));
            } else if (from.equals(task.getString("fromUserId"))) {
                // a sent task is done when every receiver has done it
                boolean done = true;
                for (JSONObject receipt : store.select("taskReceipts", "taskId", task.getString("id"))) {
                    done &= "2".equals(receipt.getString("status"));
                }
                row.put("status", done ? "2" : "0");
            } else {
                continue;
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JSONObject t) -> t.getString("createTime1")).reversed());
        int pageSize = request.field("pageSize") == null ? 15 : Integer.parseInt(request.field("pageSize"));
        int pageIndex = request.field("pageIndex") == null ? 1 : Math.max(1, Integer.parseInt(request.field("pageIndex")));
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < rows.size() && i < pageIndex * pageSize; i++) {
            page.add(rows.get(i));
        }
        JSONObject r = new JSONObject(true);
        r.put("result", "200");
        r.put("resultMsg", "成功");
        r.put("sendTaskList", page);
        return Reply.json(r);
    }

    private static Reply markRead(Request request) {
        Store store = request.store();
        String member = request.field("fromUserId");
        String taskId = request.field("sendTaskId");
        JSONObject receipt = member == null || taskId == null ? null : receipt(store, taskId, member);
        if (receipt == null) {
            return result("500", "任务不存在");
        }
        if ("0".equals(receipt.getString("status"))) {
            receipt.put("status", "1");
        }
        return result("200", "成功");
    }
}
