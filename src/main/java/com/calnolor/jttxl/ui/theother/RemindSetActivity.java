/*
 * Reminder settings screen. A master "receive new messages" box shows or hides the voice and shake
 * rows; it and those two boxes are persisted in ACache, while eight category boxes are persisted
 * through SPUtils, each key being the current user name followed by a fixed name. The ringtone
 * label comes from the NewsInRemindBean held by VWeChatApplication, and ChooseSoundActivity is
 * opened for result with request code 3 to change it. onResume broadcasts an intent with action
 * com.calnolor.jttxl.V2 whose type depends on the stored task and notice settings.
 */
package com.calnolor.jttxl.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWTUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.setting.IMDao;
import com.calnolor.jttxl.util.SPUtils;

public class RemindSetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Package-visible and may be null; initData loads it from VWeChatApplication and
	 * onActivityResult replaces it with a fresh read.
	 */
	NewsInRemindBean newsInRemind;

	private WeixinService weixinService;
	private CheckBox remindAllCheckBox;
	private CheckBox voiceRemindCheckBox;
	private CheckBox shakeRemindCheckBox;
	private LinearLayout voiceRemindLayout;
	private LinearLayout shakeRemindLayout;
	private LinearLayout soundLayout;
	private IMDao imDao;
	private TextView soundNameText;
	private CheckBox mailboxAlertBox; // 邮箱提醒
	private CheckBox taskAlertBox; // 任务提醒
	private CheckBox colleaguesCircleBox; // 同事圈提醒
	private CheckBox addressBookUpdateBox; // 本地通信录传记变化提醒
	private CheckBox noticeBox; // 通知提醒
	private CheckBox publicWarningBox; // 公共预警
	private CheckBox newAppPushBox; // 新应用推送
	/**
	 * Public, but assigned only in onCreate after initSoundSection; initCheckBoxes and
	 * onCheckedChanged need it set.
	 */
	public ACache cache;
	private CheckBox mail139Box;//139邮箱

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_remind);
		// Order matters: initData sets imDao and newsInRemind used by initSoundSection;
		// initSoundSection finds the voice and shake layouts that initCheckBoxes shows or hides;
		// cache must be set before initCheckBoxes, whose restore can trigger onCheckedChanged
		// writes.
		initData();
		initSoundSection();
		cache = ACache.get(this);
		initCheckBoxes();
	}

	/**
	 * DESC： 初始化不同的提醒选择框
	 */
	private void initCheckBoxes() {
		// 邮箱提醒的checkbox
		mailboxAlertBox = (CheckBox) findViewById(R.id.mailbox_alert_box);
		// 任务提醒的checkbox
		taskAlertBox = (CheckBox) findViewById(R.id.task_alert_box);
		// 同事圈提醒的checkbox
		colleaguesCircleBox = (CheckBox) findViewById(R.id.colleagues_circle_box);
		// 本地通信录传记变化提醒的checkbox
		addressBookUpdateBox = (CheckBox) findViewById(R.id.address_book_update_box);
		// 通知提醒的checkbox
		noticeBox = (CheckBox) findViewById(R.id.checkBox_notice);
		// 公共预警的checkbox
		publicWarningBox = (CheckBox) findViewById(R.id.public_warning_box);
		//公共新应用提醒
		newAppPushBox = (CheckBox)findViewById(R.id.new_app_push_box);
		
		//139邮箱提醒
		mail139Box = (CheckBox) findViewById(R.id.mail_139box);

		remindAllCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		voiceRemindCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		shakeRemindCheckBox = (CheckBox) findViewById(R.id.checkBox3);

		// Listeners are attached before the stored states are restored below, so any setChecked
		// call that changes a box's state fires onCheckedChanged and writes the value back to its
		// store; a default applied for a missing entry is saved this way when it differs from the
		// box's state in the layout.
		voiceRemindCheckBox.setOnCheckedChangeListener(this);
		shakeRemindCheckBox.setOnCheckedChangeListener(this);
		mailboxAlertBox.setOnCheckedChangeListener(this);
		taskAlertBox.setOnCheckedChangeListener(this);
		colleaguesCircleBox.setOnCheckedChangeListener(this);
		addressBookUpdateBox.setOnCheckedChangeListener(this);
		noticeBox.setOnCheckedChangeListener(this);
		publicWarningBox.setOnCheckedChangeListener(this);
		mail139Box.setOnCheckedChangeListener(this);

		remindAllCheckBox.setOnCheckedChangeListener(this);
		newAppPushBox.setOnCheckedChangeListener(this);

		// 获取接收新消息提醒
		String strRemind = cache.getAsString(LoginUtil.getCurrentUserName() + "_REMIND_ALL1");
		// A missing entry means on: the voice and shake rows are shown and the box is checked. If
		// the box was unchecked, the listener also stores "true" and repeats the visibility
		// change.
		if (!TextUtils.isEmpty(strRemind)) {
			if (strRemind.equals("true")) {
				voiceRemindLayout.setVisibility(View.VISIBLE);
				shakeRemindLayout.setVisibility(View.VISIBLE);
				remindAllCheckBox.setChecked(true);
			} else {
				voiceRemindLayout.setVisibility(View.GONE);
				shakeRemindLayout.setVisibility(View.GONE);
				remindAllCheckBox.setChecked(false);
			}
		} else {
			voiceRemindLayout.setVisibility(View.VISIBLE);
			shakeRemindLayout.setVisibility(View.VISIBLE);
			remindAllCheckBox.setChecked(true);
		}

		String strVoiceRemind = cache.getAsString(LoginUtil.getCurrentUserName() + "_VOICE_REMIND");
		String strShakeRemind = cache.getAsString(LoginUtil.getCurrentUserName() + "_SHAKE_REMIND");

		// Voice and shake default to checked when unset; any stored value other than "true"
		// unchecks them.
		if (!TextUtils.isEmpty(strVoiceRemind)) {
			if (strVoiceRemind.equals("true")) {
				voiceRemindCheckBox.setChecked(true);
			} else {
				voiceRemindCheckBox.setChecked(false);
			}
		} else {
			voiceRemindCheckBox.setChecked(true);
		}

		if (!TextUtils.isEmpty(strShakeRemind)) {
			if (strShakeRemind.equals("true")) {
				shakeRemindCheckBox.setChecked(true);
			} else {
				shakeRemindCheckBox.setChecked(false);
			}
		} else {
			shakeRemindCheckBox.setChecked(true);
		}

		// These category settings come from SPUtils, not ACache. The stored key can differ from
		// the view id: the new-app box uses "public_app_push" and the 139 box uses
		// "mailbox_alert139".
		String strTaskAlert = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "task_alert_box");
		String strColleaguesCircle = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "colleagues_circle_box");
		String strAddressBookUpdate = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "address_book_update_box");
		String strCheckBoxNotice = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "checkBox_notice");
		String strPublicWarning = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "public_warning_box");
		String strMailboxAlertBox = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "mailbox_alert_box");
		
		String strNewAppPush = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName()
				+ "public_app_push");
		
		String strMail139 = SPUtils.getString3(ctx, LoginUtil.getCurrentUserName() + "mailbox_alert139");// 139邮箱提醒
		// Unlike the other categories, 139 mail and new app push default to unchecked when no
		// value is stored.
		if(!TextUtils.isEmpty(strMail139)){
			if(strMail139.equals("true")){
				mail139Box.setChecked(true);
			}else{
				mail139Box.setChecked(false);
			}
		}else{
			mail139Box.setChecked(false);
		}
		
		if(!TextUtils.isEmpty(strNewAppPush)){
			if(strNewAppPush.equals("true")){
				newAppPushBox.setChecked(true);
			}else{
				newAppPushBox.setChecked(false);
			}
		}else{
			newAppPushBox.setChecked(false);
		}
		
		// The remaining five categories default to checked when unset; for example a first visit
		// with an empty store checks all five, and because the listener is already attached, each
		// box that flips writes "true".
		if (!TextUtils.isEmpty(strMailboxAlertBox)) {
			if (strMailboxAlertBox.equals("true")) {
				mailboxAlertBox.setChecked(true);
			} else {
				mailboxAlertBox.setChecked(false);
			}
		} else {
			mailboxAlertBox.setChecked(true);// 默认值设为true
		}

		if (!TextUtils.isEmpty(strTaskAlert)) {
			if (strTaskAlert.equals("true")) {
				taskAlertBox.setChecked(true);
			} else {
				taskAlertBox.setChecked(false);
			}
		} else {
			taskAlertBox.setChecked(true);// 默认值设为true
		}

		if (!TextUtils.isEmpty(strColleaguesCircle)) {
			if (strColleaguesCircle.equals("true")) {
				colleaguesCircleBox.setChecked(true);
			} else {
				colleaguesCircleBox.setChecked(false);
			}
		} else {
			colleaguesCircleBox.setChecked(true);// 默认值设为true
		}

		if (!TextUtils.isEmpty(strAddressBookUpdate)) {
			if (strAddressBookUpdate.equals("true")) {
				addressBookUpdateBox.setChecked(true);
			} else {
				addressBookUpdateBox.setChecked(false);
			}
		} else {
			addressBookUpdateBox.setChecked(true);// 默认值设为true
		}
		if (!TextUtils.isEmpty(strCheckBoxNotice)) {
			if (strCheckBoxNotice.equals("true")) {
				noticeBox.setChecked(true);
			} else {
				noticeBox.setChecked(false);
			}
		} else {
			noticeBox.setChecked(true);// 默认值设为true
		}

		if (!TextUtils.isEmpty(strPublicWarning)) {
			if (strPublicWarning.equals("true")) {
				publicWarningBox.setChecked(true);
			} else {
				publicWarningBox.setChecked(false);
			}
		} else {
			publicWarningBox.setChecked(true);// 默认值设为true
		}
	}

	/**
	 * DESC：初始化新消息铃声部分
	 * 
	 * @return void
	 */
	private void initSoundSection() {
		soundNameText = (TextView) findViewById(R.id.tv_sound_name);
		voiceRemindLayout = (LinearLayout)findViewById(R.id.more_set_voice_remind);
		shakeRemindLayout = (LinearLayout)findViewById(R.id.more_set_shake_remind);
		soundLayout = (LinearLayout) findViewById(R.id.ll_sound);

		soundLayout.setOnClickListener(this);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
		findViewById(R.id.more_set_msg_disturb).setOnClickListener(this);
		// A null newsInRemind is skipped here as in initData, leaving the sound label unset.
		if (newsInRemind == null) {
			return;
		}
		// An empty sound is replaced by Constant.defaultLabel and saved through imDao before the
		// label is shown; VWTUtils.getSoundName turns the stored sound into the displayed text.
		if (VWTUtils.isEmpty(newsInRemind.getSound())) {
			newsInRemind.setSound(Constant.defaultLabel);
			imDao.saveRemindSettings(newsInRemind);
		}
		soundNameText.setText(VWTUtils.getSoundName(newsInRemind.getSound()));
	}

	/**
	 * DESC：初始化提醒设置相关数据
	 * 
	 * @return void
	 */
	private void initData() {
		imDao = IMDao.getInstance();
		newsInRemind = VWeChatApplication.getInstance().getNewsRemind();
		weixinService = new WeixinService();
		// Null-guarded: with no bean in the application nothing is saved here, and
		// initSoundSection and onActivityResult skip the sound label.
		if (newsInRemind != null && VWTUtils.isEmpty(newsInRemind.getSound())) {
			newsInRemind.setSound(Constant.defaultLabel);// 存储默认的提示音地址
			imDao.saveRemindSettings(newsInRemind);// 在本地存储对应的提示音地址
		}
	}

	@Override
	public void onClick(View v) {
		// Created on every click but used only by the ll_sound case.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.more_back_btn:// 返回
				finish();
				break;
			case R.id.more_set_msg_disturb:// 免打扰设置
				startActivity(new Intent(this, NoTroubleActivity.class));
				break;
			case R.id.ll_sound:// 新消息铃声
				intent.setClass(this, ChooseSoundActivity.class);
				// Request code 3 is the one onActivityResult handles.
				startActivityForResult(intent, 3);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bean is re-read from the application whatever the resultCode, and data is not
		// examined; the label is refreshed from whatever sound the application now holds, with the
		// same empty-sound default as initSoundSection.
		newsInRemind = VWeChatApplication.getInstance().getNewsRemind();
		switch (requestCode) {
		case 3:
			if (newsInRemind == null) {
				break;
			}
			if (VWTUtils.isEmpty(newsInRemind.getSound())) {
				newsInRemind.setSound(Constant.defaultLabel);// 存储默认的提示音地址
				imDao.saveRemindSettings(newsInRemind);// 在本地存储对应的提示音地址
			}
			soundNameText.setText(VWTUtils.getSoundName(newsInRemind.getSound()));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent it = new Intent("com.calnolor.jttxl.V2");

		// Read through SPUtils with the application context rather than the activity.
		String strTaskAlert = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName() + "task_alert_box");// 任务提醒
		String strCheckBoxNotice = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName() + "checkBox_notice");// 通知提醒

		// The notice setting is examined only when the task entry is empty. For example: task
		// "true" sends type 10; task "false" with notice "true" sends nothing; task empty with
		// notice "true" sends type 12; both empty sends nothing.
		if (!TextUtils.isEmpty(strTaskAlert)) {
			if (strTaskAlert.equals("true")) {
				it.putExtra("type", 10);
				sendBroadcast(it);
			}
		} else if (!TextUtils.isEmpty(strCheckBoxNotice)) {
			if (strCheckBoxNotice.equals("true")) {
				it.putExtra("type", 12);
				sendBroadcast(it);
			}
		}
	}

	/**
	 * 选中修改当前选项的值
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case writes the new state as a "true"/"false" string to the same store and key that
		// initCheckBoxes reads, so a restore and a user tap take one path. The task and notice
		// broadcasts are sent only from onResume, not here.
		switch (buttonView.getId()) {
			case R.id.checkBox1:
				// The master box also hides the voice and shake rows when unchecked; their own
				// stored values are kept.
				if (isChecked) {
					cache.put(LoginUtil.getCurrentUserName() + "_REMIND_ALL1", "true");
					voiceRemindLayout.setVisibility(LinearLayout.VISIBLE);
					shakeRemindLayout.setVisibility(LinearLayout.VISIBLE);
				} else {
					cache.put(LoginUtil.getCurrentUserName() + "_REMIND_ALL1", "false");
					voiceRemindLayout.setVisibility(LinearLayout.GONE);
					shakeRemindLayout.setVisibility(LinearLayout.GONE);
				}
				break;
			case R.id.checkBox2:
				if (isChecked) {
					cache.put(LoginUtil.getCurrentUserName() + "_VOICE_REMIND", "true");
				} else {
					cache.put(LoginUtil.getCurrentUserName() + "_VOICE_REMIND", "false");
				}
				break;
			case R.id.checkBox3:
				if (isChecked) {
					cache.put(LoginUtil.getCurrentUserName() + "_SHAKE_REMIND", "true");
				} else {
					cache.put(LoginUtil.getCurrentUserName() + "_SHAKE_REMIND", "false");
				}
				break;
			case R.id.mailbox_alert_box:
				if (isChecked) {
					// This key, mailbox_alert_box, is separate from mailbox_alert139 used by the
					// 139 box below.
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "mailbox_alert_box", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "mailbox_alert_box", "false");
				}
				break;
			case R.id.checkBox_notice:
				if (isChecked) {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "checkBox_notice", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "checkBox_notice", "false");
				}
				break;
			case R.id.task_alert_box:
				if (isChecked) {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "task_alert_box", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "task_alert_box", "false");
				}
				break;
			case R.id.colleagues_circle_box:
				if (isChecked) {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "colleagues_circle_box", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "colleagues_circle_box", "false");
				}
				break;
			case R.id.address_book_update_box:
				if (isChecked) {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "address_book_update_box", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "address_book_update_box", "false");
				}
				break;
			case R.id.public_warning_box:
				if (isChecked) {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "public_warning_box", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "public_warning_box", "false");
				}
				break;
			case R.id.mail_139box:// 139邮箱消息提醒
				if (isChecked) {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "mailbox_alert139", "true");
				} else {
					SPUtils.put(ctx, LoginUtil.getCurrentUserName() + "mailbox_alert139", "false");
				}
				break;
			case R.id.new_app_push_box://新应用推送
				if(isChecked){
					// The key is public_app_push, not the view id name, matching the read in
					// initCheckBoxes.
					SPUtils.put(ctx, LoginUtil.getCurrentUserName()
							+ "public_app_push", "true");
				}else{
					SPUtils.put(ctx, LoginUtil.getCurrentUserName()
							+ "public_app_push", "false");
				}
				break;
				
		}
	}
}
