package com.calnolor.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.file.AudioFileManager;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.im.file.SoundMeter;
import com.calnolor.im.util.DateUtil;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.activity.widget.EmojiconEditText;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.nim.utily.UnicodeUtily;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * 群发: a send group (chat type 3, JID "id@group.127.0.0.1"). A message is sent as one chat
 * message to each member; the group and its messages are kept locally (IMSQLiteTemplate). Its
 * listeners and tasks are the classes around it in this package (BackClickListener,
 * SendClickListener, LocalAsyncTask, ...).
 */
public class GroupChattingActivity extends BaseActivity {
	static IMSQLiteTemplate sqlTemplate = null;
	static String chatJid = "";
	static int chatType = 3;

	String groupId;
	String chatTitle;
	List<Employee> members = new ArrayList<Employee>();
	List<String> memberJids = new ArrayList<String>();
	List<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
	ChatMsgViewAdapter chatAdapter;
	XmppConnectionManager xmppConnectionManager;
	MessageHandler handler = new MessageHandler(this);
	int pageNumber = 0;
	int pageSize = 20;

	private TextView titleText;
	View offlineBar;
	View topLayout;
	TextView hintText;
	PullToRefreshListView refreshView;
	ListView messageList;
	EmojiconEditText inputEdit;
	Button emojiToggle;
	View emojiButton;
	View emojiPanel;
	ViewPager emojiPager;
	GridView emojiGrid1;
	GridView emojiGrid2;
	GridView emojiGrid3;
	GridView emojiButtonGrid;
	List<View> pageDots = new ArrayList<View>();
	int pageIndex = 0;
	boolean sendTabSelected = true;
	String photoPath;

	/** records the voice clip; its loudness is shown while recording */
	SoundMeter soundMeter = new SoundMeter();
	LocationRunnable voiceLevelRunnable = new LocationRunnable(this);
	private ProgressBar voiceLevelBar;
	private String recordingName;
	private String recordingPath;

	private NetworkReceiver networkReceiver;
	private PacketListener subscribeListener;

	/**
	 * Whether the member is still in the address book (a person no longer there is taken out of
	 * the group before sending).
	 */
	static boolean isGroupMember(String memberJid) {
		Employee employee = IMSQLiteTemplate.getEmployeeByMobile(memberJid.split("@")[0]);
		return employee != null && employee.getName() != null;
	}

	/** Takes the member out of the group's stored member list. */
	static void deleteMember(String memberJid) {
		String mobile = memberJid.split("@")[0];
		String group = chatJid.split("@")[0];
		List<Employee> current = IMSQLiteTemplate.getGroupMembers(group);
		if (current == null) {
			return;
		}
		List<HashMap<String, Object>> remaining = new ArrayList<HashMap<String, Object>>();
		for (Employee employee : current) {
			if (mobile.equals(employee.getMobile())) {
				continue;
			}
			HashMap<String, Object> member = new HashMap<String, Object>();
			member.put("mobile", employee.getMobile());
			member.put("name", employee.getName());
			member.put("id", employee.getEmpid());
			remaining.add(member);
		}
		IMSQLiteTemplate.saveGroup(group, IMSQLiteTemplate.getGroupName(group),
				IMSQLiteTemplate.getGroupName(group), remaining, "1", IMSQLiteTemplate.getCurrentMobile());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_chatting);
		chatJid = getIntent().getStringExtra("params");
		chatType = getIntent().getIntExtra("chatType", 3);
		groupId = chatJid.split("@")[0];
		if (sqlTemplate == null) {
			sqlTemplate = IMSQLiteTemplate.getInstance(DBManager.getInstance(this, Constants.getDatabaseName()));
		}
		xmppConnectionManager = XmppConnectionManager.getInstance();

		titleText = (TextView) findViewById(R.id.group_chat_title);
		offlineBar = findViewById(R.id.group_offline_bar);
		topLayout = findViewById(R.id.group_top_layout);
		hintText = (TextView) findViewById(R.id.group_hint_text);
		refreshView = (PullToRefreshListView) findViewById(R.id.group_refresh_list);
		messageList = refreshView.getRefreshableView();
		inputEdit = (EmojiconEditText) findViewById(R.id.group_input_edit);
		emojiToggle = (Button) findViewById(R.id.group_emoji_toggle);
		emojiButton = findViewById(R.id.group_emoji_button);
		emojiPanel = findViewById(R.id.group_emoji_panel);
		emojiPager = (ViewPager) findViewById(R.id.group_emoji_pager);
		voiceLevelBar = (ProgressBar) findViewById(R.id.group_voice_level);

		chatAdapter = new ChatMsgViewAdapter(this, messages);
		chatAdapter.setUploadListener(new ChatMsgViewAdapter.UploadListener() {
			@Override
			public void onUploaded(ChatMsgEntity entity, String result) {
				sendToMembers(entity);
			}
		});
		messageList.setAdapter(chatAdapter);
		messageList.setOnItemClickListener(new ListItemClickListener(this));
		refreshView.setOnRefreshListener(new RefreshListener(this));

		findViewById(R.id.group_chat_back).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.group_chat_setting).setOnClickListener(new OpenSettingListener(this));
		findViewById(R.id.group_show_add).setOnClickListener(new ShowAddTabListener(this));
		findViewById(R.id.group_show_send).setOnClickListener(new ShowSendTabListener(this));
		findViewById(R.id.group_send).setOnClickListener(new SendClickListener(this));
		findViewById(R.id.group_more_toggle).setOnClickListener(new ToggleListClickListener(this));
		findViewById(R.id.group_pick_image).setOnClickListener(new PickImageListener(this));
		findViewById(R.id.group_take_photo).setOnClickListener(new TakePhotoListener(this));
		emojiToggle.setOnClickListener(new EmojiToggleListener(this));
		emojiButton.setOnClickListener(new EmojiToggleClickListener(this));
		inputEdit.setOnTouchListener(new NoopTouchListener(this));
		inputEdit.setOnClickListener(new HideEmojiListener(this));
		inputEdit.setPasteListener(new PasteListener(this));
		findViewById(R.id.group_voice_press).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecording(event.getAction() == MotionEvent.ACTION_UP);
				}
				return true;
			}
		});

		emojiGrid1 = ChattingActivity.emojiGrid(this, 0);
		emojiGrid2 = ChattingActivity.emojiGrid(this, 1);
		emojiGrid3 = ChattingActivity.emojiGrid(this, 2);
		emojiButtonGrid = ChattingActivity.emojiGrid(this, 3);
		List<View> pages = new ArrayList<View>();
		pages.add(emojiGrid1);
		pages.add(emojiGrid2);
		pages.add(emojiGrid3);
		pages.add(emojiButtonGrid);
		emojiPager.setAdapter(new ViewPagerAdapter(pages));
		emojiPager.setOnPageChangeListener(new PageChangeListener(this));
		LinearLayout dots = (LinearLayout) findViewById(R.id.group_emoji_dots);
		for (int i = 0; i < dots.getChildCount(); i++) {
			pageDots.add(dots.getChildAt(i));
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		inputEdit.setText(prefs.getString("etSendText", ""));
		prefs.edit().remove("etSendText").commit();

		updateGroupName(IMSQLiteTemplate.getGroupName(groupId));

		networkReceiver = new NetworkReceiver(this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.calnolor.im.action.Group_multi_clear");
		filter.addAction("com.calnolor.im.action.Group_Exit");
		registerReceiver(networkReceiver, filter);
		XMPPConnection connection = xmppConnectionManager.getConnection();
		subscribeListener = new SubscribePacketListener(this, connection);
		connection.addPacketListener(subscribeListener, new PacketTypeFilter(Presence.class));

		handler.post(new ReloadRunnable(this));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		xmppConnectionManager.getConnection().removePacketListener(subscribeListener);
		handler.removeCallbacks(voiceLevelRunnable);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 25 && data != null) {
			String path = ImgCacheManager.getImagePath(this, data);
			if (path != null) {
				sendImage(path);
			}
		} else if (requestCode == 24 && photoPath != null) {
			sendImage(photoPath);
		}
	}

	final boolean isConnected() {
		return xmppConnectionManager.isConnected();
	}

	/** Loads the first page of the messages again. */
	final void reload() {
		messages.clear();
		pageNumber = 0;
		new LocalAsyncTask(this).execute();
	}

	final void updateGroupName(String name) {
		chatTitle = name;
		titleText.setText(name);
		IMSQLiteTemplate.updateGroupName(name, groupId);
	}

	/** Shows the loudness of the voice being recorded. */
	final void updateVoiceLevel(double amplitude) {
		voiceLevelBar.setProgress((int) Math.min(amplitude, voiceLevelBar.getMax()));
	}

	/** Sends the text of the input to every member (GroupMessageThread clears the input). */
	final void sendMessage() {
		ChatMsgEntity entity = newOwnMessage(0, inputEdit.getText().toString());
		entity.setStatus(isConnected() ? 1 : 2);
		sqlTemplate.saveMessageAsync(entity);
		messages.add(entity);
		chatAdapter.notifyDataChanged();
		new GroupMessageThread(this, entity).start();
	}

	/** Sends a failed message to every member again. */
	final void resendMessage(ChatMsgEntity entity) {
		entity.setStatus(0);
		chatAdapter.notifyDataChanged();
		sendToMembers(entity);
	}

	/** An own message of the kind (0 text, 1 picture, 3 voice): text in content, date in time. */
	private ChatMsgEntity newOwnMessage(int direction, String body) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setName(UUID.randomUUID().toString());
		entity.setMsgType(0);
		entity.setChatType(chatType);
		entity.setDirection(direction);
		entity.setStatus(0);
		entity.setFilePath("0");
		entity.setContent(body);
		entity.setTime(DateUtil.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
		entity.setJid(IMSQLiteTemplate.getCurrentMobile() + "@127.0.0.1");
		entity.setPeerJid(chatJid);
		return entity;
	}

	/** Sends the message's body to each member on a worker thread and stores its state. */
	private void sendToMembers(final ChatMsgEntity entity) {
		new Thread() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					XMPPConnection connection = xmppConnectionManager.getConnection();
					if (isConnected()) {
						for (String to : new ArrayList<String>(memberJids)) {
							Message message = new Message(to, Message.Type.chat);
							message.setBody(UnicodeUtily.encode(entity.getContent()));
							connection.sendPacket(message);
						}
						sent = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.setStatus(sent ? 1 : 2);
				IMSQLiteTemplate.updateMessageStatus(entity);
				chatAdapter.notifyDataChanged();
			}
		}.start();
	}

	private void sendImage(String path) {
		String name = "img_" + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
		String largePath = ImageFileManager.saveCompressedBitmap(path, name);
		if (largePath == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ChatMsgEntity entity = newOwnMessage(1, "pic/" + name + ".jpg");
		entity.setThumbPath(ImageFileManager.createThumbnail(largePath));
		sqlTemplate.saveMessageAsync(entity);
		messages.add(entity);
		chatAdapter.notifyDataChanged();
		chatAdapter.startUpload(entity, ChattingActivity.UPLOAD_URL + "pic/" + name + ".jpg", largePath);
	}

	private void startRecording() {
		recordingName = AudioFileManager.createFileName();
		recordingPath = soundMeter.startRecording(recordingName);
		if (recordingPath == null) {
			Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
			return;
		}
		voiceLevelBar.setVisibility(View.VISIBLE);
		handler.postDelayed(voiceLevelRunnable, 400);
	}

	private void stopRecording(boolean send) {
		handler.removeCallbacks(voiceLevelRunnable);
		voiceLevelBar.setVisibility(View.GONE);
		if (recordingPath == null) {
			return;
		}
		try {
			soundMeter.stopRecording();
		} catch (RuntimeException e) {
			e.printStackTrace();
			send = false;
		}
		final String path = recordingPath;
		recordingPath = null;
		if (!send) {
			return;
		}
		final ChatMsgEntity entity = newOwnMessage(3, "audio/" + recordingName);
		sqlTemplate.saveMessageAsync(entity);
		messages.add(entity);
		chatAdapter.notifyDataChanged();
		final String name = recordingName;
		new Thread() {
			@Override
			public void run() {
				String result = ImageFileManager.uploadFile(ChattingActivity.UPLOAD_URL + "audio/" + name, path);
				if ("false".equals(result)) {
					entity.setStatus(2);
					IMSQLiteTemplate.updateMessageStatus(entity);
					chatAdapter.notifyDataChanged();
				} else {
					sendToMembers(entity);
				}
			}
		}.start();
	}
}
