package com.calnolor.jttxl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示：每页一个空心圆，当前页实心；跟随所绑定的 ViewPager 翻页
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius is 3 dp and the stroke width is 1 dp.
		radius = 3 * getResources().getDisplayMetrics().density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		strokePaint.setColor(Color.LTGRAY);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		// Same pager again: nothing is re-registered, so this view is never added twice as its
		// listener.
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(this);
			// Starts from the pager's current page, not from 0.
			currentPage = viewPager.getCurrentItem();
		}
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		// Stored even when no pager is bound.
		currentPage = item;
		invalidate();
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int pageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Diameter plus vertical padding plus twice the stroke, +1 for truncation; e.g. density 2
		// and no padding gives 12 + 4 + 1 = 17 px. Width takes the spec size as given.
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + strokePaint.getStrokeWidth() * 2 + 1);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pageCount();
		// One page or none shows no dots.
		if (count <= 1) {
			return;
		}
		// Centres lie 3 radii apart, so one radius of space between circles, and the row is
		// centred; e.g. 3 pages at radius 6 give gap 18, total 36, first centre at width/2 - 18.
		float gap = radius * 3;
		float total = (count - 1) * gap;
		float startX = getWidth() / 2f - total / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = startX + i * gap;
			if (i == currentPage) {
				// Fill first, so the outline is drawn on top of it.
				canvas.drawCircle(cx, cy, radius, fillPaint);
			}
			canvas.drawCircle(cx, cy, radius, strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Pager events are passed on to the listener set by setOnPageChangeListener.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
