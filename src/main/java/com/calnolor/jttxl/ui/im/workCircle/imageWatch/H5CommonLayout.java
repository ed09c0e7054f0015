package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.util.custom.TouchImageView;

/**
 * Hosts a zoomable image with a progress bar. Image loading and callbacks are driven through the
 * package-visible fields image and loadProgress.
 */
@SuppressLint("ViewConstructor")
public class H5CommonLayout extends RelativeLayout
{

	Context context = null;

	private RelativeLayout contentView;

	 /**
	  * These fields are package-visible so the Glide target in this package can update them.
	  */
	 TouchImageView image;
	 ProgressBar loadProgress;


	public H5CommonLayout(Context context)
	{
		super(context);
		this.context = context;
		
		// The main-thread policy is relaxed on the creating thread for API levels above 9.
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
	
}
