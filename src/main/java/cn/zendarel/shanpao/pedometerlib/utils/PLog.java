package cn.zendarel.shanpao.pedometerlib.utils;

import android.util.Log;

/**
 * 计步SDK日志
 */
public class PLog {

    public static void p(String msg) {
        // String.valueOf turns a null message into "null", so Log.d is never given null.
        Log.d(StepConstant.DEBUG_TAG, String.valueOf(msg));
    }
}
