package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.util.InitIdentitySetUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** service switches: kept on the server (14202) and brought back on the next start (14201) */
@RunWith(RobolectricTestRunner.class)
public class MyDefineActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Test
    public void aSwitchedOffServiceIsStoredOnTheServerAndComesBack() {
        MyDefineActivity services = Robolectric.buildActivity(MyDefineActivity.class).setup().get();
        CheckBox cloud = services.findViewById(R.id.cloud_disk_checkbox);
        // The cloud disk service starts switched on.
        assertTrue(cloud.isChecked());
        cloud.performClick();
        // The upload is asynchronous, so this waits until the server holds a row for this user.
        session.idleUntil(() -> session.server.store().find("serviceSettings", "telNum", AppSession.TEL) != null,
                10000, "upload 14202");
        JSONObject stored = session.server.store().find("serviceSettings", "telNum", AppSession.TEL);
        // Splitting and comparing as lists requires the closed list to be exactly the one entry
        // "2".
        assertEquals(Arrays.asList("2"), Arrays.asList(stored.getString("typeClose").split(",")));
        assertFalse(stored.getString("typeOpen").contains("2"));

        // another device: nothing cached, the switches come from the server
        String key = AppSession.TEL + "我的云盘";
        // The cache key is the phone number followed by the service name. Removing it forces the
        // value to come from the server.
        ACache.getDefault().remove(key);
        InitIdentitySetUtil.getInstance().applyServiceNoSettings();
        // "false" in the cache means the service is off, and a freshly built screen shows it
        // unchecked.
        session.idleUntil(() -> "false".equals(ACache.getDefault().getAsString(key)), 10000, "switches from 14201");
        assertFalse(((CheckBox) Robolectric.buildActivity(MyDefineActivity.class).setup().get()
                .findViewById(R.id.cloud_disk_checkbox)).isChecked());
    }
}
