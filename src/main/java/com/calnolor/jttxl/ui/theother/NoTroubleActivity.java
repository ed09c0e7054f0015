/*
 * Shows three mutually exclusive do-not-disturb choices and stores each as its own "true"/"false"
 * string in ACache under the user name plus a fixed suffix. A choice is shown as selected by
 * giving its icon the group_selected drawable as background, and cleared with a transparent color.
 * onCreate runs initViews before restoreOptionState, which both restores the icons from the cache
 * and attaches the three row click handlers. Each handler repaints all three icons and rewrites
 * all three keys.
 */
package com.calnolor.jttxl.ui.theother;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;

public class NoTroubleActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView allDayIcon;// 全时段选项的选中图标
	private ImageView onlyNightIcon;// 仅在夜间选项的选中图标
	private ImageView closeIcon;// 关闭选项的选中图标
	private RelativeLayout onlyNightLayout;// 仅在夜间选项布局
	private RelativeLayout closeLayout;// 关闭选项布局
	private RelativeLayout allDayLayout;// 全天段选项布局
	public ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_trouble);
		cache = ACache.get(this);
		initViews();
		// Must come after initViews: restoreOptionState dereferences the icon and layout fields
		// that initViews assigns.
		restoreOptionState();
	}

	/**
	 * DESC：初始化界面组件
	 * 
	 * @return void
	 */
	private void initViews() {
		allDayIcon = (ImageView) findViewById(R.id.checkBox1);
		onlyNightIcon = (ImageView) findViewById(R.id.checkBox2);
		closeIcon = (ImageView) findViewById(R.id.checkBox3);
		onlyNightLayout = (RelativeLayout) findViewById(R.id.isopen_onlynight_relative);
		closeLayout = (RelativeLayout) findViewById(R.id.isopen_close_relative);
		allDayLayout = (RelativeLayout) findViewById(R.id.isopen_allday_relative);
		// 返回
		findViewById(R.id.more_back_btn).setOnClickListener(this);
	}

	
	/**
	 * DESC：恢复免打扰的设置
	 * 
	 * @return void
	 */
	private void restoreOptionState(){
		
		// 更新用户设置的免打扰信息
		String strAllDayTime = cache.getAsString(LoginUtil.getCurrentUserName() + "_ALLDAY_RELATIVE");
		// The three keys are read independently; none of them is written until the user taps a
		// row.
		String strOnlyNightTime = cache.getAsString(LoginUtil.getCurrentUserName() + "_ONLYNIGHT_RELATIVE");
		String strCloseTime = cache.getAsString(LoginUtil.getCurrentUserName() + "_CLOSE_RELATIVE");
		// 如果三个选项都没有设置过，则使用默认选项（仅在夜间）
		if(TextUtils.isEmpty(strAllDayTime) &&TextUtils.isEmpty(strOnlyNightTime) && TextUtils.isEmpty(strCloseTime)) {
			onlyNightIcon.setBackgroundResource(R.drawable.group_selected);
		}else{
			// Once at least one key is set, each icon is handled on its own: "true" selects it,
			// any other non-empty text clears it, and an empty value leaves the layout's
			// background. The handlers below write exactly one "true" per tap.
			if(!TextUtils.isEmpty(strAllDayTime)){
				if(strAllDayTime.equals("true")){
					allDayIcon.setBackgroundResource(R.drawable.group_selected);
				}else{
					allDayIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				}
			}
			if(!TextUtils.isEmpty(strOnlyNightTime)){
				if(strOnlyNightTime.equals("true")){
					onlyNightIcon.setBackgroundResource(R.drawable.group_selected);
				}else{
					onlyNightIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				}
			}
			if(!TextUtils.isEmpty(strCloseTime)){
				if(strCloseTime.equals("true")){
					closeIcon.setBackgroundResource(R.drawable.group_selected);
				}else{
					closeIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				}
			}
		}
		
		/**
		 * “仅在夜间”免打扰方式点击事件
		 */
		onlyNightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three icons and all three keys are set on every tap, even if this row is
				// already selected, so after a tap the cache holds exactly one "true" among the
				// three keys.
				allDayIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				onlyNightIcon.setBackgroundResource(R.drawable.group_selected);
				closeIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				//--存储用户的免打扰设置
				cache.put(LoginUtil.getCurrentUserName() + "_ONLYNIGHT_RELATIVE", "true");
				cache.put(LoginUtil.getCurrentUserName() + "_CLOSE_RELATIVE", "false");
				cache.put(LoginUtil.getCurrentUserName() + "_ALLDAY_RELATIVE","false");

			}
		});

		/**
		 * “关闭”免打扰方式点击事件
		 */
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allDayIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				onlyNightIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				closeIcon.setBackgroundResource(R.drawable.group_selected);
				//--存储用户的免打扰设置
				cache.put(LoginUtil.getCurrentUserName() + "_CLOSE_RELATIVE", "true");
				cache.put(LoginUtil.getCurrentUserName() + "_ONLYNIGHT_RELATIVE", "false");
				cache.put(LoginUtil.getCurrentUserName() + "_ALLDAY_RELATIVE","false");
			}
		});

		/**
		 * “全时段”免打扰方式点击事件
		 */
		allDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allDayIcon.setBackgroundResource(R.drawable.group_selected);
				onlyNightIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				closeIcon.setBackgroundColor(getResources().getColor(R.color.transparent01));
				//--存储用户的免打扰设置
				cache.put(LoginUtil.getCurrentUserName() + "_ALLDAY_RELATIVE","true");
				cache.put(LoginUtil.getCurrentUserName() + "_ONLYNIGHT_RELATIVE", "false");
				cache.put(LoginUtil.getCurrentUserName() + "_CLOSE_RELATIVE", "false");
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is registered with this listener; the three rows have their own
		// anonymous handlers.
		case R.id.more_back_btn:
			finish();
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press without key repeat closes the screen. The method returns false for every
		// key and never calls super.onKeyDown, so the activity's default key handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
