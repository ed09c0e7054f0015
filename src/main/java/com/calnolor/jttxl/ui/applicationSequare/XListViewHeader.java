/*
 * Pull-down header whose inner layout starts at height 0 and grows as the caller sets its visible
 * height. Gravity is set to bottom, so the arrow and hint stay on the lower edge while the area
 * opens. setState moves between normal (0), ready (1) and loading (2). Moving to ready rotates the
 * arrow up and moving from ready to normal rotates it back. Loading swaps the arrow for a progress
 * bar.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class XListViewHeader extends LinearLayout {

	private LinearLayout headerLayout;
	private ImageView arrowImage;
	private TextView hintView;
	private ProgressBar progressBar;

	// 0 normal, 1 ready, 2 loading
	private int state = 0;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	/**
	 * Each half-turn of the arrow runs for 180 ms.
	 */
	private final int rotateDuration = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The header starts fully collapsed; only setVisiableHeight makes it appear.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerLayout, lp);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Rotates about the view's own centre from 0 to -180 degrees. fillAfter keeps the arrow in
		// its final orientation after the animation ends, so it stays pointing up until
		// rotateDownAnimation turns it back.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeating the current state returns early, so an animation that is running is not
		// restarted on every call.
		if (state == this.state) {
			return;
		}

		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case 0:
			// Only a return from ready rotates the arrow back down. Coming from loading just
			// clears any animation, since the arrow was hidden while loading.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintView.setText(R.string.xlistview_header_hint_normal);
			break;

		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintView.setText(R.string.xlistview_header_hint_ready);
			}
			break;

		case 2:
			hintView.setText(R.string.loading);
			break;
		default:
			break;
		}

		// Stored last, because the branches above compare the new state against the previous
		// value.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// A negative height is clamped to 0 rather than ignored, so over-scrolling past zero fully
		// collapses the header.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the measured height, which reflects the last layout pass rather than a height
		// set through setVisiableHeight that has not been laid out yet.
		return headerLayout.getHeight();
	}

}
