package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Glide target for H5CommonLayout. The layout field must be set before the request starts.
 */
class H5CommonLayout$1
    extends SimpleTarget
{
	H5CommonLayout layout;

	@Override
	public void onResourceReady(Object obj, GlideAnimation glideanimation)
	{
		showDrawable((GlideDrawable)obj, glideanimation);
	}

	@Override
	public void onLoadFailed(Exception p0, Drawable errorDrawable) {
		layout.loadProgress.setVisibility(View.GONE);
		// On failure the spinner is hidden and a placeholder is shown instead of an empty view.
		layout.image.setImageResource(com.calnolor.jttxl.R.drawable.empty_photo);
	}

	public void showDrawable(GlideDrawable obj, GlideAnimation<? super GlideDrawable> p1) {

		layout.loadProgress.setVisibility(View.GONE);
		layout.image.setImageDrawable(obj);
	}
}
