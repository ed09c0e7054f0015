package com.calnolor.jttxl.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直走马灯滚动的单行文字（不需要获得焦点）
 */
public class MarqueeForeverTextView extends TextView {

	public MarqueeForeverTextView(Context context) {
		this(context, null);
	}

	public MarqueeForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// Always reporting focus keeps the marquee running while another view holds the real
		// focus.
		return true;
	}
}
