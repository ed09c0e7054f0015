package standin.yellowpage;

/*
 * Stand-in for the yellow pages JSON-RPC 2.0 server (api.yellowpage.example/pim/jsonrpc_api.php),
 * which can't be had: an HTTPS server on this machine that answers the SDK's methods from its
 * YellowPageStore. Its certificate (CN/SAN a.yellowpage.example, self-signed) is the one the app
 * pins in src/main/assets/aspire.cer; its private key is below (a test key, nothing else uses it).
 * Point the SDK at it: CommonConstants.jsonRpcUrl = YellowPageServer.start().url().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class YellowPageServer implements HttpHandler {

    public static final String PATH = "/pim/jsonrpc_api.php";
    /** the usage-log signing key the SDK uses (UsageLogger.signKey) */
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** the balance/flow query signing prefix the SDK uses (BalanceCheckActivity.SIGN_SALT) */
    static final String SIGN_SALT = "YOUR_SALT";

    private static final String CERTIFICATE = "MIIDajCCAlKgAwIBAgIJANpkiWTA1cwMMA0GCSqGSIb3DQEBCwUAMEYxJTAjBgNVBAoTHFN0YW5kLWluIHllbGxvdyBwYWdlcyBz"
            + "ZXJ2ZXIxHTAbBgNVBAMTFGEueWVsbG93cGFnZS5leGFtcGxlMCAXDTAwMDEwMTAwMDAwMFoYDzIxMjMwMzE3MDAwMDAwWjBGMSUw"
            + "IwYDVQQKExxTdGFuZC1pbiB5ZWxsb3cgcGFnZXMgc2VydmVyMR0wGwYDVQQDExRhLnllbGxvd3BhZ2UuZXhhbXBsZTCCASIwDQYJ"
            + "KoZIhvcNAQEBBQADggEPADCCAQoCggEBAI2xCgE+uuY4IcaB/lUZIFTh3t3ZkD4MsyGdxRVWzjwlg9YOUo2IN9WZDoBd9xIAtV1m"
            + "TCE/uKUyVj/LJqt/gYbScQLoS7INElHbtoEnqIQWbvJRBmVnsXW5NeIryK8qmm5OyjL0vEAXRcskndXebs9UtEbqLfF60pyNY9EN"
            + "6eorDGFVGRpa9ZsVhuzm18SOY7Yn+7dXc8mBHUAol7mwFlEICWJCrUkIsoJTBoDuJlu5Cwd5JRqKiAPryp2a3PH4SBu+yDLpC1kj"
            + "ahUeelylsCvD154SR1ZpIGZpAVEfO7tazT4+UqGysZ5MGBEsPMGpkdRjAzwZTQeC4dB+9UOVMGUCAwEAAaNZMFcwHQYDVR0OBBYE"
            + "FONK6nEixAJYMFQrQRGn9+xP8PMXMDYGA1UdEQQvMC2CFGEueWVsbG93cGFnZS5leGFtcGxlghVhMS55ZWxsb3dwYWdlLmV4YW1w"
            + "bGUwDQYJKoZIhvcNAQELBQADggEBAHpqQthh0M5/eKWx9wpZxdzwC7zA4akVF0tLh2AeaWEOtn14q0edB2M5tcClRKbtr7ZvTTYe"
            + "oJcYLGzoUUYL6qBpp5hlPvPny0eHdCm6Tg490phg03lfKC+Xq103nx7b4gYRSTMExSdns8rfPUBpeiuZ4cXJfCCRNKjKaRtEAxt2"
            + "RghKQ3mcG07FXnfCGvGkryYZbpmRzdmZqvVuo3WqqJYC3PW+S8zpAb+ja9+pijSLwwkf2VNVDN67iunw3Oa5XJ1JdxTbrXsH2nZa"
            + "U13QqnFerLuzcoUXb4fDZegIEELPkARHCssJhJMNxdFH2SexhWBvlH0E+x87xLZQug5g9D4=";
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCNsQoBPrrmOCHGgf5VGSBU4d7d2ZA+DLMhncUVVs48JYPWDlKN"
            + "iDfVmQ6AXfcSALVdZkwhP7ilMlY/yyarf4GG0nEC6EuyDRJR27aBJ6iEFm7yUQZlZ7F1uTXiK8ivKppuTsoy9LxAF0XLJJ3V3m7P"
            + "VLRG6i3xetKcjWPRDenqKwxhVRkaWvWbFYbs5tfEjmO2J/u3V3PJgR1AKJe5sBZRCAliQq1JCLKCUwaA7iZbuQsHeSUaiogD68qd"
            + "mtzx+Egbvsgy6QtZI2oVHnpcpbArw9eeEkdWaSBmaQFRHzu7Ws0+PlKhsrGeTBgRLDzBqZHUYwM8GU0HguHQfvVDlTBlAgMBAAEC"
            + "ggEACtvhKjYP7GoSEWMpbIVcpSsbGzt73Ei5R1lB0m0KdZeWby0LBjSRut/10yatM1POLBZ78Fkwbt1yhYV6aDUazL9YakjTpeI6"
            + "+WUL3ptKEeo6N7EeYV69PfCjM+5d45Bk5ER+wI4uPM2YmFH54RS6WOj8vynEhzfKtLUtS8dAmj6Ni6TGA3OHVNbFpimGRTGlyn+4"
            + "0WfdoqFtgp8kUYDWkbwoPDW9vLG3d1mzS1jqCxpMc2S1y8zlkpVR0N3efZjgztbz4vjlcMmJaIGYC/lxXE+n0EzCRaSUQMjqxc4Y"
            + "nMiL6kCptcviD9N9IiSvOPkGX2nNZwF69BOqKPGr0BgZHQKBgQDCeQCREGC8N0gFOZVoei1XnHlv7UZ1FIDV+D8AiQ+fVqP+j3lt"
            + "G3BoXwEVzZXbAwIMUWAcwt2tBDys1PlyNLdj291AYJWWuANKxl2/XEoOb+OIJ23afRkt+6yt89eWlRrgJrhN7Xdtlk8z3PAPpYxM"
            + "q6BJuqqd7pkofIpEVC7SFwKBgQC6hR3rba/pTtvyawOSZw8MUS6WAd+0ipS5seqaU87qLlUj6YzlKjpn1FbZ9zcx896KIQDiO2Hh"
            + "arcuBfkl5XW8lDeh1x42Sg9x/QSSzFVyhzatWgy7GOt15mZPvUMorXQs2EA+LKHdV5132efiZ+S/ZIItCG0gWp9BZWAq+oQK4wKB"
            + "gQDCJjNen88zmK0aKkbzKyahVOIXz/aLZJDLDS84xZ0HImRO+8XqG365dD+NGNYG9JXS3lrp29GbraM1mNoAHokH9LSKVOKCuerv"
            + "d+KX7PcyOpoZj+OoQUQmGCBo+gu9ldZi+cT+Z5jXmzwvNt+jf072LFG1ydoUGeRl+w++75xeuQKBgGjbKw3OVSV5Esc+h/yG+Xu4"
            + "K9Ni7EtH2QJn1fa6hMk8ENsmkfHHApyaT9UrWJk5evL2SNPmBEnAP4idDQrT65N/U6MlFzP4AKTZU/fe7W58Oy3LQPrxsHVQeFX9"
            + "lULJ+FS5oawSVVDkz36wPt8V/w/lxhTg9tBIgd02y5B90zt3AoGAOz2vW96D91pTqgwVqqLM0e8Rfm5eA3J2aiPlXwBBkocqfXK/"
            + "c1b9HuoLB85Wi5vFE3+nRJu4sHsTGI4J0Zf+BGK/ux1jT14QGC6Vh8+2oSCqeRf1CHOzFi1J8MDcaU52c0jY98WqEGi5ObVqbEza"
            + "Y7OSNQxrBR+gqraFPRKGVNk=";

    private final HttpsServer server;
    private final YellowPageStore store;

    private YellowPageServer(HttpsServer server, YellowPageStore store) {
        this.server = server;
        this.store = store;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static YellowPageServer start() throws IOException {
        return start(0);
    }

    public static YellowPageServer start(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        YellowPageServer server = new YellowPageServer(https, new YellowPageStore());
        https.createContext(PATH, server);
        https.setExecutor(Executors.newFixedThreadPool(2));
        https.start();
        return server;
    }

    private static SSLContext sslContext() throws IOException {
        try {
            Certificate cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERTIFICATE)));
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setKeyEntry("yellowpage", key, new char[0], new Certificate[] { cert });
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("TLS set-up of the yellow pages stand-in failed", e);
        }
    }

    /** The JSON-RPC address, e.g. https://127.0.0.1:40123/pim/jsonrpc_api.php */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public YellowPageStore store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            answer = call(body).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            answer = "{\"jsonrpc\":\"2.0\",\"id\":null,\"error\":{\"code\":-32603,\"message\":\"internal\"}}"
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One JSON-RPC request to its response text. */
    String call(String body) throws JSONException {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return error(null, -32700, "parse error");
        }
        Object id = request.opt("id");
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        Object result;
        synchronized (store) {
            if ("yellowpage/base/provinceList".equals(method)) {
                result = new JSONObject().put("provinces", new JSONArray(store.provinces));
            } else if ("yellowpage/base/cityList".equals(method)) {
                result = cityList(params.optString("provinceId"));
            } else if ("yellowpage/list".equals(method)) {
                result = new JSONObject().put("numbers", numbersOf(params.optString("catalogId")));
            } else if ("yellowpage/index".equals(method)) {
                result = index(params.optString("cityId"), params.optString("loadType"));
            } else if ("yellowpage/index/query".equals(method)) {
                result = new JSONObject().put("numbers", search(params.optString("key"), "platform"));
            } else if ("yellowpage/hybrid/query".equals(method)) {
                result = hybridQuery(params);
            } else if ("yellowpage/service/get".equals(method)) {
                result = service(params.optString("serviceId"));
                if (result == null) {
                    return error(id, -32001, "no such service");
                }
            } else if ("activity/getActivityList".equals(method)) {
                result = activities(params.optString("status"), params.optString("provname"));
            } else if ("device/general/reg".equals(method)) {
                if (params.optString("endpointId").length() == 0) {
                    return error(id, -32602, "endpointId missing");
                }
                store.devices.add(params);
                result = "1";
            } else if ("log/sendbilog".equals(method)) {
                if (!sha1("device_id=" + params.optString("device_id") + "id=" + id + "type=yellowpage" + SIGN_KEY)
                        .equals(params.optString("signature"))) {
                    return error(id, -32002, "bad signature");
                }
                JSONObject log = params.optJSONObject("log");
                store.logs.add(log == null ? "" : log.optString("content"));
                result = "1";
            } else if ("feixin/getBalance".equals(method) || "feixin/getFlow".equals(method)) {
                if (!md5(SIGN_SALT + params.optString("mobile")).equals(params.optString("sign"))) {
                    return error(id, -32002, "bad sign");
                }
                // the operator's billing system is not part of the stand-in
                return error(id, -32003, "no operator backend");
            } else {
                return error(id, -32601, "method not found");
            }
        }
        return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id)
                .put("result", result).toString();
    }

    private static String error(Object id, int code, String message) throws JSONException {
        return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id)
                .put("error", new JSONObject().put("code", code).put("message", message)).toString();
    }

    private JSONObject cityList(String provinceId) throws JSONException {
        JSONArray citys = new JSONArray();
        for (JSONObject c : store.cities) {
            if (YellowPageStore.str(c, "provinceId").equals(provinceId)) {
                citys.put(c);
            }
        }
        return new JSONObject().put("provinceId", Integer.parseInt(provinceId.length() == 0 ? "0" : provinceId))
                .put("citys", citys);
    }

    private JSONArray numbersOf(String catalogId) {
        JSONArray out = new JSONArray();
        for (JSONObject n : store.numbers) {
            if (catalogId.length() == 0 || YellowPageStore.inCatalog(n, catalogId)) {
                out.put(n);
            }
        }
        return out;
    }

    /** loadType "1": the number library; else the home index (catalogs, the city's services). */
    private JSONObject index(String cityId, String loadType) throws JSONException {
        if ("1".equals(loadType)) {
            return new JSONObject().put("numbers", new JSONArray(store.numbers))
                    .put("index", YellowPageStore.index(store.numbers, store.catalogs, "pageId"));
        }
        List<JSONObject> services = new ArrayList<JSONObject>();
        for (JSONObject s : store.services) {
            if (YellowPageStore.servesCity(s, cityId)) {
                services.add(s);
            }
        }
        return new JSONObject().put("catalogs", new JSONArray(store.catalogs)).put("services", new JSONArray(services))
                .put("index", YellowPageStore.index(services, store.catalogs, "id"));
    }

    private JSONArray search(String key, String dataFrom) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : store.numbers) {
            if (YellowPageStore.matches(n, key)) {
                out.put(new JSONObject(n.toString()).put("dataFrom", dataFrom));
            }
        }
        return out;
    }

    /**
     * First request (no offset): the matching numbers ("platform") and the first page of the city's
     * matching merchants ("dadian"). Later requests (offset > 0): page y_page of the merchants, as "numbers".
     */
    private JSONObject hybridQuery(JSONObject params) throws JSONException {
        String key = params.optString("key");
        String city = params.optString("city");
        int rows = Math.max(1, parse(params.optString("rowCount"), 40));
        int page = Math.max(1, parse(params.optString("y_page"), 1));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : store.merchants) {
            if (YellowPageStore.str(m, "city").equals(city) && YellowPageStore.str(m, "name").contains(key)
                    && key.length() > 0) {
                found.add(m);
            }
        }
        JSONArray merchants = new JSONArray();
        for (int i = (page - 1) * rows; i < found.size() && i < page * rows; i++) {
            JSONObject m = new JSONObject(found.get(i).toString()).put("dataFrom", "dianping")
                    .put("website", "http://wap.yellowpage.example/wap/shop.php?id=" + found.get(i).optString("pageId"));
            merchants.put(m);
        }
        if (parse(params.optString("offset"), 0) > 0) {
            return new JSONObject().put("numbers", merchants).put("total", found.size());
        }
        return new JSONObject().put("platform", search(key, "platform")).put("dadian", merchants)
                .put("total", found.size());
    }

    private JSONObject service(String serviceId) {
        for (JSONObject s : store.services) {
            if (YellowPageStore.str(s, "id").equals(serviceId)) {
                return s;
            }
        }
        return null;
    }

    private JSONObject activities(String status, String province) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : store.activities) {
            String where = YellowPageStore.str(a, "provname");
            if (YellowPageStore.str(a, "status").equals(status) && (where.length() == 0 || where.equals(province))) {
                out.put(a);
            }
        }
        return new JSONObject().put("activities", out);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(String text) {
        return hex("SHA-1", text);
    }

    static String md5(String text) {
        return hex("MD5", text);
    }
}
