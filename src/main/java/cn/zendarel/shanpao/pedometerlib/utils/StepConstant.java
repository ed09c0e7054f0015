/*
 * Gathers the pedometer SDK's shared values: a timing interval, version identifiers, storage and
 * intent key strings, broadcast actions and default identifiers. Every field is a constant except
 * netWorkType, a mutable static that starts empty and is shared by all code that reads or assigns
 * it. The storage interval is computed in int arithmetic, 5 * 60 * 1000 = 300000 milliseconds,
 * which fits in an int before it is widened to long.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

/**
 * 计步SDK全局变量
 *
 * 如果文本变量，请添加双引号，并在双引号中间写入变量内容
 */

public class StepConstant {
    /**
     * CONS_STEP_DATA_STORAGE_TIME_INTERVAL 数据存储间隔
     *
     * 五分钟
     */
    public static final long CONS_STEP_DATA_STORAGE_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * DEBUG_TAG
     *
     * DEBUG模式下打印的TAG，可方便开发者查看
     */
    public static final String DEBUG_TAG = "===StepServiceSDKDebug===";

    /**
     * SDK_VERSION_CODE
     *
     * SDK的版本号
     */
    public static final int SDK_VERSION_CODE = 4;

    /**
     * SDK_VERSION_NAME
     *
     * SDK的版本名称
     */
    public static final String SDK_VERSION_NAME = "1.0.3";

    /**
     * SP_NAME
     *
     * 计步SDK自身存储的文件名称
     */
    public static final String SP_NAME = "pedometer_sdk";

    /**
     * IS_FROM_ACT
     *
     * 是否前台运行
     *
     */
    public static final String IS_FROM_ACT = "is_from_act";

    /**
     * GUEST_ID
     *
     * 用于保存guestid的key
     *
     */
    public static final String GUEST_ID = "guest_id";
    /**
     * APP_KEY
     *
     * 用于保存appkey的key
     *
     */
    public static final String APP_KEY = "app_key";
    /**
     * netWorkType
     *
     * 用于保存APP的网络状况
     *
     */
    public static String netWorkType = "";

    /**
     * 用于保存SDK向服务器同步数据的时间间隔
     */
    public static final String SYNC_PERIOD = "sync_period";

    /**
     * Three distinct int codes for a save status, 0, 1 and 2. Because they are plain ints rather
     * than an enum, nothing stops another int value from being passed where a status is expected.
     */
    public static final int SAVE_STATUS_NO = 0;
    public static final int SAVE_STATUS_CROSS_DAY = 1;
    public static final int SAVE_STATUS_NORMAL = 2;

    /** 手机sensor sdk中类型为硬件sensor的key值*/
    public static final String SENSOR_TYPE = "sensor_type";

    /** 三星手机品牌*/
    public static final String BRAND_SAM_SUNG = "samsung";

    /** sensor动态注册receiver的action*/
    public static final String ACTION_STEP_SENSOR_CHANGE =
            "cn.zendarel.shanpao.pedometer.sensertype.change";

    /**启动服务的的Action*/
    public static final String ACTION_STEP_START =
            "cn.zendarel.shanpao.pedometer.service.intent.action.START";

    /**SDK默认渠道号**/
    public static final String SDK_CHANNEL_NO = "30108300017";

    /**未登陆时用户标识*/
    public static final String USER_UN_LOGIN_IDENTITY = "";
}
