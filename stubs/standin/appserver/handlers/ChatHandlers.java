package standin.appserver.handlers;

/*
 * Stand-in app server:
 * 9007 the chat server's address and a login token for it (BuildConnectionService sends
 *      {telNum, userId, token}; token is RSA of "tel:userId:millis"). The chat server is the
 *      stand-in standin.chatserver.ChatServer; the one started last is used, and one is started
 *      here when none runs.
 * /group1/... the files chat messages carried (the chat server keeps them under the fileAddr it
 *      gave them; this server is the file server whose address the chat login hands out).
 * 2001 the announcements of the caller's company (AnnouncementListActivity sends {userName = the
 *      member id, content = search text, pageIndex, pageSize}): pinned first, then newest;
 *      answered AES-encrypted {announcementInfoList}. Data: the table "announcements"
 *      {id, corpId, version, announceTitle, announceContent, announceCover, sendTime, isTop,
 *      hasAnnex}, seeded from stubs/standin/appserver/seed-announcements.json.
 * /h5/html/news/index.html?<uuid>&id=<id>&userid=<member> an announcement's page (WebLibraryInit bridge 50,
 *      asked as "//h5/..."): a plain page of the announcement of that id; the member is kept as its
 *      reader in the table "announcementReads" {id, userId}.
 * 2003 the read count of an announcement ({id}): its readers, answered {announcementRecord} in clear.
 * 1906 what the user sends a service number (ServiceNoIMActivity: {menuId, appId, corpId,
 *      clickType "1" a typed message with sendMessage, "0" a menu tap, userId}): kept in the table
 *      "serviceNoMessages" with its sendDate; answered AES-encrypted {sendDate} (millis).
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;
import standin.chatserver.ChatServer;

public class ChatHandlers implements AppServer.Module {

    @Override
    public void register() {
        AppServer.register("9007", ChatHandlers::chatServerAddress);
        AppServer.register("2001", request -> announcements(seeded(request)));
        AppServer.register("1906", ChatHandlers::serviceNoMessage);
        AppServer.registerPath("/h5/html/news/", request -> announcementPage(seeded(request)));
        AppServer.register("2003", request -> readCount(seeded(request)));
        AppServer.registerPath("/group1/", ChatHandlers::chatFile);
    }

    private static Reply chatFile(Request request) {
        ChatServer chat = ChatServer.current();
        byte[] bytes = chat == null ? null : chat.file(request.path().substring(1));
        return bytes == null ? Reply.raw(404, "text/plain; charset=UTF-8", new byte[0])
                : Reply.raw(200, "application/octet-stream", bytes);
    }

    private static final String SEED = "stubs/standin/appserver/seed-announcements.json";

    /** loads seed-announcements.json into the request's store the first time */
    private static Request seeded(Request request) {
        Store store = request.store();
        synchronized (store) {
            if (!store.config().getBooleanValue("seedImLoaded")) {
                store.config().put("seedImLoaded", true);
                if (new File(SEED).isFile()) {
                    store.load(new File(SEED));
                }
            }
        }
        return request;
    }

    private static Reply announcements(Request request) {
        JSONObject body = request.body();
        if (body == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONObject member = request.store().find("members", "id", body.getString("userName"));
        if (member == null) {
            return Reply.fail("-1", "用户不存在");
        }
        String text = body.getString("content") == null ? "" : body.getString("content").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : request.store().select("announcements", "corpId", member.getString("corpId"))) {
            if (text.isEmpty() || row.getString("announceTitle").contains(text)
                    || row.getString("announceContent").contains(text)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JSONObject r) -> !"1".equals(r.getString("isTop")))
                .thenComparing(r -> r.getString("sendTime"), Comparator.reverseOrder()));
        int size = Math.max(1, body.getIntValue("pageSize"));
        int from = Math.max(0, body.getIntValue("pageIndex") - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("announcementInfoList", page);
        return request.okEncrypted(reply);
    }

    private static Reply announcementPage(Request request) {
        JSONObject row = request.store().find("announcements", "id", request.field("id"));
        if (row == null) {
            return Reply.raw(404, "text/plain; charset=UTF-8", new byte[0]);
        }
        String reader = request.field("userid");
        synchronized (request.store()) {
            if (reader != null && request.store().select("announcementReads", "id", row.getString("id")).stream()
                    .noneMatch(read -> reader.equals(read.getString("userId")))) {
                JSONObject read = new JSONObject(true);
                read.put("id", row.getString("id"));
                read.put("userId", reader);
                request.store().table("announcementReads").add(read);
            }
        }
        String page = "<html><head><meta charset=\"utf-8\"><title>" + row.getString("announceTitle")
                + "</title></head><body><h3>" + row.getString("announceTitle") + "</h3><p>" + row.getString("sendTime")
                + "</p><p>" + row.getString("announceContent") + "</p></body></html>";
        return Reply.raw(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply readCount(Request request) {
        JSONObject body = request.body();
        String id = body == null ? null : body.getString("id");
        if (id == null || request.store().find("announcements", "id", id) == null) {
            return Reply.fail("-1001", "公告不存在");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("announcementRecord", request.store().select("announcementReads", "id", id).size());
        return Reply.ok(reply);
    }

    private static Reply serviceNoMessage(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("appId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONObject row = new JSONObject(true);
        row.putAll(body);
        row.put("sendDate", System.currentTimeMillis());
        request.store().table("serviceNoMessages").add(row);
        JSONObject reply = new JSONObject(true);
        reply.put("sendDate", row.getLongValue("sendDate"));
        return request.okEncrypted(reply);
    }

    private static Reply chatServerAddress(Request request) {
        JSONObject body = request.body();
        String tel = body == null ? null : body.getString("telNum");
        String userId = body == null ? null : body.getString("userId");
        String token = body == null ? null : Crypto.rsaDecrypt(body.getString("token"));
        if (tel == null || tel.isEmpty() || request.store().find("users", "telNum", tel) == null) {
            return Reply.fail("-1", "用户不存在");
        }
        if (token == null || !token.startsWith(tel + ":" + userId + ":")) {
            return Reply.fail("-1001", "令牌无效");
        }
        ChatServer chat = ChatServer.current();
        if (chat == null) {
            chat = ChatServer.start();
        }
        chat.setFileUrl(request.server().url());
        JSONObject reply = new JSONObject(true);
        reply.put("imServerIp", chat.host());
        reply.put("imServerPort", chat.port());
        reply.put("token", chat.issueToken(tel));
        reply.put("IMS_DURATION", "6000");
        return Reply.ok(reply);
    }
}
