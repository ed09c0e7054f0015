package com.calnolor.jttxl.ui.theother;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.mypwd.CheckPwdActivity;
import com.calnolor.jttxl.ui.im.mypwd.SetPwdActivity;

/**
 * 手势密码设置：开关与修改。
 * 打开时去设置手势（SetPwdActivity，isOpen）；关闭或修改前先验证原手势（CheckPwdActivity，关闭时 isClose）。
 * 两者完成后以本类名为 action 广播回来：type 1 已验证可关闭，type 2 已设置好。
 */
public class GesturesSetActivity extends Activity implements View.OnClickListener {

	private CheckBox gestureSwitch;
	private View changeRow;

	/**
	 * Handles results from SetPwdActivity and CheckPwdActivity. Any other type value only
	 * refreshes the screen.
	 */
	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				// 验证通过：关闭手势密码
				LoginUtil.saveLocusPassword(LoginUtil.getUserKey(GesturesSetActivity.this), "");
				ACache.get(GesturesSetActivity.this).put(LoginUtil.getCurrentUserName() + "_Gestures", "false");
			}
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestures_set);
		new TitleBar().init(this);
		((TextView) findViewById(R.id.title)).setText("手势密码");
		findViewById(R.id.back_btn).setOnClickListener(this);
		gestureSwitch = (CheckBox) findViewById(R.id.gesture_switch_cb);
		changeRow = findViewById(R.id.gesture_change_rl);
		gestureSwitch.setOnClickListener(this);
		changeRow.setOnClickListener(this);
		// From API 33 a receiver must declare whether it is exported. Not exported means other
		// apps cannot send this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(resultReceiver, new IntentFilter(GesturesSetActivity.class.getName()), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, new IntentFilter(GesturesSetActivity.class.getName()));
		}
		// The switch and the change row follow the stored pattern. They are never driven by the
		// checkbox's own click state.
		refresh();
	}

	private boolean isGestureOn() {
		return !LoginUtil.isLocusPasswordUnset(LoginUtil.getUserName(this));
	}

	private void refresh() {
		boolean on = isGestureOn();
		gestureSwitch.setChecked(on);
		// Changing the pattern is offered only while a gesture is set.
		changeRow.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
		} else if (id == R.id.gesture_switch_cb) {
			// 勾选框先保持原状态，等设置或验证完成的广播再刷新
			gestureSwitch.setChecked(isGestureOn());
			if (isGestureOn()) {
				startActivity(new Intent(this, CheckPwdActivity.class).putExtra("isClose", true));
			} else {
				startActivity(new Intent(this, SetPwdActivity.class).putExtra("isOpen", true));
			}
		} else if (id == R.id.gesture_change_rl) {
			startActivity(new Intent(this, CheckPwdActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also refreshes after returning from the set or check page, in case no broadcast arrived.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate. Skipping it leaks the receiver.
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}
}
