package com.rennodor.anhui.huiyilibrary.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A ViewPager that can stop intercepting touches, and that on every layout resizes its own layout
 * params from its background.
 */
public class MyViewPager extends ViewPager{

	// 是否执行拦截touch 事件
	private boolean willIntercept = true;

	protected ViewPager viewPager = null;

	protected final int  wrap_content = LayoutParams.WRAP_CONTENT;
	protected final int  match_parent = LayoutParams.MATCH_PARENT;

	protected int w = -1;
	protected int h = -1;

	protected int ph = -1;
	protected int pw = -1;
	
	public MyViewPager(Context context) {
		super(context);
		viewPager  = this;
	}
	
	public MyViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
		viewPager  = this;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When false, touches go on to the child pages, so swiping between pages stops.
		return willIntercept ? super.onInterceptTouchEvent(ev)  : false;
	}
	// set pager 是否处理touch 事件 ,默认为true 处理
	public void setTouchIntercept(boolean intercept){
		willIntercept = intercept;
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		MarginLayoutParams params = null;

		// Read from the current params on each layout, so after the first pass these are the
		// values set at the end of this method.
		ph = viewPager.getLayoutParams().height;
		pw = viewPager.getLayoutParams().width;
		w = pw;
		h = ph;

		Drawable background = viewPager.getBackground();
		if(background != null){
			int iH = background.getIntrinsicHeight();
			int iW = background.getIntrinsicWidth();
			// A wrap_content dimension takes the background's intrinsic size; match_parent and any
			// fixed size are kept as they are.
			if(ph == wrap_content){
				h = iH;
			}
			if(pw == wrap_content){
				w = iW;
			}

		}
		// The background is cleared to transparent after its size is read, so on later layouts
		// background is not null but has no intrinsic size.
		viewPager.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		ViewParent p= viewPager.getParent();

		// The current params are resized in place, so the parent's own type, rules, margins and gravity are kept.
		ViewGroup.LayoutParams current = viewPager.getLayoutParams();
		// Only request a new layout when the size actually changes.
		if (current.width != w || current.height != h) {
			current.width = w;
			current.height = h;
			viewPager.setLayoutParams(current);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
