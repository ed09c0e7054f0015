/*
 * Plays an exit animation from a screen bitmap. setBitmap splits the bitmap into top and bottom
 * halves. onDraw then slides the top half up while fading it and slides the bottom half down,
 * advancing a progress value by elapsed time over about 260 ms. When progress reaches 1, the
 * hosting Activity is finished, so the view's context must be an Activity.
 */
package com.calnolor.jttxl.mail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.calnolor.jttxl.R;

public class CustomExitView extends View {
	private int screenWidth;
	private int splitY;
	private long now = 0, lastFrameTime = 0;
	private float progress = 0;
	private Paint paint;
	private Bitmap halfBitmaps[];

	public CustomExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		splitY = (int) getResources().getDimension(R.dimen.padding_49);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	/**
	 * The bitmap must be at least screenWidth wide, since both halves are cut at that width.
	 */
	public void setBitmap(Bitmap b) {
		splitY = b.getHeight()/2;
		halfBitmaps = new Bitmap[2];
		halfBitmaps[0] = Bitmap.createBitmap(b, 0, 0, screenWidth, splitY);
		halfBitmaps[1] = Bitmap.createBitmap(b, 0, splitY, screenWidth, b.getHeight()-splitY);
		invalidate();
	}
	
	public Bitmap[] getBitmaps() {
	 	return halfBitmaps;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (halfBitmaps == null || progress >= 1) {
			Activity a = (Activity) getContext();
			if (a != null && progress >= 1) {
				a.finish();
			}
			return;
		}
		canvas.save();
		canvas.translate(0, -splitY * progress);
		paint.setAlpha((int)(255*(1 - progress)));
		canvas.drawBitmap(halfBitmaps[0], 0, 0, paint);
		now = System.currentTimeMillis();
		if(lastFrameTime == 0) {
			lastFrameTime = now;
		}
		// Each step depends on elapsed time: 130 ms since the last frame adds 0.5, leaving the top
		// half raised by splitY/2 at alpha 127. The first frame only records lastFrameTime and
		// adds nothing.
		progress += 1.0f * (now - lastFrameTime) / 260.0f;
		lastFrameTime = now;
		if (progress > 1) {
			progress = 1;
		}
		// This restore() matches the save() above, so the second translate starts fresh instead of
		// adding to the first.
		canvas.restore();
		
		// The bottom half starts at splitY and moves down by its own height times progress.
		canvas.translate(0, splitY + halfBitmaps[1].getHeight() * progress);
		canvas.drawBitmap(halfBitmaps[1], 0, 0, null);
		invalidate();
	}
}
