package com.zentezo.yellowpage.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

/**
 * 带自定义标题栏的页面基类：setContentView把页面布局放在CustomActionBar之下
 */
public class CustomActionBarActivity extends FragmentActivity {

	private CustomActionBar customActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content exists, hence before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Runs before each subclass's own onCreate body, so App.getContext() is set by the time
		// pages use it.
		App.init(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent so it can be attached under the wrapper below; the layout's
		// root layout_* attributes are therefore not applied.
		View content = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(content);
	}

	@Override
	public void setContentView(View view) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		customActionBar = new CustomActionBar(this);
		root.addView(customActionBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
		StatusBarUtils.setStatusBarColor(this, StytleConfig.primaryColor);
	}

	/**
	 * 获取标题栏，setContentView之后才有值
	 */
	public CustomActionBar getCustomActionBar() {
		return customActionBar;
	}
}
