package com.calnolor.jttxl.mail;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.fragment.MailDraftboxFragment;
import com.calnolor.jttxl.mail.fragment.MailInboxFragment;
import com.calnolor.jttxl.mail.fragment.MailOutboxFragment;
import com.calnolor.jttxl.mail.model.MailConfigModel;

/**
 * 邮箱主界面：左侧抽屉切换收件箱、已发送、草稿箱，进入搜索和邮箱设置
 */
public class MailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private DrawerLayout drawerLayout;
	private TextView[] folderItems;
	/**
	 * Starts at -1 so the first showFolder call in onCreate always commits a fragment, including
	 * when the activity is being restored.
	 */
	private int currentFolder = -1;

	/** 账号被删除或认证失败时关闭邮箱 */
	private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the authentication-failure action keeps the mailbox open and shows a hint. The
			// other registered action, CONNECT_FINISH, closes it.
			if ("com.calnolor.jttxl.mail.constant.action_authentication_failed_exception".equals(intent.getAction())) {
				Toast.makeText(MailActivity.this, "邮箱账号或密码错误，请重新设置", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a bound account the layout, listeners and receiver are never set up. onDestroy
		// relies on folderItems staying null in this case.
		if (!MailConfigModel.isLoggedIn()) {
			startActivity(new Intent(this, MailBoundActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.mail_activity);
		drawerLayout = (DrawerLayout) findViewById(R.id.mail_drawer_layout);
		((TextView) findViewById(R.id.mail_drawer_account)).setText(MailConfigModel.getUserName());
		folderItems = new TextView[]{
				(TextView) findViewById(R.id.mail_drawer_inbox),
				(TextView) findViewById(R.id.mail_drawer_outbox),
				(TextView) findViewById(R.id.mail_drawer_draftbox)};
		for (TextView item : folderItems) {
			item.setOnClickListener(this);
		}
		findViewById(R.id.mail_drawer_write).setOnClickListener(this);
		findViewById(R.id.mail_drawer_search).setOnClickListener(this);
		findViewById(R.id.mail_drawer_setting).setOnClickListener(this);
		findViewById(R.id.mail_drawer_close).setOnClickListener(this);

		IntentFilter filter = new IntentFilter("com.calnolor.jttxl.mail.constant.CONNECT_FINISH");
		filter.addAction("com.calnolor.jttxl.mail.constant.action_authentication_failed_exception");
		registerReceiver(accountReceiver, filter);

		// Restores the folder saved under "folder". A fresh start opens the inbox (0).
		showFolder(savedInstanceState == null ? 0 : savedInstanceState.getInt("folder", 0));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("folder", currentFolder);
	}

	/**
	 * 打开左侧抽屉（各文件夹页面的菜单按钮）
	 */
	public void openNavigationDrawer() {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	/**
	 * 0收件箱 1已发送 2草稿箱
	 */
	private void showFolder(int index) {
		// Reselecting the current folder keeps the existing fragment. It only refreshes the
		// highlight and closes the drawer.
		if (index != currentFolder) {
			Fragment fragment;
			if (index == 1) {
				fragment = new MailOutboxFragment();
			} else if (index == 2) {
				fragment = new MailDraftboxFragment();
			} else {
				// Any index other than 1 or 2 shows the inbox.
				fragment = new MailInboxFragment();
			}
			getFragmentManager().beginTransaction().replace(R.id.mail_content, fragment).commit();
			currentFolder = index;
		}
		for (int i = 0; i < folderItems.length; i++) {
			folderItems[i].setSelected(i == index);
		}
		drawerLayout.closeDrawers();
	}

	/**
	 * 文件夹页面以本界面打开邮件（MailContentActivity.start），结果交给当前文件夹页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to whichever folder fragment is currently in mail_content.
		getFragmentManager().findFragmentById(R.id.mail_content).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mail_drawer_inbox) {
			showFolder(0);
		} else if (id == R.id.mail_drawer_outbox) {
			showFolder(1);
		} else if (id == R.id.mail_drawer_draftbox) {
			showFolder(2);
		} else if (id == R.id.mail_drawer_write) {
			drawerLayout.closeDrawers();
			startActivity(new Intent(this, MailEditActivity.class).putExtra("type_flag_email", 0));
			overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
		} else if (id == R.id.mail_drawer_search) {
			drawerLayout.closeDrawers();
			startActivity(new Intent(this, MailSearchActivity.class));
		} else if (id == R.id.mail_drawer_setting) {
			drawerLayout.closeDrawers();
			startActivity(new Intent(this, MailSettingActivity.class));
		} else if (id == R.id.mail_drawer_close) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer. Only a second press leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout != null
				&& drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only after folderItems is built. This check avoids
		// unregistering a receiver that was never registered, which throws.
		if (folderItems != null) {
			unregisterReceiver(accountReceiver);
		}
		super.onDestroy();
	}
}
