package cn.zendarel.shanpao.pedometer.plugin;

/*
 * Stand-in for the step-counter plugin (libpedometer.apk, loaded by ServiceProxyImpl), which no
 * registry serves: counts today's steps from the step-counter sensor (or the step detector),
 * keeps them in the "pedometer_sdk" preferences, and answers the plugin's cloud calls (guest id,
 * uploads, history) with failure 90000, since there is no step server.
 */

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.core.ServicePlugin;
import cn.zendarel.shanpao.pedometerlib.entity.UserInfoToStep;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.StepConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class StepServicePlugin implements ServicePlugin, SensorEventListener {

    /** error code that the host does not retry */
    public static final int ERROR_NO_SERVER = 90000;
    /** metres per step */
    private static final float STRIDE_METRES = 0.7f;
    private static final int NOTIFICATION_ID = 1501;
    /** the boot time is worked out from two clocks read apart, and the wall clock gets adjusted */
    private static final long BOOT_TIME_SLACK_MS = 60000L;

    private Service host;
    private SharedPreferences prefs;
    private SensorManager sensorManager;
    private final List<StepCallback> callbacks = new CopyOnWriteArrayList<StepCallback>();
    private String identity = "";
    private long lastStepTime;

    @Override
    public void onCreate(Service hostService) {
        host = hostService;
        prefs = hostService.getSharedPreferences(StepConstant.SP_NAME, Context.MODE_PRIVATE);
        registerSensor(getSettingSensorType(hostService));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Starts a new day: the counts of the day before stay as an un-uploaded record. */
    private void rollDay() {
        String day = today();
        String saved = prefs.getString("step_day", "");
        if (!day.equals(saved)) {
            SharedPreferences.Editor e = prefs.edit();
            if (saved.length() > 0) {
                e.putInt("unuploaded_" + saved, prefs.getInt("today_steps", 0));
            }
            e.putString("step_day", day).putInt("today_steps", 0).remove("counter_offset")
                    .putLong("effective_ms", 0L).commit();
        }
    }

    private void registerSensor(int mode) {
        sensorManager = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(this);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        Sensor sensor = (mode == StepManager.STEP_MODE_SAVE_POWER && detector != null) ? detector
                : (counter != null ? counter : detector);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        rollDay();
        int steps = prefs.getInt("today_steps", 0);
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float total = event.values[0];
            long boot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            if (!prefs.contains("counter_offset")) {
                // first reading of the day: count on from here
                prefs.edit().putFloat("counter_offset", total - steps).putLong("counter_boot", boot).commit();
                return;
            }
            if (Math.abs(boot - prefs.getLong("counter_boot", boot)) > BOOT_TIME_SLACK_MS) {
                // the device restarted: its counter counts from 0 again, so all of this reading is new steps
                prefs.edit().putFloat("counter_offset", -steps).putLong("counter_boot", boot).commit();
            }
            addSteps((int) (total - prefs.getFloat("counter_offset", 0f)) - steps);
        } else {
            addSteps(event.values.length > 0 ? (int) event.values[0] : 1);
        }
    }

    private void addSteps(int delta) {
        if (delta <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long effective = prefs.getLong("effective_ms", 0L);
        // time between two readings counts as walking time when they are close together
        if (lastStepTime > 0 && now - lastStepTime < 10000) {
            effective += now - lastStepTime;
        }
        lastStepTime = now;
        int steps = prefs.getInt("today_steps", 0) + delta;
        prefs.edit().putInt("today_steps", steps).putLong("effective_ms", effective).commit();
        for (StepCallback callback : callbacks) {
            callback.onStepChanged(steps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        rollDay();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int getDistance() {
        return Math.round(getTodaySteps() * STRIDE_METRES);
    }

    /** kcal = weight (kg) x distance (km) x 1.036; the stride follows the height (cm) when given */
    @Override
    public int getUserCalorie(float weight, float height) {
        float stride = height > 0 ? height * 0.415f / 100f : STRIDE_METRES;
        float km = getTodaySteps() * stride / 1000f;
        return Math.round(weight * km * 1.036f);
    }

    @Override
    public void updateCurrentSteps() {
        rollDay();
        int steps = prefs.getInt("today_steps", 0);
        for (StepCallback callback : callbacks) {
            callback.onStepChanged(steps);
        }
    }

    @Override
    public int getTodaySteps() {
        rollDay();
        return prefs.getInt("today_steps", 0);
    }

    @Override
    public void setTodayTargetSteps(int targetSteps) {
        prefs.edit().putInt(StepManager.NOTIFICATION_TARGET_STEP, targetSteps).commit();
    }

    @Override
    public void setTodaySteps(int steps) {
        rollDay();
        prefs.edit().putInt("today_steps", steps).remove("counter_offset").commit();
    }

    @Override
    public void registerCallback(StepCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(StepCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void showStepNotification() {
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("pedometer", "pedometer",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(host, "pedometer");
        } else {
            builder = new Notification.Builder(host);
        }
        int target = prefs.getInt(StepManager.NOTIFICATION_TARGET_STEP, 0);
        String text = getTodaySteps() + (target > 0 ? " / " + target : "");
        builder.setSmallIcon(android.R.drawable.ic_menu_directions).setContentTitle(text).setOngoing(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void initTodaySteps(int steps) {
        rollDay();
        if (prefs.getInt("today_steps", 0) < steps) {
            setTodaySteps(steps);
        }
    }

    @Override
    public long getEffectiveStepTimeInMillis() {
        rollDay();
        return prefs.getLong("effective_ms", 0L);
    }

    @Override
    public void userIdentityChanged(String identity) {
        this.identity = identity == null ? "" : identity;
    }

    @Override
    public int getSettingSensorType(Context context, int init) {
        return context.getSharedPreferences(StepConstant.SP_NAME, Context.MODE_PRIVATE)
                .getInt(StepConstant.SENSOR_TYPE, init);
    }

    @Override
    public int getSettingSensorType(Context context) {
        return getSettingSensorType(context, StepManager.STEP_MODE_AUTO);
    }

    @Override
    public List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
        List<UserStepInfoEntity> list = new ArrayList<UserStepInfoEntity>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("unuploaded_")) {
                UserStepInfoEntity entity = new UserStepInfoEntity();
                entity.setDate(key.substring("unuploaded_".length()));
                entity.setSteps(prefs.getInt(key, 0));
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    public void dealActionSensorChanged(int mode) {
        prefs.edit().putInt(StepConstant.SENSOR_TYPE, mode).commit();
        registerSensor(mode);
    }

    @Override
    public void deleteUploadedStepData(Context context, UserStepInfoEntity data) {
        if (data != null) {
            prefs.edit().remove("unuploaded_" + data.getDate()).commit();
        }
    }

    private static void noServer(ResposeCallBack callBack) {
        if (callBack != null) {
            callBack.onFailure(ERROR_NO_SERVER, "no step server");
        }
    }

    @Override
    public void getGuestId(String appKey, ResposeCallBack callBack) {
        noServer(callBack);
    }

    @Override
    public void uploadBaseInfo(String appKey, String phoneBrand, String phoneModel, String platformVersion,
                               String clientVersion, String clientType, String arithmeticVersion, String userId,
                               String phoneDeviceId, String simDeviceId, String guestId, String startTime) {
    }

    @Override
    public void checkPluginUpdate(String appKey, int type, int versionCode, String apkPath) {
    }

    @Override
    public void getStepDataBydate(String appKey, String guestId, long dateStart, long dateEnd, ResposeCallBack callBack) {
        noServer(callBack);
    }

    @Override
    public void updateUserInfo(UserInfoToStep userInfo, ResposeCallBack callBack) {
        noServer(callBack);
    }

    @Override
    public void isShanpaoUser(String appKey, ResposeCallBack callBack) {
        noServer(callBack);
    }
}
