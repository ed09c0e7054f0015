/*
 * Calls a mobile payment library by class and method name through reflection. startPay builds an
 * IPOSUtils instance, keeps it in a static field and starts a payment with an XML order session.
 * forwardActivityResult later hands activity results to that same instance. Failures in any
 * reflective step are logged and not rethrown. A separate package lookup tells whether the wallet
 * app is installed.
 */
package com.selririx.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HePay {

    public static String defaultValue = "--";

    /**
     * Set by startPay and read by forwardActivityResult; each payment start replaces it.
     */
    private static Object iposUtils = null;

    public static void refreshEcoupon(Context context, HePayListener listener) {
        try {
            Class clazz = Class.forName("com.calnolor.wirelesscityahyd.GameBridge");
            Method method = clazz.getMethod("refreshEcouponAmount", Context.class, HePayListener.class);
            // Invoked as a static method, hence the null target.
            method.invoke(null, context, new HePayListener() {
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("hepay", e.toString());
        }
    }

    public static boolean isHepayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the wallet
            // package is absent.
            pm.getPackageInfo(
                    "com.cmcc.hebao", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;

    }

    public static void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.e("pay result", "pay return");
            // Before any startPay, or after startPay failed to construct the instance, results are
            // ignored here.
            if (iposUtils != null) {
                Class clazz = Class.forName("com.hisun.b2c.api.core.IPOSUtils");
                Method method = clazz.getMethod("onActivityResult", int.class, int.class, Intent.class);
                method.invoke(iposUtils, requestCode, resultCode, data);
                Log.e("pay result", "invoke iposutils result");
            }
        } catch (Exception e) {
            Log.e("pay result", e.toString());
        }
    }

    /**
     * Receives the library's callback messages and only logs what and obj; the empty catch keeps
     * logging errors from escaping handleMessage.
     */
    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Log.e("hepay", new StringBuilder("" + msg.what).append("  ").append(msg.obj).toString());
            } catch (Exception e) {
            }
        }
    };

    public static void startPay(Context context, String sessionid, String token) {
        try {
            Class clazz = Class.forName("com.hisun.b2c.api.core.IPOSUtils");
            Constructor c = clazz.getConstructor(Context.class);
            // Stored before iPay runs, so a later activity result reaches the same object that
            // started the payment.
            iposUtils = c.newInstance(context);
            // Example: session ab and token t1 give
            // <ORDERSESSIONS><SESSIONID>ab</SESSIONID><USRTOKEN>t1</USRTOKEN></ORDERSESSIONS>.
            String orderSession = new StringBuilder("<ORDERSESSIONS>").append("<SESSIONID>").append(escapeXml(sessionid)).append("</SESSIONID>").append("<USRTOKEN>").append(escapeXml(token)).append("</USRTOKEN>").append("</ORDERSESSIONS>").toString();
            Method iPay = clazz.getMethod("iPay", String.class, int.class, Handler.class);
            Class idclazz = Class.forName("com.hisun.b2c.api.util.IPOSID");
            Field payfield = idclazz.getField("PAY_REQUEST");
            // PAY_REQUEST is a static field, so the object passed to getInt is ignored; its value
            // becomes the int argument of iPay.
            iPay.invoke(iposUtils, orderSession, (int) payfield.getInt(idclazz), payHandler);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("hepay", e.toString());
        }
    }

    /**
     * Null stays null, which StringBuilder then appends as the text "null". Example: a&b<c becomes
     * a&amp;b&lt;c.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Marker type with no methods; only instances of it are passed to the reflective call.
     */
    public static interface HePayListener {
    }
}
