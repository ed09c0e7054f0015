/*
 * Draws a horizontal line along the view's top edge in three states. Stopped shows a zero-length
 * line at the screen center. Growing draws the line between startX and endX, which extend widens
 * equally on both sides. Once the line spans the screen width it switches to looping, where five
 * dash segments drift right every frame. setStop(true) and tryStop return it to the stopped state,
 * but tryStop refuses while looping.
 */
package com.calnolor.jttxl.mail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.calnolor.jttxl.R;

public class LineScrollView extends View {
	private Paint paint;
	private int lineSpace;
	private int screenWidth;
	private float offset = 0, startX, endX, step;
	private boolean stopped, looping;
	
	public LineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(180, 79, 148, 205);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.line_height));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		startX = screenWidth / 2f; 
		endX = screenWidth / 2f;
		lineSpace = (int) getResources().getDimension(R.dimen.line_space);
		step = getResources().getDimension(R.dimen.line_step);
	}
	
	public boolean isStopped() {
		return stopped;
	}

	public boolean isLooping() {
		return looping;
	}
	
	public boolean isFullyExtended() {
		// For example, on a 720-pixel screen this becomes true once extend has added 360 in total.
		return endX - startX >= screenWidth;
	}
	
	public void extend(float dist) {
		startX -= dist;
		endX += dist;
		invalidate();
	}
	
	public void setStop(boolean stop) {
		stopped = stop;
		if (stop) {
			reset();
		}
		invalidate();
	}

	/**
	 * Stops and returns true only when not looping; a looping line keeps running and false is
	 * returned.
	 */
	public boolean tryStop() {
		boolean hasStopped = !looping;
		if (looping == false) {
			setStop(true);
		}
		return hasStopped;
	}

	private void reset() {
		offset = 0;
		looping = false; 
		startX = screenWidth / 2f; 
		endX = screenWidth / 2f;
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (stopped) {
			offset = 0;
			looping = false; 
			startX = screenWidth / 2f; 
			endX = screenWidth / 2f;
			canvas.drawLine(startX, 0, endX, 0, paint);
		} else if (looping) {
			// Offset wraps after one segment length plus one gap, for example 100 + lineSpace on a
			// 500-pixel screen, so the drift looks continuous. The extra segment starting at 0
			// fills the gap that opens at the left.
			if (offset > screenWidth / 5f + lineSpace) {
				offset = 0;
			} else if (offset >= lineSpace) {
				canvas.drawLine(0, 0, offset - lineSpace, 0, paint);
			}
			float[] pts = new float[20];
			for (int line = 0; line < 5; line++) {
				// Segment i spans screenWidth*i/5 to screenWidth*(i+1)/5, shifted by offset and by
				// i gaps of lineSpace.
				pts[line * 4] = screenWidth * line / 5f + offset + lineSpace * line;
				pts[line * 4 + 1] = 0;
				pts[line * 4 + 2] = screenWidth * (line + 1) / 5f + offset + lineSpace * line;
				pts[line * 4 + 3] = 0;
			}
			canvas.drawLines(pts, paint);     
			offset += step;
			// Keeps requesting a redraw every frame while looping.
			invalidate();
		} else {
			canvas.drawLine(startX, 0, endX, 0, paint);
			if (endX - startX >= screenWidth) {
				looping = true; // 重新开始右侧流动
				invalidate();
			}
		}
	}
}
