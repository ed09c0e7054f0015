package com.zentezo.yellowpage.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.yellowpage.utils.CommonConstants;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test set-up for the yellow pages: a fresh process state per test, permissions, network on/off, waits. */
public final class YpTestSupport {

    private YpTestSupport() {
    }

    /** The SDK keeps its database helper, DAOs and preferences in static singletons: start each test clean. */
    public static Application freshApp() {
        // Classes, relative to com.zentezo.yellowpage, whose cached instances or SharedPreferences
        // are cleared before each test.
        for (String name : new String[] { "dao.DatabaseHelper", "dao.NumberDao", "dao.CatalogDao", "dao.CityDao",
                "dao.ProvinceDao", "dao.ServiceDao", "dao.FileStorage", "config.YellowPageSharePreferences",
                "logging.UsageLogger", "view.CenterToast", "utils.TelephonyUtils" }) {
            try {
                Class<?> c = Class.forName("com.zentezo.yellowpage." + name);
                for (Field f : c.getDeclaredFields()) {
                    // Only static non-final fields typed as the class itself or as
                    // SharedPreferences are reset. Reflection cannot set a static final field.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                            && (f.getType() == c || f.getType() == android.content.SharedPreferences.class)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (Exception e) {
                // A renamed class or an unwritable field fails the test rather than letting state
                // leak from the previous one.
                throw new AssertionError(e);
            }
        }
        // no test reaches the SDK's own server: by default its address is a closed port of this machine
        CommonConstants.jsonRpcUrl = "https://127.0.0.1:" + freePort() + "/pim/jsonrpc_api.php";
        Application app = RuntimeEnvironment.getApplication();
        // App.init runs after the reset, so the singletons are rebuilt for this test's
        // application.
        App.init(app);
        // SEND_SMS is left out; tests that send SMS grant it themselves.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    public static int freePort() {
        // Port 0 lets the system pick a free port. Closing the socket leaves nothing listening
        // there, so connections are refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void networkOff(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how "no connection" is reported.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (the SDK works on App.executor and posts back). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s. The 20 ms sleep lets executor threads finish and post back before
        // the next idle.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Texts of the visible TextViews under a view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    /** Clicks the first visible TextView showing text (or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        // Climbs to the nearest clickable ancestor. List rows report clicks through the list's
        // item listener, so an AdapterView parent gets performItemClick instead.
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            v = (View) v.getParent();
        }
        // Runs work posted by the click before returning.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Views that are INVISIBLE or GONE are skipped together with their children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Needs the whole text to match, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
