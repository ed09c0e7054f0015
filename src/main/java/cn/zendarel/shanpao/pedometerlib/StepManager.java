package cn.zendarel.shanpao.pedometerlib;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserInfoToStep;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.DeviceUtil;
import cn.zendarel.shanpao.pedometerlib.utils.PLog;
import cn.zendarel.shanpao.pedometerlib.utils.PluginUtil;
import cn.zendarel.shanpao.pedometerlib.utils.SoLibManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class StepManager {

    public final static String NOTIFICATION_TARGET_STEP = "target_step";
    public final static String NOTIFICATION_TODAY_STEP = "today_step";
    public final static int STEP_MODE_AUTO = 1;
    public final static int STEP_MODE_NORMAL = 2;
    public final static int STEP_MODE_SAVE_POWER = 3;
    public final static int STEP_MODE_EXTREME_SAVE_POWER = 4;
    public final static int STEP_MODE_DEVICE_HEALTH = 5;
    private static StepManager instance;
    private static Context mContext;
    private static String mUserIdentity = "";
    private static String mAppkey = "";

    private String mNativeLibDir = null;
    // ClassLoader containers, maintenance ClassLoader
    private final HashMap<String, DexClassLoader> mClassLoaderHolder = new HashMap<String, DexClassLoader>();

    public static StepManager getInstance() {
        if (null == instance) {
            instance = new StepManager();
        }
        return instance;
    }

    /**
     * Stores the app key under "app_key" in the "pedometer_sdk" preferences before loading the
     * plugin. The step service is started only in the app's main process, so extra processes that
     * call init do not start it again.
     */
    public static void init(Context context, String appkey, boolean isForegroundService) {
        mContext = context;
        mAppkey = appkey;
        // commit() writes synchronously, so the key is on disk before init continues.
        SharedPreferences shared = context.getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("app_key", appkey);
        editor.commit();
        // isSoContinue is false here, so native libraries are not copied during init.
        String apkCachePath = StepManager.getInstance().loadPlugin("libpedometer.apk", false);
        // getCurProcessName can return null. equals() on a null argument is false, so the service
        // is then not started.
        if (context.getPackageName().equals(getCurProcessName(context))) {
            StepManager.startStepServiceWithStartAction(context, apkCachePath, isForegroundService);
        }
    }

    /**
     * Finds this process's name by matching its pid against the running processes. Returns null
     * when no entry matches.
     */
    private static String getCurProcessName(final Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * Resolves the plugin APK path, creates or reuses its class loader, and optionally copies its
     * native libraries into mNativeLibDir. mContext must already be set by init, or this throws a
     * NullPointerException.
     */
    private String loadPlugin(String apkName, boolean isSoContinue) {
        mNativeLibDir = mContext.getDir("pluginlib", Context.MODE_PRIVATE).getAbsolutePath();
        String apkCachePath = PluginUtil.soToApk(mContext, apkName);
        // The loader is cached under the host package name, not under the APK path.
        getDexClassLoader(mContext.getPackageName(), apkCachePath);
        if (isSoContinue) {
            copySoLib(apkCachePath);
        }
        return apkCachePath;
    }

    /**
     * Returns the cached loader for path if one exists. In that case apkPath is ignored, so a new
     * APK under the same key does not get a new loader. Otherwise it builds a loader over apkPath
     * with the host class loader as parent and caches it.
     */
    public DexClassLoader getDexClassLoader(String path, String apkPath) {
        DexClassLoader dexClassLoader = null;
        if (mClassLoaderHolder.get(path) != null) {
            PLog.p("mClassLoaderHolder.get(name)=" + mClassLoaderHolder.get(path));
            dexClassLoader = mClassLoaderHolder.get(path);
        } else {
            String dexPath = apkPath;//apk/jar path
            // Optimized dex output goes into the app's private "dex" directory.
            String dexOutputDir = mContext.getDir("dex", 0).getAbsolutePath();//output dir
            dexClassLoader = new DexClassLoader(dexPath, dexOutputDir, null, mContext.getClassLoader());
            mClassLoaderHolder.put(path, dexClassLoader);
            PLog.p("success loaded=" + dexClassLoader);
        }
        return dexClassLoader;
    }

    private void copySoLib(String filePath) {
        try {
            // Any failure while copying is logged and swallowed, so loading continues without the
            // native libraries.
            SoLibManager.getSoLoader().copyPluginSoLib(mContext, filePath, mNativeLibDir);
        } catch (Exception e) {
            PLog.p(e.toString());
        }
    }

    /**
     * Clear plugin caches
     */
    private void clearPluginOldCache() {
        // Deletes entries whose path contains "libpedometer" from the "sdk_plugins" and "dex"
        // private directories. Does nothing before init has set mContext.
        if (mContext != null) {
            File dexFile = mContext.getDir("dex", 0);
            File pluginFile = mContext.getDir("sdk_plugins", 0);
            if (pluginFile.exists() && pluginFile.isDirectory()) {
                File[] list = pluginFile.listFiles();
                for (File file : list) {
                    String path = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(path) && path.contains("libpedometer")) {
                        file.delete();
                    }
                }
            }
            if (dexFile.exists() && dexFile.isDirectory()) {
                File[] list = dexFile.listFiles();
                for (File file : list) {
                    String path = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(path) && path.contains("libpedometer")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 检测计步service运行状态
     */
    public static boolean verifyStepServiceRunningState() {
        // The service publishes itself as its instance only once onStartCommand has run with a
        // non-null intent. Until then every wrapper below is a no-op or returns its default.
        return (StepService.getInstance() != null);
    }

    /**
     * 刷新当前步数数值
     */
    public static void updateCurrentSteps() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().updateCurrentSteps();
        }
    }

    /**
     * 根据步数获取行走的距离
     */
    public static int getDistance() {
        return verifyStepServiceRunningState() ? StepService.getInstance().getDistance() : 0;
    }

    /**
     * 获取卡路里
     *
     * @param weight :体重
     * @param height : 身高
     */
    public static int getUserCalorie(float weight, float height) {
        return verifyStepServiceRunningState() ? StepService.getInstance().getUserCalorie(weight, height) : 0;
    }

    /**
     * 获取当前步数数值
     */
    public static int getTodaySteps() {
        return verifyStepServiceRunningState() ? StepService.getInstance().getTodaySteps() : 0;
    }

    /**
     * 设置今日目标步数数值
     */
    public static void setTodayTargetSteps(int steps) {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().setTodayTargetSteps(steps);
        }
    }

    /**
     * 设置今日步数数值
     */
    public static void setTodaySteps(int steps) {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().setTodaySteps(steps);
        }
    }

    /**
     * 注册步数发生变化的监听
     */
    public static void registerCallback(StepCallback callback) {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().registerCallback(callback);
        }
    }

    /**
     * 反注册步数变化的监听
     */
    public static void unregisterCallback(StepCallback callback) {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().unregisterCallback(callback);
        }
    }

    /**
     * 显示步数变化通知，在通知栏显示当前步数
     */
    public static void showStepNotification() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().showStepNotification();
        }
    }

    /**
     * 代入初始化步数
     */
    public static void initTodaySteps(int todaySteps) {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().initTodaySteps(todaySteps);
        }
    }

    /**
     * 获取有效计步时间(毫秒数)
     */
    public static long getEffectiveStepTimeInMillis() {
        return verifyStepServiceRunningState() ? StepService.getInstance().getEffectiveStepTimeInMillis() : 0;
    }

    /**
     * @param dalay returned as is when the step service is not running
     */
    public static int getSettingSensorType(Context context, int dalay) {
        // Falls back to the caller's value, whereas the single-argument overload falls back to
        // STEP_MODE_AUTO.
        return verifyStepServiceRunningState() ? StepService.getInstance().getSettingSensorType(context, dalay) : dalay;
    }

    /**
     * 获取传感器类型
     */
    public static int getSettingSensorType(Context context) {
        return verifyStepServiceRunningState() ? StepService.getInstance().getSettingSensorType(context) : STEP_MODE_AUTO;
    }

    public static List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
        // Returns null, not an empty list, when the service is not running.
        return verifyStepServiceRunningState() ? StepService.getInstance().getUnUnloadedStepData(context) : null;
    }

    /**
     * Does not start the service when the APK path is empty or its package info cannot be read.
     * Each case only logs an error. The plugin's versionCode is passed to the service with the
     * start intent.
     */
    public static void startStepServiceWithStartAction(Context context, String apkPath, boolean isForegroundService) {
        if (context != null) {
            if (TextUtils.isEmpty(apkPath)) {
                Log.e("pedometer", "load so file,path is null");
                return;
            }
            PackageInfo packageInfo = PluginUtil.getPluginPackageInfo(context, apkPath);
            if (packageInfo == null) {
                Log.e("pedometer", "load so file,packageInfo is null");
                return;
            }
            // getStartIntent also sets the static foreground flag that the service reads in
            // onCreate. It must therefore run before startService creates the service.
            Intent intent = StepService.getStartIntent(context, mAppkey, packageInfo.versionCode, apkPath, isForegroundService);
            context.startService(intent);
            PLog.p("--startService packageInfo.versionCode=" + packageInfo.versionCode);
        }
    }

    /**
     * Starts the service without plugin extras. onStartCommand then reads a null app key and
     * version code 0.
     */
    public static void startStepService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, StepService.class);
            context.startService(intent);
        }
    }


    /**
     * Does nothing, not even storing the identity, while the service is not running. A null or
     * blank user id is stored as "".
     */
    public static void updateUserIdentity(UserInfoToStep userInfo, ResposeCallBack callBack) {
        if (verifyStepServiceRunningState()) {
            setUserIdentity(userInfo.getUserId());
            StepService.getInstance().userIdentityChanged(mUserIdentity);
            StepService.getInstance().updateUserInfo(userInfo, callBack);
        }
    }

    public static String getUserIdentity() {
        return mUserIdentity;
    }

    private static void setUserIdentity(String identity) {
        if (identity == null || "".equals(identity.trim())) {
            mUserIdentity = "";
        } else {
            mUserIdentity = identity;
        }
    }

    @TargetApi(18)
    public static void runNotificationCloseService(Context context, int notificationId) {
        if (context != null) {
            Intent intent = new Intent(context, NotificationCloseService.class);
            // Non-positive ids are not put in the intent, so the receiving service uses its
            // default of 1500.
            if (notificationId > 0) {
                intent.putExtra(NotificationCloseService.EXTRA_KEY_NOTIFY_ID, notificationId);
            }
            context.startService(intent);
        }
    }


    /**
     * Calls the service's onDestroy directly. This does not stop the service through the system.
     */
    public static void destroy() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().onDestroy();
        }
    }

    /**
     * 迁移计步传感器类型到自动模式
     */
    public static void switchToStepModeAuto() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().dealActionSensorChanged(STEP_MODE_AUTO);
            PLog.p("StepManager switchToStepModeAuto1");
        }
    }

    /**
     * 迁移计步传感器类型到普通模式
     */
    public static void switchToStepModeNormal() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().dealActionSensorChanged(STEP_MODE_NORMAL);
        }
    }

    /**
     * 迁移计步传感器类型到省电模式
     */
    public static void switchToStepModeSavePower() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().dealActionSensorChanged(STEP_MODE_SAVE_POWER);
        }
    }

    /**
     * 迁移计步传感器类型到极限省电模式
     */
    public static void switchToStepModeExtremeSavePower() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().dealActionSensorChanged(STEP_MODE_EXTREME_SAVE_POWER);
        }
    }

    /**
     * 迁移计步传感器类型到设备模式
     */
    public static void switchToStepModeDevice() {
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().dealActionSensorChanged(STEP_MODE_DEVICE_HEALTH);
        }
    }

    /**
     * 是否支持普通模式
     */
    public static boolean isSupportStepNormal(Context context) {
        // Normal mode is reported as supported whenever a context is given.
        boolean support = context != null;
        return support;
    }

    /**
     * 是否支持省电模式
     */
    public static boolean isSupportStepSavePower(Context context) {
        if (context == null) {
            return false;
        }
        boolean support = DeviceUtil.isSupportStepDetectorSensor(context);
        return support;
    }

    /**
     * 是否支持极限省电模式
     */
    public static boolean isSupportStepExtremeSavePower(Context context) {
        if (context == null) {
            return false;
        }
        boolean support = DeviceUtil.isSupportStepCounterSensor(context);
        return support;
    }

    /**
     * 根据日期获取步数
     */
    public static void getStepDataByDate(long beginDate, long endDate, ResposeCallBack callBack) {
        if (verifyStepServiceRunningState()) {
            // When no guest_id is stored yet, the empty value makes the service request one
            // instead of querying. The callback is then not invoked.
            String guest_id = mContext.getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE).getString("guest_id", "");
            StepService.getInstance().getStepDataBydate(mAppkey, guest_id, beginDate, endDate, callBack);
        }
    }

    /**
     * 获取当前的guestId
     */
    public static String getGuestId() {
        String guest_id = null;
        try {
            // Any exception, such as mContext being unset before init, is swallowed and null is
            // returned. Once the read succeeds and no guest_id is stored, the result is "".
            guest_id = mContext.getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE).getString("guest_id", "");
        }catch (Exception e){}
        return guest_id;
    }

    public static void isShanpaoUser(String appKey, final ResposeCallBack responseCallBack){
        if (verifyStepServiceRunningState()) {
            StepService.getInstance().isShanpaoUser(appKey, responseCallBack);
        }
    }
}
