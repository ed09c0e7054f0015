/*
 * Schedules a repeating service alarm and tracks today's step count against baselines cached under
 * date-stamped ACache keys. getTodayStepCount takes the pedometer total from StepManager,
 * subtracts the phone baseline (key date_sp) and adds a server-provided baseline (key date_sp_S).
 * uploadSteps posts a count on a background AsyncTask. On a successful reply it takes the server's
 * cnStep as the sensor baseline and records the current pedometer total as the phone baseline.
 * Each baseline is written only while its stored value is 0, and stopping the service clears both
 * for today.
 */
package com.calnolor.jttxl.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import cn.zendarel.shanpao.pedometerlib.StepManager;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class StepUtil {

    public static void startPeriodicService(Context context, int intervalSeconds,Class<?> serviceClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, serviceClass);
        // Request code 0 and an Intent for the same component give an equal PendingIntent in
        // stopPeriodicService, which lets cancel find this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long triggerTime = SystemClock.elapsedRealtime() + 3000;

        // The repeat interval is the seconds times 1000, e.g. 60 gives 60000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 3000, intervalSeconds * 1000,
                pendingIntent);
    }

    public static void stopPeriodicService(Context context,Class<?> serviceClass) {
        clearStepCache();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, serviceClass);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    public static void uploadSteps(final int steps, final boolean upload) {
        // The upload runs unless the cached health_switch value is the string false.
        if(!StringUtils.defaultIfEmpty(ACache.get().getAsString("health_switch")).equals("false")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return requestSteps(voids);
                }

                private String requestSteps(Void... voids) {
                    //如果尚未记录基准值，利用拉起应用打开的机会先记录一个基准值
                    if (StepManager.getTodaySteps() == 0) {
                        // Writes a baseline of 1 only if none is stored, which also stops
                        // getTodayStepCount returning 0 for lack of baselines.
                        setBaselineSteps(1);
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String today = format.format(new Date(System.currentTimeMillis()));

                    HashMap params = new HashMap();
                    params.put("cnStep", (steps) + "");
                    params.put("telnum", LoginUtil.getCurrentUserName());
                    params.put("corpId", LoginUtil.getEnterpriseCorpId());
                    params.put("userId", LoginUtil.getCurrentMemberId());
                    params.put("cday", today);
                    // The returned string is handed to onPostExecute on the main thread.
                    return HttpUtil.getInstance().requestAesDouble(params, "STEP01");
                }

                @Override
                protected void onPostExecute(String s) {
                    handleResponse(s);
                }

                private void handleResponse(String response) {
                    if (response == null || response.equals("")) {
                        return;
                    }
                    // A null or empty reply has already returned above; any JSON or decoding
                    // exception here is caught and ignored, leaving the caches as they were.
                    try {
                        JSONObject json = new JSONObject(response);
                        String responseCode = json.getString("response_code");
                        String responseData = json.getString("response_data");
                        // response_data is AES-decoded only when the caller asked for upload and
                        // the code is 000000; the key is built from the application and the user
                        // name.
                        if (upload && responseCode.equals("000000")) {
                            String encryptData = AESUtil.decode(AESUtil.getAesKey(
                                    VWeChatApplication.getSharedInstance(),
                                    LoginUtil.getCurrentUserName()), responseData);
                            if (JSON.parseObject(encryptData).containsKey("cnStep")) {
                                // Both setters do nothing once today's value is non-zero, so only
                                // the first successful reply of the day sets the baselines.
                                setSensorBaselineSteps(JSON.parseObject(encryptData).getInteger("cnStep"));
                                recordBaselineSteps();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.execute();
        }
    }

    private static int getBaselineSteps() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        String baseline = ACache.get().getAsString(today + "_sp");
        if (StringUtils.isEmpty(baseline)) {
            baseline = "0";
        }
        // Missing or empty entries count as 0. The key holds only today's date, so yesterday's
        // baseline is not read after midnight.
        return Integer.parseInt(baseline);
    }

    private static int getSensorBaselineSteps() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        String baseline = ACache.get().getAsString(today + "_sp_S");
        if (StringUtils.isEmpty(baseline)) {
            baseline = "0";
        }
        return Integer.parseInt(baseline);
    }

    public static int getTodayStepCount() {
        int totalSteps = StepManager.getTodaySteps();
        int stepCount = 0;
        // Example: pedometer 5000, phone baseline 1200 and sensor baseline 300 give 3800 + 300 =
        // 4100. A pedometer below the phone baseline contributes 0, and with both baselines 0 the
        // result is 0.
        if (getBaselineSteps() != 0 || getSensorBaselineSteps() != 0) {
            stepCount = totalSteps - getBaselineSteps() >= 0 ? totalSteps - getBaselineSteps() : 0;
            stepCount += getSensorBaselineSteps();
        }
        return stepCount;
    }

    public static void recordBaselineSteps() {
        if (getBaselineSteps() == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            // Caches the pedometer's current total, with 86400 (one day in seconds) as the time
            // argument.
            ACache.get().put(today + "_sp", StepManager.getTodaySteps() + "", 24 * 60 * 60);
        }

    }

    public static void setBaselineSteps(int step) {
        if (getBaselineSteps() == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            ACache.get().put(today + "_sp", step + "", 24 * 60 * 60);
        }
    }


    public static void setSensorBaselineSteps(int step) {
        if (getSensorBaselineSteps() == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            ACache.get().put(today + "_sp_S", step + "", 24 * 60 * 60);
        }
    }


    private static void clearStepCache() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Only today's keys are removed; entries under earlier dates are not touched.
        ACache.get().remove(format.format(new Date()) + "_sp");
        ACache.get().remove(format.format(new Date()) + "_sp_S");
    }

}
