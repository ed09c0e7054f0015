package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.calnolor.jttxl.netty.util.ACache;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.WebPlugin;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Page script calls through window.sshion.call(plugin, action, args, callbackId). */
@RunWith(RobolectricTestRunner.class)
public class WebPluginTest {

    private Application app;
    private MainActivity activity;
    private WebPlugin bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("sysUrl", "http://127.0.0.1:9");
        // The group id that getServerUrlInfo reports; the attendance rows below are inserted under
        // it.
        app.getSharedPreferences("userInfoSettings", Context.MODE_PRIVATE).edit().putString("groupid", "G1").commit();
        activity = MainActivityTest.open(app);
        bridge = (WebPlugin) shadowOf(activity.webView).getJavascriptInterface("sshion");
    }

    /** Calls the bridge; returns {status, data} of the page callback. */
    private String[] call(String plugin, String action, String args) throws Exception {
        // Every call uses the callback id "c1", which the parsing below looks for.
        bridge.call(plugin, action, args, "c1");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastLoadedUrl();
        // Cuts after sshionCallback("c1", so the tokener reads the status string, skips the comma,
        // then reads data, which must be a quoted string.
        String argList = js.substring(js.indexOf("sshionCallback(\"c1\",") + "sshionCallback(\"c1\",".length());
        JSONTokener t = new JSONTokener(argList);
        String status = (String) t.nextValue();
        t.next(); // ,
        return new String[] { status, (String) t.nextValue() };
    }

    private void sql(String statement, Object... args) {
        // Opens and closes the database for each statement.
        SQLiteDatabase db = DBOperator.getWritableDb(activity);
        db.execSQL(statement, args);
        db.close();
    }

    @Test
    public void unknownPluginOrBadArgumentsAnswerError() throws Exception {
        assertEquals("error", call("NoSuchPlugin", "x", "[]")[0]);
        assertEquals("error", call("SystemPlugin", "callNum", "[]")[0]); // no number given
    }

    @Test
    public void serverInfoTellsThePortalTheUserAndWhetherTheAppWasSetUp() throws Exception {
        JSONObject info = new JSONObject(call("SystemPlugin", "getServerUrlInfo", "[]")[1]);
        assertEquals("http://127.0.0.1/app/index.html", info.getString("WEB_URL"));
        assertEquals("13800000001", info.getString("loginno"));
        assertEquals("G1", info.getString("groupid"));
        // isAppInited starts as "false". setIsAppInited turns it to "true" for later reads.
        assertEquals("false", info.getString("isAppInited"));

        assertEquals("success", call("SystemPlugin", "setIsAppInited", "[]")[0]);
        assertEquals("true", new JSONObject(call("SystemPlugin", "getServerUrlInfo", "[]")[1]).getString("isAppInited"));
    }

    @Test
    public void attendanceSettingsComeFromTheLocalTables() throws Exception {
        // Empty tables answer nodata "0" instead of an empty object.
        assertEquals("{\"Kqjsonobject\":{\"nodata\":\"0\"}}", call("GetSettingPlugin", "getKqSettingList", "[]")[1]);

        sql("insert into T_KQ_KQGZ_KQR (groupid, z1, z2, gzbz) values (?, ?, ?, ?)", "G1", 1, 0, "周一至周五");
        // 下班 is inserted before 上班 yet comes back second: the periods are not returned in
        // insertion order.
        sql("insert into T_KQ_KQGZ_KQSJD (groupid, kqsjdmc, kqsjd) values (?, ?, ?)", "G1", "下班", "18:00");
        sql("insert into T_KQ_KQGZ_KQSJD (groupid, kqsjdmc, kqsjd) values (?, ?, ?)", "G1", "上班", "09:00");
        JSONObject kq = new JSONObject(call("GetSettingPlugin", "getKqSettingList", "[]")[1]).getJSONObject("Kqjsonobject");
        assertEquals("周一至周五", kq.getJSONObject("kqsjt").getString("gzbz"));
        assertEquals("上班", kq.getJSONArray("kqsjd").getJSONObject(0).getString("kqsjdmc"));
        assertEquals("下班", kq.getJSONArray("kqsjd").getJSONObject(1).getString("kqsjdmc"));
        assertFalse(kq.has("nodata"));
    }

    @Test
    public void mockLocationOrAnInstalledLocationFakerBlocksTheAction() throws Exception {
        String args = "[{\"action\":\"签到\"}]";
        // With no mock setting and no faker installed, the action is allowed: result "true".
        assertEquals("true", new JSONObject(call("LocationPlugin", "isSimulateGps", args)[1]).getString("result"));

        sql("insert into t_pub_mock_location_soft (softid, softname, packagename) values (?, ?, ?)", "1", "定位助手", "com.fake.gps");
        // A listed faker that is not installed still allows it.
        assertEquals("true", new JSONObject(call("LocationPlugin", "isSimulateGps", args)[1]).getString("result"));
        PackageInfo faker = new PackageInfo();
        faker.packageName = "com.fake.gps";
        shadowOf(app.getPackageManager()).installPackage(faker);
        JSONObject blocked = new JSONObject(call("LocationPlugin", "isSimulateGps", args)[1]);
        assertEquals("false", blocked.getString("result"));
        // Once installed, the faker blocks the action, and its softname appears in the message.
        assertTrue(blocked.getString("message").contains("定位助手"));

        // The system mock setting gives its own message, which names the action taken from args.
        Settings.Secure.putInt(app.getContentResolver(), "mock_location", 1);
        blocked = new JSONObject(call("LocationPlugin", "isSimulateGps", args)[1]);
        assertEquals("系统检测到您开启了模拟定位，禁止签到", blocked.getString("message"));
    }
}
