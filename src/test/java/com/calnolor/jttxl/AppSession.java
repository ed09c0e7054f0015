package com.calnolor.jttxl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.cmcc.hysso.service.SsoService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.appserver.AppServer;
import standin.ssoserver.SsoServer;

/**
 * Test support: the stand-in app server for a test, and a login through the program's
 * own login (LoginActivity -> AutoLoginPresenter -> LoginModel -> LoginConfigPresenter).
 * <pre>
 *   &#64;Rule public AppSession session = AppSession.loggedIn();   // or AppSession.server()
 *   ... session.server.store(), session.home() (the main screen the login opened)
 * </pre>
 * Before each test: starts a server (free local port, fresh store from stubs/standin/appserver/
 * seed.json) with its sign-in server, caches their addresses as the app's sysUrl and SSOURL, gives
 * the installed package the certificate the sign-in server registers (as an installer would), makes
 * bindService reach the SDK's SsoService (and, as on a device, unbindService call no
 * onServiceDisconnected), and for loggedIn() logs TEL/PASSWORD in. After: stops the server.
 */
public class AppSession extends ExternalResource {

    /** the seed's user (林晓, 星河数据有限公司) */
    public static final String TEL = "13800000001";
    public static final String PASSWORD = "xh2016";

    private final boolean logIn;
    public AppServer server;
    /** the Intent that the login started the main screen with (loggedIn() only) */
    public Intent homeIntent;
    /** the login screen of the last login() */
    public LoginActivity loginScreen;
    /** activities started on the way that weren't the main screen */
    public final List<Intent> otherStarts = new ArrayList<>();

    private AppSession(boolean logIn) {
        this.logIn = logIn;
    }

    /** the stand-in server only */
    public static AppSession server() {
        return new AppSession(false);
    }

    /** the stand-in server and a logged-in user */
    public static AppSession loggedIn() {
        return new AppSession(true);
    }

    /**
     * Singletons that keep the Application they were made with (one process on a device; a new
     * Application for every Robolectric test): made again for this test's Application.
     */
    private static final String[][] SINGLETONS = {
            {"com.calnolor.jttxl.util.HttpUtil", "instance"},
            {"com.calnolor.jttxl.ui.common.CommonReq", "instance"},
            {"com.calnolor.jttxl.util.InitIdentitySetUtil", "instance"},
            {"com.calnolor.jttxl.androidrn.update.RNUpdateUtils", "mInstace"},
    };

    @Override
    protected void before() {
        // Clears each singleton so its next getInstance is made with this test's Application. A
        // kept instance would hold an earlier test's Application. A missing class fails setup
        // instead of running with a stale instance.
        for (String[] singleton : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // external storage is there on a device (Robolectric's default is not mounted)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server starts first because its addresses depend on the free port it was given.
        server = AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("sysUrl", server.url());
        ACache.get(app).put("SSOURL", server.sso().url());
        // The signature must be the certificate the sign-in server registers, or the SDK's own
        // check refuses the login.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(SsoServer.certificate())};
        // As on a device, unbindService sends no onServiceDisconnected. Otherwise the app would
        // see a disconnect on its own unbind after login.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent sso = new Intent().setClassName(app.getPackageName(), SsoService.class.getName());
        // The binder comes from a real SsoService that is created here, so bindService with this
        // Intent reaches the SDK's code.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sso,
                new ComponentName(app, SsoService.class),
                Robolectric.buildService(SsoService.class, sso).create().get().onBind(sso));
        // Login comes last: the server, the cached addresses, the signature and the binding must
        // all be in place first.
        if (logIn) {
            homeIntent = login(TEL, PASSWORD);
        }
    }

    @Override
    protected void after() {
        // server is null if before() failed before start(). Only what was started is stopped.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Logs in from LoginActivity as a user would (number, password, the login button) and waits
     * for the main screen to be started; returns the Intent it was started with.
     */
    public Intent login(String tel, String password) {
        return login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), tel, password);
    }

    /** the same, from the Intent that opened the login screen (e.g. the one GuideActivity started) */
    public Intent login(Intent loginIntent, String tel, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        LoginActivity activity = login.get();
        loginScreen = activity;
        ((EditText) activity.findViewById(R.id.login_phone_et)).setText(tel);
        ((EditText) activity.findViewById(R.id.login_password_et)).setText(password);
        // The click only sends the request. Replies come on background threads, hence the wait
        // below.
        activity.findViewById(R.id.login_btn).performClick();
        final Intent[] home = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains every start recorded so far on each pass. Starts other than the main screen
            // are kept in otherStarts, and the wait ends only once the main screen was started.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && HomeTabHostAcitivity.class.getName().equals(next.getComponent().getClassName())) {
                    home[0] = next;
                } else {
                    otherStarts.add(next);
                }
            }
            return home[0] != null;
        }, 30000, "login of " + tel);
        return home[0];
    }

    /** the main screen, opened with the Intent the login started it with, through onResume */
    public ActivityController<HomeTabHostAcitivity> home() {
        // homeIntent is set only by before() for loggedIn(). A test's own login() call returns the
        // Intent but doesn't store it here.
        return Robolectric.buildActivity(HomeTabHostAcitivity.class, homeIntent).setup();
    }

    /**
     * Runs the main looper until done holds (background threads and the server run meanwhile);
     * fails after timeoutMs with what the app and the server showed.
     */
    public void idleUntil(BooleanSupplier done, long timeoutMs, String what) {
        // The deadline uses the wall clock because the awaited work runs on real threads, not on
        // Robolectric's clock.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before idling, so one that already holds returns at once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: "
                        + ShadowToast.getTextOfLatestToast() + "; server: " + server.log());
            }
            // idle() runs posted main-thread work. The sleep gives background threads and the
            // server time to post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** the texts a user sees in a view tree (shown TextViews, buttons, fields), in layout order */
    public static List<String> shows(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A GONE or INVISIBLE view is skipped with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text falls back to the hint, as a user would see it. Password text is masked
            // one dot per character: "xh2016" gives six dots.
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            } else if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.toString().replaceAll(".", "•");
            }
            // Text that is blank after trimming adds nothing.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // An AdapterView's items come from its adapter, with no convertView. This way every item
        // counts, not only the rows laid out.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), out);
            }
        }
    }

    /** idleUntil for activities: runs the main looper a while (ms) without a condition */
    public void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is time alone. The extra 5000 ms keeps the timeout from firing unless a
        // looper pass itself runs that long.
        idleUntil(() -> System.currentTimeMillis() > end, ms + 5000, "idle");
    }
}
