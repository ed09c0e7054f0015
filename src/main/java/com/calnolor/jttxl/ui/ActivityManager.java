/*
 * Keeps a process-wide list of live activities: the base activities add themselves in onCreate and
 * remove themselves in onDestroy, and finishAll calls finish on each registered one. The
 * copy-on-write list lets the loop walk a snapshot, so removals made while finishing do not
 * disturb it.
 */
package com.calnolor.jttxl.ui;

import android.app.Activity;

import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityManager {
    public static CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<Activity>();

    public static void addActivity(Activity a) {
        activities.add(a);
    }

    public static void removeActivity(Activity a) {
        activities.remove(a);
    }

    public static void finishAll() {
        try {
            for (Activity a : activities) {
                a.finish();
            }
        }catch (Exception e){
            LogFileUtil.getInstance().handleException(e);
        }

    }

    public static void clearActivities() {
        activities.clear();
    }
}
