package standin.appserver;

/*
 * Stand-in app server: one request as the app's HttpUtil sends it. Forms: a form or a JSON body
 * with function_id, tel_number, user_id, client_version, [platform], request_body (plain JSON,
 * AES, hex of AES, or RSA); the device form (appName, securityKey, telNumber, userId, msg = AES);
 * multipart with a file. The function id is the last part of the path (cag/9001, compcag/MARKET04).
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    private final AppServer server;
    private final String method;
    private final String path;
    private final String query;
    private final String functionId;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final byte[] raw;
    /** the AES key the body was encrypted with (null: plain, RSA or none) */
    private String bodyKey;
    private String bodyText;
    private boolean decoded;

    Request(AppServer server, String method, String path, String query, String contentType, byte[] raw) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.query = query == null ? "" : query;
        this.raw = raw;
        parse(contentType == null ? "" : contentType.toLowerCase());
        String id = path.substring(path.lastIndexOf('/') + 1);
        this.functionId = id.isEmpty() ? field("function_id") : id;
    }

    private void parse(String contentType) {
        String text = new String(raw, StandardCharsets.UTF_8);
        if (contentType.startsWith("multipart/")) {
            Multipart.parse(raw, contentType, fields, files);
        } else if (contentType.contains("json") || text.trim().startsWith("{")) {
            try {
                JSONObject json = JSON.parseObject(text);
                if (json != null) {
                    for (Map.Entry<String, Object> e : json.entrySet()) {
                        fields.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                }
            } catch (Exception e) {
                // not JSON: no fields
            }
        } else {
            formDecode(text);
        }
        formDecode(query);
    }

    private void formDecode(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.putIfAbsent(name, value);
        }
    }

    public AppServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public String functionId() {
        return functionId;
    }

    public String field(String name) {
        return fields.get(name);
    }

    public Map<String, String> fields() {
        return Collections.unmodifiableMap(fields);
    }

    /** a file part of a multipart request (null when absent) */
    public byte[] file(String name) {
        return files.get(name);
    }

    public Map<String, byte[]> files() {
        return Collections.unmodifiableMap(files);
    }

    public byte[] raw() {
        return raw;
    }

    /** the caller's phone number: tel_number (form A) or telNumber (device form) */
    public String tel() {
        String tel = field("tel_number");
        return tel == null || tel.isEmpty() ? field("telNumber") : tel;
    }

    /** the caller's member id: user_id or userId */
    public String userId() {
        String id = field("user_id");
        return id == null || id.isEmpty() ? field("userId") : id;
    }

    /**
     * The business data in clear text: request_body (or msg), taken as plain JSON, else
     * decrypted with the AES key sent along (securityKey), the session key of this phone number,
     * the app key, then as hex of AES, then RSA with the stand-in's private key. "" when absent;
     * null when nothing fits.
     */
    public synchronized String bodyText() {
        if (decoded) {
            return bodyText;
        }
        decoded = true;
        String data = field("request_body");
        if (data == null) {
            data = field("msg");
        }
        if (data == null || data.trim().isEmpty()) {
            return bodyText = "";
        }
        if (isJson(data)) {
            return bodyText = data;
        }
        String unhex = Crypto.unhex(data.trim());
        for (String key : new String[]{field("securityKey"), store().sessionKey(tel()), store().appKey()}) {
            for (String cipher : unhex == null ? new String[]{data} : new String[]{data, unhex}) {
                String text = Crypto.aesDecrypt(key, cipher);
                if (isJson(text)) {
                    bodyKey = key;
                    return bodyText = text;
                }
            }
        }
        String text = Crypto.rsaDecrypt(data);
        return bodyText = isJson(text) ? text : null;
    }

    /** bodyText() as a JSON object: empty when absent, null when it can't be read */
    public JSONObject body() {
        String text = bodyText();
        if (text == null) {
            return null;
        }
        if (text.isEmpty()) {
            return new JSONObject();
        }
        Object value = JSON.parse(text);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    private static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        return (t.startsWith("{") && t.endsWith("}")) || (t.startsWith("[") && t.endsWith("]"));
    }

    /** the AES key to answer with: the one the request came in, else this number's session key */
    public String replyKey() {
        bodyText();
        return bodyKey != null ? bodyKey : store().sessionKey(tel());
    }

    /** success with the body AES-encrypted, as AllUtil.decryptResponse reads it */
    public Reply okEncrypted(Object body) {
        String text = body instanceof String ? (String) body : JSON.toJSONString(body);
        return Reply.ok(Crypto.aesEncrypt(replyKey(), text));
    }
}
