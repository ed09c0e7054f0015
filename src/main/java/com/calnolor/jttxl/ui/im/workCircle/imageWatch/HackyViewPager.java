/*
 * A ViewPager whose touch interception survives IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager 
{

	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// After a caught exception, false is returned and only a log line is written, so the event
		// goes on to the child views.
		boolean result = false;
		try
		{
			result = super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			Log.e("HackyViewPager", "hacky viewpager error1");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Log.e("HackyViewPager", "hacky viewpager error2");
		}
		return result;

	}

}
