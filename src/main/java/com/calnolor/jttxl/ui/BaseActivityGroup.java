/*
 * Base class for ActivityGroup screens. It sets up the title bar and the cache on creation and
 * stays registered with ActivityManager until onDestroy. It writes the cache's start key as false
 * on pause and true on resume.
 */
package com.calnolor.jttxl.ui;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.netty.util.ACache;

public class BaseActivityGroup extends ActivityGroup {
	private final String tag = "BaseActivityGroup";

	private ACache cache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar bar = new TitleBar();
		bar.init(this);
		cache = ACache.get(this);
		ActivityManager.addActivity(this);

	}

	@Override
	protected void onPause() {

		cache.put("start", "false");
		super.onPause();

	}

	@Override
	protected void onResume() {

		
		super.onResume();
		// Written after super.onResume, whereas BaseActivity writes it before.
		cache.put("start", "true");
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

}
