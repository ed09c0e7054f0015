package com.calnolor.jttxl.androidrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.androidrn.update.RNUpdateUtils;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** the React Native host ("DvaStarter"; the engine is a stand-in that runs no script) */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class RNReceiveActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /** 我的 -> 福利 */
    private RNReceiveActivity openFromTheMeTab() {
        HomeTabHostAcitivity home = session.home().get();
        // Tab 3 is the tab whose current activity holds the R.id.fuli entry clicked below.
        home.getTabHost().setCurrentTab(3);
        Activity me = home.getLocalActivityManager().getCurrentActivity();
        // Drain every activity started while the home screen was built, so the next read returns
        // only what the click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started on the way
        }
        me.findViewById(R.id.fuli).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RNReceiveActivity.class.getName(), intent.getComponent().getClassName());
        // Build the screen from the captured intent so it gets exactly the extras the entry sent.
        return Robolectric.buildActivity(RNReceiveActivity.class, intent).setup().get();
    }

    @Test
    public void opensFromTheMeTabsWelfareEntry() {
        RNReceiveActivity rn = openFromTheMeTab();
        assertFalse(rn.isFinishing());
        // Opening counts only once the server has recorded a "9100" call, within 10000 ms.
        session.idleUntil(() -> session.server.calls().contains("9100"), 10000, "module log 24");
    }

    /** choices made in other screens go back to the script through mQueue */
    @Test
    public void choicesAreHandedBackToTheScript() throws Exception {
        RNReceiveActivity rn = openFromTheMeTab();
        // mQueue is static and shared, so leftovers would be taken first; clearing makes each
        // take() match the result just delivered.
        RNReceiveActivity.mQueue.clear();
        // Each entry is "path#size": "/sdcard/docs/plan.pdf#2048" gives name plan.pdf, path
        // /sdcard/docs/plan.pdf and size "2048".
        Intent files = new Intent().putStringArrayListExtra("CHOICE_LIST",
                new ArrayList<>(Arrays.asList("/sdcard/docs/plan.pdf#2048")));
        rn.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_FILE, RNReceiveActivity.REQ_CODE_CHOICE_FILE, files);
        ReadableMap file = RNReceiveActivity.mQueue.take().getMap(0);
        assertEquals("plan.pdf", file.getString("fileName"));
        assertEquals("/sdcard/docs/plan.pdf", file.getString("filePath"));
        assertEquals("2048", file.getString("fileSize"));

        // Department entries are "name#id", split the same way: "技术部#d130" gives name 技术部 and id
        // d130.
        Intent parts = new Intent().putStringArrayListExtra("parts", new ArrayList<>(Arrays.asList("技术部#d130")));
        rn.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_PART, RNReceiveActivity.REQ_CODE_CHOICE_PART, parts);
        ReadableMap part = RNReceiveActivity.mQueue.take().getMap(0);
        assertEquals("技术部", part.getString("partName"));
        assertEquals("d130", part.getString("partId"));

        // anything else (the user backed out) still releases the waiting script, with nothing chosen
        rn.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_MEMBER, Activity.RESULT_CANCELED, null);
        WritableNativeArray none = RNReceiveActivity.mQueue.take();
        assertEquals(0, none.size());
    }

    /** the bundle the update unpacked and noted (RNUpdateUtils.checkJsBundle) is the one the host hands React Native */
    @Test
    public void theHostLoadsTheUnpackedBundle() throws Exception {
        // Write the bundle where RNUpdateUtils says it lives, and note its version, before the
        // screen opens.
        File bundle = RNUpdateUtils.getmInstace().getBundleFile();
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), "AppRegistry.registerComponent('DvaStarter');".getBytes(StandardCharsets.UTF_8));
        RNUpdateUtils.getmInstace().saveJSBundleVersion("0.0.0");
        openFromTheMeTab();
        // getJSBundleFile is protected on ReactNativeHost, so it is reached by reflection.
        assertEquals(bundle.getAbsolutePath(), ReflectionHelpers.callInstanceMethod(
                VWeChatApplication.getInstance().getReactNativeHost(), "getJSBundleFile"));
    }
}
