package standin.appserver.handlers;

/*
 * Stand-in app server: the address book as the app syncs it and the favourites.
 *
 * 5001 check: request_body CheckAddressReq {telNum, corpIds (the companies the phone's database
 *      holds), corpAddressInfo [{corpId, allMemberCount, allOrgCount, memberLastTime, orgLastTime,
 *      memberDeleteTime, orgDeleteTime, activateTime}]}. Answer (AddressBookEntry, gzip + AES with
 *      the caller's key, as AllUtil.decodeAddressBookEntry reads it): checkFlag (false when the
 *      caller's companies differ from its memberships), companyList (the login's company entries
 *      plus IS_HLW_MEM / internetManager), corpUpdateInfo per company: orgCount / memberCount =
 *      rows changed after the caller's last times, partHistoryList / memberHistoryList = ids
 *      deleted after its delete times, *MaxDelTime, activateTimeList / activateTimeMax.
 * 5002 / 5003 pages (pageIndex, pageSize) of the changed departments / members as SQL VALUES
 *      rows in the column order of WeixinService.insertEnterprises / insertMembers
 *      (enterpriseVOList / memberInfoVOList), same encoding.
 * 5006 favourites list, 5007 add (toUserId: ids separated by ';'), 5008 remove (toUserId).
 *
 * Data: the store's departments and members (a department with no parent is a company's top:
 * orgNum '1' in the app's table). A row's change time is its "actTime" (rows of the seed count
 * as changed at time 1); deletions are kept in the table "deletions" {corpId, kind org|member,
 * id, time}. Other handlers that change the organisation call touch()/delete() below.
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class AddressHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("5001", AddressHandlers::check);
        AppServer.register("5002", r -> page(r, "departments", "orgLastTime", "enterpriseVOList"));
        AppServer.register("5003", r -> page(r, "members", "memberLastTime", "memberInfoVOList"));
        AppServer.register("5006", AddressHandlers::favourites);
        AppServer.register("5007", r -> changeFavourites(r, true));
        AppServer.register("5008", r -> changeFavourites(r, false));
    }

    // ------------------------------------------------------------------ changes of the organisation

    /** marks a department or member row as changed now */
    public static void touch(JSONObject row) {
        row.put("actTime", now());
    }

    /** removes a department ("departments", kind org) or member row and keeps it as a deletion */
    public static void delete(Store store, String table, JSONObject row) {
        store.table(table).remove(row);
        JSONObject deletion = new JSONObject(true);
        deletion.put("corpId", row.getString("corpId"));
        deletion.put("kind", "departments".equals(table) ? "org" : "member");
        deletion.put("id", row.getString("id"));
        deletion.put("time", now());
        store.table("deletions").add(deletion);
    }

    private static long last;

    /** strictly increasing milliseconds, so two changes never share a time */
    private static synchronized long now() {
        last = Math.max(last + 1, System.currentTimeMillis());
        return last;
    }

    private static long actTime(JSONObject row) {
        Long t = row.getLong("actTime");
        return t == null ? 1L : t;
    }

    // ------------------------------------------------------------------ 5001

    private static Reply check(Request request) throws Exception {
        JSONObject body = request.body();
        if (body == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        String tel = body.getString("telNum") != null ? body.getString("telNum") : request.tel();
        JSONObject user = store.find("users", "telNum", tel);
        List<JSONObject> memberships = store.select("members", "telNum", tel);
        if (memberships.isEmpty()) {
            return Reply.fail("-1011", "您已不在任何企业");
        }
        JSONArray companies = LoginHandlers.loginData(request, user == null ? new JSONObject() : user, memberships)
                .getJSONArray("companyList");
        Set<String> corps = new HashSet<>();
        for (Object o : companies) {
            JSONObject company = (JSONObject) o;
            JSONObject member = store.find("members", "id", company.getString("memberID"));
            company.put("IS_HLW_MEM", false);
            company.put("internetManager", member != null && member.getBooleanValue("internetManager"));
            corps.add(company.getString("corpId"));
        }
        JSONArray held = body.getJSONArray("corpIds");
        Set<String> heldCorps = new HashSet<>();
        if (held != null) {
            for (Object id : held) {
                heldCorps.add(String.valueOf(id));
            }
        }
        JSONArray infos = body.getJSONArray("corpAddressInfo");
        JSONArray updates = new JSONArray();
        for (String corpId : corps) {
            JSONObject info = null;
            if (infos != null) {
                for (Object o : infos) {
                    if (corpId.equals(((JSONObject) o).getString("corpId"))) {
                        info = (JSONObject) o;
                    }
                }
            }
            updates.add(corpUpdate(store, corpId, info == null ? new JSONObject() : info));
        }
        JSONObject entry = new JSONObject(true);
        entry.put("checkFlag", heldCorps.equals(corps));
        entry.put("companyList", companies);
        entry.put("corpUpdateInfo", updates);
        return Reply.ok(pack(request, entry));
    }

    private static JSONObject corpUpdate(Store store, String corpId, JSONObject info) {
        long orgLast = info.getLongValue("orgLastTime");
        long memberLast = info.getLongValue("memberLastTime");
        long orgDeleted = info.getLongValue("orgDeleteTime");
        long memberDeleted = info.getLongValue("memberDeleteTime");
        JSONObject update = new JSONObject(true);
        update.put("corpId", corpId);
        update.put("orgCount", changed(store, "departments", corpId, orgLast).size());
        update.put("memberCount", changed(store, "members", corpId, memberLast).size());
        List<String> orgIds = new ArrayList<>();
        List<String> memberIds = new ArrayList<>();
        for (JSONObject d : store.select("deletions", "corpId", corpId)) {
            long time = d.getLongValue("time");
            if ("org".equals(d.getString("kind")) && time > orgDeleted) {
                orgIds.add(d.getString("id"));
            } else if ("member".equals(d.getString("kind")) && time > memberDeleted) {
                memberIds.add(d.getString("id"));
            }
        }
        update.put("partHistoryList", orgIds);
        update.put("memberHistoryList", memberIds);
        // deletions are reported up to now: the app keeps this as its next delete time (a 0 it
        // would replace with its own clock, and so miss deletions made in between)
        long reported = now();
        update.put("orgMaxDelTime", reported);
        update.put("memberMaxDelTime", reported);
        update.put("activateTimeList", new ArrayList<String>());
        update.put("activateTimeMax", info.getLongValue("activateTime"));
        return update;
    }

    /** rows of a company changed after the time, oldest first */
    private static List<JSONObject> changed(Store store, String table, String corpId, long after) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.select(table, "corpId", corpId)) {
            if (actTime(row) > after) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong(AddressHandlers::actTime));
        return rows;
    }

    // ------------------------------------------------------------------ 5002 / 5003

    private static Reply page(Request request, String table, String lastField, String listName) throws Exception {
        JSONObject body = request.body();
        if (body == null || body.getString("corpId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        List<JSONObject> rows = changed(request.store(), table, body.getString("corpId"), body.getLongValue(lastField));
        int size = Math.max(1, body.getIntValue("pageSize"));
        int from = Math.min(rows.size(), (Math.max(1, body.getIntValue("pageIndex")) - 1) * size);
        List<String> values = new ArrayList<>();
        for (JSONObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            values.add("departments".equals(table) ? deptValues(row) : memberValues(row));
        }
        JSONObject entry = new JSONObject(true);
        entry.put(listName, values);
        return Reply.ok(pack(request, entry));
    }

    /** id,orgNum,partName,partFullName,actTime,corpId,sort,personNum */
    private static String deptValues(JSONObject d) {
        String parent = d.getString("orgNum");
        return sql(d.getString("id"), parent == null || parent.isEmpty() ? "1" : parent, d.getString("partName"),
                d.getString("partFullName"), String.valueOf(actTime(d)), d.getString("corpId"))
                + "," + d.getIntValue("sort") + "," + d.getIntValue("personNum");
    }

    /** the 31 member_info columns in WeixinService.insertMembers' order */
    private static String memberValues(JSONObject m) {
        StringBuilder sb = new StringBuilder(sql(m.getString("id"), m.getString("orgNum"), m.getString("partName"),
                m.getString("telNum"), m.getString("memberName"), m.getString("shortNum"), m.getString("spell"),
                m.getString("firstSpell"), m.containsKey("activation") ? m.getString("activation") : "1",
                m.getString("duty"), m.getString("sex"), m.getString("email"), m.getString("jobNum"),
                m.getString("avatar"), m.getString("clique")));
        sb.append(',').append(m.getIntValue("sort"));
        for (int i = 1; i <= 10; i++) {
            String field = m.getString("reserveField" + i);
            if (i == 9 && field == null) {
                field = "3"; // the level the app reads when it has none of its own
            }
            sb.append(',').append(sql(field));
        }
        sb.append(',').append(m.getIntValue("roleAuth")).append(',').append(m.getIntValue("visitAuth"));
        sb.append(',').append(sql(m.getString("corpId"), String.valueOf(actTime(m)), m.getString("otherTel")));
        return sb.toString();
    }

    private static String sql(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(v == null ? "" : v.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /** JSON, gzip, then AES with the caller's key (URL-safe Base64): AllUtil.decodeAddressBookEntry */
    private static String pack(Request request, JSONObject entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(entry.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = Arrays.copyOf(request.replyKey().getBytes(StandardCharsets.UTF_8), 32);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getUrlEncoder().encodeToString(cipher.doFinal(bytes.toByteArray()));
    }

    // ------------------------------------------------------------------ favourites

    private static Reply favourites(Request request) {
        Store store = request.store();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : store.select("favourites", "telNum", request.tel())) {
            JSONObject member = store.find("members", "id", f.getString("memId"));
            if (member == null) {
                continue;
            }
            JSONObject c = new JSONObject(true);
            c.put("memId", member.getString("id"));
            c.put("memberName", member.getString("memberName"));
            c.put("telNum", member.getString("telNum"));
            c.put("partName", member.getString("partName"));
            list.add(c);
        }
        JSONObject body = new JSONObject(true);
        body.put("contactList", list);
        return request.okEncrypted(body);
    }

    private static Reply changeFavourites(Request request, boolean add) {
        JSONObject body = request.body();
        String ids = body == null ? null : body.getString("toUserId");
        if (ids == null || ids.isEmpty()) {
            return Reply.fail("-1001", "请求参数错误");
        }
        Store store = request.store();
        for (String id : ids.split(";")) {
            if (store.find("members", "id", id) == null) {
                return Reply.fail("-5007", "联系人不存在");
            }
        }
        for (String id : ids.split(";")) {
            for (JSONObject f : store.select("favourites", "telNum", request.tel())) {
                if (id.equals(f.getString("memId"))) {
                    store.table("favourites").remove(f);
                }
            }
            if (add) {
                JSONObject f = new JSONObject(true);
                f.put("telNum", request.tel());
                f.put("memId", id);
                store.table("favourites").add(f);
            }
        }
        return request.okEncrypted(new JSONObject());
    }
}
