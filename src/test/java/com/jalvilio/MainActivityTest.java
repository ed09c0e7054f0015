package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.util.URLConnect;
import com.jalvilio.sys.WebPlugin;
import com.jalvilio.sys.service.CoreService;
import com.jalvilio.sys.util.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app server address (sysUrl) points at this machine, at a port nothing listens on
        int port;
        // Binding port 0 picks a free port. Closing the socket leaves that port unbound, so
        // requests to sysUrl are refused instead of answered.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ACache.get(app).put("sysUrl", "http://127.0.0.1:" + port);
    }

    /** As WorkGridActivity's "外勤通" item: server from sysUrl, extras token, eccode and memberMobile. */
    static MainActivity open(Application app) {
        // The server host is set before the activity is built. CameraPluginTest and WebPluginTest
        // start the screen through this method as well.
        Globals.setServerIp(URLConnect.getSysHost(app));
        Intent intent = new Intent(app, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("token", "tk-1");
        bundle.putString("eccode", "EC100");
        bundle.putString("memberMobile", "13800000001");
        intent.putExtras(bundle);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void opensPortalOfTheConfiguredServer() throws Exception {
        MainActivity activity = open(app);
        // The portal address carries no port, though sysUrl has one.
        assertEquals("http://127.0.0.1/app/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("EC100", MainActivity.eccode);
        // Opening the screen also starts CoreService.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        // the page asks for its server through the bridge
        ((WebPlugin) shadowOf(activity.webView).getJavascriptInterface("sshion")).call("SystemPlugin", "getSystemPalt", "[]", "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("JS " + js);
        assertTrue(js.contains("\"cb1\",\"success\""));
    }
}
