package com.example.circleimagelist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A group picture: up to four (2x2) or nine (3x3) small round pictures in a square.
 */
public class CircleImageView extends ImageView {
	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmaps(ArrayList<Bitmap> list) {
		bitmaps.clear();
		if (list != null) {
			// Only the list's contents are taken, so later changes to the caller's list show only
			// after the next call.
			bitmaps.addAll(list);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no bitmaps, the ordinary ImageView drawable is drawn.
		if (bitmaps.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		// Bitmaps beyond the ninth are ignored.
		int count = Math.min(bitmaps.size(), 9);
		// One picture fills the view; 2-4 use a 2x2 grid and 5-9 a 3x3 grid. For example, 5
		// pictures in a 300 px view get 100 px cells: all of row 0 and two of row 1.
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		// The square uses the shorter side; leftover space on the longer side stays empty.
		float size = Math.min(getWidth(), getHeight());
		float cell = size / columns;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = bitmaps.get(i);
			// A null or recycled bitmap leaves its cell blank but keeps the others in place.
			if (bitmap == null || bitmap.isRecycled()) {
				continue;
			}
			float left = (i % columns) * cell;
			float top = (i / columns) * cell;
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			// Scaling by the shorter side fills the cell, and the circle crops the overflow. A
			// 200x100 bitmap in a 100 px cell scales by 1.0, and its extra width is cut.
			float scale = cell / Math.min(bitmap.getWidth(), bitmap.getHeight());
			matrix.setScale(scale, scale);
			// The translation is applied after scaling, so the offsets are in view pixels.
			matrix.postTranslate(left, top);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			canvas.drawCircle(left + cell / 2, top + cell / 2, cell / 2, paint);
		}
	}
}
