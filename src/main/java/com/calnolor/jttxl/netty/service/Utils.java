/*
 * Runs a task on an activity's UI thread after a delay, by sleeping on a new background thread and
 * then posting through runOnUiThread.
 */
package com.calnolor.jttxl.netty.service;

import android.app.Activity;

public class Utils {
    public static void runOnUiThreadDelayed(final Runnable runnable,final int delayMillis,final Activity activity){
        try{
            new Thread(){
                public void run(){
                    try{
                        // If the sleep is interrupted, the catch swallows it and the runnable is
                        // never posted.
                        Thread.sleep(delayMillis);
                        activity.runOnUiThread(runnable);
                    }catch(Exception e){
                        ;
                    }
                };
            }.start();
        }catch(Exception e){
            ;
        }
    }
}
