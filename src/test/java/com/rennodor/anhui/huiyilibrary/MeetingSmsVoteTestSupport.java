package com.rennodor.anhui.huiyilibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.view.activity.MeetingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowInvalidator;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import standin.huiyiserver.HuiyiServer;

/**
 * Test set-up of the meetings and voice notices, office SMS and votes: the conference
 * stand-in, the main screen that installs the app's listeners, and a way to look at what the
 * app started.
 */
public final class MeetingSmsVoteTestSupport {

    private MeetingSmsVoteTestSupport() {
    }

    /**
     * Screens that host other activities (LocalActivityManager: VoteMainActivity, the tab host)
     * launch them through ActivityThread.performLaunchActivity, which on SDK 35 asks the system
     * context's package manager for the SDK sandbox package; Robolectric has neither. Give the
     * ActivityThread a system context whose package manager answers that question (there is no
     * SDK sandbox: null) and hands every other call to Robolectric's.
     */
    public static void allowLocalActivities() throws Exception {
        Object thread = RuntimeEnvironment.getActivityThread();
        Context app = RuntimeEnvironment.getApplication();
        // A context of the app's own package stands in for the system context; only its package
        // manager is replaced below.
        Context system = app.createPackageContext(app.getPackageName(), 0);
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        final Object real = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "getPackageManager");
        // Proxy over IPackageManager. Only getSdkSandboxPackageName is answered here; every other
        // method goes to Robolectric's.
        Object pm = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[]{ipm}, (proxy, method, args) -> {
            if ("getSdkSandboxPackageName".equals(method.getName())) {
                return null;
            }
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception, so callers see what the real package
                // manager threw and not the reflection wrapper.
                throw e.getCause();
            }
        });
        Class<?> apmClass = Class.forName("android.app.ApplicationPackageManager");
        Constructor<?> c = apmClass.getDeclaredConstructor(Class.forName("android.app.ContextImpl"), ipm);
        c.setAccessible(true);
        // The package manager goes into the context before the context goes into the thread, so
        // the thread never holds the context without it.
        ReflectionHelpers.setField(system, "mPackageManager", c.newInstance(system, pm));
        ReflectionHelpers.setField(thread, "mSystemContext", system);
    }

    /**
     * Controllers are kept so closeMeetings can destroy every meeting screen opened since the last
     * call.
     */
    private static final List<ActivityController<MeetingActivity>> meetings = new ArrayList<>();

    /**
     * The meeting screen opened with this Intent. The app keeps one meeting screen at a time
     * (MeetingActivity.mEetingisRunning until it is destroyed), so tests close theirs with
     * closeMeetings() when they end.
     */
    public static MeetingActivity openMeeting(Intent intent) {
        ActivityController<MeetingActivity> c = Robolectric.buildActivity(MeetingActivity.class, intent);
        meetings.add(c);
        return c.setup().get();
    }

    /** destroys the meeting screens the test opened */
    public static void closeMeetings() {
        for (ActivityController<MeetingActivity> c : meetings) {
            // In lifecycle order. The list is cleared afterwards so a later call does not destroy
            // these again.
            c.pause().stop().destroy();
        }
        meetings.clear();
    }

    /** the huiyi.server setting as it was before each running stand-in was started */
    private static final Map<HuiyiServer, String> settingBefore = new IdentityHashMap<>();

    /**
     * The conference stand-in on a free local port, with the huiyi.server setting pointed at it.
     * Stop it with stopHuiyiServer(), which also gives the setting back.
     */
    public static HuiyiServer startHuiyiServer() {
        HuiyiServer server = HuiyiServer.start(0);
        // Keyed by instance, so each server gives back exactly the value it replaced. Servers
        // stopped in reverse start order restore the first value.
        settingBefore.put(server, System.getProperty("huiyi.server"));
        System.setProperty("huiyi.server", server.url());
        return server;
    }

    /** stops the stand-in and sets huiyi.server back to what it was before it was started */
    public static void stopHuiyiServer(HuiyiServer server) {
        server.stop();
        // A server not started through startHuiyiServer leaves the setting untouched.
        if (settingBefore.containsKey(server)) {
            String before = settingBefore.remove(server);
            if (before == null) {
                // System.setProperty rejects a null value, so a setting that was absent is cleared
                // instead.
                System.clearProperty("huiyi.server");
            } else {
                System.setProperty("huiyi.server", before);
            }
        }
    }

    /**
     * Robolectric keeps one sandbox for test classes whose configurations differ only in their
     * shadows. When the shadow of a class changes from one test class to the next (other tests opt
     * into their own TabHost shadow), it re-binds the shadow creation of that class but not of its
     * instrumented subclasses: a FragmentTabHost (the office SMS send status screen) would get the
     * previous test class's TabHost shadow while TabHost's methods call the current one
     * (ClassCastException at inflation). Re-bind FragmentTabHost's too, as for TabHost.
     */
    public static void rebindTabHostSubclassShadows() {
        ShadowInvalidator invalidator = ReflectionHelpers.getStaticField(RobolectricInternals.class, "shadowInvalidator");
        // The name must match the support library's FragmentTabHost, the class that inflation
        // uses.
        invalidator.invalidateClasses(Collections.singletonList("android.support.v4.app.FragmentTabHost"));
    }

    /**
     * The main screen after the login: its onCreate/onStart install the listeners through which
     * the meeting, office SMS and vote modules reach the app (InterfaceService,
     * OfficeSmsInterfaceService, VoteModuleInterHelper).
     */
    public static HomeTabHostAcitivity home(AppSession session) throws Exception {
        // Must come first, because the tab host launches its tabs as local activities.
        allowLocalActivities();
        // Only create() at first: the indicators are moved into the widget below before start()
        // runs.
        ActivityController<HomeTabHostAcitivity> c =
                Robolectric.buildActivity(HomeTabHostAcitivity.class, session.homeIntent).create();
        // Robolectric's TabHost keeps the tab specs to itself and hangs their indicators on the
        // TabHost: put them into the tab widget, as TabHost.addTab does (the main screen reads
        // its tab badges from the widget)
        TabHost tabs = ReflectionHelpers.getField(c.get(), "tabHost");
        TabWidget widget = c.get().findViewById(android.R.id.tabs);
        // Tags run "0", "1" and so on. The loop stops at the first tag without a spec, so a gap
        // would end it early.
        for (int i = 0; shadowOf(tabs).getSpecByTag(String.valueOf(i)) != null; i++) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(String.valueOf(i)));
            android.view.View indicator = spec.getIndicatorAsView();
            // addView throws when the view already has a parent, so the indicator is detached
            // first.
            if (indicator.getParent() != null) {
                ((android.view.ViewGroup) indicator.getParent()).removeView(indicator);
            }
            widget.addView(indicator);
        }
        return c.start().postCreate(null).resume().visible().get();
    }

    /**
     * A tab of the main screen (0 messages, 1 contacts, 2 workbench, 3 me), opened. Robolectric's
     * TabHost keeps the tabs without starting their activities (and its Activity.getParent()
     * answers only what the test sets), so start the tab's activity with the tab's Intent and the
     * main screen as its parent, as the TabHost does.
     */
    @SuppressWarnings("unchecked")
    public static Activity tab(HomeTabHostAcitivity home, int index) throws Exception {
        TabHost tabs = ReflectionHelpers.getField(home, "tabHost");
        // Selects the tab first, as a tap on it would.
        tabs.setCurrentTab(index);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(String.valueOf(index)));
        Intent intent = spec.getContentAsIntent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // The parent is set before setup(), so the tab activity already sees the main screen
        // during its create.
        shadowOf(c.get()).setParent(home);
        c.setup();
        // Runs what the tab activity posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * The company's settings for the logged-in user on the app server (function 110160): phone
     * meetings and voice notices ("3") and office SMS ("6") switched on, and the company's id on
     * the conference platform. Call before home(): the main screen loads them.
     */
    public static void enableMeetingsAndSms(AppSession session, String bossCorpNum) {
        JSONObject settings = new JSONObject();
        // m1001 is the member id that the meeting tests use for the logged-in user.
        settings.put("memberId", "m1001");
        settings.put("corpId", "10001");
        settings.put("3", "1");
        settings.put("6", "1");
        settings.put("bossCorpNum", bossCorpNum);
        session.server.store().table("userSettings").add(settings);
    }

    /** taps the workbench tile of this name (the workbench tab opened as the main screen's tab 2) */
    public static void tapTile(AppSession session, HomeTabHostAcitivity home, String name) throws Exception {
        Activity work = tab(home, 2);
        List<?> apps = ReflectionHelpers.getField(work, "appList");
        ListView grid = ReflectionHelpers.getField(work, "dragListView");
        // An array, so the lambda can store the index it found.
        final int[] index = {-1};
        // The tile list fills in later; waits up to 10000 ms for the name to appear.
        session.idleUntil(() -> (index[0] = indexOf(apps, name)) >= 0, 10000, "the workbench tile " + name);
        // Builds a fresh view for that position, with no recycled view.
        View tile = grid.getAdapter().getView(index[0], null, grid);
        tile.findViewById(com.calnolor.jttxl.R.id.ll_contaniner).performClick();
    }

    private static int indexOf(List<?> apps, String name) {
        for (int i = 0; i < apps.size(); i++) {
            if (name.equals(((CollectionAppDTO) apps.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** the text of the latest toast, also of those showing their own view (huiyi's ToastUtils) */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Null for toasts that show their own view. Those are searched depth-first for the first
        // TextView's text.
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** the enterprise id that the app sends to the conference server (the main screen's listener) */
    public static String entId() {
        String id = InterfaceService.getListener().getEntId();
        // A missing or empty id reads as "0".
        return id == null || id.isEmpty() ? "0" : id;
    }

    /** the next activity the app started (any activity of it), or null */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** the next started activity of this class, skipping others; null when none */
    public static Intent nextStarted(Class<? extends Activity> cls) {
        Intent i;
        // Takes intents off the queue. Those of other classes are dropped and are not seen by
        // later calls.
        while ((i = nextStarted()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** a JSON request to a server as another client would send it; the answer's text */
    public static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failing request fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
