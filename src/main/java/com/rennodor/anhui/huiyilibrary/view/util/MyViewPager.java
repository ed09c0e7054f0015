package com.rennodor.anhui.huiyilibrary.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A ViewPager that can stop intercepting touches, and that on every layout replaces its own layout
 * params sized from its background.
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

		Drawable background = viewPager.getBackground();
		if(background != null){
			int iH = background.getIntrinsicHeight();
			int iW = background.getIntrinsicWidth();
			// A wrap_content dimension takes the background's intrinsic size; match_parent is kept
			// as it is; any fixed size leaves w or h at its previous value, -1 at first, which
			// equals MATCH_PARENT.
			if(ph == wrap_content){
				h = iH;
			}else if(ph == match_parent){
				h = ph;
			}
			if(pw == wrap_content){
				w = iW;
			}else if(pw == match_parent){
				w = pw;
			}

		}
		// The background is cleared to transparent after its size is read, so on later layouts
		// background is not null but has no intrinsic size.
		viewPager.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		ViewParent p= viewPager.getParent();

		// For any other parent type params stays null and is passed to setLayoutParams as null.
		if( p instanceof LinearLayout){
			params = new LinearLayout.LayoutParams(w, h);
		}else if(p instanceof RelativeLayout){
			params = new RelativeLayout.LayoutParams(w, h);
		}else if(p instanceof FrameLayout){
			params = new FrameLayout.LayoutParams(w, h);
		}
		viewPager.setLayoutParams(params);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
