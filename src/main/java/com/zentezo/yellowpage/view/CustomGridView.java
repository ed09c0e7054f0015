/*
 * Grid that swallows move events, so drags never reach its own scrolling while taps and releases
 * still pass through.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context arg0) {
		super(arg0);
	}
	
	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Returning true marks the move as handled without dispatching it.
		if(ev.getAction() == MotionEvent.ACTION_MOVE)        
            return true;
		return super.dispatchTouchEvent(ev);
	}
}
