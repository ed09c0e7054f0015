package com.calnolor.jttxl.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the default display in pixels, read from the activity's window manager.
 */
public class BaseTools {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
