/*
 * One-tap login that proves the SIM by sending a data SMS with a random seed, then authenticates
 * with the server using that seed. start saves the callback, fallbackAuth registers a receiver for
 * the SMS sent status and an 8000 ms timeout, and buildParams sends the SMS. Whichever of the sent
 * status or the timeout comes first tears both down through buildDeviceInfo. A sent SMS leads to
 * the base request after 3000 ms, while a failed send or a timeout reports resultCode 102208. A
 * 103204 reply is retried once.
 */
package com.cmcc.hysso.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 一键登录
 */

public class SimSmsLoginTask extends BaseAuth {

    protected String sipApp;
    /**
     * MD5 hex of a random UUID plus the device unique id. It is carried in the SMS and also sent
     * plain and encrypted in the request.
     */
    protected String randomSeed;
    protected int errorCode = -2;
    private SmsSendReceiver sentReceiver;
    private Timer timeoutTimer;
    /**
     * Resolved on the first send and then reused. firstSmsDest keeps that first value for logging.
     */
    protected String smsDest = null;
    protected String firstSmsDest = null;
    protected PendingIntent smsSentIntent;
    protected int carrierType;
    /**
     * Counts 103204 retries and is sent as hscount, so a retried request carries "1".
     */
    private int retryCount = 0;
    protected SmsCheckCallback checkCallback;
    public static String appId9;

    public SimSmsLoginTask(Context context, String sipApp, String appId, String url) {
        super(context, "HS_AUTH", appId, url);
        this.sipApp = sipApp;
        this.randomSeed = Md5Util.md5Hex(UUID.randomUUID().toString()
                + DeviceInfo.getDeviceUniqueId(this.context));
        appId9 = appId;
        this.simId = 0;
        this.carrierType = DeviceInfo.getSimCarrier(this.context, 1);
    }


    private void fallbackAuth() {
        Intent intent = new Intent("HY_SSO_SMS_SENT");
        intent.setPackage(context.getPackageName());
        // setPackage keeps the sent-status broadcast inside this app, and the receiver registered
        // next listens for the same action.
        smsSentIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        sentReceiver = new SmsSendReceiver();
        context.registerReceiver(sentReceiver, new IntentFilter("HY_SSO_SMS_SENT"));

        checkCallback = new SmsCheckCallback() {

            @Override
            public void onCheck(boolean result) {
                Logger.debugWithTag("Current Thread", Thread.currentThread().getName());
                Logger.debug("in onCheck, unregister Receiver , cancel timer");
                buildDeviceInfo();

                if (result) {
                    Logger.debug("onCheck result is true , DataSms send success; try first time");
                    // The sent result arrives on the main thread, so the pause and the request run
                    // on a worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Calls BaseAuth.start rather than the override, so the HTTP request
                            // runs without sending another SMS.
                            SimSmsLoginTask.super.start(callback);
                        }
                    }).start();
                } else {
                    Logger.debug("onCheck result is false : DataSms send failed");
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", 102208);
                    callback.onResult(bundle);
                }

            }
        };
        timeoutTimer = new Timer();
        Logger.debug("timer set 8000ms, schedule start...");
        // If no sent status arrives within 8000 ms, this path removes the receiver and reports
        // 102208.
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Logger.debug("timer over, SmsHttp send datasms timeout.");
                buildDeviceInfo();
                Bundle bundle = new Bundle();
                bundle.putInt("resultCode", 102208);
                callback.onResult(bundle);
            }

        }, 8000);

    }



    /**
     * Shared teardown for the sent-status path, which runs on the main thread, and the timer
     * thread; synchronized so the two don't interleave. Each step has its own catch, so a failed
     * unregister still lets the timer be cancelled.
     */
    private synchronized void buildDeviceInfo() {
        try {
            context.unregisterReceiver(sentReceiver);
            sentReceiver = null;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean sendDataSms() {
        boolean result = true;
        try {
            Logger.info("smshttp sendDataSMS, " + Thread.currentThread().getName());
            android.telephony.SmsManager smsM = android.telephony.SmsManager.getDefault();
            String data = "[示例统一认证]";
            // Message layout is byte 48, then the seed bytes, then 20 bytes of the label. For a
            // 32-byte seed that is 53 bytes. The label is exactly 20 bytes in UTF-8, Android's
            // default charset: two brackets plus six three-byte characters.
            byte[] header = randomSeed.getBytes();
            byte[] sendData = new byte[header.length + 21];
            sendData[0] = 48;
            System.arraycopy(header, 0, sendData, 1, header.length);
            System.arraycopy(data.getBytes(), 0, sendData, header.length + 1,
                    20);

            if (TextUtils.isEmpty(smsDest)) {
                smsDest = AuthSdk.getSmsDest(context, carrierType);
                firstSmsDest = smsDest;
            }

            // With no destination nothing is sent and no sent status will arrive, so the 8000 ms
            // timer is what reports 102208.
            if (TextUtils.isEmpty(smsDest)) {
                result = false;
            } else {
                Logger.info(" msgSendDest  = " + smsDest + " ， msgSendDestFirst = "
                        + firstSmsDest);
                smsM.sendDataMessage(smsDest, null, AuthSdk.getDataPort(), sendData, smsSentIntent,
                        null);
            }

        } catch (Exception e) {
            Logger.warn("send data message failed, privilidge is not granted.");
            // Send errors go through the same check callback, which removes the receiver, cancels
            // the timer and reports 102208.
            checkCallback.onCheck(false);
            result = false;
        }

        return result;
    }

    @Override
    protected void fillParams() {
        this.params.put("rand", randomSeed);
        this.params.put("encckek", RsaUtil.getInstance(context).encryptWithPublicKey(randomSeed));
        this.params.put("isSipApp", sipApp);
        this.params.put("hscount", retryCount + "");
        // Maps the carrier code read at construction: 1, 2 and 3 become "cm", "cu" and "ct", and
        // any other value sends "unkown".
        if (this.carrierType == 1) {
            this.params.put("carrier", "cm");
        } else if (this.carrierType == 2) {
            this.params.put("carrier", "cu");
        } else if (this.carrierType == 3) {
            this.params.put("carrier", "ct");
        } else {
            this.params.put("carrier", "unkown");
        }
    }

    @Override
    public void start(Callback callback) {
        this.callback = callback;
        fallbackAuth();
        buildParams();
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        int code = checkResponse(response, false);
        // retryCount is incremented before the compare. The first 103204 makes it 1 and retries
        // after 2000 ms; a second makes it 2 and falls through to handleAuthResponse.
        if (code == 103204 && ++retryCount < 2) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Logger.debug("server return RAND_NO_EXIST, try second time");
            // Uses the base start again, so the same seed is reused and no new SMS is sent.
            super.start(callback);
            return;
        }
        handleAuthResponse(response);
    }


    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid, String btidExpire, long kbb,
                                 String ckiList, String mac) {
        boolean result = true;
        if (TextUtils.isEmpty(nonce)) {
            Logger.info("nonce is null");
            result = false;
        } else {
            // The seed itself serves as the client value for KeyHandlerNative.a, instead of a
            // separate client nonce.
            result = KeyHandlerNative.a(context, ks, nonce, randomSeed, ksLifetime,
                    btid, kbb, ckiList, mac);
        }

        return result;
    }

    protected void buildParams() {
        sendDataSms();
    }

    class SmsSendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("on SmsSendReceiver onReceive. ");
            // Only Activity.RESULT_OK counts as a successful send; every other result code reports
            // false.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    checkCallback.onCheck(true);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    checkCallback.onCheck(false);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    checkCallback.onCheck(false);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    checkCallback.onCheck(false);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    checkCallback.onCheck(false);
                    break;
                default:
                    checkCallback.onCheck(false);
                    break;
            }
        }

    }

    @Override
    protected void handleRedirectToken(String token) {
        // Resends as auth type "HS" with the token as cert. It goes through the base start, so no
        // SMS is sent again.
        setAuthType("HS");
        params.put("cert", token);
        params.put("appid",appId);
        super.start(callback);
    }

    /**
     * Links the SMS sent status to the login flow: true means the send reported RESULT_OK.
     */
    interface SmsCheckCallback {
        public void onCheck(boolean result);
    }

}
