package com.rennodor.anhui.huiyilibrary.view.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

/**
 * Draws up to JoinLayout.max() bitmaps into one square area as round tiles, with offsets, scales
 * and cut angles supplied by JoinLayout.
 */
public class JoinBitmaps {
	/**
	 * Join the given bitmap array into the given canvas.
	 * 
	 * @param canvas the canvas
	 * @param size the size
	 * @param bitmaps the bitmaps, if given null, return directly.
	 */
	public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps) {
		if (bitmaps != null) {
			// Extra bitmaps beyond the layout maximum do not count toward the layout.
			int count = Math.min(bitmaps.size(), JoinLayout.max());
			join(canvas, size, bitmaps, count, JoinLayout.size(count));
		}
	}

	/**
	 * Join the given bitmap array into the given canvas.
	 * 
	 * @param canvas the canvas
	 * @param size the size
	 * @param bitmaps the bitmaps, if given null, return directly.
	 * @param count the count
	 * @param scales the bitmap scales
	 */
	public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps, int count, float[] scales) {
		// 0.15 is the default padding, the same value the createBitmap overloads use.
		join(canvas, size, bitmaps, count, scales, .15f);
	}
	
	/**
	 * Join the given bitmap array into the given canvas.
	 * @param canvas the canvas
	 * @param size the size
	 * @param bitmaps the bitmaps, if given null, return directly.
	 * @param padding 边框的宽度
	 */
	public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps,
			float padding) {
		if (bitmaps != null) {
			int count = Math.min(bitmaps.size(), JoinLayout.max());
			join(canvas, size, bitmaps, count, JoinLayout.size(count),padding);
		}
	}

	/**
	 * Join the given bitmap array into the given canvas.
	 * @param canvas the canvas
	 * @param size the size
	 * @param bitmaps the bitmaps, if given null, return directly.
	 * @param count the count
	 * @param scales the bitmap scales
	 * @param padding 边框的宽度
	 */
	public static final void join(Canvas canvas, int size, List<Bitmap> bitmaps, int count, float[] scales, float padding) {
		if (bitmaps == null) {
			return;
		}
		// One rotation per layout slot; rotations[i] is read for each drawn bitmap, so bitmaps
		// beyond count are not drawn.
		float[] rotations = JoinLayout.rotation(count);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap bitmap;
		Matrix basicBitmapMatrix = new Matrix();
		Bitmap sdBitmaps;
		// With null or empty scales nothing is drawn at all.
		if (scales != null && scales.length > 0) {
			// Every tile shares the first scale; only the offsets differ per index.
			basicBitmapMatrix.postScale(scales[0], scales[0]);
			canvas.save();
			for (int i = 0; i < bitmaps.size() && i < count; i++) {
				bitmap = bitmaps.get(i);
				Matrix sdBitmapMatrix = new Matrix();
				// First stretches each bitmap to size x size, then applies the shared scale.
				// Example: size 100, bitmap 200x50 and scale 0.5 give a 50x50 tile.
				sdBitmapMatrix.postScale((float) size / (float) bitmap.getWidth(),
						(float) size / (float) bitmap.getHeight());
				// The translate below is undone by restore, so every offset is measured from the
				// same origin.
				canvas.save();
				sdBitmapMatrix.postConcat(basicBitmapMatrix);
				float[] offset = JoinLayout.offset(count, i, size, scales);
				canvas.translate(offset[0], offset[1]);
				sdBitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), sdBitmapMatrix, true);
				Bitmap roundBitmap = createMaskBitmap(sdBitmaps,
							sdBitmaps.getWidth(), sdBitmaps.getHeight(),
							(int) rotations[i], padding);
				canvas.drawBitmap(roundBitmap, 0, 0, paint);
				canvas.restore();
			}
			canvas.restore();
		}
	}

	/**
	 * create Mask Bitmap for bitmap
	 * @param padding 边框的宽度
	 */
	public static final Bitmap createMaskBitmap(Bitmap bitmap, int w, int h, int angle, float padding) {
		Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas targetCanvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Radius is half the width; the mask is round only when the bitmap is square.
		int wh = Math.round(w / 2.0f);
		targetCanvas.drawCircle(wh, wh, wh, paint); // Draw round area
		// SRC_IN keeps the bitmap only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		targetCanvas.drawBitmap(bitmap, 0, 0, paint);
		// An angle of 360 leaves the full circle; any other angle clears a neighbouring circle to
		// make the bite.
		if (angle != 360) {
			// Draw clear arc for simulating pie or ring chart style.
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, w / 2, h / 2);
			targetCanvas.setMatrix(matrix);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// The cleared circle sits at x = w*(1.5 - padding). With w 100 and padding 0.15 its
			// centre is at 135 with radius 50, so it overlaps from x 85, a 15 px band.
			targetCanvas.drawCircle(w * (1.5f - padding),wh, wh, paint);
		}
		return target;
	}
	
	/**
	 * Create a bitmap by joined area.
	 * 
	 * @param width the width of the bitmap
	 * @param height the height of the bitmap
	 * @param bitmaps the joined area
	 * @return bitmap
	 */
	public static final Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
		int count = Math.min(bitmaps.size(), JoinLayout.max());
		return createBitmap(width, height, bitmaps, count, JoinLayout.size(count), .15f);
	}
	
	/**
	 * Create a bitmap by joined area.
	 * 
	 * @param width the width of the bitmap
	 * @param height the height of the bitmap
	 * @param bitmaps the joined area
	 * @param count the count
	 * @param scales the scales
	 * @return bitmap
	 */
	public static final Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps, int count, float[] scales) {
		return createBitmap(width, height, bitmaps, count, scales, 0.15f);
	}
	
	/**
	 * Create a bitmap by joined area.
	 * 
	 * @param width the width of the bitmap
	 * @param height the height of the bitmap
	 * @param bitmaps the joined area
	 * @param count the count
	 * @param scales the scales
	 * @param gap 边框的宽度
	 * @return bitmap
	 */
	public static final Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps, int count, float[] scales, float gap) {
		Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// The shorter side is the tile size, so tiles stay square inside a canvas that is not
		// square.
		join(canvas, Math.min(width, height), bitmaps, count, scales,gap);
		return target;
	}
}
