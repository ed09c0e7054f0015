/*
 * Flips a view about its horizontal axis over 180 degrees, pivoting on its vertical center, in 250
 * ms at constant speed. initialize sets the center from the view size before each run.
 */
package com.calnolor.video.caller.sms;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ViewAnimation extends Animation {

	int mCenterX;

	int mCenterY;

	Camera camera = new Camera();

	public ViewAnimation() {

	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		final Matrix matrix = t.getMatrix();

		camera.save();
		// At interpolatedTime 0.5 the camera has turned 90 degrees, so the view is edge-on.
		camera.rotateX(180 * interpolatedTime);

		camera.getMatrix(matrix);
		// The 180-degree turn plus the horizontal mirror make the view start mirrored top to
		// bottom; the camera's half-turn cancels this at the end, so the view finishes upright.
		matrix.preRotate(180);
		matrix.preScale(-1, 1);

		// Moving by -mCenterY first and back afterwards makes the turn pivot on the vertical
		// center; a height of 200 pivots at y 100.
		matrix.preTranslate(0, -mCenterY);
		matrix.postTranslate(0, mCenterY);

		camera.restore();

	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2;
		mCenterY = height / 2;
		setDuration(250);
		setInterpolator(new LinearInterpolator());
	}
}
