package com.calnolor.jttxl.ui.theother;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 从桌面悬浮图标回到应用的过渡页：把应用已有的任务带回前台（没有时从启动页打开），随即关闭
 */
public class EnterpriseCutscenesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null if the package has no launcher activity. In that case the page only closes.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			// NEW_TASK with RESET_TASK_IF_NEEDED brings the existing task to the front instead of
			// stacking a second one.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(launch);
		}
		// The page finishes in every case, so it never stays on the back stack.
		finish();
	}
}
