/*
 * Runs a SimSlotLoginTask over the cellular data connection even while another network is active.
 * connect calls bindNetwork. On Lollipop and later, bindNetwork requests a cellular network with
 * internet capability and starts the login on that network once it is available. On older versions
 * it enables the HIPRI mobile feature and routes the server host over it before starting the
 * login. The failure paths here report a Bundle whose resultCode is 102401, while a login that
 * actually runs reports its own result to the caller's callback.
 */
package com.cmcc.hysso.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class ImsiLoginTask {

    private ConnectivityManager connectivityManager;
    /**
     * The login task is built once per instance, so the Network it is given and the callback it
     * reports to belong to this object.
     */
    private SimSlotLoginTask wapRequest;

    public ImsiLoginTask(Context context, String sipApp, String appId, int simId, String url) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wapRequest = new SimSlotLoginTask(context, sipApp, appId, simId, url);
    }

    public static int resolveHostToInt(String host) {
        int i = -1;
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return i;
        }
        byte[] address = inetAddress.getAddress();
        i = ((((address[3] & 255) << 24) | ((address[2] & 255) << 16)) | ((address[1] & 255) << 8))
                | (address[0] & 255);
        return i;
    }

    public static String extractHost(String str) {
        int start = str.indexOf("://");
        if (start > 0) {
            start += 3;
            str = str.substring(start);
        }
        start = str.indexOf(':');
        if (start >= 0) {
            str = str.substring(0, start);
        }
        /*这里增加结束符的判断，否则参数部分转为host*/
        start = str.indexOf('/');
        if (start >= 0) {
            str = str.substring(0, start);
        }
        start = str.indexOf('?');
        if (start >= 0) {
            str = str.substring(0, start);
        }
        return str;
    }

    private void bindNetwork(final BaseAuth.Callback callback) {
        final Bundle bundle = new Bundle();
        // Prepared failure result, reused by the timeout and by every error branch below.
        bundle.putInt("resultCode", 102401);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("force net above LOLLIPOP version");
            // Build a request for Lollipop networks
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest build = builder.build();
            //create a timer for onAvaliable
            final Timer timer = new Timer();
            // Create a callback if the Lollipop device is connected to the desired network
            final ConnectivityManager.NetworkCallback callback1 = new ConnectivityManager.NetworkCallback() {
                // onAvailable can be delivered more than once, and only the first call starts the
                // login; later calls just log.
                private boolean handled = false;

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (!handled) {
                        Logger.debug("onAvailable");
                        if (timer != null) {
                            // Cancelling here keeps the 2000 ms fallback from also reporting
                            // failure after the login has started.
                            timer.cancel();
                        }
                        handled = true;
                        ImsiLoginTask.this.wapRequest.setNetwork(network);
                        // The cellular request is released once the login reports its result.
                        final ConnectivityManager.NetworkCallback self = this;
                        ImsiLoginTask.this.wapRequest.start(new BaseAuth.Callback() {
                            @Override
                            public void onResult(Bundle result) {
                                ImsiLoginTask.this.connectivityManager.unregisterNetworkCallback(self);
                                callback.onResult(result);
                            }
                        });
                    } else {
                        Logger.warn("repeated callback: onAvailable");
                    }
                }
            };
            // Register the Lollipop callback
            this.connectivityManager.requestNetwork(build, callback1);
            // set a timer to avoid the callback never trigger
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.warn("wapInWifi onAvailable 2sec timeout.");
                    // On timeout the pending cellular request is withdrawn before the 102401
                    // result is handed to the caller.
                    ImsiLoginTask.this.connectivityManager.unregisterNetworkCallback(callback1);
                    callback.onResult(bundle);
                }
            }, 2000);
        } else {
            Logger.debug("force net below LOLLIPOP version");
            // Do the same thing for pre-Lollipop
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImsiLoginTask.this.connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                    try {
                        // Polls the HIPRI state every 500 ms for at most 8 rounds, about 4
                        // seconds, and stops early once it reads CONNECTED.
                        int count = 0;
                        while (count < 8 && ImsiLoginTask.this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)
                                .getState().compareTo(NetworkInfo.State.CONNECTED) != 0) {
                            Thread.sleep(500);
                            count++;
                        }
                    } catch (InterruptedException e) {
                        Logger.warn("check hipri failed");
                        callback.onResult(bundle);
                        return;
                    }
                    // The route request runs whether or not polling saw CONNECTED, so its result
                    // decides between starting the login and reporting 102401.
                    int resolveHostToInt = ImsiLoginTask.resolveHostToInt(ImsiLoginTask.extractHost(AuthSdk.getServerUrl()));
                    boolean result = ImsiLoginTask.this.connectivityManager.requestRouteToHost(
                            ConnectivityManager.TYPE_MOBILE_HIPRI, resolveHostToInt);
                    Logger.debug("change network state result: " + result);
                    if (result) {
                        // No Network is set on this path; the login relies on the host route added
                        // just above, and its result goes straight to the caller.
                        ImsiLoginTask.this.wapRequest.start(callback);
                    } else {
                        Logger.warn("change net work failed");
                        callback.onResult(bundle);
                    }
                }
            }).start();
        }
    }

    /**
     * Entry point. Any exception thrown while bindNetwork sets up the request becomes the same
     * 102401 result, so the callback is still called.
     */
    public void connect(final BaseAuth.Callback callback) {
        try {
            this.bindNetwork(callback);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", 102401);
            callback.onResult(bundle);
        }
    }

}
