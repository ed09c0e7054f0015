package com.zentezo.yellowpage.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.utils.StatusBarUtils;

/**
 * 黄页入口页面：承载首页MainFragment
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before super.onCreate and before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Sets the global context before MainFragment or any DAO can ask for it.
		App.init(this);
		setContentView(R.layout.asp_yp_fragment_main);
		StatusBarUtils.setStatusBarColor(this, StytleConfig.primaryColor);
		// On recreation, the fragment manager restores MainFragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new MainFragment()).commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}
}
