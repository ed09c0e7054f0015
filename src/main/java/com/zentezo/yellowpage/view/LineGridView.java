/*
 * Draws light-gray lines over a GridView's visible cells after the children are drawn. The column
 * count is the grid width divided by the first child's width. The first three children get a top
 * edge, first-column cells a left edge, and every cell a right and a bottom edge.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 添加分割线的Gridview
 */
public class LineGridView extends GridView {
	/*
	 * 线的颜色
	 */
	private int lineColor = Color.parseColor("#dbdbdb");

	public LineGridView(Context context) {
		super(context);
	}

	public LineGridView(Context context, AttributeSet attr, int number) {
		super(context, attr, number);
	}

	public LineGridView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View view = getChildAt(0);
		// Returns early when there are no children or the first one has not been laid out yet.
		if (view == null || view.getWidth() == 0) {
			return;
		}
		int row = view.getWidth();
		// Integer division, for example a 1080 px grid with 270 px cells gives 4 columns.
		int columnCount = getWidth() / row;// 列数
		int childCount = getChildCount();
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(lineColor);
		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);
			if (i < 3) {// 第一行顶部线
				canvas.drawLine(cellView.getLeft(), cellView.getTop(),
						cellView.getRight(), cellView.getTop(), mPaint);
			}
			if (i % columnCount == 0) {// 第一列左线
				canvas.drawLine(cellView.getLeft(), cellView.getTop(),
						cellView.getLeft(), cellView.getBottom(), mPaint);
			}
			if ((i + 1) % columnCount == 0) {// 最后一列右线单独处理 右底端
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), mPaint);
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), mPaint);
			} else {// 其他列：右线和底线
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), mPaint);
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), mPaint);
			}
		}
	}
}
