/*
 * Tints an activity's status bar. setStatusBarColor acts only when StytleConfig.hideTitle is true
 * and calls setStatusBarColorWithAlpha with alpha 0, ignoring any exception. From Lollipop the
 * window's own status bar color is set; on KitKat the bar is made translucent, a colored view of
 * status bar height is added to the decor and the content is pushed below it; older versions get
 * no change.
 */
package com.zentezo.yellowpage.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.config.StytleConfig;

@SuppressLint("NewApi")
public class StatusBarUtils
{
	/**
	 * Darkens each RGB channel toward black by alpha/255 and returns an opaque color, ignoring the
	 * input's alpha byte. Example: 0x808080 with alpha 128 gives factor 0.498, so each channel is
	 * 128*0.498+0.5 = 64.25, truncated to 64, giving 0xFF404040.
	 */
	private static int blendColor(int color, int alpha)
    {
	    float b = (1f - alpha / 255f);
	    int r = (int) (((color >> 16) & 0xFF) * b + 0.5);
	    int g = (int) (((color >> 8) & 0xFF) * b + 0.5);
	    int _b = (int) ((color & 0xFF) * b + 0.5);
	    return 0xFF000000 | r << 16 | g << 8 | _b;
    }
	
	
	private static int getStatusBarHeight(Context context)
	{
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    return context.getResources().getDimensionPixelSize(resourceId);
	}
	
	private static void adjustContentForStatusBar(Activity activity)
	{
	    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
	    // The content view must already be set, since its first child gets fitsSystemWindows so
	    // its padding keeps it clear of the added bar.
	    ViewGroup parent = (ViewGroup) content.getChildAt(0);
	    parent.setFitsSystemWindows(true);
	    parent.setClipToPadding(true);
	}

	public static void setStatusBarColor(Activity activity, int color)
    {
		if (!StytleConfig.hideTitle)
			return;

		try
        {
            setStatusBarColorWithAlpha(activity, color, 0);
        }
		catch (Exception e)
        {

        }
    }

	public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
	        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        // Translucent status must be cleared or the window does not apply setStatusBarColor.
	        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        activity.getWindow().setStatusBarColor(blendColor(color, alpha));
        }
		else 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        	View statusBarView = createStatusBarView(activity, color, alpha);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // Each call on KitKat adds another view; views added by earlier calls stay in the
            // decor.
            decor.addView(statusBarView);
            adjustContentForStatusBar(activity);
        }
    }
	
	private static View createStatusBarView(Activity activity, int color, int alpha)
    {
		// status bar
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(blendColor(color, alpha));
        return statusBarView;
    }
}
