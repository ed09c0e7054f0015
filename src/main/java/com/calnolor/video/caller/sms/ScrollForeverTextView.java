/*
 * A TextView that always reports itself as focused.
 */
package com.calnolor.video.caller.sms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollForeverTextView extends TextView {

	public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollForeverTextView(Context context) {
		super(context);
	}

	// 解决滚动问题
	@Override
	public boolean isFocused() {
		// Returning true whatever the real focus is lets behaviour that TextView runs only while
		// focused, such as marquee scrolling, keep going.
		return true;
	}

}
