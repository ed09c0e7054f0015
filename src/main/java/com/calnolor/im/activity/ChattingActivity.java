package com.calnolor.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.file.AudioFileManager;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.im.file.SoundMeter;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.im.util.DateUtil;
import com.calnolor.im.util.DialogUtil;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.activity.widget.EmojiconEditText;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 聊天: one chat over XMPP, with a colleague (chat type 0, JID "mobile@127.0.0.1"), in a chat
 * room (1, "id@conference.127.0.0.1") or privately with a member of a room (2). Extras: "params"
 * the JID, "chatType", "reload". Text with emoji, pictures and voice clips; history pages load
 * with a pull at the top. Its listeners and tasks are the Chatting* classes of this package.
 */
public class ChattingActivity extends BaseActivity {
	static final String TAG = ChattingActivity.class.getSimpleName();
	/** 图片上传 */
	static final String UPLOAD_URL = "http://203.0.113.10:8089/fileser/manager/upl/11111?file=";
	/** faces of one emoji page, then the delete key at position 20 */
	static final int EMOJI_PAGE_SIZE = 20;
	/**
	 * Four pages of 20 slots give 80 cells; 76 faces leave the last page 16 faces and 4 blanks.
	 */
	static final int EMOJI_COUNT = 76;

	/**
	 * Created by the first onCreate, then shared by every later instance.
	 */
	static IMSQLiteTemplate sqlTemplate = null;
	static MultiUserChatManager multiUserChatManager = null;
	/** set by ChatSettingActivity when the history was cleared */
	static boolean clearHistoryFlag = false;
	/**
	 * Set in onResume and reset in onPause, so the getters name a chat only while one is in the
	 * foreground.
	 */
	private static int currentChatType = -1;
	private static String currentJid = "";

	String jid;
	int chatType;
	String chatTitle;
	String groupId;
	List<String> memberJids = new ArrayList<String>();
	List<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
	ChatMsgViewAdapter adapter;
	SystemManager appHolder;
	XmppConnectionManager xmppConnectionManager;
	MultiUserChat multiUserChat;
	Handler handler = new ChattingThreadHandler(this);

	TextView titleText;
	LinearLayout networkBar;
	PullToRefreshListView refreshView;
	ListView listView;
	EmojiconEditText inputEdit;
	Button attachButton;
	Button emojiToggleButton;
	View emojiPanel;
	ViewPager emojiContainer;
	GridView emojiGrid1;
	GridView emojiGrid2;
	GridView emojiGrid3;
	GridView emojiGrid4;
	List<View> pageIndicators = new ArrayList<View>();
	int currentPage = 0;
	int pageNumber = 0;
	int pageSize = 20;

	boolean voiceMode = false;
	SoundMeter voiceRecorder = new SoundMeter();
	Runnable updateRunnable = new ChattingVoiceLevelRunnable(this);
	private ProgressBar voiceLevelBar;
	private String recordingName;
	private String recordingPath;
	String takenPhotoPath;

	DialogUtil groupNotExistDialog;
	DialogUtil kickedDialog;

	private ChattingNetworkReceiver networkReceiver;
	private ChattingResponseReceiver responseReceiver;
	private ChattingChangeGroupNameNotifiyAdapterReceiver changeNameReceiver;
	private PacketListener subscribeListener;

	/** Chat type of the chat on screen, -1 when none is. */
	public static int getCurrentChatType() {
		return currentChatType;
	}

	/** JID of the chat on screen, "" when none is. */
	public static String getCurrentJid() {
		return currentJid;
	}

	/** Redraws the messages and shows the newest. */
	static void refreshChat(ChattingActivity activity) {
		activity.adapter.notifyDataChanged();
		activity.scrollToBottom();
	}

	/** Shows the loudness of the voice being recorded (0 to about 12). */
	static void showVoiceLevel(ChattingActivity activity, double amplitude) {
		// The level is capped at the bar's maximum, and the cast drops the fraction.
		activity.voiceLevelBar.setProgress((int) Math.min(amplitude, activity.voiceLevelBar.getMax()));
	}

	/** Whether the JID is in the user's roster. */
	static boolean hasFriend(String friendJid) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		// Roster entries are keyed by bare JID, so any resource is stripped first.
		return connection.getRoster().getEntry(bareJid(friendJid)) != null;
	}

	/** Asks the JID to become a friend (roster entry without group). */
	static void addFriend(String friendJid) {
		try {
			Roster roster = XmppConnectionManager.getInstance().getConnection().getRoster();
			String bare = bareJid(friendJid);
			// The nickname is the local part of the bare JID, and null means no roster group.
			// Failures are only printed.
			roster.createEntry(bare, bare.split("@")[0], null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String bareJid(String fullJid) {
		// Everything from the first "/" on is dropped, so "a@host/res" gives "a@host". A JID
		// without "/" comes back unchanged.
		return fullJid.contains("/") ? fullJid.substring(0, fullJid.indexOf("/")) : fullJid;
	}

	/**
	 * The faces of emoji page 0 to 3 (drawables im_face_00 to im_face_75) as grid items under
	 * "ItemImage"; the last page has 16 faces and four blanks; position 20 is the delete key.
	 */
	static List<HashMap<String, Object>> emojiPage(Context context, int page) {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		String pkg = context.getPackageName();
		for (int i = 0; i < EMOJI_PAGE_SIZE; i++) {
			// Page 3 covers indexes 60 to 79; 76 to 79 are past EMOJI_COUNT and show the blank
			// face.
			int index = page * EMOJI_PAGE_SIZE + i;
			String name = index < EMOJI_COUNT ? String.format("im_face_%02d", index) : "im_face_blank";
			HashMap<String, Object> item = new HashMap<String, Object>();
			// getIdentifier returns 0 when no drawable has that name.
			item.put("ItemImage", context.getResources().getIdentifier(name, "drawable", pkg));
			items.add(item);
		}
		HashMap<String, Object> delete = new HashMap<String, Object>();
		delete.put("ItemImage", context.getResources().getIdentifier("im_face_delete", "drawable", pkg));
		// Added after the 20 faces, so the delete key is always item 20, the 21st cell.
		items.add(delete);
		return items;
	}

	public static GridView emojiGrid(Context context, int page) {
		GridView grid = new GridView(context);
		// 7 columns hold the 21 items in exactly 3 rows.
		grid.setNumColumns(7);
		grid.setAdapter(new SimpleAdapter(context, emojiPage(context, page), R.layout.im_emoji_item,
				new String[] { "ItemImage" }, new int[] { R.id.emoji_image }));
		return grid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chatting);
		Intent intent = getIntent();
		jid = intent.getStringExtra("params");
		// Without a "chatType" extra, the type follows the JID's shape. A room JID with "/nick" is
		// 2, a room JID is 1, anything else is 0. "params" must be present, since a missing one
		// throws here.
		int defaultType = jid.contains("@conference") ? (jid.contains("/") ? 2 : 1) : 0;
		chatType = intent.getIntExtra("chatType", defaultType);
		// The local part is the colleague's mobile for type 0 and the room id for types 1 and 2.
		groupId = jid.split("@")[0];

		if (sqlTemplate == null) {
			sqlTemplate = IMSQLiteTemplate.getInstance(DBManager.getInstance(this, Constants.getDatabaseName()));
		}
		multiUserChatManager = MultiUserChatManager.getInstance(this);
		appHolder = SystemManager.getInstance();
		xmppConnectionManager = XmppConnectionManager.getInstance();

		titleText = (TextView) findViewById(R.id.chat_title);
		networkBar = (LinearLayout) findViewById(R.id.network_bar);
		refreshView = (PullToRefreshListView) findViewById(R.id.chat_refresh_list);
		// Rows live in the inner ListView; the outer view only adds the pull to load history.
		listView = refreshView.getRefreshableView();
		inputEdit = (EmojiconEditText) findViewById(R.id.chat_input_edit);
		attachButton = (Button) findViewById(R.id.chat_attach);
		emojiToggleButton = (Button) findViewById(R.id.chat_emoji_toggle);
		emojiPanel = findViewById(R.id.chat_emoji_panel);
		emojiContainer = (ViewPager) findViewById(R.id.chat_emoji_pager);
		voiceLevelBar = (ProgressBar) findViewById(R.id.chat_voice_level);

		adapter = new ChatMsgViewAdapter(this, messages);
		// Pictures go over XMPP only after their upload has finished.
		adapter.setUploadListener(new ChatMsgViewAdapter.UploadListener() {
			@Override
			public void onUploaded(ChatMsgEntity entity, String result) {
				new ChattingSendMessageToXmpp(ChattingActivity.this, entity).execute();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ChattingListClickListener(this));
		listView.setOnItemLongClickListener(new ChattingListLongClickListener(this));
		refreshView.setOnRefreshListener(new ChattingRefreshListener(this));

		findViewById(R.id.chat_voice_switch).setOnClickListener(new ChattingVoiceSwitchListener(this));
		findViewById(R.id.chat_text_switch).setOnClickListener(new ChattingTextSwitchListener(this));
		inputEdit.setOnTouchListener(new ChattingNoopTouchListener(this));
		inputEdit.setOnClickListener(new ChattingHideEmojiListener(this));
		inputEdit.setPasteListener(new ChattingPasteListener(this));
		attachButton.setOnClickListener(new ChattingAttachToggleListener(this));
		findViewById(R.id.chat_pick_image).setOnClickListener(new ChattingPickImageListener(this));
		findViewById(R.id.chat_take_photo).setOnClickListener(new ChattingTakePhotoListener(this));
		findViewById(R.id.chat_attach_close).setOnClickListener(new ChattingAttachCloseListener(this));
		findViewById(R.id.chat_send).setOnClickListener(new ChattingSendClickListener(this));
		findViewById(R.id.chat_back).setOnClickListener(new ChattingBackClickListener(this));
		findViewById(R.id.chat_setting).setOnClickListener(new ChattingOpenSettingListener(this));
		View callButton = findViewById(R.id.chat_call);
		View smsButton = findViewById(R.id.chat_sms);
		callButton.setOnClickListener(new ChattingCallClickListener(this));
		smsButton.setOnClickListener(new ChattingSmsClickListener(this));
		// Call and SMS use a number taken from the JID, so they are offered only in one-to-one
		// chats.
		if (chatType != 0) {
			callButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		}
		emojiToggleButton.setOnClickListener(new ChattingEmojiToggleListener(this));
		// Press starts recording, release sends the clip, cancel drops it. Returning true keeps
		// the gesture's later events, including ACTION_UP, coming to this view.
		findViewById(R.id.chat_voice_press).setOnTouchListener(new View.OnTouchListener() {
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

		emojiGrid1 = emojiGrid(this, 0);
		emojiGrid2 = emojiGrid(this, 1);
		emojiGrid3 = emojiGrid(this, 2);
		emojiGrid4 = emojiGrid(this, 3);
		List<View> pages = new ArrayList<View>();
		pages.add(emojiGrid1);
		pages.add(emojiGrid2);
		pages.add(emojiGrid3);
		pages.add(emojiGrid4);
		emojiContainer.setAdapter(new ViewPagerAdapter(pages));
		emojiContainer.setOnPageChangeListener(new ChattingPageChangeListener(this));
		LinearLayout dots = (LinearLayout) findViewById(R.id.chat_emoji_dots);
		for (int i = 0; i < dots.getChildCount(); i++) {
			pageIndicators.add(dots.getChildAt(i));
		}

		// getPreferences is per activity, so one draft serves every chat. It is removed once
		// restored so it does not reappear in the next chat opened.
		String savedText = getPreferences(Context.MODE_PRIVATE).getString("etSendText", "");
		inputEdit.setText(savedText);
		getPreferences(Context.MODE_PRIVATE).edit().remove("etSendText").commit();

		if (chatType == 0) {
			Employee employee = IMSQLiteTemplate.getEmployeeByMobile(groupId);
			// Falls back to the mobile when the employee or their name is unknown.
			chatTitle = employee != null && employee.getName() != null ? employee.getName() : groupId;
		} else {
			chatTitle = IMSQLiteTemplate.getGroupName(groupId);
		}
		titleText.setText(chatTitle);

		networkReceiver = new ChattingNetworkReceiver(this);
		// Senders must use this exact action string.
		IntentFilter networkFilter = new IntentFilter("newworkstate");
		networkFilter.addAction("com.calnolor.im.action.Group_chat_clear");
		registerReceiver(networkReceiver, networkFilter);
		responseReceiver = new ChattingResponseReceiver(this);
		IntentFilter messageFilter = new IntentFilter("com.calnolor.im.action.MSG_RECEIVE");
		messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
		messageFilter.addAction("com.calnolor.im.action.Group_Exit");
		registerReceiver(responseReceiver, messageFilter);
		changeNameReceiver = new ChattingChangeGroupNameNotifiyAdapterReceiver(this);
		registerReceiver(changeNameReceiver, new IntentFilter("changegroupname_notifiyadapter"));

		XMPPConnection connection = xmppConnectionManager.getConnection();
		subscribeListener = new ChattingSubscribePacketListener(this, connection);
		// Sees every Presence packet on the shared connection; onDestroy removes it.
		connection.addPacketListener(subscribeListener, new PacketTypeFilter(Presence.class));
		if (chatType == 1 || chatType == 2) {
			// A type 2 JID carries "/nick"; the room is the part before it.
			String roomJid = chatType == 2 ? jid.split("/")[0] : jid;
			multiUserChat = new MultiUserChat(connection, roomJid);
			new ChattingJoinRoomThread(this).start();
			List<Employee> members = IMSQLiteTemplate.getGroupMembers(groupId);
			if (members != null) {
				for (Employee member : members) {
					// Member JIDs use the same host as the own JID built in fillOutgoing.
					memberJids.add(member.getMobile() + "@127.0.0.1");
				}
			}
			if (chatType == 1) {
				// The group check runs for rooms only, not for private chats with a member.
				new Thread(new ChattingGroupCheckRunnable(this)).start();
			}
		}
		// Posted rather than called, so the history loads after onCreate has returned.
		handler.post(new ChattingInitMessagesRunnable(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentChatType = chatType;
		currentJid = jid;
		// Set while the settings screen was in front. It is cleared first, so the list empties
		// only once per clear.
		if (clearHistoryFlag) {
			clearHistoryFlag = false;
			messages.clear();
			adapter.notifyDataChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentChatType = -1;
		currentJid = "";
	}

	@Override
	protected void onDestroy() {
		// The three receivers and the listener registered in onCreate are removed here.
		// unregisterReceiver throws for a receiver that is not registered.
		unregisterReceiver(networkReceiver);
		unregisterReceiver(responseReceiver);
		unregisterReceiver(changeNameReceiver);
		xmppConnectionManager.getConnection().removePacketListener(subscribeListener);
		// Stops level polling if the activity goes while recording.
		handler.removeCallbacks(updateRunnable);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 25 carries the picked image in data; 24 is the camera, whose file path was kept in
		// takenPhotoPath.
		if (requestCode == 25 && data != null) {
			String path = ImgCacheManager.getImagePath(this, data);
			if (path != null) {
				sendImage(path);
			}
		} else if (requestCode == 24 && takenPhotoPath != null) {
			sendImage(takenPhotoPath);
		}
	}

	/** Loads the first page of the history. */
	final void initMessages() {
		// The list and page counter are reset so the task starts again from the newest page.
		messages.clear();
		pageNumber = 0;
		new ChattingLocalAsyncTask(this).execute(new Object[0]);
		appHolder.dbFactory.chatMsgDAO.markSessionRead(jid);
	}

	public final void refreshList() {
		adapter.notifyDataChanged();
	}

	/** The room's new name, from the group server. */
	final void updateNickname(String name) {
		chatTitle = name;
		titleText.setText(name);
		IMSQLiteTemplate.updateGroupName(name, groupId);
	}

	/** Shows a received message. */
	final void addMessage(ChatMsgEntity entity) {
		messages.add(entity);
		adapter.notifyDataChanged();
		appHolder.dbFactory.chatMsgDAO.markSessionRead(jid);
		scrollToBottom();
	}

	private void scrollToBottom() {
		int position = messages.size() - 1;
		// An empty list has no row to scroll to.
		if (position < 0) {
			return;
		}
		// The scroll is asked for both after the current frame and before the next draw, so it
		// lands once the new rows are laid out.
		listView.post(new ChattingScrollRunnable(this, position));
		listView.getViewTreeObserver().addOnPreDrawListener(new ChattingScrollPreDrawListener(this, position));
	}

	/**
	 * A group's row must exist before its messages are stored: a room opened from an invitation
	 * gets one here.
	 */
	final void ensureSession(String chatJid) {
		// Only types 1 and 3 keep a group row. Type 3 is saved with flag "1" and type 1 with "0".
		if (chatType != 1 && chatType != 3) {
			return;
		}
		String id = chatJid.split("@")[0];
		if (appHolder.dbFactory.chatMsgDAO.findSessionIdByGroup(id) == null) {
			appHolder.dbFactory.chatGroupDAO.saveGroup(id, chatTitle, chatTitle, null,
					String.valueOf(chatType == 3 ? 1 : 0), IMSQLiteTemplate.getCurrentMobile());
		}
	}

	/**
	 * Sends the text of the input (or, with resend, the failed message again). A new message is
	 * shown and stored as "sending" first; the send task marks it sent or failed.
	 */
	final void sendMessage(ChatMsgEntity entity, boolean resend) {
		if (!resend) {
			// The input is read before it is cleared. A resend keeps the same entity and id, is
			// not stored or listed again, and only goes back to status 0.
			fillOutgoing(entity, 0, inputEdit.getText().toString());
			inputEdit.setText("");
			saveOutgoing(entity);
			messages.add(entity);
		} else {
			entity.setStatus(0);
		}
		adapter.notifyDataChanged();
		scrollToBottom();
		new ChattingSendMessageToXmpp(this, entity).execute();
	}

	/** An own message of the given kind (0 text, 1 picture, 3 voice) with its body. */
	private void fillOutgoing(ChatMsgEntity entity, int direction, String body) {
		// The random UUID is the message id. Status 0 means sending. The timestamp goes into
		// content and the body into extra.
		entity.setName(UUID.randomUUID().toString());
		entity.setMsgType(0);
		entity.setChatType(chatType);
		entity.setDirection(direction);
		entity.setStatus(0);
		entity.setFilePath("0");
		entity.setContent(DateUtil.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
		entity.setJid(IMSQLiteTemplate.getCurrentMobile() + "@127.0.0.1");
		entity.setPeerJid(jid);
		entity.setExtra(body);
	}

	private void saveOutgoing(ChatMsgEntity entity) {
		// Types 1 and 3 are stored as group messages; 0 and 2 go to the single-chat table.
		if (chatType == 1 || chatType == 3) {
			appHolder.dbFactory.resolveMessageId(entity);
		} else {
			appHolder.dbFactory.chatSingleDAO.saveSingleMessage(entity);
		}
	}

	/** Sends a picture: compressed, uploaded, then its name goes as "pic/NAME.jpg". */
	private void sendImage(String path) {
		String name = "img_" + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
		String largePath = ImageFileManager.saveCompressedBitmap(path, name);
		// An unreadable picture stops here, before anything is stored or shown.
		if (largePath == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		String smallPath = ImageFileManager.createThumbnail(largePath);
		ChatMsgEntity entity = new ChatMsgEntity();
		fillOutgoing(entity, 1, "pic/" + name + ".jpg");
		entity.setThumbPath(smallPath);
		saveOutgoing(entity);
		messages.add(entity);
		adapter.notifyDataChanged();
		scrollToBottom();
		// The upload target is UPLOAD_URL plus the same "pic/NAME.jpg" the message carries; the
		// upload listener then sends it.
		adapter.startUpload(entity, UPLOAD_URL + "pic/" + name + ".jpg", largePath);
	}

	private void startRecording() {
		recordingName = AudioFileManager.createFileName();
		recordingPath = voiceRecorder.startRecording(recordingName);
		// A failed start leaves recordingPath null, so the later release does nothing.
		if (recordingPath == null) {
			Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
			return;
		}
		voiceLevelBar.setVisibility(View.VISIBLE);
		// The first level sample comes after 400 ms.
		handler.postDelayed(updateRunnable, 400);
	}

	/** Stops recording; a finished clip is uploaded and sent as "audio/NAME". */
	private void stopRecording(boolean send) {
		// Polling stops and the bar hides on every release or cancel, even when nothing was
		// recorded.
		handler.removeCallbacks(updateRunnable);
		voiceLevelBar.setVisibility(View.GONE);
		if (recordingPath == null) {
			return;
		}
		try {
			voiceRecorder.stopRecording();
		} catch (RuntimeException e) {
			e.printStackTrace();
			send = false;
		}
		if (!send) {
			return;
		}
		final String name = recordingName;
		final String path = recordingPath;
		// Cleared before the upload, so a second release cannot send the same clip again.
		recordingPath = null;
		final ChatMsgEntity entity = new ChatMsgEntity();
		fillOutgoing(entity, 3, "audio/" + name);
		saveOutgoing(entity);
		messages.add(entity);
		adapter.notifyDataChanged();
		scrollToBottom();
		new Thread() {
			@Override
			public void run() {
				String result = ImageFileManager.uploadFile(UPLOAD_URL + "audio/" + name, path);
				// The string "false" from the upload marks the message failed (status 2), and it
				// is never sent.
				if ("false".equals(result)) {
					entity.setStatus(2);
					appHolder.dbFactory.chatMsgDAO.updateSendStatus(entity);
					adapter.notifyDataChanged();
					return;
				}
				// The send task is started from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new ChattingSendMessageToXmpp(ChattingActivity.this, entity).execute();
					}
				});
			}
		}.start();
	}

	/** Local file of a voice clip sent as "audio/NAME". */
	static String audioPath(String body) {
		// body must start with "audio/": "audio/x.amr" maps to "<external storage>/Audio/x.amr".
		return Environment.getExternalStorageDirectory().getPath() + "/Audio/" + body.substring("audio/".length());
	}
}
