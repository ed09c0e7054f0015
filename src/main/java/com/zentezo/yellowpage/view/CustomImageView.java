/*
 * Image view that gives every image a pressed look. setImageBitmap and setImageDrawable both go
 * through createStateDrawable. That method pairs the given image with a translucent copy made by
 * toPaintedDrawable and shows the copy while the view is pressed or focused.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;

public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Drawable toPaintedDrawable(Drawable drawable, Paint paint) {
		// The drawable must be a non-null BitmapDrawable, since it is cast and its bitmap is read.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap originalBitmap = bitmapDrawable.getBitmap();
		// The copy is a fixed 46 dp square with the source drawn unscaled at the top-left, so
		// larger images are cropped and smaller ones leave transparent space.
		Bitmap desBitmap = Bitmap.createBitmap(
				ApplicationUtils.dpToPx(App.getContext(), 46), 
				ApplicationUtils.dpToPx(App.getContext(), 46), 
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(desBitmap);
		c.drawBitmap(originalBitmap, 0, 0, paint);
		return new BitmapDrawable(desBitmap);
	}

	public StateListDrawable createStateDrawable(Drawable drawable) {
		StateListDrawable stateDrawable = new StateListDrawable();
		Paint paint = new Paint();
		// Alpha 0x90 is 144 of 255, so the copy is drawn at about 56% opacity.
		paint.setColor(0x90FFFFFF);
		Drawable pressedDrawable = toPaintedDrawable(drawable, paint);
		// The first matching state set wins, so the pressed and focused entries must come before
		// the plain enabled entry and the empty fallback.
		stateDrawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressedDrawable);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, pressedDrawable);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled },
				drawable);
		stateDrawable.addState(new int[] { android.R.attr.state_focused },
				pressedDrawable);
		stateDrawable.addState(new int[] {}, drawable);
		return stateDrawable;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setImageBitmap(Bitmap bm) {
		BitmapDrawable drawable = new BitmapDrawable(bm);
		setImageDrawable(drawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(createStateDrawable(drawable));
	}

}
