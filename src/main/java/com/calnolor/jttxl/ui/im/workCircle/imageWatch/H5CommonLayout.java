/*
 * Inflates h5_commonlayout into a full-size child and gives package code access to its zoomable
 * TouchImageView and loading spinner. ImageLoadTarget is a Glide target that hides the spinner and
 * shows the loaded drawable, or the empty_photo placeholder on failure; its layout field must be
 * set before Glide calls back. DismissPopupListener closes the PopupWindow held in its popup field
 * when clicked.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.util.custom.TouchImageView;

@SuppressLint("ViewConstructor")
public class H5CommonLayout extends RelativeLayout
{

	Context context = null;

	private RelativeLayout contentView;

	 TouchImageView image;
	 ProgressBar loadProgress;


	public H5CommonLayout(Context context)
	{
		super(context);
		this.context = context;
		
		// Loosens the calling thread's StrictMode policy so that all operations are permitted.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	
		initViews(context);
	}

	private void initViews(Context context)
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.h5_commonlayout, null);
		addView(contentView, params);
		
		image = (TouchImageView) findViewById(R.id.image);
		loadProgress = (ProgressBar) findViewById(R.id.load_progressBar);
		
	}
	
	static class ImageLoadTarget
	    extends SimpleTarget
	{
		H5CommonLayout layout;

		@Override
		public void onResourceReady(Object obj, GlideAnimation glideanimation)
		{
			// The untyped SimpleTarget delivers a raw Object, which is cast to GlideDrawable; any
			// other resource type would throw ClassCastException here.
			showDrawable((GlideDrawable)obj, glideanimation);
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			layout.loadProgress.setVisibility(View.GONE);
			layout.image.setImageResource(com.calnolor.jttxl.R.drawable.empty_photo);
		}

		public void showDrawable(GlideDrawable obj, GlideAnimation<? super GlideDrawable> animation) {

			layout.loadProgress.setVisibility(View.GONE);
			layout.image.setImageDrawable(obj);
		}
	}

	static class DismissPopupListener implements View.OnClickListener {
		PopupWindow popup;

		@Override
		public void onClick(View v) {
			popup.dismiss();
		}
	}
}
