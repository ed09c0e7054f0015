package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserInfoToStep;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;

import java.util.List;

/**
 * 插件中的计步服务，宿主StepService把工作都转给它
 */
public interface ServicePlugin {

    /**
     * 插件创建后调用，传入宿主服务
     */
    void onCreate(Service hostService);

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    IBinder onBind(Intent intent);

    int getDistance();

    /**
     * Takes weight and height as floats and returns a whole number.
     */
    int getUserCalorie(float weight, float height);

    void updateCurrentSteps();

    int getTodaySteps();

    void setTodayTargetSteps(int targetSteps);

    void setTodaySteps(int steps);

    /**
     * Registered callbacks receive today's step count, as StepCallback defines it.
     */
    void registerCallback(StepCallback callback);

    void unregisterCallback(StepCallback callback);

    void showStepNotification();

    void initTodaySteps(int steps);

    long getEffectiveStepTimeInMillis();

    void userIdentityChanged(String identity);

    /**
     * There are two overloads; this one also takes an int init value.
     */
    int getSettingSensorType(Context context, int init);

    int getSettingSensorType(Context context);

    List<UserStepInfoEntity> getUnUnloadedStepData(Context context);

    void dealActionSensorChanged(int mode);

    void deleteUploadedStepData(Context context, UserStepInfoEntity data);

    /**
     * The result arrives through callBack, not as a return value. The same holds for
     * getStepDataBydate, updateUserInfo and isShanpaoUser.
     */
    void getGuestId(String appKey, ResposeCallBack callBack);

    void uploadBaseInfo(String appKey, String phoneBrand, String phoneModel, String platformVersion,
                        String clientVersion, String clientType, String arithmeticVersion, String userId,
                        String phoneDeviceId, String simDeviceId, String guestId, String startTime);

    /**
     * Has no callback, so the outcome of the update check is not reported to the caller.
     */
    void checkPluginUpdate(String appKey, int type, int versionCode, String apkPath);

    void getStepDataBydate(String appKey, String guestId, long dateStart, long dateEnd, ResposeCallBack callBack);

    void updateUserInfo(UserInfoToStep userInfo, ResposeCallBack callBack);

    void isShanpaoUser(String appKey, ResposeCallBack callBack);
}
