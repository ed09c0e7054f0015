package standin.appserver.handlers;

/*
 * Stand-in app server: the group-customer picker of the flow-card gift
 * (ManageAddressSelectActivity), in the device form (msg = AES with the caller's key) and the
 * "new" answer form {response_code "000000", response_code_desc, response_data = AES(caller's key,
 * JSON)}. Customers, their departments and members come from flowcard.json beside this file
 * (tables flowCustomers / flowDepts / flowMembers, loaded into a server's store on first use).
 *
 * FLOWCARD18 the caller's customers (telnum = the account manager; searchParam filters by name): corpList
 * FLOWCARD19 one level of a customer (corpId, deptId): deptList + memberList
 * FLOWCARD21 members of a customer by name (corpId, searchName): memberList
 * FLOWCARD23 the gift for memberIds: 210002 mixed roles (keyUserFlag), 210001 someone already had
 *            one this month (monthFirstFlag "0"); else {saveToken} and the members are marked.
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class FlowCardHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("FLOWCARD18", FlowCardHandlers::customers);
        AppServer.register("FLOWCARD19", FlowCardHandlers::level);
        AppServer.register("FLOWCARD21", FlowCardHandlers::search);
        AppServer.register("FLOWCARD23", FlowCardHandlers::gift);
    }

    private static Store data(Request request) {
        Store store = request.store();
        synchronized (store) {
            if (store.table("flowCustomers").isEmpty()) {
                store.load(new File("stubs/standin/appserver/handlers/flowcard.json"));
            }
        }
        return store;
    }

    private static Reply answer(Request request, String code, String desc, JSONObject data) {
        JSONObject json = new JSONObject(true);
        json.put("response_code", code);
        json.put("response_code_desc", desc);
        json.put("response_data", data == null ? "" : Crypto.aesEncrypt(request.replyKey(), data.toJSONString()));
        return Reply.raw(200, "application/json; charset=UTF-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply customers(Request request) {
        JSONObject body = request.body();
        Store store = data(request);
        String filter = body == null ? null : body.getString("searchParam");
        JSONArray list = new JSONArray();
        for (JSONObject c : store.select("flowCustomers", "manager", body == null ? null : body.getString("telnum"))) {
            if (filter == null || c.getString("corpName").contains(filter)) {
                list.add(c);
            }
        }
        JSONObject data = new JSONObject();
        data.put("corpList", list);
        return answer(request, "000000", "成功", data);
    }

    private static Reply level(Request request) {
        JSONObject body = request.body();
        Store store = data(request);
        if (body == null || body.getString("deptId") == null) {
            return answer(request, "100001", "请求参数错误", null);
        }
        JSONArray depts = new JSONArray();
        depts.addAll(store.select("flowDepts", "parentDeptNum", body.getString("deptId")));
        JSONArray members = new JSONArray();
        members.addAll(store.select("flowMembers", "deptId", body.getString("deptId")));
        JSONObject data = new JSONObject();
        data.put("deptList", depts);
        data.put("memberList", members);
        return answer(request, "000000", "成功", data);
    }

    private static Reply search(Request request) {
        JSONObject body = request.body();
        Store store = data(request);
        JSONArray members = new JSONArray();
        for (JSONObject m : store.select("flowMembers", "corpId", body == null ? null : body.getString("corpId"))) {
            if (m.getString("memberName").contains(body.getString("searchName"))) {
                members.add(m);
            }
        }
        JSONObject data = new JSONObject();
        data.put("memberList", members);
        return answer(request, "000000", "成功", data);
    }

    private static Reply gift(Request request) {
        JSONObject body = request.body();
        Store store = data(request);
        JSONArray ids = body == null ? null : body.getJSONArray("memberIds");
        if (ids == null || ids.isEmpty()) {
            return answer(request, "100001", "请选择赠送对象", null);
        }
        String role = null;
        synchronized (store) {
            for (Object id : ids) {
                JSONObject m = store.find("flowMembers", "memId", id);
                if (m == null) {
                    return answer(request, "100002", "成员不存在", null);
                }
                if (role != null && !role.equals(m.getString("keyUserFlag"))) {
                    return answer(request, "210002", "不能选择不同的角色成员", null);
                }
                role = m.getString("keyUserFlag");
                if ("0".equals(m.getString("monthFirstFlag"))) {
                    return answer(request, "210001", "一个客户每月只能赠送一次", null);
                }
            }
            for (Object id : ids) {
                store.find("flowMembers", "memId", id).put("monthFirstFlag", "0");
            }
        }
        JSONObject data = new JSONObject();
        data.put("saveToken", store.newId());
        return answer(request, "000000", "成功", data);
    }
}
