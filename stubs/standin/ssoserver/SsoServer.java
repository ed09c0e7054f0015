package standin.ssoserver;

/*
 * Stand-in for the China Mobile unified sign-in server (the SSO SDK's server, com.cmcc.hysso, which
 * can't be had): it answers, under <app server>/sso/, the requests of the SDK's BusinessThread
 * tasks: check (CK: the app query), app (DUP: token by SMS code, which the login screen sends with
 * what it typed) and updateks (UPD_KS: the daily key update). The SDK sends its fields in the
 * Authorization header (TYPE name="value",...) and reads the answer from response headers with
 * exact names (resultCode, WWW-Authenticate, mac, epackage, ...), which the JDK's HttpServer would
 * rewrite (Resultcode): the app server's front hands these requests here before that server, and
 * the answer is written as it stands. It registers this app
 * (REGISTERED_APP: app id, app key, package, the certificate jttxl.pem beside this file, kept as
 * the SDK's AppKeyUtil.encrypt forms of the package and of the certificate's MD5). A login is
 * accepted with the user's password or the SMS code the app server issued for that number (the
 * app server's store); it is answered with the user's pass id and a fresh BTID and nonce.
 * Refusals: a wrong code/password gets 103203 (which the SDK reports as 103108); an unknown app id,
 * an unknown BTID and anything else get REFUSED, this stand-in's own code (the SDK names none).
 */

import com.alibaba.fastjson.JSONObject;
import com.cmcc.hysso.util.AppKeyUtil;
import com.cmcc.hysso.util.Md5Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.appserver.Crypto;
import standin.appserver.Store;
import standin.appserver.handlers.LoginHandlers;

public final class SsoServer {

    /** this app as it is registered: app id, app key (AllUtil.appId, AllUtil.aesKey), package */
    private static final String[] REGISTERED_APP = {"<APP_ID>", "<AES_KEY>", "com.calnolor.jttxl"};
    private static final String CERTIFICATE = "stubs/standin/ssoserver/jttxl.pem";
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final long LIFETIME = 86400;
    private static final String REFUSED = "103999";

    private final Store store;
    private final String url;
    private final SecureRandom random = new SecureRandom();
    /** app id -> {sourceid (the app id's first 6 characters, as AuthSdk keys hosts), issipapp, epackage, esign} */
    private final Map<String, String[]> apps = new ConcurrentHashMap<>();
    private final Map<String, String> passids = new ConcurrentHashMap<>();
    /** BTID -> phone number */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** the sign-in server of the users and SMS codes of an app server's store, at its base address */
    public SsoServer(Store store, String base) {
        this.store = store;
        this.url = base + "sso/";
        String appId = REGISTERED_APP[0];
        String appKey = REGISTERED_APP[1];
        apps.put(appId, new String[]{appId.substring(0, 6), "0", AppKeyUtil.encrypt(appKey, REGISTERED_APP[2]),
                AppKeyUtil.encrypt(appKey, Md5Util.md5HexBytes(certificate()))});
    }

    /** the certificate (DER) this app is registered with, as an installer hands it to the package */
    public static byte[] certificate() {
        try (InputStream in = new FileInputStream(CERTIFICATE)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in certificate not readable: " + CERTIFICATE, e);
        }
    }

    /** the address the SDK takes (ACache SSOURL), e.g. http://127.0.0.1:40123/sso/ */
    public String url() {
        return url;
    }

    /** what was asked, in order, with the result code (e.g. "check 103000") */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** answers one request, given its head (request line and headers), on the client's stream */
    public void serve(String head, OutputStream o) throws IOException {
        String[] lines = head.split("\r\n");
        String[] line = lines[0].split(" ");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
            String h = lines[i];
            int colon = h.indexOf(':');
            headers.put(colon < 0 ? h : h.substring(0, colon), colon < 0 ? "" : h.substring(colon + 1).trim());
        }
        String path = line.length > 1 ? line[1] : "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        String authorization = String.valueOf(headers.get("Authorization"));
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(authorization);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        Map<String, String> answer = answer(name, authorization.split(" ")[0], fields);
        calls.add(name + " " + answer.get("resultCode"));
        StringBuilder out = new StringBuilder("HTTP/1.1 200 OK\r\n");
        for (Map.Entry<String, String> e : answer.entrySet()) {
            out.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        out.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
        o.write(out.toString().getBytes(StandardCharsets.UTF_8));
        o.flush();
    }

    private Map<String, String> answer(String name, String type, Map<String, String> fields) {
        Map<String, String> answer = new LinkedHashMap<>();
        String[] app = apps.get(String.valueOf(fields.get("appid")));
        if (app == null) {
            answer.put("resultCode", REFUSED);
        } else if ("check".equals(name) && "CK".equals(type)) {
            answer.put("resultCode", "103000");
            answer.put("sourceid", app[0]);
            answer.put("issipapp", app[1]);
            answer.put("epackage", app[2]);
            answer.put("esign", app[3]);
        } else if ("app".equals(name) && "DUP".equals(type)) {
            String tel = fields.get("username");
            String code = String.valueOf(fields.get("verificationcode"));
            JSONObject user = store.find("users", "telNum", tel);
            JSONObject sent = store.find("smsCodes", "telNum", tel);
            if (user != null && LoginHandlers.passwordMd5(user).equalsIgnoreCase(Crypto.md5(code))
                    || sent != null && code.equals(sent.getString("code"))) {
                newKey(answer, tel, "0");
            } else {
                answer.put("resultCode", "103203");
            }
        } else if ("updateks".equals(name) && "UPD_KS".equals(type)) {
            String tel = keys.remove(String.valueOf(fields.get("BTID")));
            if (tel == null) {
                answer.put("resultCode", REFUSED);
            } else {
                newKey(answer, tel, fields.get("sqn"));
            }
        } else {
            answer.put("resultCode", REFUSED);
        }
        return answer;
    }

    /** a session key for the number: a fresh BTID and nonce, the number's pass id, and their mac */
    private void newKey(Map<String, String> answer, String tel, String sqn) {
        String passid = passids.computeIfAbsent(tel, t -> hex(16));
        String btid = hex(16);
        String nonce = hex(16);
        keys.put(btid, tel);
        String expires = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + LIFETIME * 1000));
        answer.put("resultCode", "103000");
        answer.put("WWW-Authenticate", "DUP Nonce=\"" + nonce + "\",BTID=\"" + btid + "\",lifetime=\"" + LIFETIME
                + "\",expiretime=\"" + expires + "\",sqn=\"" + sqn + "\",username=\"" + tel + "\",passid=\"" + passid + "\"");
        answer.put("mac", Crypto.md5(tel + ":" + nonce + ":" + btid));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
