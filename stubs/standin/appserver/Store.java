package standin.appserver;

/*
 * Stand-in app server: its in-memory data. Tables of JSON records (companies, departments,
 * members, users, and whatever other handlers keep), seeded from a JSON file
 * (stubs/standin/appserver/seed.json: {"config": {...}, "<table>": [records...]}); the login
 * sessions (phone number -> the AES key of its last login). Nothing is written back to the file.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final JSONObject config = new JSONObject(true);
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);

    Store() {
    }

    /** adds the tables (and config entries) of a seed file; tables already there get its records appended */
    public synchronized void load(File file) {
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed not readable: " + file, e);
        }
        JSONObject seed = JSON.parseObject(text);
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if ("config".equals(e.getKey())) {
                config.putAll((JSONObject) e.getValue());
            } else if (e.getValue() instanceof JSONArray) {
                List<JSONObject> rows = table(e.getKey());
                for (Object row : (JSONArray) e.getValue()) {
                    rows.add((JSONObject) row);
                }
            }
        }
    }

    /** settings of the server (keys, release info, limits) */
    public JSONObject config() {
        return config;
    }

    /** a table; created empty on first use */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** the first record whose field equals value (as text), or null */
    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = select(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** the records whose field equals value (as text), in table order */
    public List<JSONObject> select(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        String wanted = value == null ? null : String.valueOf(value);
        synchronized (table(table)) {
            for (JSONObject row : table(table)) {
                String have = row.getString(field);
                if (wanted == null ? have == null : wanted.equals(have)) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** a fresh numeric id, as text */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** the app's own AES key (AllUtil.aesKey), used before a login */
    public String appKey() {
        return config.getString("appAesKey");
    }

    /** the AES key of this phone number's last login, or null */
    public String sessionKey(String tel) {
        return tel == null ? null : sessions.get(tel);
    }

    public void openSession(String tel, String aesKey) {
        sessions.put(tel, aesKey);
    }
}
