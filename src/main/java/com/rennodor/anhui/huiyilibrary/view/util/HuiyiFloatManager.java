/*
 * Keeps one shared controller for two floating-window services: HuiyiPhoneService is started and
 * stopped directly, or stopped again after a delay through a Handler message, while
 * CircleFloatService is started or stopped according to a circle on/off flag. The single instance
 * is created lazily with double-checked locking. Services can register themselves through the
 * setters so other code can fetch them through the getters. initCircleFloatWindow only reads the
 * flag, so the flag must be set through showCircleFloatWindow or setCirclestate first.
 */
package com.rennodor.anhui.huiyilibrary.view.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.rennodor.anhui.huiyilibrary.view.util.service.CircleFloatService;
import com.rennodor.anhui.huiyilibrary.view.util.service.HuiyiPhoneService;

/**
 * <b>Function:</b> 控制悬浮框
 */
public class HuiyiFloatManager {
    public static Intent CircleIntent;
    private Service CircleService;
    private Service HhuiyiWindowService;
    /**
     * Read by initCircleFloatWindow; set true by showCircleFloatWindow, but
     * destoryCircleFloatWindow leaves it unchanged.
     */
    private boolean mCirclestate = false;//悬浮框开关

    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    public static volatile HuiyiFloatManager hfm = null;

    public static HuiyiFloatManager getInstance(){


        if (hfm == null) {
            synchronized (HuiyiFloatManager.class) {
                if (hfm == null) {
                    hfm = new HuiyiFloatManager();
                }
            }
        }

        return hfm;
    }
    /**
     * 按悬浮框开关开启或关闭圆形悬浮框
     * @param activity 当前界面
     */
    public void initCircleFloatWindow(Activity activity){
        if(mCirclestate){
            showCircleFloatWindow(activity);
        }else{
            destoryCircleFloatWindow(activity);
        }
    }

    /**
     * With no Looper argument, this Handler binds to the looper of the thread that first creates
     * the singleton, so delayed stops run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Matches the code set in showDelFloatWindow; obj carries the Context used to stop the
            // service.
            if(msg.what==201752619){
                destoryFloatWindow((Context)msg.obj);
            }
        }
    };

    /**
     * 开启并初始化
     *
     * @param context 需开启悬浮框界面
     */
    public void showFloatWindow(Context context) {
        Intent intent = new Intent(context, HuiyiPhoneService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    /**
     * 关闭悬浮窗口
     */
    public void destoryFloatWindow(Context context) {
        Intent intent = new Intent(context, HuiyiPhoneService.class);
        // Stops the service however many times it was started.
        context.stopService(intent);
    }

    /**
     * 开启悬浮窗口并延迟关闭
     *
     * @param time    时间（秒）
     */
    public void showDelFloatWindow(Context context, int time) {
        showFloatWindow(context);
        Message msg = new Message();
        msg.obj = context;
        msg.what = 201752619;
        // The delay is given in seconds and converted to milliseconds, e.g. time 5 gives 5000 ms;
        // a time above about 2,147,483 seconds overflows to a negative delay, which Handler treats
        // as zero.
        handler.sendMessageDelayed(msg, time * 1000);
    }
    /**
     * 从指定界面开启圆形悬浮框
     */
    public void showCircleFloatWindow(Activity activity){
        mCirclestate = true;
        //开启永久悬浮框Service
        Intent startIntent = new Intent(activity,CircleFloatService.class);
        // If the service is already running, this only delivers another start command to it.
        activity.startService(startIntent);
    }

    /**
     * 从指定界面关闭圆形悬浮框
     */
    public void destoryCircleFloatWindow(Activity activity){
        Intent stopIntent = new Intent(activity,CircleFloatService.class);
        activity.stopService(stopIntent);
    }

    /**
     * 装入当前服务
     *
     * @param circleService 将要装入的服务
     */
    public void setCircleService(Service circleService) {
        // The reference stays held until replaced, and may be null.
        CircleService = circleService;
    }

    /**
     * 取出当前服务
     *
     * @return 装入的服务
     */
    public Service getCirCleService() {
        return CircleService;
    }

    /**
     * 装入当前服务
     *
     * @param hhuiyiWindowService 将要装入的服务
     */
    public void setHhuiyiWindowService(Service hhuiyiWindowService) {
        HhuiyiWindowService = hhuiyiWindowService;
    }

    /**
     * 取出当前服务
     *
     * @return 装入的服务
     */
    public Service getHhuiyiWindowService() {
        return HhuiyiWindowService;
    }

    /**
     * 设置悬浮框开关
     */
    public void setCirclestate(boolean circlestate) {
        mCirclestate = circlestate;
    }

    /**
     * 获得悬浮框开关状态
     */
    public boolean getCirclestate() {
        return mCirclestate;
    }
}
