package standin.caiyun;

/*
 * Stand-in for the 139 cloud disk (和彩云, "Caiyun") that the app reaches at the fixed hosts
 * aas.caiyun.feixin.10086.cn (third-party sign-in) and ose.caiyun.feixin.10086.cn (storage API);
 * no registry serves it. A small real HTTP server on this machine (the JDK's com.sun.net.httpserver)
 * that keeps every user's disk in memory: the catalog tree, the contents with their bytes, and the
 * pending uploads. The app reaches it through the system property caiyun.server (read by
 * util/CloudInterfaceTool), e.g. -Dcaiyun.server=http://127.0.0.1:8030.
 *
 * Written from the app's callers only (CloudToolUtilXml builds the requests; CloudInterfaceTool's
 * parsers, CloudDiskActivity and CloudUploadTask read the answers): the requests are the ones those
 * classes send and the answers carry only the tags and attributes their parsers read.
 * - POST /tellin/thirdlogin.do (<root><msisdn>..): a sign-in service, so a plain accept: any number
 *   gets an account (made at its first sign-in) and a fresh token; no real account check. The answer
 *   is hex of AES/ECB/PKCS5 under the first 16 bytes of md5hex(md5hex(number) + key), which is what
 *   AASDecoder.decode undoes with the app's key placeholder.
 * - POST /richlifeApp/devapp/ICatalog, IContent, IUploadAndDownload: the request's root element says
 *   what to do (getDisk, initCatalog, createCatalogExt, updateCatalogInfo, updateContentInfo,
 *   delCatalogContent, moveContentCatalog, pcUploadFileRequest). The caller is the Basic
 *   "mobile:<number>:<token>" of the Authorization header; the token must be one this server gave.
 *   Answer: <result resultCode="0">...</result>; an error is another resultCode (this stand-in's own
 *   numbers): 1 not signed in, 2 no such catalog or content, 3 the name is used in that catalog,
 *   4 bad request, 5 a catalog can't go into itself.
 * - The upload goes in three steps, as CloudUploadTask sends it: pcUploadFileRequest opens an upload
 *   task and answers its redirection URL; the XML posted there is answered with
 *   <result><resultCode>0</resultCode></result>; the multipart post of the file ("file") to the same
 *   URL stores the bytes, and from then on the content is listed.
 * - GET /storageWeb/servlet/downloadServlet?contentID=.. gives the bytes back (presentURL); images
 *   also get thumbnailURL/bigthumbnailURL (thumbnailServlet, the same bytes).
 * Catalog ids: the root is 00019700101000000001; the user's id in front of an id is accepted too
 * (the app strips or adds it), and the root's children report "<userid>00019700101000000001" as
 * their parent, as CloudDiskActivity compares it.
 *
 * Run alone: java -cp <classes> standin.caiyun.CaiyunServer [port]
 */

import com.sun.net.httpserver.HttpExchange;

import standin.LocalHttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CaiyunServer extends LocalHttpServer {

    /** the root catalog's id, as the app names it */
    public static final String ROOT = "00019700101000000001";
    /** the key the app decodes sign-in answers with (its placeholder, util/CloudInterfaceTool) */
    private static final String DECODE_KEY = "YOUR_AAS_DECODE_KEY";

    private static final class Catalog {
        String id, name, createTime, updateTime;
        Catalog parent;
        final List<Catalog> catalogs = new ArrayList<>();
        final List<Content> contents = new ArrayList<>();
    }

    private static final class Content {
        String id, name, uploadTime;
        Catalog parent;
        byte[] bytes;
    }

    private static final class Account {
        String msisdn, userid;
        final Catalog root = new Catalog();
        /** catalogs and contents by id */
        final Map<String, Catalog> catalogs = new LinkedHashMap<>();
        final Map<String, Content> contents = new LinkedHashMap<>();
    }

    /** an opened upload: the content waits for its bytes */
    private static final class Upload {
        Account account;
        Content content;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private long seq = 1;

    private CaiyunServer(int port) throws IOException {
        super(port, "caiyunserver");
    }

    /** a server on this port (0: a free one) */
    public static CaiyunServer start(int port) {
        try {
            CaiyunServer server = new CaiyunServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Caiyun stand-in did not start", e);
        }
    }

    public static void main(String[] args) {
        CaiyunServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8030);
        System.out.println("Caiyun stand-in at " + server.url() + " (set -Dcaiyun.server=" + server.url() + ")");
    }




    /** makes a catalog in a user's disk (the user's own earlier work); returns its id */
    public synchronized String mkdir(String msisdn, String parentId, String name) {
        Account a = account(msisdn);
        return newCatalog(a, a.catalogs.get(bare(a, parentId)), name).id;
    }

    /** puts a file into a user's disk (uploaded earlier); returns its content id */
    public synchronized String putFile(String msisdn, String catalogId, String name, byte[] bytes) {
        Account a = account(msisdn);
        Content c = newContent(a, a.catalogs.get(bare(a, catalogId)), name);
        c.bytes = bytes;
        return c.id;
    }

    /** the bytes stored under that file name anywhere in the user's disk, or null */
    public synchronized byte[] fileBytes(String msisdn, String name) {
        for (Content c : account(msisdn).contents.values()) {
            if (c.name.equals(name) && c.bytes != null) {
                return c.bytes;
            }
        }
        return null;
    }

    /** the names in a user's catalog, catalogs first ("name/"), then files */
    public synchronized List<String> list(String msisdn, String catalogId) {
        Account a = account(msisdn);
        Catalog cat = a.catalogs.get(bare(a, catalogId));
        List<String> names = new ArrayList<>();
        for (Catalog c : cat.catalogs) {
            names.add(c.name + "/");
        }
        for (Content c : cat.contents) {
            if (c.bytes != null) {
                names.add(c.name);
            }
        }
        return names;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = formDecode(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String xml = new String(body, StandardCharsets.UTF_8);
        String op = "GET".equals(method) ? "" : rootElement(xml);
        calls.add(method + " " + path + (op.isEmpty() ? "" : " " + op));
        int status = 200;
        byte[] answer;
        String type = "text/xml; charset=UTF-8";
        try {
            synchronized (this) {
                if ("GET".equals(method) && path.startsWith("/storageWeb/servlet/")) {
                    Content c = findContent(query.get("contentID"));
                    answer = c == null ? null : c.bytes;
                    type = "application/octet-stream";
                } else if (path.equals("/tellin/thirdlogin.do")) {
                    answer = signIn(tag(xml, "msisdn"));
                    type = "text/plain; charset=UTF-8";
                } else if (path.equals("/storageWeb/servlet/uploadFileServlet")) {
                    answer = uploadBody(query.get("uploadTaskID"), contentType, body);
                } else if (path.startsWith("/richlifeApp/devapp/")) {
                    answer = api(exchange.getRequestHeaders().getFirst("Authorization"), op, xml)
                            .getBytes(StandardCharsets.UTF_8);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                status = 404;
                answer = result("2", "").getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = result("4", "").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // ------------------------------------------------------------------ sign-in

    private byte[] signIn(String msisdn) {
        if (msisdn.isEmpty()) {
            throw new IllegalArgumentException("no number");
        }
        Account a = account(msisdn);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        String answer = "<root>"
                + "<loginid>" + a.userid + System.currentTimeMillis() + "</loginid>"
                + "<userid>" + a.userid + "</userid>"
                + "<account>" + esc(msisdn) + "</account>"
                + "<token>" + token + "</token>"
                + "<serverinfo><calURL>" + url() + "/richlifeApp/devapp/</calURL></serverinfo>"
                + "</root>";
        try {
            byte[] key = md5hex(md5hex(msisdn) + DECODE_KEY).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            byte[] sealed = cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sealed) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString().getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Account account(String msisdn) {
        Account a = accounts.get(msisdn);
        if (a == null) {
            a = new Account();
            a.msisdn = msisdn;
            a.userid = String.format("cy%010d", accounts.size() + 1);
            a.root.id = ROOT;
            a.root.name = "我的云盘";
            a.root.createTime = a.root.updateTime = now();
            a.catalogs.put(ROOT, a.root);
            accounts.put(msisdn, a);
        }
        return a;
    }

    // ------------------------------------------------------------------ storage API

    private String api(String authorization, String op, String xml) {
        Account a = caller(authorization);
        if (a == null) {
            return result("1", "");
        }
        switch (op) {
            case "getDisk":
                return getDisk(a, tag(xml, "catalogID"), number(tag(xml, "startNumber"), 1),
                        number(tag(xml, "endNumber"), 20));
            case "initCatalog":
                return result("0", "");
            case "createCatalogExt": {
                Catalog parent = a.catalogs.get(bare(a, tag(xml, "parentCatalogID")));
                String name = tag(xml, "newCatalogName");
                if (parent == null) {
                    return result("2", "");
                }
                if (name.isEmpty() || nameUsed(parent, name)) {
                    return result(name.isEmpty() ? "4" : "3", "");
                }
                Catalog c = newCatalog(a, parent, name);
                return result("0", "<catalogInfo><catalogID>" + c.id + "</catalogID><catalogName>"
                        + esc(c.name) + "</catalogName></catalogInfo>");
            }
            case "updateCatalogInfo": {
                Catalog c = a.catalogs.get(bare(a, tag(xml, "catalogID")));
                String name = tag(xml, "catalogName");
                if (c == null || c == a.root) {
                    return result("2", "");
                }
                if (!name.equals(c.name) && nameUsed(c.parent, name)) {
                    return result("3", "");
                }
                c.name = name;
                c.updateTime = now();
                return result("0", "");
            }
            case "updateContentInfo": {
                Content c = a.contents.get(tag(xml, "contentID"));
                String name = tag(xml, "contentName");
                if (c == null) {
                    return result("2", "");
                }
                if (!name.equals(c.name) && nameUsed(c.parent, name)) {
                    return result("3", "");
                }
                c.name = name;
                return result("0", "");
            }
            case "delCatalogContent": {
                for (String cid : ids(xml, "catalogInfoList")) {
                    Catalog c = a.catalogs.get(bare(a, cid));
                    if (c == null || c == a.root) {
                        return result("2", "");
                    }
                    c.parent.catalogs.remove(c);
                    forget(a, c);
                }
                for (String cid : ids(xml, "contentInfoList")) {
                    Content c = a.contents.remove(cid);
                    if (c == null) {
                        return result("2", "");
                    }
                    c.parent.contents.remove(c);
                }
                return result("0", "");
            }
            case "moveContentCatalog": {
                Catalog target = a.catalogs.get(bare(a, tag(xml, "newCatalogID")));
                if (target == null) {
                    return result("2", "");
                }
                for (String cid : ids(xml, "catalogInfoList")) {
                    Catalog c = a.catalogs.get(bare(a, cid));
                    if (c == null || c == a.root) {
                        return result("2", "");
                    }
                    for (Catalog up = target; up != null; up = up.parent) {
                        if (up == c) {
                            return result("5", "");
                        }
                    }
                    if (nameUsed(target, c.name)) {
                        return result("3", "");
                    }
                    c.parent.catalogs.remove(c);
                    c.parent = target;
                    target.catalogs.add(c);
                }
                for (String cid : ids(xml, "contentInfoList")) {
                    Content c = a.contents.get(cid);
                    if (c == null) {
                        return result("2", "");
                    }
                    if (nameUsed(target, c.name)) {
                        return result("3", "");
                    }
                    c.parent.contents.remove(c);
                    c.parent = target;
                    target.contents.add(c);
                }
                return result("0", "");
            }
            case "pcUploadFileRequest": {
                Catalog parent = a.catalogs.get(bare(a, tag(xml, "parentCatalogID")));
                String name = tag(xml, "contentName");
                if (parent == null) {
                    return result("2", "");
                }
                if (name.isEmpty()) {
                    return result("4", "");
                }
                Content c = newContent(a, parent, uniqueName(parent, name));
                Upload u = new Upload();
                u.account = a;
                u.content = c;
                String taskId = "task" + (seq++);
                uploads.put(taskId, u);
                return result("0", "<uploadResult><uploadTaskID>" + taskId + "</uploadTaskID>"
                        + "<redirectionUrl>" + url() + "/storageWeb/servlet/uploadFileServlet?uploadTaskID=" + taskId
                        + "</redirectionUrl>"
                        + "<newContentIDList length=\"1\"><newContent><contentID>" + c.id + "</contentID>"
                        + "<contentName>" + esc(c.name) + "</contentName><isNeedUpload>1</isNeedUpload>"
                        + "</newContent></newContentIDList></uploadResult>");
            }
            default:
                return result("4", "");
        }
    }

    /** the two posts to an upload's redirection URL: its XML (acknowledged), then the file itself */
    private byte[] uploadBody(String taskId, String contentType, byte[] body) {
        Upload u = taskId == null ? null : uploads.get(taskId);
        if (u == null) {
            return null;
        }
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            byte[] file = multipartFile(contentType, body, "file");
            if (file == null) {
                throw new IllegalArgumentException("no file part");
            }
            u.content.bytes = file;
            u.content.uploadTime = now();
            uploads.remove(taskId);
            return "<result resultCode=\"0\"/>".getBytes(StandardCharsets.UTF_8);
        }
        return "<result><resultCode>0</resultCode></result>".getBytes(StandardCharsets.UTF_8);
    }

    private String getDisk(Account a, String catalogId, int start, int end) {
        Catalog cat = a.catalogs.get(bare(a, catalogId));
        if (cat == null) {
            return result("2", "");
        }
        List<Object> all = new ArrayList<>(cat.catalogs);
        for (Content c : cat.contents) {
            if (c.bytes != null) {
                all.add(c);
            }
        }
        StringBuilder catalogs = new StringBuilder();
        StringBuilder contents = new StringBuilder();
        int count = 0;
        for (int i = Math.max(start, 1) - 1; i < all.size() && i < end; i++) {
            count++;
            Object o = all.get(i);
            if (o instanceof Catalog) {
                Catalog c = (Catalog) o;
                catalogs.append("<catalogInfo><catalogID>").append(c.id).append("</catalogID>")
                        .append("<catalogName>").append(esc(c.name)).append("</catalogName>")
                        .append("<createTime>").append(c.createTime).append("</createTime>")
                        .append("<updateTime>").append(c.updateTime).append("</updateTime>")
                        .append("<parentCatalogId>").append(parentId(a, c.parent)).append("</parentCatalogId>")
                        .append("<path>").append(path(c)).append("</path></catalogInfo>");
            } else {
                Content c = (Content) o;
                String suffix = suffix(c.name);
                String kind = kind(suffix);
                String download = url() + "/storageWeb/servlet/downloadServlet?contentID=" + c.id;
                contents.append("<contentInfo><contentID>").append(c.id).append("</contentID>")
                        .append("<contentName>").append(esc(c.name)).append("</contentName>")
                        .append("<contentSuffix>").append(esc(suffix)).append("</contentSuffix>")
                        .append("<contentSize>").append(c.bytes.length).append("</contentSize>")
                        .append("<contentType>").append(kind).append("</contentType>")
                        .append("<uploadTime>").append(c.uploadTime).append("</uploadTime>")
                        .append("<parentCatalogId>").append(parentId(a, c.parent)).append("</parentCatalogId>")
                        .append("<presentURL>").append(esc(download)).append("</presentURL>");
                if ("1".equals(kind)) {
                    String thumb = url() + "/storageWeb/servlet/thumbnailServlet?contentID=" + c.id;
                    contents.append("<thumbnailURL>").append(esc(thumb)).append("</thumbnailURL>")
                            .append("<bigthumbnailURL>").append(esc(thumb)).append("</bigthumbnailURL>");
                }
                contents.append("</contentInfo>");
            }
        }
        return result("0", "<getDiskResult><parentCatalogID>" + cat.id + "</parentCatalogID>"
                + "<nodeCount>" + count + "</nodeCount>"
                + "<catalogList>" + catalogs + "</catalogList>"
                + "<contentList>" + contents + "</contentList>"
                + "<isCompleted>" + (end >= all.size() ? 1 : 0) + "</isCompleted>"
                + "</getDiskResult>");
    }

    private Account caller(String authorization) {
        if (authorization == null || authorization.indexOf(' ') < 0) {
            return null;
        }
        try {
            String[] parts = new String(Base64.getDecoder().decode(authorization.substring(authorization.indexOf(' ') + 1).trim()),
                    StandardCharsets.UTF_8).split(":", 3);
            Account a = parts.length == 3 ? tokens.get(parts[2]) : null;
            return a != null && a.msisdn.equals(parts[1]) ? a : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Catalog newCatalog(Account a, Catalog parent, String name) {
        Catalog c = new Catalog();
        c.id = String.format("%020d", 1000000 + seq++);
        c.name = name;
        c.parent = parent;
        c.createTime = c.updateTime = now();
        parent.catalogs.add(c);
        a.catalogs.put(c.id, c);
        return c;
    }

    private Content newContent(Account a, Catalog parent, String name) {
        Content c = new Content();
        c.id = "F" + String.format("%019d", seq++);
        c.name = name;
        c.parent = parent;
        c.uploadTime = now();
        parent.contents.add(c);
        a.contents.put(c.id, c);
        return c;
    }

    /** drops a deleted catalog and everything under it */
    private void forget(Account a, Catalog c) {
        a.catalogs.remove(c.id);
        for (Content f : c.contents) {
            a.contents.remove(f.id);
        }
        for (Catalog sub : c.catalogs) {
            forget(a, sub);
        }
    }

    private Content findContent(String id) {
        for (Account a : accounts.values()) {
            Content c = a.contents.get(id);
            if (c != null && c.bytes != null) {
                return c;
            }
        }
        return null;
    }

    private static boolean nameUsed(Catalog parent, String name) {
        for (Catalog c : parent.catalogs) {
            if (c.name.equals(name)) {
                return true;
            }
        }
        for (Content c : parent.contents) {
            if (c.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** a second upload of the same name in one catalog is kept as "name(1).ext" */
    private static String uniqueName(Catalog parent, String name) {
        String candidate = name;
        String suffix = suffix(name);
        String stem = suffix.isEmpty() ? name : name.substring(0, name.length() - suffix.length() - 1);
        for (int i = 1; nameUsed(parent, candidate); i++) {
            candidate = stem + "(" + i + ")" + (suffix.isEmpty() ? "" : "." + suffix);
        }
        return candidate;
    }

    /** the id without the user's id in front */
    private static String bare(Account a, String id) {
        return id != null && id.startsWith(a.userid) ? id.substring(a.userid.length()) : id;
    }

    private static String parentId(Account a, Catalog parent) {
        return parent == a.root ? a.userid + ROOT : parent.id;
    }

    private static String path(Catalog c) {
        return c.parent == null ? c.id : path(c.parent) + "/" + c.id;
    }

    private static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** the file kinds the app's list tells apart: 1 picture, 2 audio, 3 video, 5 document, 7 sheet, 8 slides */
    private static String kind(String suffix) {
        switch (suffix.toLowerCase(Locale.ROOT)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp":
                return "1";
            case "mp3": case "amr": case "wav": case "aac":
                return "2";
            case "mp4": case "3gp": case "avi": case "mov":
                return "3";
            case "txt": case "doc": case "docx": case "pdf":
                return "5";
            case "xls": case "xlsx":
                return "7";
            case "ppt": case "pptx":
                return "8";
            default:
                return "4";
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String result(String code, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result resultCode=\"" + code + "\">" + inner + "</result>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String rootElement(String xml) {
        Matcher m = Pattern.compile("<([A-Za-z][\\w]*)").matcher(xml.replaceFirst("^\\s*<\\?.*?\\?>", ""));
        return m.find() ? m.group(1) : "";
    }

    /** the text of the first element of that name ("" when absent) */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unesc(m.group(1)) : "";
    }

    /** the <ID>s inside a list element */
    private static List<String> ids(String xml, String list) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<ID>(.*?)</ID>").matcher(tag(xml, list));
        while (m.find()) {
            out.add(unesc(m.group(1)));
        }
        return out;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String md5hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the bytes of the named part of a multipart/form-data body */
    private static byte[] multipartFile(String contentType, byte[] body, String field) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return null;
        }
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = new String(boundary, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(delim);
        while (at >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delim, headEnd < 0 ? at + 1 : headEnd);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            if (head.contains("name=\"" + field + "\"")) {
                return text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }

    private static Map<String, String> formDecode(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
