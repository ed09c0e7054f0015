/*
 * Shows and edits the settings of one chat, one-to-one when the type extra is "1" and group
 * otherwise: a member grid plus rows for pinning, muting, group name, background, search, clearing
 * history, QR code and leaving the group. onCreate takes the chat id and members from the intent
 * or from the stored chat-list row, then builds the grid and wires the rows. Member changes go to
 * the server through GroupOp; success callbacks write the returned group into the stored row and
 * the members list, then post to refreshHandler to redraw. Per-chat flags live in ACache under
 * keys built from the chat id, pinning lives in SharedPreferences, and on back the screen returns
 * name, clear flag and members to its caller.
 */
package com.calnolor.jttxl.ui.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.groupmanage.view.GroupDeleteMemberActivity;
import com.calnolor.jttxl.netty.bean.TaskGroup;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.model.MemberBasicModel;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen state is held in fields shared by the lifecycle methods, click listeners, server
 * callbacks and the two handlers; members is the list they all read and rewrite.
 */
public class IMConfigActivity extends BaseActivity {
	private ACache cache;
	private RelativeLayout changeGroupNameLayout;
	private RelativeLayout soundLayout;
	private ImageView soundImage;
	/**
	 * taskId is the chat id, used as cache key suffix, pinned-chat value and, parsed as a long, as
	 * the server group id.
	 */
	private String taskId, taskName = "";
	private String chatType = "0";
	// 关闭消息提醒
	private boolean isShutMsgAlert = false;
	/**
	 * Member ids in display order; every grid cell stores its index into this list as its tag, so
	 * the list and the grid must be rebuilt together.
	 */
	private ArrayList<String> members;
	/**
	 * Current user's number from the intent, used only as the prefix of the mute cache key and
	 * passed on to child screens.
	 */
	private String currentNum ;
	/**
	 * When true, every cell shows its minus badge, taps on a cell remove that member, and the add
	 * and remove buttons are left out of the grid.
	 */
	private boolean memberEditMode = false;
	/**
	 * Set only by a successful rename result, so the back key returns the name only when it
	 * changed.
	 */
	private boolean groupNameChanged = false;
	private boolean chatCleared = false;
	private ImageView groupNameImage;
	/**
	 * Request codes matched in onActivityResult; the find-chat and QR screens are started with a
	 * literal 4, which falls to the default case.
	 */
	private final int requestChatBg = 1, requestGroupName = 2, requestDetailSetting = 3, requestAddMembers = 5, requestDeleteMembers = 6;

	/**
	 * Creator id; only this user gets the rename row and the remove-member button. For group chats
	 * it is replaced by the stored row's reserve2.
	 */
	private String creatorTel = "";
	/**
	 * Closes this screen when a "My_Close_AboutInfo" broadcast with type 1 carries this chat's id
	 * as closeId.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				String taskId = intent.getStringExtra("closeId");
				if (IMConfigActivity.this.taskId.equals(taskId)) {
					finish();
				}
			}

		}
	};
	MessageManager messageManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id check comes before any registration or layout, so an intent without taskId
		// finishes with nothing registered; onDestroy relies on this.
		currentNum = getIntent().getStringExtra("currentNum");
		taskId = getIntent().getStringExtra("taskId");
		if (taskId == null || "".equals(taskId)) {
			finish();
			return;
		}
		cache = ACache.get(this);
		messageManager = MessageManager.getInstance(this);
		// Registered only after the id check passed; onDestroy unregisters under the same
		// non-empty test, so the two stay paired even when the group branch below finishes early.
		registerReceiver(closeReceiver, new IntentFilter("My_Close_AboutInfo"));
		members = new ArrayList<String>();

		// The mute flag is stored as the string "true" under currentNum + taskId; a missing or
		// other value leaves muting off.
		String cacheData = cache.getAsString(currentNum + taskId);
		if (cacheData != null) {
			if ("true".equals(cacheData)) {
				isShutMsgAlert = true;
			}
		}

		chatType = getIntent().getStringExtra("type");
		taskName = getIntent().getStringExtra("taskName");
		creatorTel = getIntent().getStringExtra("senderId");
		// One-to-one chats take members from the taskPhone extra split on ';', group chats from
		// the stored row's reserve1 split on ','. onKeyDown sends members back joined with ';'.
		if ("1".equals(chatType)) {
			setContentView(R.layout.im_config);
			String senderNumbers = this.getIntent().getStringExtra("taskPhone");
			// A single number with no ';' gives a one-element list.
			String senderNumber[] = senderNumbers.split(";");
			for (String tel : senderNumber) {
				members.add(tel);
			}

			// 初始化铃声
			initSoundSwitch();
		} else {
			setContentView(R.layout.im_config_group);
			// Group chats need a stored chat-list row for this chat and user; without one the
			// screen closes before any view is built.
			ChatListInfo chatListInfo = messageManager.getChatListInfo(taskId, LoginUtil.getMemberId(ctx));
			if (chatListInfo == null) {
				finish();
				return;
			}
			// reserve1 holds the comma-separated member ids and reserve2 the creator id, the same
			// fields saveGroupInfo writes back after each server change.
			String taskPhone = chatListInfo.getReserve1();
			creatorTel = chatListInfo.getReserve2();
			String senderNumber[] = taskPhone.split(",");
			members.addAll(Arrays.asList(senderNumber));
		}

		// 更新标题栏中成员人数
		updateTitleCount();
		initHeader();
		initClickListeners();
	}

	@Override
	protected void onDestroy() {
		// Tells other screens through the "com.calnolor.jttxl.V2" broadcast (type 1, msgId = chat
		// id) that this settings page closed.
		super.onDestroy();

		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 1);
		intent.putExtra("msgId", taskId);
		sendBroadcast(intent);
		if (taskId != null && !"".equals(taskId)) {
			this.unregisterReceiver(closeReceiver);
		}
	}

	/**
	 * Reads the per-chat sound flag from ACache under Constant.soundPrefix + taskId; only the
	 * exact string "true" turns it on, and empty or missing means off. The row itself is hidden,
	 * so the click toggle below only runs if something makes it visible.
	 */
	private void initSoundSwitch() {
		soundLayout = (RelativeLayout) findViewById(R.id.isNotSound);
		soundLayout.setVisibility(View.GONE);
		soundImage = (ImageView) findViewById(R.id.isNotSoundImageView);

		String cacheSoundDate = cache.getAsString(Constant.soundPrefix + taskId);
		if(cacheSoundDate!=null&&!"".equals(cacheSoundDate)){

			if(cacheSoundDate.equals("true")){
				soundImage.setBackgroundResource(R.drawable.group_selected);
				soundEnabled = true;
			}else{
				soundImage.setBackgroundResource(R.drawable.group_un_selected);
				soundEnabled = false;
			}

		}else{
			soundImage.setBackgroundResource(R.drawable.group_un_selected);
			soundEnabled = false;
		}

		soundLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, swaps the icon and stores "true" or "false" so the next
				// visit reads the same state.
				if (soundEnabled) {
					soundImage.setBackgroundResource(R.drawable.group_un_selected);
					cache.put(Constant.soundPrefix + taskId, "false");
					soundEnabled = false;
				} else {
					soundImage.setBackgroundResource(R.drawable.group_selected);
					cache.put(Constant.soundPrefix + taskId, "true");
					soundEnabled = true;
				}
			}
		});
	}

	/**
	 * Initialised to true but overwritten by initSoundSwitch in the one-to-one path; group chats
	 * never read it.
	 */
	boolean soundEnabled = true;

	/**
	 * Builds the member grid, wires the title's back button, shows the pin state and group name,
	 * then paints the mute row.
	 */
	private void initHeader() {
		// 添加“+”成员选项
		refreshMemberGrid();

		findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseGoBack();
			}
		});

		ImageView topChatImageView = (ImageView) findViewById(R.id.topChatImg);
		groupNameImage = (ImageView) findViewById(R.id.groupNameImageView);
		// The "topChatId" preferences keep at most one pinned chat per user, keyed by member id;
		// "-1" stands for none.
		SharedPreferences topChatId = this.getSharedPreferences("topChatId", 0);
		String chatId = topChatId.getString(LoginUtil.getMemberId(ctx), "-1");

		if (chatId.equals(taskId)) {
			topChatImageView.setBackgroundResource(R.drawable.on);
		} else {
			topChatImageView.setBackgroundResource(R.drawable.off);
		}

		TextView groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
		if (groupNameTextView != null) {
			// A null or empty name shows the placeholder text instead.
			if (taskName == null || "".equals(taskName)) {
				groupNameTextView.setText("未命名");
			} else {
				groupNameTextView.setText(taskName);
			}
		}
		refreshSettingViews();
	}

	/**
	 * Attaches the click handlers for each settings row; every row is looked up with a null check
	 * because the one-to-one and group layouts do not contain the same rows.
	 */
	private void initClickListeners() {
		LinearLayout gridLayout = (LinearLayout) findViewById(R.id.bgLinearLayout);
		gridLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeleteMemberPage(false);
			}
		});
		// 背景设置
		RelativeLayout setChatBgLayout = (RelativeLayout) findViewById(R.id.setChatBg);
		if (setChatBgLayout != null) {
			setChatBgLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent setBgIntent = new Intent(IMConfigActivity.this,
							SetChatBgActivity.class);
					setBgIntent.putExtra("taskId", taskId);
					startActivityForResult(setBgIntent, requestChatBg);
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}
		// 置顶聊天
		RelativeLayout topChatLayout = (RelativeLayout) findViewById(R.id.topChatRelative);
		if (topChatLayout != null) {
			topChatLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping pins this chat by storing its id for the current user, or unpins by
					// storing "-1" when this chat was already the pinned one; pinning here
					// replaces any other pinned chat.
					ImageView topChatImageView = (ImageView) findViewById(R.id.topChatImg);
					SharedPreferences topChatId = IMConfigActivity.this
							.getSharedPreferences("topChatId", 0);
					String chatId = topChatId.getString(LoginUtil.getMemberId(ctx), "-1");

					String taskId = "";
					if (chatId.equals(IMConfigActivity.this.taskId)) {
						topChatImageView.setBackgroundResource(R.drawable.off);
						taskId = "-1";
					} else {
						topChatImageView.setBackgroundResource(R.drawable.on);
						taskId = IMConfigActivity.this.taskId;
					}
					SharedPreferences.Editor editor = topChatId.edit();
					editor.putString(LoginUtil.getMemberId(ctx), taskId);
					// commit writes synchronously, so the chat list sees the new value as soon as
					// this screen returns.
					editor.commit();
				}
			});
		}

		// 群名称
		changeGroupNameLayout = (RelativeLayout) findViewById(R.id.changeGroupNameRelative);
		// Only the creator may rename; others see the arrow hidden and the row disabled.
		String num = LoginUtil.getCurrentMemberId();
		if (changeGroupNameLayout != null) {
			if (num.equals(creatorTel)) {
				changeGroupNameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent modifyGroupNameIntent = new Intent(
								IMConfigActivity.this,
								ChangeGroupNameActivity.class);
						modifyGroupNameIntent.putExtra("groupName", taskName);
						modifyGroupNameIntent.putExtra("taskId", taskId);
						startActivityForResult(modifyGroupNameIntent,
								requestGroupName);
						overridePendingTransition(R.anim.push_in,
								R.anim.push_out);
					}
				});
			} else {
				groupNameImage.setVisibility(View.INVISIBLE);
				changeGroupNameLayout.setEnabled(false);
			}
		}
		// 关闭消息提醒
		RelativeLayout isShutMsgAlertLayout = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
		if (isShutMsgAlertLayout != null) {
			isShutMsgAlertLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the mute flag; refreshSettingViews repaints the icon and persists the
					// new value to the cache.
					isShutMsgAlert = isShutMsgAlert == true ? false : true;
					refreshSettingViews();
				}
			});
		}
		// 未读提醒
		RelativeLayout detailSetLayout = (RelativeLayout) findViewById(R.id.detailSettingRelative);
		if (detailSetLayout != null) {
			detailSetLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent setIntent = new Intent(IMConfigActivity.this,
							GroupDetailSetting.class);
					setIntent.putExtra("taskId", taskId);
					setIntent.putExtra("currentNum", currentNum);
					startActivityForResult(setIntent, requestDetailSetting);
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}

		// 查找聊天内容
		RelativeLayout findChatRelativeLayout = (RelativeLayout) findViewById(R.id.findChatItemRelative);
		if (findChatRelativeLayout != null) {
			findChatRelativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent findIntent = new Intent(IMConfigActivity.this,
							FindChatActivity.class);
					findIntent.putExtra("taskId", taskId);
					findIntent.putExtra("taskName", taskName);
					findIntent.putExtra("currentNum", currentNum);
					startActivityForResult(findIntent, 4);
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}
		// 清除聊天记录
		RelativeLayout clearChatLayout = (RelativeLayout) findViewById(R.id.clearChatItemRelative);
		if (clearChatLayout != null) {
			clearChatLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							IMConfigActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("确定要清除聊天记录吗？")
							.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {

											// Deletes the stored messages for this chat and user
											// and resets its unread count; chatCleared makes the
											// back key report the clearing to the caller.
											MessageManager.getInstance(IMConfigActivity.this).clearChatList(taskId,
													LoginUtil.getMemberId(ctx));
											IMService.clearChatCount(taskId, IMConfigActivity.this);
											//通知UI清除记录
											chatCleared = true;
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.cancel();
											dialog.dismiss();
										}
									});

					AlertDialog alert = builder.create();
					// Skips showing the dialog when the activity is already finishing, since the
					// window could be gone.
					if (!IMConfigActivity.this.isFinishing())
						alert.show();
				}
			});
		}
		// 二维码
		RelativeLayout twoDimRelative = (RelativeLayout) findViewById(R.id.twoDimRelative);
		if (twoDimRelative != null) {
			twoDimRelative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent twoDimIntent = new Intent(IMConfigActivity.this,
							TwoDimensionalBarCodeActivity.class);
					twoDimIntent.putExtra("groupName", taskName);
					twoDimIntent.putExtra("taskId", taskId);
					// The member id list is passed whole as a serializable extra.
					twoDimIntent.putExtra("members", members);
					startActivityForResult(twoDimIntent, 4);
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}

		Button quitGroupButton = (Button) findViewById(R.id.quitGroupButton);
		if (quitGroupButton != null) {
			quitGroupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					quitGroup();
				}
			});
		}
	}

	/**
	 * Rebuilds the grid from members: four cells per row, one inflated cell per member with
	 * avatar, name and minus badge, then the add button and, for the creator with more than one
	 * member, the remove button in the next free slots. Example with 5 members: indices 0 to 3
	 * fill row 0, index 4 starts row 1 at slot 0, the add button takes row 1 slot 1 and the remove
	 * button slot 2. With 3 members the add button takes row 0 slot 3 and the remove button opens
	 * row 1.
	 */
	private void refreshMemberGrid(){
		LinearLayout groupLinear = (LinearLayout) findViewById(R.id.senderGroupLinear);
		groupLinear.removeAllViews();
		// Looks up name and avatar for all members in one call; ids without a result are shown as
		// unknown and collected for a server sync.
		WeixinService weixinService = new WeixinService();
		memberInfoMap = weixinService.getMemberBasicMap(members);
		unknownMemberIds = "";
		LinearLayout linearGroup = new LinearLayout(this);
		int i = 0;
		for (; i < members.size(); ++i) {
			// Row index and slot come from integer division and remainder by 4, e.g. i = 6 gives
			// row 1, slot 2.
			int linearPos = i / 4;
			int linearInsertPos = i % 4;

			// 每行第一个位置时新建一行
			if (linearInsertPos == 0) {
				linearGroup = this.createMemberRow();
				groupLinear.addView(linearGroup, linearPos);
			}
			// 添加成员位置
			RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.select_sender, null);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
			//添加点击移除成员操作
			linearLayout.setTag(i);
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(memberEditMode) {
						Integer position = (Integer) view.getTag();
						removeMemberAt(position);
					}
				}
			});

			// If a row refuses the slot index, that member is skipped entirely: no name, no avatar
			// and no entry in unknownMemberIds.
			try {
				linearGroup.addView(linearLayout, linearInsertPos);
			} catch (IndexOutOfBoundsException e) {
				continue;
			}
			MemberBasicModel memberBasic = memberInfoMap.get(members.get(i));
			ImageView imageView = (ImageView) linearLayout.getChildAt(0);
			String memberName = "";
			if(memberBasic == null){
				// Builds a comma-terminated list such as "A,B," that syncGroupMembers sends to the
				// server.
				unknownMemberIds += members.get(i) + ",";
				DefaultHeadUtil.getInstance().setHead("0","未知",imageView);
				memberName = "未知";
			}
			else {
				memberName = memberBasic.getMemberName();
				HeadIconLoader.getInstance().loadHeadIcon(memberBasic.getMemberId(), memberName, memberBasic.getAvatar(), imageView);
			}
			((TextView) linearLayout.getChildAt(1)).setText(memberName);
			//团队成员编辑模式的“-”显示
			View imBut = linearLayout.getChildAt(2);
			if(memberEditMode) imBut.setVisibility(View.VISIBLE);
			else imBut.setVisibility(View.INVISIBLE);
		}
		// The sync only starts when at least one id was unknown; its success callback redraws this
		// grid again through refreshHandler.
		syncGroupMembers(unknownMemberIds);
		// The lookup map is only needed while cells are filled, so it is emptied right after.
		memberInfoMap.clear();
		if(!memberEditMode) {// 添加成员位置
			// i equals members.size() here, so the add button goes in the first free slot after
			// the last member.
			int linearPos = i / 4;
			int linearInsertPos = i % 4;
			if (linearInsertPos == 0) {
				linearGroup = this.createMemberRow();
				groupLinear.addView(linearGroup, linearPos);
			}
			linearGroup.addView(createAddMemberButton(), linearInsertPos);
			//去除当前用户移除按钮
			String owner = LoginUtil.getMemberId(ctx);
			// Non-creators stop here and get no remove button.
			if(!owner.equals(creatorTel)) return;
			// 添加删除成员位置
			if(members.size() > 1 && owner.equals(creatorTel)) {
				// The remove button sits one slot after the add button, so pos = size + 1; when
				// that lands on a multiple of 4 a new row is opened first.
				int pos = i + 1, linearPos1 = pos / 4;
				int linearInsertPos1 = pos % 4;
				if (linearInsertPos1 == 0) {
					linearGroup = this.createMemberRow();
					groupLinear.addView(linearGroup, linearPos1);
				}
				linearGroup.addView(this.createRemoveMemberButton(), linearInsertPos1);
			}
		}
	}

	/**
	 * Created on the activity's thread without an explicit looper, so server callbacks that post
	 * message 1 here get the grid and title redrawn on the UI thread. Edit mode is dropped when
	 * one member or fewer remain.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(members.size() <= 1 ){
					memberEditMode = false;
				}
				refreshMemberGrid();
				//更新标题栏中成员人数
				updateTitleCount();
			}
		}
	};

	/**
	 * Sends the ids that had no local record to the server; on a non-empty reply the parsed group
	 * is saved locally and the grid redrawn. A chat id that does not parse as a number throws
	 * here.
	 */
	private void syncGroupMembers(String unknownMemberIds) {
		if(StringUtils.isEmpty(unknownMemberIds)) return;
		long taskId = new Long(this.taskId);
		GroupOp.getInstance(ctx).updateTaskMembers(taskId, LoginUtil.getMemberId(ctx), unknownMemberIds, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String response, long serverTime) {
				if (StringUtils.isNotEmpty(response)) {
					TaskGroup tg = JSON.parseObject(response, TaskGroup.class);
					tg.getCreateUserTel();
					if(tg != null) {
						saveGroupInfo(tg.getCreateUserTel(), tg, tg.getTaskId());
						refreshHandler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onFailure(int code, String reason) {

			}
		});
	}

	/**
	 * A result code of 99 from any child screen is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 99) {
			return;
		}
		switch (requestCode) {
			// A new background is handed straight to the caller and this screen closes so the chat
			// view can apply it.
			case requestChatBg:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case requestGroupName:
				if (resultCode == RESULT_OK) {
					groupNameChanged = true;
					TextView groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
					if (groupNameTextView != null) {
						taskName = data.getStringExtra("groupName");
						// A missing name in the result is shown as empty text.
						if (taskName == null) {
							taskName = "";
						}
						groupNameTextView.setText(taskName);
					}
				}
				break;
			case requestDetailSetting: {
				// The clear flag is taken from the detail-settings result on every return; on
				// RESULT_OK the result goes to the caller and this screen closes.
				boolean isClearChat = data.getBooleanExtra("isClearChat", false);
				chatCleared = isClearChat;
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			}
			case requestDeleteMembers:
				if (resultCode == RESULT_OK) {
					// The delete-members screen returns the remaining ids comma-separated; they
					// replace members and the grid is redrawn.
					String[] memArr = data.getStringExtra("extra_members").split(",");
					members.clear();
					members.addAll(Arrays.asList(memArr));
					refreshHandler.sendEmptyMessage(1);
				}
				break;
			case requestAddMembers:
				// Each picked entry is '#'-separated as built in createAddMemberButton
				// (name#tel#id#avatar#email), so index 2 is the member id; the current user is
				// dropped. Example: "Ann#139#42#x#y" contributes "42,".
				ArrayList<String> sendNums = data.getStringArrayListExtra("sendNames");
				StringBuffer newMembers = new StringBuffer();
				for (String value : sendNums) {
					String tel = value.split("#")[2];
					if (!tel.equals(LoginUtil.getMemberId(ctx))) {
						newMembers.append(tel).append(",");
					}
				}
				if (sendNums.size() > 0) {
					String appendMembers = newMembers.toString();
					addMembers(appendMembers);
				}
				break;
			default:
		}
	}

	/**
	 * A first back press, not a key repeat, returns the new name when renamed, the clear flag when
	 * history was cleared, and the current members joined with ';', then closes with the slide
	 * animation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (groupNameChanged) {
				intent.putExtra("groupName", taskName);
			}
			if(chatCleared){
				intent.putExtra("isClearChat", chatCleared);
			}
			intent.putExtra("taskPhone", joinMemberNames());//传回群成员集合
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return result;
	}

	LoadingDialog loadingDialog;

	/**
	 * Shows a blocking loading dialog, strips ids already in members from the comma list, and asks
	 * the server to add the rest. Example: members [A,B] and input "B,C," become ",B,C,,", then
	 * ",C,,", then "C," after trimming one comma at each end.
	 */
	private void addMembers(String addMember) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		long taskId = 0;
		try {
			taskId = new Long(this.taskId);
		} catch (NumberFormatException e) {
			return;
		}
		//去除老的人员
		addMember = "," + addMember + ",";
		for(int i = 0;i < members.size(); i++){
			addMember = addMember.replace(","+members.get(i)+",",",");
		}
		if(addMember.startsWith(",")) addMember = addMember.substring(1);
		if(addMember.endsWith(",")) addMember = addMember.substring(0,addMember.length()-1);

		final String finalAddMember = addMember;
		// On success the dialog closes, the returned group is saved, a group notice of kind 4
		// listing the added ids goes out with the server time minus one, and the grid is redrawn.
		GroupOp.getInstance(ctx).addTaskMembers(taskId, LoginUtil.getMemberId(ctx), addMember, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String response, long serverTime) {
				uiHandler.sendEmptyMessage(1);
				//群信息需要缓存
				TaskGroup tg = JSON.parseObject(response, TaskGroup.class);
				saveGroupInfo(tg.getCreateUserTel(), tg, tg.getTaskId());

				//发送notice
				ChatManager chatManager = new ChatManager(ctx);
				chatManager.sendGroupNotice(4, tg.getTaskId() + "", LoginUtil.getMemberId(ctx), finalAddMember, (serverTime - 1) + "", LoginUtil.getMemberId(ctx));
				refreshHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int code, String reason) {
				uiHandler.sendEmptyMessage(1);
				Message msg = new Message();
				msg.what = 2;
				if (code == 1) {
					msg.obj = "网络连接错误！";
				} else if (code == 2) {
					msg.obj = "请求超时！";
				} else if (code == -3001) {
					msg.obj = "您已不在该群组！";
					finish();
				} else {
					msg.obj = "群组加人失败！";
				}
				uiHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 退出群组
	 */
	private void quitGroup() {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		final String operator = LoginUtil.getMemberId(ctx);
		long taskId = new Long(this.taskId);
		// Leaving uses the remove call with the current user as both operator and removed member.
		GroupOp.getInstance(ctx).removeTaskMembers(taskId, operator, operator, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String response, long serverTime) {
				uiHandler.sendEmptyMessage(1);
				// On success the local chat-list row and its messages are deleted, the caller gets
				// QuitGroup = true, and a "com.calnolor.jttxl.V3" broadcast with type 99 and the
				// chat id lets other screens close this chat.
				messageManager.deleteListInfo(IMConfigActivity.this.taskId, LoginUtil.getMemberId(ctx));
                messageManager.clearChatList(IMConfigActivity.this.taskId,LoginUtil.getMemberId(ctx));
				Intent retData = new Intent();
				retData.putExtra("QuitGroup", true);
				setResult(RESULT_OK, retData);
				Intent intent = new Intent("com.calnolor.jttxl.V3");
				intent.putExtra("type", 99);
				intent.putExtra("closeId", IMConfigActivity.this.taskId);
				sendBroadcast(intent);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}

			@Override
			public void onFailure(int code, String reason) {
				uiHandler.sendEmptyMessage(1);
				Message msg = new Message();
				msg.what = 2;
				if (code == 1) {
					msg.obj = "网络连接错误！";
				} else if (code == 2) {
					msg.obj = "请求超时！";
				} else if (code == -3001) {
					msg.obj = "您已不在该群组！";
					finish();
				} else {
					msg.obj = "退出群组失败！";
				}
				uiHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 移除成员
	 * @param memberTel
	 */
	private void removeMember(final String memberTel) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		long taskId = new Long(this.taskId);
		// Removes one member as the current user; on success the returned group is saved, a kind-5
		// notice naming the removed id is sent with the server time minus one, and the grid is
		// redrawn.
		GroupOp.getInstance(ctx).removeTaskMembers(taskId, LoginUtil.getMemberId(ctx), memberTel, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String response, long serverTime) {
				uiHandler.sendEmptyMessage(1);
				//群信息需要缓存
				TaskGroup tg = JSON.parseObject(response, TaskGroup.class);
				saveGroupInfo(tg.getCreateUserTel(), tg, tg.getTaskId());
				//发送notice
				ChatManager chatManager = new ChatManager(ctx);
				chatManager.sendGroupNotice(5, taskId + "", LoginUtil.getMemberId(ctx), memberTel, (serverTime - 1) + "", LoginUtil.getMemberId(ctx));
				refreshHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int code, String reason) {
				uiHandler.sendEmptyMessage(1);
				Message msg = new Message();
				msg.what = 2;
				if (code == 1) {
					msg.obj = "网络连接错误！";
				} else if (code == 2) {
					msg.obj = "请求超时！";
				} else if (code == -3001) {
					msg.obj = "您已不在该群组！";
					finish();
				} else {
					msg.obj = "移除人员失败！";
				}
				uiHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Writes the server's member list and creator into the stored chat-list row (reserve1,
	 * reserve2), restores a row marked deleted, then replaces creatorTel and members in memory so
	 * the next grid rebuild shows the server's view.
	 */
	private void saveGroupInfo(String creator, TaskGroup tg, long taskId) {
		final String loginNum = LoginUtil.getMemberId(ctx);
		ChatListInfo listInfo = messageManager.getChatListInfo(taskId + "", loginNum);
		if(listInfo != null) {
			listInfo.setLoginNum(loginNum);
			listInfo.setReserve1(tg.getTaskMembers());//成员集合加入
			listInfo.setReserve2(tg.getCreateUserTel());//群主加入
			if("true".equals(listInfo.getIsDel())) {
				listInfo.setIsDel("false");
			}
			messageManager.updateListInfoSender(listInfo);
		}
		creatorTel = creator;
		// The server's members are taken as a comma-separated string, the same format onCreate
		// reads from reserve1.
		String[] memberArray = tg.getTaskMembers().split(",");
		members.clear();
		members.addAll(Arrays.asList(memberArray));
	}

	/**
	 *按索引移除成员条目
	 */
	private void removeMemberAt(int position) {
		// Indices at or past the end, e.g. from a cell built before the list shrank, are ignored;
		// the current user cannot remove themself.
		if( position < members.size() ) {
			if(LoginUtil.getMemberId(ctx).equals(members.get(position))){
				//不能移除自己
				Toast.makeText(this, "不允许移除自己", Toast.LENGTH_SHORT).show();
			}
			else {
				removeMember(members.get(position));
			}
		}
	}

	/**
	 * 刷新所有设置项的View
	 */
	private void refreshSettingViews() {
		ImageView isShutMsgAlertImageView = (ImageView) findViewById(R.id.isShutMsgAlertImageView);
		if (isShutMsgAlertImageView != null) {
			if (isShutMsgAlert) {
				isShutMsgAlertImageView.setBackgroundResource(R.drawable.group_selected);
				cache.put(currentNum + taskId, "true");
				cache.put(Constant.soundPrefix + taskId, "true");
			} else {
				isShutMsgAlertImageView.setBackgroundResource(R.drawable.group_un_selected);
				cache.put(currentNum + taskId, "false");
				cache.put(Constant.soundPrefix + taskId, "false");
			}
		}
		RelativeLayout notShowUnReadCountRelative = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
		if (notShowUnReadCountRelative != null) {
			// The separate unread-count row is always hidden on this screen.
			notShowUnReadCountRelative.setVisibility(View.GONE);
		}
	}

	/**
	 * The add button opens the contact selector preloaded with every current member except the
	 * user, each encoded as name#tel#id#avatar#email; members with no local record are left out of
	 * the preload. The selection comes back under requestAddMembers.
	 */
	private View createAddMemberButton(){
		ImageButton button = new ImageButton(this);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.gravity = Gravity.CENTER;
		p1.setMargins(0, DensityUtils.dp2px(this, 5), 0, 0);
		button.setLayoutParams(p1);
		button.setBackgroundResource(R.drawable.group_add_member);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> checkedItems = new ArrayList<String>();
				WeixinService weixinService = new WeixinService();
				for (String value : members) {
					if (!value.equals(LoginUtil.getMemberId(ctx))) {//本人不显示
						WeixinInfo weixinInfo = weixinService
								.getMemberById(value, IMConfigActivity.this);
						if (weixinInfo != null) {
							checkedItems.add(weixinInfo.getMemberName() + "#"
									+ weixinInfo.getTelNum() + "#"
									+ weixinInfo.getId() + "#"
									+ weixinInfo.getAvatar() + "#"
									+ weixinInfo.getEmail());
						}
					}
				}
				Intent selectSenderIntent = new Intent(
						ctx,
						AddressMainSelectorActivity.class);
				selectSenderIntent.putStringArrayListExtra("sendName",
						checkedItems);
				// isSingle is true for one-to-one chats.
				selectSenderIntent.putExtra("isSingle", "1".equals(IMConfigActivity.this.chatType));
				selectSenderIntent.putExtra("closeId", IMConfigActivity.this.taskId);
				selectSenderIntent.putExtra("type", 2);
				selectSenderIntent.putExtra("hideGroup",true);
				selectSenderIntent.putExtra("isAllDepart", true);
				selectSenderIntent.putExtra("initCount", 1);
				//选择人员
				IMConfigActivity.this.startActivityForResult(selectSenderIntent, requestAddMembers);
			}
		});

		// Wrapped in a weight-1 column so it takes one of the row's four equal slots like a member
		// cell.
		LinearLayout addMemberLinear = this.createMemberColumn();
		addMemberLinear.addView(button);
		return addMemberLinear;
	}

	/**
	 * Same layout as the add button; tapping opens the delete-members screen with the current
	 * list.
	 */
	private View createRemoveMemberButton(){
		ImageButton button = new ImageButton(this);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.gravity = Gravity.CENTER;
		p1.setMargins(0, DensityUtils.dp2px(this, 5), 0, 0);
		button.setLayoutParams(p1);
		button.setBackgroundResource(R.drawable.group_minus_member);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openDeleteMemberPage(true);
			}
		});

		LinearLayout addMemberLinear = this.createMemberColumn();
		addMemberLinear.addView(button);
		return addMemberLinear;
	}

	/**
	 * Zero width with weight 1 means the width comes entirely from the row's weight sum.
	 */
	private LinearLayout createMemberColumn(){
		LinearLayout col = new LinearLayout(this);
		col.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		col.setOrientation(LinearLayout.VERTICAL);
		return col;
	}

	private LinearLayout createMemberRow(){
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Weight sum 4 with weight-1 children gives four equal columns, and a row that is not full
		// keeps its empty slots blank instead of stretching.
		row.setWeightSum(4);
		row.setPadding(5, 5, 5, 5);
		return row;
	}

	private void openDeleteMemberPage(boolean flag){
		if(flag) {
			GroupDeleteMemberActivity.start(this, members, taskId, requestDeleteMembers);
		}
	}

	/**
	 * Joins members with ';', e.g. [A,B] gives "A;B" and an empty list gives "".
	 */
	private String joinMemberNames(){
		StringBuffer sb = new StringBuffer();
		for (String m : members) {
			sb.append(m).append(";");
		}
		// Drops the trailing separator left by the loop.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Message 1 closes the loading dialog if one is showing; message 2 shows msg.obj as a short
	 * toast. Server callbacks post here so the UI work runs on the activity's thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1://关闭进度条
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
						loadingDialog.dismiss();
					}
					break;
				case 2://错误提示信息
					String errMsg = msg.obj + "";
					showToast4(errMsg);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void showToast4(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	//member信息
	Map<String, MemberBasicModel> memberInfoMap = new HashMap<String, MemberBasicModel>();//成员id-MemberBasicModel
	/**
	 * Rebuilt by each refreshMemberGrid call; stays empty when every member was found.
	 */
	String unknownMemberIds = "";//没有查询到成员信息的ids
	/**
	 * The count is written only for groups of more than two or for one-to-one chats; otherwise the
	 * layout's own title text stays.
	 */
	private void updateTitleCount(){
		TextView chatTitleCountText = (TextView) findViewById(R.id.title);
		if(chatTitleCountText != null) {
			if(members.size() > 2 || "1".equals(chatType)) {
				chatTitleCountText.setText("聊天信息(" + members.size()+ "人)");
			}
		}
	}
}
