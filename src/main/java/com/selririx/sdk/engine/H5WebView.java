/*
 * Web view with a JavaScript bridge that exposes native services to the game page under handler
 * names, such as time, version, vibration, device id, sharing, payment and orientation. Handlers
 * are registered once, in the constructor. Native-to-page calls go through callJs, and each page
 * reply is handed to the JSEventListener supplied by H5Activity, which also receives exit events.
 * Pause and resume are reported to the page rather than passed to the base view.
 */
package com.selririx.sdk.engine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.util.Log;

import com.selririx.pay.HePay;
import com.selririx.sdk.util.DeviceUtil;
import com.selririx.sdk.util.MetaDataUtil;
import com.selririx.share.Weixin;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebView extends BridgeWebView {

    private H5Activity activity;

    private JSEventListener eventListener;

    /**
     * Registering in the constructor means the handlers exist before the activity loads any URL.
     */
    public H5WebView(H5Activity activity, JSEventListener eventListener) {
        super(activity);
        this.activity = activity;
        this.eventListener = eventListener;
        registerHandlers();

    }

    /**
     * Receives the bridge method name and the page's reply or argument.
     */
    public interface JSEventListener {

        public void onEvent(String method, String param);

    }

    protected boolean engineInited = false;

    public class JSRegMethod {


    }

    private void registerHandlers() {

        registerHandler("gameEngineInited", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                engineInited = true;
                callBackFunction.onCallBack(null);
            }
        });

        registerHandler("dateTime", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Formatted in the device's default time zone as year-month-day and 24-hour
                // hours:minutes:seconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                callBackFunction.onCallBack(time);
            }
        });

        registerHandler("exitApp", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Notifies the listener, whose exitApp branch finishes the activity, then finishes
                // it here as well.
                eventListener.onEvent("exitApp", s);
                activity.finish();
            }
        });

        registerHandler("version", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Reply is versionName.versionCode; for example, name 1.2 and code 5 give 1.2.5.
                callBackFunction.onCallBack(MetaDataUtil.getVersionName(activity)+"." + MetaDataUtil.getVersionCode(activity));
            }
        });

        registerHandler("vibrator", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // The argument is a millisecond count as decimal text; a non-number or missing
                    // vibrator is swallowed by the empty catch, and no reply is sent.
                    int time = Integer.parseInt(s);
                    vibrator.vibrate(time);

                } catch (Exception e) {
                }
            }
        });


        registerHandler("deviceID", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Concatenating an empty string turns the id into its text form for the reply.
                callBackFunction.onCallBack(DeviceUtil.getDeviceId()+"");
            }
        });

        registerHandler("shareWebpage", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // A missing flag defaults to 0, the only platform that is shared; any other
                    // flag does nothing.
                    int platform = 0;
                    if (!obj.has("flag")) {

                    } else {
                        platform = obj.getInt("flag");
                    }
                    // subFlag is passed to Weixin as the scene; a missing subFlag means 0.
                    int scene = 0;
                    if (!obj.has("subFlag")) {

                    } else {
                        scene = obj.getInt("subFlag");
                    }
                    // Missing text fields become empty strings, so these values are never null.
                    String url = obj.has("url") ? obj.getString("url") : "";
                    String title = obj.has("title") ? obj.getString("title") : "";
                    String description = obj.has("description") ? obj.getString("description") : "";
                    String thumbUrl = obj.has("imgUrl") ? obj.getString("imgUrl"): "";

                    if(platform == 0){
                        Weixin.shareWebpage(activity, scene, title,url,description,thumbUrl);

                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, and neither share handler sends a reply.
                    e.printStackTrace();
                }
            }
        });

        registerHandler("shareImage", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int platform = 0;
                    if (!obj.has("flag")) {

                    } else {
                        platform = obj.getInt("flag");
                    }
                    int scene = 0;
                    if (!obj.has("subFlag")) {

                    } else {
                        scene = obj.getInt("subFlag");
                    }

                    String thumbUrl = obj.has("image") ? obj.getString("image"): "";

                    if(platform == 0){
                        Weixin.shareImage(activity, scene, thumbUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        registerHandler("getEcouponAmount", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // This handler sends no reply through callBackFunction.
                HePay.refreshEcoupon(activity, new HePay.HePayListener() {
                });
            }
        });

        registerHandler("isHepayWalletClientInstalled", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                callBackFunction.onCallBack(HePay.isHepayInstalled(activity) + "");
            }
        });

        registerHandler("hepaySend", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                Log.e("pay", "hepaySend");
                try {
                    JSONObject orderSession = new JSONObject(s);
                    // A missing sessionid or phone throws, is logged, and the reply is still sent;
                    // the phone value is used as the user token.
                    String sessionid = orderSession.getString("sessionid");
                    String token = orderSession.getString("phone");
                    HePay.startPay(activity, sessionid, token);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("pay", e.toString());
                }
                // The empty reply only acknowledges the call, whether or not payment started.
                callBackFunction.onCallBack("");
            }
        });

        registerHandler("setOrientation", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // Matching is case-sensitive, unlike the ORIENTATION extra in H5Activity; any
                // other value leaves the orientation unchanged, and the reply is sent either way.
                if(s.equals("vertical"))
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if(s.equals("horizontal"))
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                callBackFunction.onCallBack("");
            }
        });



    }

    public class JSCallMethod {

    }

    /**
     * Calls the page handler named method; the page's reply is passed to the listener under the
     * same method name, for example shareReturn with its reply.
     */
    public void callJs(final String method, String args) {
        callHandler(method, args, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                eventListener.onEvent(method, data);
            }
        });
    }

    @Override
    public void onPause() {
        // Reports the pause to the page instead of calling the base onPause, so the web view
        // itself is not paused.
        callJs("onAppPause", (String) null);

    }

    @Override
    public void onResume() {
        callJs("onAppResume", (String) null);
    }

}
