package standin.appserver.handlers;

/*
 * Stand-in app server: the workbench and the work circle.
 * - 1904 the user's workbench apps (followed apps), 1908 app-centre labels, 1901 app list of a
 *   label or a name search, 1902/1903 follow/unfollow (optType 1/0), 1910 an apk app installed/removed on
 *   the phone (optType 1/0, same as a follow), 1905 app detail: AES
 *   request_body, answer AES-encrypted (response_body), as WorkGridActivity/WorksMainActivity/
 *   NewsFragment/AppSearchActivity/AppDetailActivity read them.
 * - 1401 the company's feed, 1402 one member's posts, 1403 new post (multipart, images in a zip),
 *   1405 delete, 1406 comment, 1407/1408 like/unlike: plain form fields, answered with plain JSON
 *   ({code,msg,content,reply} for the feeds, {result,resultMsg,...} for the actions), as
 *   WorkCircleActivity/PostTalkActivity read them. Post images are served under /workcircle/img/.
 * - 3101 banners (type "1" workbench, "0" messages tab), 3102 banner opened; pictures and pages
 *   under /h5/banners/.
 * - apk apps' packages under /apk/ (ftpUrl "apk/<name>"), from the folder set as store config "apkDir".
 * Data: tables banners, workApps, workAppLabels, workAppFollows, workCircle, workCircleReplies,
 * workCircleLikes (and TaskHandlers' tasks, taskReceipts), seeded once per server from
 * stubs/standin/appserver/seed-work.json.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class WorkHandlers implements AppServer.Module {

    private static final String SEED = "stubs/standin/appserver/seed-work.json";
    /** post images by path under /workcircle/img/ (a tiny 1x1 PNG stands in for the seeded ones) */
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    @Override
    public void register() {
        AppServer.register("1904", r -> workbenchApps(seeded(r)));
        AppServer.register("1908", r -> labels(seeded(r)));
        AppServer.register("1901", r -> appList(seeded(r)));
        AppServer.register("1902", r -> follow(seeded(r)));
        AppServer.register("1903", r -> follow(seeded(r)));
        // an apk app installed (optType 1) or removed (0) on the phone joins or leaves the user's apps
        AppServer.register("1910", r -> follow(seeded(r)));
        AppServer.register("1905", r -> appDetail(seeded(r)));
        AppServer.register("3101", r -> banners(seeded(r)));
        AppServer.register("3102", r -> bannerRead(seeded(r)));
        AppServer.register("1401", r -> feed(seeded(r), null));
        AppServer.register("1402", r -> feed(seeded(r), r.field("senderPhoneNumber")));
        AppServer.register("1403", r -> post(seeded(r)));
        AppServer.register("1405", r -> delete(seeded(r)));
        AppServer.register("1406", r -> comment(seeded(r)));
        AppServer.register("1407", r -> like(seeded(r), true));
        AppServer.register("1408", r -> like(seeded(r), false));
        AppServer.registerPath("/h5/apps/", r -> {
            // the H5 apps' pages: a plain page named after the app whose address it is
            String title = "应用";
            for (JSONObject app : seeded(r).store().table("workApps")) {
                if (r.path().equals("/" + app.getString("ftpUrl"))) {
                    title = app.getString("name");
                }
            }
            String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3></body></html>";
            return Reply.raw(200, "text/html; charset=UTF-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        AppServer.registerPath("/h5/banners/", r -> r.path().endsWith(".png")
                ? Reply.raw(200, "image/png", PNG)
                : Reply.raw(200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>活动</title>"
                        + "</head><body><h3>活动</h3></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        AppServer.registerPath("/apk/", r -> {
            // apk apps' packages (the app centre downloads the server address + ftpUrl): files of the folder
            // that the store's config "apkDir" names; none set or no such file -> 404
            String dir = r.store().config().getString("apkDir");
            File file = dir == null ? null : new File(dir, r.path().substring("/apk/".length()));
            try {
                return file == null || !file.isFile() ? Reply.raw(404, "text/plain", new byte[0])
                        : Reply.raw(200, "application/vnd.android.package-archive",
                                java.nio.file.Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return Reply.raw(500, "text/plain", new byte[0]);
            }
        });
        AppServer.registerPath("/workcircle/img/", r -> {
            byte[] bytes = images.get(r.path());
            return bytes == null ? Reply.raw(404, "text/plain", new byte[0]) : Reply.raw(200, "image/jpeg", bytes);
        });
    }

    /** loads seed-work.json into the request's store the first time one of these ids is asked */
    static Request seeded(Request request) {
        Store store = request.store();
        synchronized (store) {
            if (!store.config().getBooleanValue("seedWorkLoaded")) {
                store.config().put("seedWorkLoaded", true);
                if (new File(SEED).isFile()) {
                    store.load(new File(SEED));
                }
            }
        }
        return request;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** the member record of a member id, or null */
    private static JSONObject member(Store store, String memberId) {
        return memberId == null ? null : store.find("members", "id", memberId);
    }

    // ------------------------------------------------------------------ workbench and app centre

    private static boolean follows(Store store, String memberId, String appId) {
        for (JSONObject f : store.select("workAppFollows", "memberId", memberId)) {
            if (appId.equals(f.getString("appId"))) {
                return true;
            }
        }
        return false;
    }

    /** an app as the lists send it: isAttend for this member, no server-only fields */
    private static JSONObject appView(Request request, JSONObject app, String memberId) {
        Store store = request.store();
        JSONObject view = app.clone();
        view.remove("corpId");
        String url = view.getString("ftpUrl");
        if (view.getIntValue("type") == 2 && url != null && !url.isEmpty() && !url.startsWith("http")) {
            // H5 apps live on this server
            view.put("ftpUrl", request.server().url() + url);
        }
        view.put("isAttend", follows(store, memberId, app.getString("id")) ? 1 : 0);
        return view;
    }

    private static List<JSONObject> corpApps(Store store, String memberId) {
        JSONObject member = member(store, memberId);
        String corpId = member == null ? null : member.getString("corpId");
        List<JSONObject> apps = new ArrayList<>(store.select("workApps", "corpId", corpId));
        apps.sort(Comparator.comparing((JSONObject a) -> a.getString("appLabelId"))
                .thenComparing(a -> a.getFloatValue("sort")));
        return apps;
    }

    private static Reply workbenchApps(Request request) {
        JSONObject body = request.body();
        String memberId = body == null ? null : body.getString("userId");
        if (member(request.store(), memberId) == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONArray apps = new JSONArray();
        for (JSONObject app : corpApps(request.store(), memberId)) {
            if (follows(request.store(), memberId, app.getString("id"))) {
                apps.add(appView(request, app, memberId));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("workbenchName", request.store().config().getString("workbenchName") == null
                ? "工作台" : request.store().config().getString("workbenchName"));
        data.put("squareInfoList", apps);
        data.put("importAppList", new JSONArray());
        return request.okEncrypted(data);
    }

    private static Reply labels(Request request) {
        JSONObject data = new JSONObject(true);
        data.put("labelInfoList", new JSONArray(new ArrayList<Object>(request.store().table("workAppLabels"))));
        return request.okEncrypted(data);
    }

    private static void putFtp(JSONObject data) {
        // read by the app centre and handed on as extras, but the screens the program opens download packages over
        // HTTP (server address + ftpUrl, see /apk/) and never connect to this address
        data.put("ftpIp", "127.0.0.1");
        data.put("ftpPort", "0");
        data.put("ftpUsername", "");
        data.put("ftpPassword", "");
    }

    private static Reply appList(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("userId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        String memberId = body.getString("userId");
        String label = body.getString("appLabelId");
        String name = body.getString("appName");
        int pageIndex = Math.max(1, body.getIntValue("pageIndex"));
        int pageSize = body.getIntValue("pageSize") <= 0 ? 10 : body.getIntValue("pageSize");
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject app : corpApps(request.store(), memberId)) {
            boolean byName = name != null && !name.isEmpty();
            if (byName ? app.getString("name").contains(name)
                    : label == null || label.isEmpty() || "0".equals(label) || label.equals(app.getString("appLabelId"))) {
                matches.add(appView(request, app, memberId));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < matches.size() && i < pageIndex * pageSize; i++) {
            page.add(matches.get(i));
        }
        JSONObject data = new JSONObject(true);
        data.put("squareInfoList", page);
        putFtp(data);
        return request.okEncrypted(data);
    }

    private static Reply follow(Request request) {
        JSONObject body = request.body();
        Store store = request.store();
        String memberId = body == null ? null : body.getString("userId");
        String appId = body == null ? null : body.getString("appId");
        JSONObject app = appId == null ? null : store.find("workApps", "id", appId);
        if (member(store, memberId) == null || app == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        synchronized (store.table("workAppFollows")) {
            store.table("workAppFollows").removeIf(f -> memberId.equals(f.getString("memberId"))
                    && appId.equals(f.getString("appId")));
            if ("1".equals(body.getString("optType"))) {
                JSONObject f = new JSONObject();
                f.put("memberId", memberId);
                f.put("appId", appId);
                store.table("workAppFollows").add(f);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("squareMenuInfo", app.getString("squareMenuVos") == null ? "[]" : app.getString("squareMenuVos"));
        return request.okEncrypted(data);
    }

    private static Reply appDetail(Request request) {
        JSONObject body = request.body();
        Store store = request.store();
        String appId = body == null ? null : body.getString("appId");
        JSONObject app = appId == null ? null : store.find("workApps", "id", appId);
        if (app == null) {
            return Reply.fail("-1001", "应用不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("appDetailInfo", appView(request, app, body.getString("userId")));
        JSONObject label = store.find("workAppLabels", "labelId", app.getString("appLabelId"));
        data.put("appLabelInfo", label == null ? "" : label.getString("labelIdName"));
        putFtp(data);
        return request.okEncrypted(data);
    }

    // ------------------------------------------------------------------ banners

    /**
     * 3101 the banners of a place (type "1" workbench, "0" messages tab): the body is AES-encrypted
     * with the member id as key, as ResponseUtils.handleBannerResponse reads it.
     */
    private static Reply banners(Request request) {
        JSONObject body = request.body();
        String memberId = body == null ? null : body.getString("userId");
        if (member(request.store(), memberId) == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONArray list = new JSONArray();
        for (JSONObject banner : request.store().select("banners", "type", body.getString("type"))) {
            JSONObject view = JSON.parseObject(banner.toJSONString());
            view.remove("type");
            // the banners' pages live on this server
            view.put("bannerUrl", request.server().url() + view.getString("bannerUrl"));
            if (view.getJSONObject("shareInfo") != null) {
                view.getJSONObject("shareInfo").put("shareUrl",
                        request.server().url() + view.getJSONObject("shareInfo").getString("shareUrl"));
            }
            list.add(view);
        }
        JSONObject data = new JSONObject(true);
        data.put("advertisingList", list);
        data.put("timing", request.store().config().getString("bannerTiming") == null
                ? "5000" : request.store().config().getString("bannerTiming"));
        return Reply.ok(Crypto.aesEncrypt(memberId, data.toJSONString()));
    }

    /** 3102 a banner was opened */
    private static Reply bannerRead(Request request) {
        JSONObject body = request.body();
        if (body == null || body.getString("bannerId") == null) {
            return Reply.fail("-1001", "请求参数错误");
        }
        JSONObject read = new JSONObject(true);
        read.put("bannerId", body.getString("bannerId"));
        read.put("memberId", body.getString("userId"));
        request.store().table("bannerReads").add(read);
        return Reply.ok(null);
    }

    // ------------------------------------------------------------------ work circle

    private static Reply result(String code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("result", code);
        r.put("resultMsg", msg);
        return Reply.json(r);
    }

    /** the likes of a post as the one sendType "2" reply the app reads (memo = ids, memberName = names) */
    private static JSONObject likeReply(Store store, String pkMessage) {
        List<JSONObject> likes = store.select("workCircleLikes", "pk_message", pkMessage);
        if (likes.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JSONObject like : likes) {
            ids.add(like.getString("memberId"));
            names.add(like.getString("memberName"));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("pk_reply", "like_" + pkMessage);
        reply.put("pk_message", pkMessage);
        reply.put("sendType", "2");
        reply.put("memo", String.join(",", ids));
        reply.put("memberName", String.join(",", names));
        return reply;
    }

    private static Reply feed(Request request, String sender) {
        Store store = request.store();
        JSONObject member = member(store, request.field("userName"));
        if (member == null) {
            JSONObject r = new JSONObject(true);
            r.put("code", "301");
            r.put("msg", "用户不存在");
            return Reply.json(r);
        }
        List<JSONObject> posts = new ArrayList<>(store.select("workCircle", "corpId", member.getString("corpId")));
        if (sender != null) {
            posts.removeIf(p -> !sender.equals(p.getString("senderPhoneNumber")));
        }
        posts.sort(Comparator.comparing((JSONObject p) -> p.getString("sendtime")).reversed());
        int pageSize = request.field("pageSize") == null ? 10 : Integer.parseInt(request.field("pageSize"));
        int start;
        if ("2".equals(request.field("refreshFlag"))) {
            // older than the last one the app holds
            start = 0;
            String ident = request.field("identId");
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getString("pk_message").equals(ident)) {
                    start = i + 1;
                }
            }
        } else {
            int pageIndex = request.field("pageIndex") == null ? 1 : Integer.parseInt(request.field("pageIndex"));
            start = (Math.max(1, pageIndex) - 1) * pageSize;
        }
        JSONArray content = new JSONArray();
        JSONArray replies = new JSONArray();
        for (int i = start; i < posts.size() && i < start + pageSize; i++) {
            JSONObject post = posts.get(i).clone();
            post.remove("corpId");
            content.add(post);
            String pk = post.getString("pk_message");
            replies.addAll(store.select("workCircleReplies", "pk_message", pk));
            JSONObject like = likeReply(store, pk);
            if (like != null) {
                replies.add(like);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("code", "200");
        r.put("msg", "成功");
        r.put("refreshCount", content.size());
        r.put("isBlack", false);
        r.put("content", content);
        r.put("reply", replies);
        return Reply.json(r);
    }

    private static Reply post(Request request) throws IOException {
        Store store = request.store();
        JSONObject member = member(store, request.field("senderPhoneNumber"));
        if (member == null) {
            return result("501", "用户不存在");
        }
        String content = request.field("content") == null ? "" : request.field("content");
        byte[] zip = request.file("fileName");
        if (content.trim().isEmpty() && zip == null && request.field("urlLink") == null) {
            return result("502", "发表内容不能为空");
        }
        String pk = "wc" + store.newId();
        List<String> paths = new ArrayList<>();
        if (zip != null) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    String lower = entry.getName().toLowerCase();
                    if (!entry.isDirectory() && (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
                        String path = "workcircle/img/" + pk + "_" + (paths.size() + 1) + ".jpg";
                        images.put("/" + path, in.readAllBytes());
                        paths.add(path + "," + path);
                    }
                }
            }
        }
        JSONObject post = new JSONObject(true);
        post.put("pk_message", pk);
        post.put("corpId", member.getString("corpId"));
        post.put("senderPhoneNumber", member.getString("id"));
        post.put("senderName", member.getString("memberName"));
        post.put("content", content);
        post.put("image", String.join(";", paths));
        post.put("sendtime", now());
        if (request.field("urlLink") != null) {
            post.put("urlLink", request.field("urlLink"));
            post.put("reserve1", request.field("reserve1"));
        }
        store.table("workCircle").add(post);
        return result("200", "发表成功");
    }

    private static Reply delete(Request request) {
        Store store = request.store();
        JSONObject post = store.find("workCircle", "pk_message", request.field("pk_message"));
        if (post == null) {
            return result("500", "该说说已被删除");
        }
        if (!post.getString("senderPhoneNumber").equals(request.field("userName"))) {
            return result("503", "只能删除自己的说说");
        }
        store.table("workCircle").remove(post);
        store.table("workCircleReplies").removeIf(r -> post.getString("pk_message").equals(r.getString("pk_message")));
        store.table("workCircleLikes").removeIf(r -> post.getString("pk_message").equals(r.getString("pk_message")));
        return result("200", "删除成功");
    }

    private static Reply comment(Request request) {
        Store store = request.store();
        JSONObject post = store.find("workCircle", "pk_message", request.field("pk_message"));
        if (post == null) {
            return result("500", "该说说已被删除");
        }
        JSONObject sender = member(store, request.field("senderPhoneNumber"));
        String content = request.field("content");
        if (sender == null || content == null || content.trim().isEmpty()) {
            return result("507", "评论内容不能为空");
        }
        String receiverId = request.field("receiverPhoneNumber");
        JSONObject receiver = member(store, receiverId == null || receiverId.isEmpty() ? null : receiverId);
        JSONObject reply = new JSONObject(true);
        reply.put("pk_reply", "wr" + store.newId());
        reply.put("pk_message", post.getString("pk_message"));
        reply.put("sendType", "1");
        reply.put("sender", sender.getString("memberName"));
        reply.put("senderPhoneNumber", sender.getString("id"));
        reply.put("receiver", receiver == null ? "" : receiver.getString("memberName"));
        reply.put("receiverPhoneNumber", receiver == null ? post.getString("senderPhoneNumber") : receiver.getString("id"));
        reply.put("content", content);
        reply.put("sendTime", now());
        store.table("workCircleReplies").add(reply);
        JSONObject r = new JSONObject(true);
        r.put("result", "200");
        r.put("resultMsg", "评论成功");
        r.put("pk_reply", reply.getString("pk_reply"));
        return Reply.json(r);
    }

    private static Reply like(Request request, boolean like) {
        Store store = request.store();
        String pk = request.field("pk_message");
        JSONObject post = store.find("workCircle", "pk_message", pk);
        if (post == null) {
            return result("500", "该说说已被删除");
        }
        JSONObject member = member(store, request.field("senderPhoneNumber"));
        if (member == null) {
            return result("501", "用户不存在");
        }
        synchronized (store.table("workCircleLikes")) {
            store.table("workCircleLikes").removeIf(l -> pk.equals(l.getString("pk_message"))
                    && member.getString("id").equals(l.getString("memberId")));
            if (like) {
                JSONObject l = new JSONObject(true);
                l.put("pk_message", pk);
                l.put("memberId", member.getString("id"));
                l.put("memberName", member.getString("memberName"));
                store.table("workCircleLikes").add(l);
            }
        }
        JSONObject all = likeReply(store, pk);
        JSONObject r = new JSONObject(true);
        r.put("result", "200");
        r.put("resultMsg", like ? "点赞成功" : "取消成功");
        r.put("memberName", all == null ? "" : all.getString("memberName"));
        r.put("memberPhone", all == null ? "" : all.getString("memo"));
        return Reply.json(r);
    }

    /** a 1x1 grey PNG for the seeded pictures (posts, banners) */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    static {
        images.put("/workcircle/img/wc9002_1.jpg", PNG);
        images.put("/workcircle/img/wc9002_2.jpg", PNG);
    }
}
