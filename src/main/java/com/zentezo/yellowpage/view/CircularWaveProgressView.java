/*
 * Circular progress gauge with a moving wave fill. showProgress and setPercent set the fill
 * fraction and switch the status to RUNNING. Each draw in that state paints a filled circle, tiles
 * the wave bitmap with its top at the fill level, centers the text and draws an outer ring. It
 * then shifts the wave and schedules the next frame 20 ms later, so the animation continues until
 * the status leaves RUNNING.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentezo.yellowpage.main.R;

/**
 * 波浪形进度条
 * 
 */
public class CircularWaveProgressView extends FrameLayout {
	private Paint paint = new Paint();

	private Bitmap sourceBitmap;

	private Bitmap scaledBitmap;

	private float waveOffset;
	// 波浪前移速度
	private int waveSpeed = 15;

	private int waveCount = 0;

	/**
	 * Fill fraction from 0 to 1: with height 400, a value of 0.25 puts the wave top at y 300.
	 */
	private float percent;

	private CircularWaveProgressView.Status status = Status.NONE;
	
	/**
	 * Set only by showProgress; it must be non-null while RUNNING, because every frame measures
	 * it.
	 */
	private String text;
	
	private int textColor = Color.WHITE;

	private int textSize = 120;
	
	public void showProgress(float percent, String text) {
		this.text = text;
		status = Status.RUNNING;
		this.percent = percent;
		this.postInvalidate();
	}

	public CircularWaveProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int itemWidth = getWidth();
		int itemHeight = getHeight();

		int dWidth = getWidth();
		int dHeight = getHeight();

		Path path = new Path();
		canvas.save();
		path.reset();
		canvas.clipPath(path);
		// The clip circle takes its radius from the width alone, so the whole circle shows only
		// when the width is not larger than the height.
		path.addCircle(dWidth / 2, dHeight / 2, dWidth / 2,
				Path.Direction.CCW);
		canvas.clipPath(path, Region.Op.REPLACE);

		if (Status.RUNNING == status) {

			paint.setStyle(Paint.Style.FILL);  
	        paint.setAntiAlias(true);
	        int color = Color.parseColor("#4bc27b");
	        paint.setColor(color);  
	        canvas.drawCircle(itemWidth/2, itemHeight/2, 			itemWidth/2 - 2 - 6, paint);
	        
			if (null == scaledBitmap) {
				sourceBitmap = BitmapFactory.decodeResource(
						getContext().getResources(), R.drawable.asp_yp_wave);
				// The wave bitmap keeps its source width but is stretched to the view height; it
				// is built on the first running frame and then cached.
				scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
						sourceBitmap.getWidth(), getHeight(), false);
				if (sourceBitmap != scaledBitmap) {
					sourceBitmap.recycle();
				}
				sourceBitmap = null;
				// The width is divided as ints before the ceil: width 300 with a 120 px tile gives
				// 2, ceil(2.5) is 3, and adding 1 makes 4 tiles.
				waveCount = (int) Math.ceil((getWidth() / scaledBitmap
						.getWidth()) + 0.5) + 1;
			}

			for (int i = 0; i < waveCount; i++) {
				// Tiles start one tile width left of waveOffset, so the left edge stays covered
				// while the offset grows toward one tile width and then wraps to 0.
				canvas.drawBitmap(scaledBitmap, waveOffset + (i - 1)
						* scaledBitmap.getWidth(), (1 - percent) * getHeight(),
						null);
			}
						
			paint.setColor(textColor);  
			paint.setTextSize(textSize);  
			paint.setStyle(Paint.Style.FILL);
			float textWidth = paint.measureText(text);  
	         
			canvas.drawText(text,  
					 (getWidth() - textWidth) / 2, 
					 getHeight()/2 + textSize/2, paint);  
				
			waveOffset += waveSpeed;

			if (waveOffset >= scaledBitmap.getWidth()) {
				waveOffset = 0;
			}
			
			paint.setStyle(Paint.Style.STROKE);   
            paint.setStrokeWidth(15);
            paint.setAntiAlias(true); 
            color = Color.parseColor("#68dc8b");  
            paint.setColor(color);  
	        canvas.drawCircle(itemWidth/2, itemHeight/2, 			itemWidth/2 - 2, paint);
			this.postInvalidateDelayed(20);
		}
		canvas.restore();
	}

	public void setPercent(float percent){
		status = Status.RUNNING;
		this.percent = percent;
		this.postInvalidate();
	}
	
	public void setStatus(CircularWaveProgressView.Status status) {
		this.status = status;
	}
	
	public void setTextColor(int color){
		this.textColor = color;
	}
	
	public void setTextSize(int size){
		this.textSize = size;
	}
	
	enum Status {
		NONE, RUNNING, ERROR, FINISH
	}
}
