package standin.huiyiserver;

/*
 * Stand-in for the conference platform (phone meetings "微会议" and voice/text notices) that
 * huiyilibrary's HttpRequestService calls at a fixed address; no registry serves it. A small real
 * HTTP server on this machine (the JDK's com.sun.net.httpserver) that keeps the enterprises'
 * conference packages, the conferences with their members, the uploaded voice files and the
 * notice tasks in memory. The app reaches it through the system property huiyi.server
 * (huiyilibrary's RequestHttpClient), e.g. -Dhuiyi.server=http://127.0.0.1:8010.
 *
 * The answers follow what the app's code reads: RetCode 0 is success, -1 no such conference,
 * -2 wrong password, -3 the enterprise has no conference time left, -4 the conference has
 * ended (error answers carry an empty member list); a member's State is 0 before the call, 1 in the call, 14 hung up / removed.
 * Times go out as yyyy-MM-ddTHH:mm:ss (the app turns the T into a space).
 *
 * Run alone: java -cp <classes>:<gson> standin.huiyiserver.HuiyiServer [port]
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standin.LocalHttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class HuiyiServer extends LocalHttpServer {

    /** an enterprise's conference package */
    private static final class Pack {
        String entId, resNo, resName, openDate, city;
        int entType;
        /** talk time left, in seconds (Res_Length) */
        long secondsLeft;
    }

    private static final class Member {
        String name, tel, appInfo;
        int ability, state;
    }

    private static final class Conference {
        String confId, mgrPwd, joinPwd, entId, userId, userName, confName, inviteMsg;
        String fId, joinType, defaultJoinMode, reportUrl;
        int timeType;
        /** "0" booked, "1" in progress, "2" ended */
        String status;
        Date createTime, openTime;
        boolean deleted;
        final List<Member> members = new ArrayList<>();
    }

    private static final class Notice {
        JsonObject task;
        Date time;
        final List<JsonObject> receivers = new ArrayList<>();
    }

    private final Random random = new Random();
    private final Map<String, Pack> packs = new LinkedHashMap<>();
    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private final Map<String, Notice> notices = new LinkedHashMap<>();
    private final Map<String, byte[]> voiceFiles = new LinkedHashMap<>();
    private long taskSeq = 1;

    private HuiyiServer(int port) throws IOException {
        super(port, "huiyiserver");
    }

    /** a server on this port (0: a free one) */
    public static HuiyiServer start(int port) {
        try {
            HuiyiServer server = new HuiyiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("conference stand-in did not start", e);
        }
    }

    public static void main(String[] args) {
        HuiyiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8010);
        System.out.println("conference stand-in at " + server.url() + " (set -Dhuiyi.server=" + server.url() + ")");
    }




    /**
     * Sells an enterprise a conference package (what the operator sets up): entType 0 is the
     * trial package; seconds is the talk time left. A held conference uses up its length, counted
     * in started minutes.
     */
    public synchronized void openPackage(String entId, int entType, String resNo, String resName, long seconds, String city) {
        Pack p = new Pack();
        p.entId = entId;
        p.entType = entType;
        p.resNo = resNo;
        p.resName = resName;
        p.secondsLeft = seconds;
        p.openDate = format(new Date());
        p.city = city;
        packs.put(entId, p);
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        calls.add(method + " " + path);
        int status = 200;
        String answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = formDecode(exchange.getRequestURI().getRawQuery());
            answer = answer(method, path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (answer == null) {
                status = 404;
                answer = "{\"Msg\":\"no such interface\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"Msg\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, String path, Map<String, String> query, String contentType, byte[] body) {
        if ("GET".equals(method)) {
            if (path.equals("/Api/SendNotify")) {
                return noticeRecords(query.get("Ent_Id"), query.get("UserId"));
            }
            if (path.equals("/Api/NotiResult")) {
                return noticeResult(query.get("task_id"));
            }
            return null;
        }
        if (path.equals("/Api/UploadVocfile")) {
            return upload(contentType, body);
        }
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "/Api/EntResQuery":
                return entResQuery(req);
            case "/Api/MeetingList":
                return meetingList(req);
            case "/Api/PT/Conference/Create":
                return create(req);
            case "/Api/PT/Conference/ManualStart":
                return manualStart(req);
            case "/Api/PT/Conference/Destory":
                return destroy(req);
            case "/Api/PT/Conference/MemberJoin":
                return memberJoin(req);
            case "/Api/PT/Conference/Remove":
                return remove(req);
            case "/Api/PT/Conference/MemberAbility":
                return ability(req);
            case "/Api/PT/Search/MemberList":
                return memberList(req);
            case "/Api/MeetingHistoryDelete":
                return deleteHistory(req);
            case "/Api/SendNotify":
                return sendNotify(req);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ conferences

    private synchronized String entResQuery(JsonObject req) {
        JsonArray out = new JsonArray();
        Pack p = packs.get(str(req, "Ent_Id"));
        if (p != null) {
            JsonObject o = new JsonObject();
            o.addProperty("Ent_Id", p.entId);
            o.addProperty("Ent_type", p.entType);
            o.addProperty("Res_No", p.resNo);
            o.addProperty("Res_Name", p.resName);
            o.addProperty("Res_Length", String.valueOf(p.secondsLeft));
            o.addProperty("Res_OpenDate", p.openDate);
            o.addProperty("City", p.city);
            out.add(o);
        }
        return out.toString();
    }

    private synchronized String create(JsonObject req) {
        Pack p = packs.get(str(req, "Ent_Id"));
        if (p == null || p.secondsLeft <= 0) {
            return ret(req, -3, "企业会议资源不足");
        }
        JsonArray members = req.has("Members") && req.get("Members").isJsonArray() ? req.getAsJsonArray("Members") : new JsonArray();
        if (members.size() == 0) {
            return ret(req, -1, "没有与会人");
        }
        Conference c = new Conference();
        do {
            c.confId = digits(8);
        } while (conferences.containsKey(c.confId));
        c.mgrPwd = digits(6);
        do {
            c.joinPwd = digits(6);
        } while (c.joinPwd.equals(c.mgrPwd));
        c.fId = str(req, "FId");
        c.entId = p.entId;
        c.userId = str(req, "UserId");
        c.userName = str(req, "UserName");
        c.confName = str(req, "ConfName");
        c.inviteMsg = str(req, "InviteMsg");
        c.joinType = String.valueOf(num(req, "JoinType"));
        c.defaultJoinMode = String.valueOf(num(req, "DefaultJoinMode"));
        c.reportUrl = str(req, "ReportUrl");
        c.timeType = num(req, "TimeType");
        Date created = parse(str(req, "CreateTime"));
        c.createTime = created == null ? new Date() : created;
        boolean now = c.timeType == 0;
        c.status = now ? "1" : "0";
        c.openTime = now ? new Date() : parse(str(req, "Notify_Time"));
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            Member mem = new Member();
            mem.name = str(m, "MemberName");
            mem.tel = str(m, "Tel");
            mem.appInfo = str(m, "AppInfo");
            mem.ability = num(m, "Ability");
            mem.state = now ? 1 : 0;
            c.members.add(mem);
        }
        conferences.put(c.confId, c);
        JsonObject o = retObject(req, 0, "创建成功");
        o.addProperty("ConfId", c.confId);
        o.addProperty("MgrPwd", c.mgrPwd);
        o.addProperty("JoinPwd", c.joinPwd);
        return o.toString();
    }

    /** the conference that a manager password opens, or the error answer */
    private Object managed(JsonObject req, String pwdField) {
        Conference c = conferences.get(str(req, "ConfId"));
        if (c == null || c.deleted) {
            return ret(req, -1, "会议不存在");
        }
        if (!c.mgrPwd.equals(str(req, pwdField))) {
            return ret(req, -2, "主持人口令错误");
        }
        if ("2".equals(c.status)) {
            return ret(req, -4, "会议已结束");
        }
        return c;
    }

    private synchronized String manualStart(JsonObject req) {
        Object found = managed(req, "MgrPwd");
        if (found instanceof String) {
            return (String) found;
        }
        Conference c = (Conference) found;
        if (!"1".equals(c.status)) {
            c.status = "1";
            c.openTime = new Date();
        }
        for (Member m : c.members) {
            if (m.state == 0) {
                m.state = 1;
            }
        }
        return ret(req, 0, "会议已开始");
    }

    private synchronized String destroy(JsonObject req) {
        Object found = managed(req, "MgrPwd");
        if (found instanceof String) {
            return (String) found;
        }
        Conference c = (Conference) found;
        if ("1".equals(c.status) && c.openTime != null) {
            long minutes = Math.max(1, (System.currentTimeMillis() - c.openTime.getTime() + 59999) / 60000);
            Pack p = packs.get(c.entId);
            if (p != null) {
                p.secondsLeft = Math.max(0, p.secondsLeft - minutes * 60);
            }
        }
        c.status = "2";
        for (Member m : c.members) {
            m.state = 14;
        }
        return ret(req, 0, "会议已结束");
    }

    private synchronized String memberJoin(JsonObject req) {
        Object found = managed(req, "MgrPwd");
        if (found instanceof String) {
            return (String) found;
        }
        Conference c = (Conference) found;
        String tel = str(req, "Tel");
        Member m = member(c, tel);
        if (m == null) {
            m = new Member();
            m.tel = tel;
            c.members.add(m);
        }
        m.name = str(req, "MemberName");
        m.appInfo = str(req, "AppInfo");
        m.ability = num(req, "Ability");
        m.state = "1".equals(c.status) ? 1 : 0;
        return ret(req, 0, "已邀请");
    }

    private synchronized String remove(JsonObject req) {
        Object found = managed(req, "MgrPwd");
        if (found instanceof String) {
            return (String) found;
        }
        Member m = member((Conference) found, str(req, "Tel"));
        if (m == null) {
            return ret(req, -1, "与会人不存在");
        }
        m.state = 14;
        return ret(req, 0, "已移出会议");
    }

    private synchronized String ability(JsonObject req) {
        Object found = managed(req, "MgrPwd");
        if (found instanceof String) {
            return (String) found;
        }
        Member m = member((Conference) found, str(req, "Tel"));
        if (m == null || m.state == 14) {
            return ret(req, -1, "与会人不存在");
        }
        m.ability = num(req, "Ability");
        return ret(req, 0, "设置成功");
    }

    private synchronized String memberList(JsonObject req) {
        Conference c = conferences.get(str(req, "ConfId"));
        JsonObject o = new JsonObject();
        o.addProperty("FId", str(req, "FId"));
        String pwd = str(req, "Pwd");
        JsonArray content = new JsonArray();
        o.add("Content", content);
        if (c == null || c.deleted) {
            o.addProperty("RetCode", "-1");
            o.addProperty("Msg", "会议不存在");
        } else if (!c.mgrPwd.equals(pwd) && !c.joinPwd.equals(pwd)) {
            o.addProperty("RetCode", "-2");
            o.addProperty("Msg", "会议口令错误");
        } else {
            boolean ended = "2".equals(c.status);
            o.addProperty("RetCode", ended ? "-4" : "0");
            o.addProperty("Msg", ended ? "会议已结束" : "成功");
            o.addProperty("ConfState", c.status);
            o.addProperty("PwdType", c.mgrPwd.equals(pwd) ? "1" : "0");
            for (Member m : c.members) {
                JsonObject mo = new JsonObject();
                mo.addProperty("MemberName", m.name);
                mo.addProperty("State", m.state);
                mo.addProperty("Ability", m.ability);
                mo.addProperty("Tel", m.tel);
                mo.addProperty("AppInfo", m.appInfo);
                content.add(mo);
            }
        }
        return o.toString();
    }

    /**
     * The conferences of a user (created by the number, or with the number among the members)
     * in the enterprise, created between StartTime and EndTime. Type 0: only those not yet
     * started; other types: all of them.
     */
    private synchronized String meetingList(JsonObject req) {
        String user = str(req, "UserId");
        String ent = str(req, "Ent_Id");
        Date from = parse(str(req, "StartTime"));
        Date to = parse(str(req, "EndTime"));
        int type = num(req, "Type");
        JsonArray out = new JsonArray();
        for (Conference c : conferences.values()) {
            if (c.deleted || (ent != null && !ent.equals(c.entId))) {
                continue;
            }
            if (!(user != null && user.equals(c.userId)) && member(c, user) == null) {
                continue;
            }
            if ((from != null && c.createTime.before(from)) || (to != null && c.createTime.after(to))) {
                continue;
            }
            if (type == 0 && !"0".equals(c.status)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("FId", c.fId);
            o.addProperty("Ent_Id", c.entId);
            o.addProperty("ConfName", c.confName);
            o.addProperty("JoinType", c.joinType);
            o.addProperty("ConfId", c.confId);
            o.addProperty("CreateTime", format(c.createTime));
            o.addProperty("DefaultJoinMode", c.defaultJoinMode);
            o.addProperty("ReportUrl", c.reportUrl);
            o.addProperty("TimeType", String.valueOf(c.timeType));
            o.addProperty("JoinPwd", c.joinPwd);
            o.addProperty("MgrPwd", user != null && user.equals(c.userId) ? c.mgrPwd : "");
            o.addProperty("OpenTime", c.openTime == null ? "" : format(c.openTime));
            o.addProperty("FailReason", "");
            o.addProperty("InviteMsg", c.inviteMsg);
            o.addProperty("IsRecord", "0");
            o.addProperty("Status", c.status);
            JsonArray ms = new JsonArray();
            int index = 0;
            for (Member m : c.members) {
                JsonObject mo = new JsonObject();
                mo.addProperty("Name", m.name);
                mo.addProperty("Code", m.tel);
                mo.addProperty("Ability", m.ability);
                mo.addProperty("AppInfo", m.appInfo);
                mo.addProperty("MIndex", index++);
                mo.addProperty("MeetingWindowId", 0);
                ms.add(mo);
            }
            o.add("Members", ms);
            out.add(o);
        }
        return out.toString();
    }

    private synchronized String deleteHistory(JsonObject req) {
        Conference c = conferences.get(str(req, "ConfId"));
        if (c == null || c.deleted) {
            return ret(req, -1, "记录不存在");
        }
        if ("1".equals(c.status)) {
            return ret(req, -2, "会议进行中，不能删除");
        }
        c.deleted = true;
        return ret(req, 0, "删除成功");
    }

    // ------------------------------------------------------------------ notices

    private synchronized String upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] file = parts.get("uploadfile");
        byte[] param = parts.get("param");
        JsonObject p = param == null ? new JsonObject()
                : JsonParser.parseString(new String(param, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("FId", str(p, "FId"));
        o.addProperty("Ent_Id", str(p, "Ent_Id"));
        o.addProperty("UserId", str(p, "UserId"));
        if (file == null || file.length == 0) {
            o.addProperty("Result", 0);
            o.addProperty("FailDesc", "没有语音文件");
        } else {
            String fileId = "voc" + (taskSeq++);
            voiceFiles.put(fileId, file);
            o.addProperty("Result", 1);
            o.addProperty("FileId", fileId);
        }
        return o.toString();
    }

    private synchronized String sendNotify(JsonObject req) {
        JsonObject o = new JsonObject();
        o.addProperty("FId", str(req, "FId"));
        o.addProperty("Ent_Id", str(req, "Ent_Id"));
        o.addProperty("UserId", str(req, "UserId"));
        String fileId = str(req, "NotifyFileId");
        String info = str(req, "NotifyInfo");
        JsonArray objects = req.has("objects") && req.get("objects").isJsonArray() ? req.getAsJsonArray("objects") : new JsonArray();
        String fail = null;
        if (objects.size() == 0) {
            fail = "没有接收人";
        } else if ((info == null || info.isEmpty()) && (fileId == null || !voiceFiles.containsKey(fileId))) {
            fail = "没有通知内容";
        }
        if (fail != null) {
            o.addProperty("Result", 0);
            o.addProperty("FailDesc", fail);
            return o.toString();
        }
        Notice n = new Notice();
        String time = str(req, "Notify_Time");
        Date at = parse(time);
        n.time = at == null ? new Date() : at;
        n.task = req.deepCopy();
        n.task.addProperty("task_id", "T" + (taskSeq++));
        n.task.addProperty("Notify_Time", format(n.time));
        for (JsonElement e : objects) {
            n.receivers.add(e.getAsJsonObject());
        }
        notices.put(n.task.get("task_id").getAsString(), n);
        o.addProperty("Result", 1);
        o.addProperty("FileId", fileId);
        return o.toString();
    }

    private synchronized String noticeRecords(String ent, String user) {
        JsonArray out = new JsonArray();
        for (Notice n : notices.values()) {
            if ((ent == null || ent.equals(str(n.task, "Ent_Id"))) && user != null && user.equals(str(n.task, "UserId"))) {
                out.add(n.task);
            }
        }
        return out.toString();
    }

    /**
     * One row per receiver: Result "1" once the notice has gone out to a mobile number, "0" for
     * a number that can't be called or a notice whose time has not come yet.
     */
    private synchronized String noticeResult(String taskId) {
        JsonArray out = new JsonArray();
        Notice n = taskId == null ? null : notices.get(taskId);
        if (n != null) {
            boolean due = !n.time.after(new Date());
            for (JsonObject r : n.receivers) {
                JsonObject o = new JsonObject();
                String tel = str(r, "Tel");
                o.addProperty("Name", str(r, "Name"));
                o.addProperty("Tel", tel);
                o.addProperty("AppInfo", str(r, "AppInfo"));
                o.addProperty("Result", due && tel != null && tel.matches("1\\d{10}") ? "1" : "0");
                out.add(o);
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ helpers

    private static Member member(Conference c, String tel) {
        if (tel == null) {
            return null;
        }
        for (Member m : c.members) {
            if (tel.equals(m.tel)) {
                return m;
            }
        }
        return null;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static JsonObject retObject(JsonObject req, int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("FId", str(req, "FId"));
        o.addProperty("RetCode", code);
        o.addProperty("Msg", msg);
        return o;
    }

    private static String ret(JsonObject req, int code, String msg) {
        return retObject(req, code, msg).toString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String name) {
        String s = str(o, name);
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(d);
    }

    /** the app's times: yyyy-MM-dd HH:mm[:ss] (or with a T); null when absent or not a time */
    private static Date parse(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace('T', ' ');
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(t);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private static Map<String, String> formDecode(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** the parts of a multipart/form-data body by name */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int dataStart = headerEnd + 4;
                    int dataEnd = next - 2; // the CRLF before the delimiter
                    byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    parts.put(name, data);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
