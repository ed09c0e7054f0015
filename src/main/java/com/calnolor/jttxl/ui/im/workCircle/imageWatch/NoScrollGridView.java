package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView meant to sit inside a scrolling parent, so it shows every row at full height.
 */
public class NoScrollGridView extends GridView
{

	public NoScrollGridView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NoScrollGridView(Context context)
	{
		super(context);
	}

	// Measure with a very large AT_MOST height so the grid shows all rows without scrolling
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 536870911 is 2^29 - 1, the largest size MeasureSpec can hold in its 30 size bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911,  View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
