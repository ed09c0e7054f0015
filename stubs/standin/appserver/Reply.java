package standin.appserver;

/*
 * Stand-in app server: one answer. The app's answers are JSON
 * {response_code, response_desc, response_body}; "0000" is success.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {

    public static final String OK = "0000";

    final int status;
    final String contentType;
    final byte[] bytes;
    /** response_code, for the call log */
    final String code;

    private Reply(int status, String contentType, byte[] bytes, String code) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
        this.code = code;
    }

    /**
     * An answer in the app's form. body: a String goes as it is (encrypted text), anything else
     * as a JSON value; null leaves response_body empty.
     */
    public static Reply of(String code, String desc, Object body) {
        JSONObject json = new JSONObject(true);
        json.put("response_code", code);
        json.put("response_desc", desc);
        json.put("response_body", body == null ? "" : body instanceof String ? body : JSON.toJSON(body));
        return new Reply(200, "application/json; charset=UTF-8",
                json.toJSONString().getBytes(StandardCharsets.UTF_8), code);
    }

    public static Reply ok(Object body) {
        return of(OK, "成功", body);
    }

    public static Reply fail(String code, String desc) {
        return of(code, desc, null);
    }

    /** any other answer (a file, a page, another JSON form) */
    public static Reply raw(int status, String contentType, byte[] bytes) {
        return new Reply(status, contentType, bytes, String.valueOf(status));
    }

    public static Reply json(Object value) {
        return raw(200, "application/json; charset=UTF-8",
                JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    public String text() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
