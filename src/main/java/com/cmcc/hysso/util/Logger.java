package com.cmcc.hysso.util;

import android.util.Log;

/**
 * SDK日志类
 */
public class Logger
{
    /**
     * 日志等级：当前日志等级
     */
    private static int level = 0;
    
    /**
     * 日志等级：关闭日志后使用的等级
     */
    private static int defaultLevel = Log.INFO;
    
    /**
     * 日志等级：恢复时使用的等级
     */
    private static int savedLevel = 0;
    
    /**
     * <p> debug日志 </p>
     * @param debugMsg
     */
    public static void debug(String debugMsg){
        debugWithTag("", debugMsg);
    }
    /**
     * <p> debug日志 </p>
     * @param tag
     * @param debugMsg
     */
    public static void debugWithTag(String tag, String debugMsg){
        if (level < Log.DEBUG)
            Log.d(tag, debugMsg);
    }
    /**
     * <p> error日志 </p>
     * @param message
     */
    public static void error(String message){
        errorWithTag("", message);
    }
    /**
     * <p> error日志 </p>
     * @param tag
     * @param message
     */
    public static void errorWithTag(String tag, String message){
        if (level < Log.ERROR)
            Log.e(tag, message);
    }
    
    /**
     * <p> error日志 </p>
     * @param msg
     * @param e
     */
    public static void error(String msg, Throwable e){
        if (level < Log.ERROR)
            Log.e("", msg, e);
    }
    
    /**
     * <p> error日志 </p>
     * @param tag
     * @param msg
     * @param e
     */
    public static void errorWithTag(String tag, String msg, Throwable e){
        if (level < Log.ERROR)
            Log.e(tag, msg, e);
    }
    
    /**
     * <p> 关闭日志，只输出warn及以上等级 </p>
     */
    public static void disableLog(){
    	Logger.warn("set disableLog");
        level = defaultLevel;
    }
    
    /**
     * <p> 恢复日志等级 </p>
     */
    public static void restoreLogLevel(){
       level = savedLevel;
    }
    /**
     * <p> info日志 </p>
     * @param message
     */
    public static void info(String message){
        infoWithTag("", message);
    }
    /**
     * <p> info日志 </p>
     * @param tag
     * @param message
     */
    public static void infoWithTag(String tag, String message){
        if (level < Log.INFO)
            Log.i(tag, message);
    }
    
    public static boolean isLogOverridden(){
        return level != defaultLevel;
    }
    
    /**
     * <p> warn日志 </p>
     * @param message
     */
    public static void warn(String message){
        warnWithTag("", message);
    }
    
    /**
     * <p> warn日志 </p>
     * @param tag
     * @param message
     */
    public static void warnWithTag(String tag, String message){
        if (level < Log.WARN)
            Log.w(tag, message);
    }
}
