/*
 * A ViewPager that, while its current index equals its child count, declines a gesture ending
 * after a leftward drag of more than 100 pixels and passes every other event on to ViewPager.
 */
package com.calnolor.jttxl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewPager extends ViewPager {

    private OnClickListener clickListener;

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setClickListener(OnClickListener listener){
    	this.clickListener = listener;
    }
    
    /**
     * The value -1 means no press has been recorded yet, and a MOVE with no prior DOWN records its
     * own start.
     */
    float downX = -1f;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(getCurrentItem() == getChildCount()){
    		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 向左滑动超过100像素时不处理该事件
				if(downX > -1 && (ev.getX() - downX < -100)){
					// Returning false reports the event as unhandled, so ViewPager never receives
					// this up or cancel.
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(downX==-1){
					downX = ev.getX();
				}
				break;
			}
    	}
    	return super.onTouchEvent(ev);
    }
}
