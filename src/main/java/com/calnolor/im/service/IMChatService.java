/*
 * Receives XMPP chat and group-chat packets through the Smack library and turns each into a
 * ChatMsgEntity with buildChatMessage. It then either broadcasts the message to an open chat
 * screen, or stores it through IMSQLiteTemplate and posts a status-bar notification. onCreate
 * registers two receivers and starts ListenAndJoinGroupsThread, which attaches the packet
 * listener, joins saved rooms and auto-accepts invitations. Static state is shared by the service,
 * its nested listeners and its threads: the database objects, created lazily with dbManager before
 * sqliteTemplate; lastNotifyTime, a 2000 ms sound throttle; currentGroupId, handed to the
 * member-refresh thread; and pendingMessages, written out on each start command or offline
 * broadcast.
 */
package com.calnolor.im.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.wbtech.common.Utily;
import com.calnolor.activity.AppActivity;
import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.im.activity.callback.GetGroupMemberCallback;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.file.AudioFileManager;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.model.LoginConfig;
import com.calnolor.im.model.Notice;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.im.task.ResponseMessageAsync;
import com.calnolor.im.util.DateUtil;
import com.calnolor.nim.utily.UnicodeUtily;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.VenusApplication;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 即时通信消息服务
 */
@Deprecated
public class IMChatService extends Service {

	private final static String tag = IMChatService.class.getSimpleName();

	/**
	 * Compared with the fully qualified class name of the top running activity, which for these
	 * top-level classes equals the canonical name.
	 */
	static final String chattingActivityName = ChattingActivity.class
			.getCanonicalName();
	static final String appActivityName = AppActivity.class
			.getCanonicalName();
	/**
	 * flushPendingMessages saves every entry here and then empties the list; the packet listener
	 * also clears it after saving a message directly.
	 */
	public static List<ChatMsgEntity> pendingMessages = new ArrayList<ChatMsgEntity>();

	/**
	 * Created lazily from onCreate, onStartCommand, buildChatMessage and
	 * ListenAndJoinGroupsThread; the template is built from the manager, so the manager must be
	 * set first.
	 */
	static DBManager dbManager = null;
	static IMSQLiteTemplate sqliteTemplate = null;

	private static Context serviceContext;
	static MultiUserChatManager multiUserChatManager;
	private NotificationManager notificationManager;
	private ResponseReceiver offlineReceiver = null;
	private SmsBroadCastReceiver clearReceiver;

	/**
	 * Set by buildChatMessage from group-control bodies and read later by
	 * RefreshGroupMembersThread, not passed to it as a copy.
	 */
	static String currentGroupId = null;

	/**
	 * Grows by one on each saveAndNotify and is emptied only by the clear_chatnotific broadcast,
	 * so notification counts accumulate until then.
	 */
	List<ChatMsgEntity> unreadMessages = new ArrayList<ChatMsgEntity>();

	private Map<String, Integer> unreadCounts = new HashMap<String, Integer>();

	/**
	 * Shared by the packet listener, ResponseReceiver and saveAndNotify; a sound plays only when
	 * at least 2000 ms have passed since the previous update.
	 */
	static long lastNotifyTime = System.currentTimeMillis();


	/**
	 * Returning null means clients can start this service but cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	@Override
	public void onCreate() {
		// Assigned before MultiUserChatManager.getInstance below, which receives this context.
		serviceContext = this;
		super.onCreate();
		String database = Constants.getDatabaseName();
		if (dbManager == null)
			dbManager = DBManager.getInstance(this, database);
		if (sqliteTemplate == null)
			sqliteTemplate = IMSQLiteTemplate.getInstance(dbManager);

		// Registered once per instance; onDestroy unregisters it and resets the field to null.
		if (offlineReceiver == null) {
			IntentFilter offlineFilter = new IntentFilter("com.calnolor.im.action.MSG_OFFLINE_RECEIVE");
			offlineFilter.addCategory("android.intent.category.DEFAULT");
			offlineReceiver = new ResponseReceiver(this);
			this.registerReceiver(offlineReceiver, offlineFilter);
		}
		multiUserChatManager = MultiUserChatManager
				.getInstance(serviceContext);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 注册消息监听并加入已有群聊
		new ListenAndJoinGroupsThread(this).start();

		// A clear_chatnotific broadcast empties unreadMessages through SmsBroadCastReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("clear_chatnotific");
		clearReceiver = new SmsBroadCastReceiver(this);
		registerReceiver(clearReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Each receiver is nulled after unregistering, so a second pass does not unregister it
		// again.
		super.onDestroy();
		if (offlineReceiver != null) {
			this.unregisterReceiver(offlineReceiver);
			offlineReceiver = null;
		}

		if (clearReceiver != null) {
			this.unregisterReceiver(clearReceiver);
			clearReceiver = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start call makes sure the database objects exist before flushPendingMessages uses
		// sqliteTemplate.
		String database = Constants.getDatabaseName();
		if (IMChatService.dbManager == null)
			IMChatService.dbManager = DBManager.getInstance(
					this, database);
		if (sqliteTemplate == null)
			sqliteTemplate = IMSQLiteTemplate
					.getInstance(IMChatService.dbManager);
		flushPendingMessages();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null for the user's own messages, for unrecognised type and sender combinations, for
	 * group messages delayed more than 7 days, and for packet IDs already stored. Otherwise it
	 * returns a fully filled entity.
	 */
	public static ChatMsgEntity buildChatMessage(Message msg) {
		String database = Constants.getDatabaseName();
		if (dbManager == null) {
			dbManager = DBManager.getInstance(VenusActivity.appContext, database);
		}
		if(sqliteTemplate == null){
			sqliteTemplate = IMSQLiteTemplate.getInstance(dbManager);
		}
		// The self-check is a substring test: any sender address containing the current mobile
		// number is dropped.
		String msgFrom = msg.getFrom();

		ChatMsgEntity chatMessage = null;

		// branch 1: 不接收自己的消息
		if (msgFrom.contains(IMSQLiteTemplate.getCurrentMobile())) {
			chatMessage = null;
		} else {
			chatMessage = new ChatMsgEntity();

			// branch 2: 组群消息
			if (msg.getType().name().equals("chat")
					&& msg.getFrom().matches("^.*@conference.127.0.0.1/\\d+$")) {
				// Chat type 2 is a chat-type packet from a conference address ending in a slash
				// and digits, which is a private message from a room occupant.
				chatMessage.setChatType(2);
			} else if (msg.getType().name().equals("groupchat")
					&& msg.getFrom().matches("^.*@conference.127.0.0.1/\\d+$")) {
				// Chat type 1 is a groupchat packet from a conference occupant; type 0 below is a
				// plain chat with a user address.
				chatMessage.setChatType(1);
			} else if (msg.getType().name().equals("chat")
					&& msg.getFrom().matches("^.*@127.0.0.1.*")) { // branch 3:
																	// 两人单独对话
				chatMessage.setChatType(0);
			} else {
				// 不匹配，无法接受
				return null;
			}

			// 超过7天的群离线消息不显示
			Date sendDate = null;
			// The legacy delayed-delivery extension marks messages that were stored by the server
			// and delivered late.
			DelayInformation delay = (DelayInformation) msg.getExtension("x",
					"jabber:x:delay");
			// Only group messages are checked for age; a delayed one-to-one message keeps its
			// stamp however old it is.
			if (delay != null
					&& chatMessage.getChatType() == 1) {
				sendDate = delay.getStamp();
				Date now = new Date();
				long elapsed = 0;
				if (sendDate.before(now)) {
					// Dividing by 86400000 (milliseconds per day) truncates, so a message 7 days
					// and 23 hours old gives 7 and is kept, while 8 days gives 8 and is dropped.
					// Future stamps are measured the same way.
					elapsed = (now.getTime() - sendDate.getTime()) / 86400000;
				} else {
					elapsed = (sendDate.getTime() - now.getTime()) / 86400000;
				}
				if ((int) elapsed > 7)
					sendDate = null;
			} else if (delay != null) {
				sendDate = delay.getStamp();
			} else {
				// Messages with no delay stamp are dated at the moment they are received.
				sendDate = new Date();
			}
			if (sendDate == null) {
				return null;
			}

			// Content holds the formatted send time, not the text; saveAndNotify uses it as the
			// notice time.
			chatMessage.setContent(DateUtil.formatDate(sendDate,
					"yyyy/MM/dd HH:mm:ss"));
			// The packet ID is stored as the name and serves as the duplicate key checked next.
			chatMessage.setName(msg.getPacketID());
			if (IMSQLiteTemplate.messageExists(chatMessage.getName())) {
				return null;
				// branch 3: 拒绝接受重复消息
			}

			chatMessage.setMsgType(1);

			chatMessage.setJid(msg.getFrom());
			chatMessage.setPeerJid(msg.getTo());

			// branch 4: 重要！ 处理传入消息的类型 以及 文件消息的下载
			String body = UnicodeUtily.decode(msg.getBody()
					.toCharArray());
			// The length checks keep substring from throwing on short bodies. Direction encodes
			// the content kind: 3 for audio, 1 for a picture and 0 for anything else.
			if (body.length() >= 6 && "audio/".equals(body.substring(0, 6))) {
				chatMessage.setDirection(3);
				AudioFileManager.getInstance();
				try {
					String localAudioPath = AudioFileManager
							.downloadAudio(body);
					chatMessage.setExtra(localAudioPath);
				} catch (Exception e) { 
					e.printStackTrace();
					// If the download fails, extra keeps the remote body instead of a local path.
					chatMessage.setExtra(body);
				}
			} else if (body.length() >= 4 && "pic/".equals(body.substring(0, 4))) {
				// body = pic/img_XXXXXX.jpg
				chatMessage.setDirection(1);

				ImageFileManager imgMgr = ImageFileManager
						.getInstance();
				// For the body pic/img_abc.jpg, this takes the text between the last slash (index
				// 3) and the last dot, giving img_abc. The body needs a dot after its last slash.
				String imgLocalName = body.substring(body.lastIndexOf("/") + 1,
						body.lastIndexOf("."));
				// replaceAll turns pic/img_abc.jpg into pic/a_img_abc.jpg, and that variant is
				// saved to the small-image path. replaceAll treats the name as a regular
				// expression.
				String url = "http://203.0.113.10:8089/fileser/manager/dwn/11111?file="
				+ body.replaceAll(imgLocalName, "a_"
				+ imgLocalName);
				// The small image is fetched here only when the chatting screen is not in front.
				if (!isActivityOnTop(chattingActivityName)) {
					ImageFileManager.downloadFile(url,
							imgMgr.getSmallPath(imgLocalName));
				}
				// Extra keeps the img_ name, which saveAndNotify shows as a picture label; the
				// time field carries the full-file URL.
				chatMessage.setExtra(imgLocalName);
				chatMessage.setTime("http://203.0.113.10:8089/fileser/manager/dwn/11111?file=" + body);
			} else {
				// 其他信息
				chatMessage.setDirection(0);
				chatMessage.setExtra(body);
			}
			chatMessage.setFilePath("0");
			chatMessage.setStatus(1);

			// 不同进度消息
			if (body.contains("@change#groupname#%")) {
				// Rename body format: @change#groupname#%, then the group ID, then a dash, then
				// text ending with a full-width colon and the new name. The group ID runs up to
				// the first dash. If there is no full-width colon, indexOf gives -1 and the whole
				// body becomes the name.
				chatMessage.setProgress(1);

				chatMessage
						.setExtra(body.substring(
								body.indexOf("-") + 1, body.length()));

				currentGroupId = body.substring(
						"@change#groupname#%".length(),
						body.indexOf("-"));

				String groupName = body.substring(body.indexOf("：") + 1);

				IMSQLiteTemplate.updateGroupName(
						groupName, currentGroupId);

				// The native event is sent only when a VenusActivity instance exists.
				if (VenusActivity.getInstance() != null)
					VenusActivity
					.getInstance().nativesendeventstring(
							4098, "");
			} else if (body.contains("@addorexit")) {
				// Body format: @addorexit, then the group ID, then a dash, then text. The offsets
				// assume the marker starts the body, although contains matches it anywhere.
				currentGroupId = body.substring("@addorexit".length(),
						body.indexOf("-"));
				chatMessage.setProgress(2);
				chatMessage.setExtra(body.substring(
						body.indexOf("-") + 1, body.length()));

			} else if (body.contains("@destory")) {
				currentGroupId = body.substring("@addorexit".length(),
						body.indexOf("-"));
				// For progress 3, extra is the text after the @destory marker rather than after
				// the dash.
				chatMessage.setProgress(3);
				chatMessage
						.setExtra(body.substring(
								body.indexOf("@destory")
										+ "@destory".length(),
								body.length()));

			}  else if (body.contains("@creategroup")) {
				// Progress 4 leaves currentGroupId unchanged, so no member refresh follows.
				chatMessage.setProgress(4);
				chatMessage.setExtra(body.substring(
						body.indexOf("@creategroup")
								+ "@creategroup".length(), body.length()));
			}

			try {
				// The member refresh runs on its own thread and reads the static currentGroupId
				// when it starts; a later control message can change that value first.
				if (chatMessage.getProgress() == 2) {
					// 刷新群成员
					new RefreshGroupMembersThread().start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			chatMessage.setLocalPath(ChatMsgEntity.extractUrl(chatMessage.getExtra()));
		}
		return chatMessage;
	}

	public static boolean isActivityOnTop(String cls) {

		String topActivityClassName = null;

		// Only the top activity of the first running task is inspected. A null list returns false,
		// but an empty list would throw at get(0).
		ActivityManager activityManager = (ActivityManager) VenusActivity.appContext
				.getSystemService(ACTIVITY_SERVICE);

		List<RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		if (topActivityClassName == null) {
			return false;
		} else
			return topActivityClassName.equals(cls);
	}

	public final void saveAndNotify(ChatMsgEntity chatMessage) {
		// Group messages go through saveMessageToSession; one-to-one and private room messages are
		// upserted.
		if (chatMessage.getChatType() == 1)
			sqliteTemplate.saveMessageToSession(chatMessage);
		else
			sqliteTemplate.upsertSessionMessage(chatMessage);
		Notice msgNotice = new Notice();
		msgNotice.setTitle("会话信息");
		msgNotice.setNoticeType(Notice.TYPE_SESSION);
		msgNotice.setContent(chatMessage.getExtra());
		msgNotice.setFrom(chatMessage.getJid());
		msgNotice.setStatus(Notice.STATUS_UNREAD);
		msgNotice.setNoticeTime(chatMessage.getContent());
		unreadMessages.add(chatMessage);

		// Counts are rebuilt from scratch on each call. For unread senders A, A, B the map is
		// {A:2, B:1}, so the title reports 2 people and 3 messages.
		unreadCounts.clear();
		for (int i = 0; i < unreadMessages.size(); i++) {
			final String jid = unreadMessages.get(i).getShortJid();
			if (unreadCounts.get(jid) != null)
				unreadCounts.put(jid, unreadCounts.get(jid) + 1);
			else
				unreadCounts.put(jid, 1);
		}

		String unificTitle = null;
		if (unreadCounts.size() == 1) {
			// With a single key every unread message shares one sender, so the first one decides
			// between the employee title and the group title.
			if (unreadMessages.get(0).getChatType() == 0) {
				Employee emp = sqliteTemplate.getEmployeeByMobile(unreadMessages.get(0).getShortJid());
				// The lookup key is the employee's mobile, which must equal the short JID for the
				// count to be found.
				if(emp != null)
					unificTitle = String.format("来自%s的%d条消息", emp.getName(), unreadCounts.get(emp.getMobile()));
				else
					unificTitle = unreadMessages.get(0).getShortJid();

			} else {
				unificTitle = String
						.format("您收到了%d条群消息", unreadMessages.size());
			}
		} else {
			unificTitle = "来自" + unreadCounts.size() + "个人" + unreadMessages.size()
					+ "条信息";
		}
		
		String contentResolve = msgNotice.getContent();
		// Picture messages keep an img_ name in extra, so the notification shows a picture label
		// instead of the file name.
		if (contentResolve != null && contentResolve.startsWith("img_"))
			contentResolve = "[图片]";

		int chatType = chatMessage.getChatType();
		String cjid = chatMessage.getJid();
		long tt = System.currentTimeMillis();
		// When called from the packet listener, lastNotifyTime was just reset there. The gap is
		// then normally under 2000 ms, so this notification stays silent while the listener plays
		// the ringtone itself.
		long gapt = tt - lastNotifyTime;
		lastNotifyTime = tt;
		Intent notificationIntent = new Intent(IMChatService.this,
				ChattingActivity.class);
		notificationIntent.putExtra("params", cjid);
		notificationIntent.putExtra("reload", true);
		notificationIntent.putExtra("chatType", chatType);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens the most recent message's chat.
		PendingIntent pi1 = PendingIntent.getActivity(IMChatService.this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notifi = new Notification();
		notifi.flags = Notification.FLAG_AUTO_CANCEL;
		notifi.icon = R.drawable.message;
		notifi.tickerText = unificTitle;

		// Within 2000 ms the sound bit is cleared; otherwise defaults become sound only.
		if (gapt < 2000)
			notifi.defaults &= ~Notification.DEFAULT_SOUND;
		else
			notifi.defaults = Notification.DEFAULT_SOUND;

		notifi.setLatestEventInfo(IMChatService.this, unificTitle,
				contentResolve, pi1);
		// A fixed ID of 0 makes each new notification replace the previous one.
		notificationManager.notify(0, notifi);
	}

	/**
	 * Stored preferences supply host, port, service name and the first-start flag. Password,
	 * username, remember, auto-login and invisibility are then overwritten with fixed values and
	 * the current mobile number.
	 */
	public final LoginConfig loadLoginConfig() {
		LoginConfig mLoginConfig = new LoginConfig();
		SharedPreferences settings = getSharedPreferences("eim_login_set",
				MODE_PRIVATE);
		mLoginConfig
				.setXmppHost(settings
						.getString("xmpp_host",
								this.getResources().getString(
										R.string.xmpp_service)));
		mLoginConfig.setXmppPort(settings.getInt("xmpp_port", this
				.getResources().getInteger(R.integer.xmpp_port)));
		mLoginConfig.setUsername(settings.getString("username", null));
		mLoginConfig.setPassword(settings.getString("password", null));
		mLoginConfig.setXmppServiceName(settings.getString(
				"xmpp_service_name", this.getResources().getString(
						R.string.xmpp_domain)));
		mLoginConfig.setAutoLogin(settings.getBoolean("isAutoLogin",
				this.getResources().getBoolean(R.bool.isAutoLogin)));
		mLoginConfig.setNovisible(settings.getBoolean(
				"isNovisible",
				this.getResources().getBoolean(
						R.bool.isNovisible)));
		mLoginConfig.setRemember(settings
				.getBoolean(
						"isRemember",
						this.getResources().getBoolean(
								R.bool.isRemember)));
		mLoginConfig.setFirstStart((settings.getBoolean("isFirstStart", true)));
		String mobile = IMSQLiteTemplate.getCurrentMobile();
		mLoginConfig.setPassword(this.getResources().getString(
				R.string.xmpp_pwd));
		mLoginConfig.setUsername(mobile);
		mLoginConfig.setRemember(false);
		mLoginConfig.setAutoLogin(false);
		mLoginConfig.setNovisible(false);
		return mLoginConfig;
	}

	
	/**
	 * Shared debounced task: the listener removes it before reposting it, so a burst of messages
	 * produces one refresh 2000 ms after the last one.
	 */
	static Runnable refreshRunnable = new RefreshListRunnable();
	
	/**
	 * Field initialisers run when the service object is constructed, which happens on the main
	 * thread, so posted tasks run there.
	 */
	Handler handler = new Handler();
	/**
	 * One listener per service instance; ListenAndJoinGroupsThread registers it on the connection.
	 */
	PacketListener packetListener = new MessagePacketListener(this);

	/**
	 * Needs sqliteTemplate to be set already. With an empty list, only the list refresh happens.
	 */
	protected static void flushPendingMessages() { 
		Utily.refreshVenusList();
		for (ChatMsgEntity msg : pendingMessages) {
			if (msg.getChatType() == 1)
				sqliteTemplate.saveMessageToSession(msg);
			else
				sqliteTemplate.upsertSessionMessage(msg);
		}
		pendingMessages.clear();

	}

	static class RefreshListRunnable implements Runnable { 
		@Override
		public void run() {
			// Posted only when VenusActivity.getInstance() was non-null, and it is called again
			// without a null check 2000 ms later.
			VenusActivity.getInstance().nativesendeventstring(
					4098, "");
		}
	}

	static class MessagePacketListener implements PacketListener {
		final IMChatService service;

		MessagePacketListener(IMChatService service) {
			this.service = service;
		}

		@Override
		public synchronized void processPacket(Packet packet) {
			Message msg = (Message) packet;

			// Bodies that are absent or the literal text null are ignored before any parsing.
			if (msg == null || msg.getBody() == null
					|| msg.getBody().equals("null"))
				return;

			ChatMsgEntity chatMessage = IMChatService.buildChatMessage(msg);
			if (chatMessage == null)
				return;

			// The receipt carries the login username (the current mobile number), the packet ID
			// and the chat type as text.
			if (msg.getPacketID() != null) {
				// 发送回执
				new ResponseMessageAsync().execute(service.loadLoginConfig()
						.getUsername(), msg.getPacketID(), chatMessage
						.getChatType() + "");
			}

			long tt = System.currentTimeMillis();
			long gapt = tt - IMChatService.lastNotifyTime;
			IMChatService.lastNotifyTime = tt;

			// Messages arriving at 0, 1500 and 3600 ms ring at 0 (if the gap allows), stay silent
			// at 1500, and ring at 3600, because each gap is measured from the previous message
			// rather than from the last sound.
			if (gapt >= 2000) {
				Uri alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

							// The player is released on completion, when the notification volume
							// is zero, or on any exception.
							MediaPlayer player = new MediaPlayer();
							try {
								player.setDataSource(service, alert);
								final AudioManager audioManager = (AudioManager) service
										.getSystemService(Context.AUDIO_SERVICE);

								if (audioManager
										.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
									player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
									player.setLooping(false);
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
										}
									});
									player.prepare();
									player.start();
								} else {
									player.release();
								}

							} catch (Exception e) {
								e.printStackTrace();
								player.release();
							}
			}

			// The chatting screen counts as showing this conversation only when its chat type
			// matches; each type then has its own JID test.
			if (IMChatService.isActivityOnTop(IMChatService.chattingActivityName)
					&& ChattingActivity
						.getCurrentChatType() == chatMessage
						.getChatType()) {
				// For an open group chat whose JID contains the sender's short JID, the message is
				// only broadcast, and this service does not store it.
				if (chatMessage.getChatType() == 1
						&& ChattingActivity
								.getCurrentJid().contains(
										chatMessage
												.getShortJid())) {
					Intent intent = new Intent();
					intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("MessageEntity", chatMessage);
					service.sendBroadcast(intent);
				} else {
					if (chatMessage.getChatType() == 2
							&& ChattingActivity
									.getCurrentJid().equals(
											chatMessage
													.getJid())) {
						Intent intent = new Intent();
						intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
						intent.addCategory("android.intent.category.DEFAULT");
						intent.putExtra("MessageEntity", chatMessage);
						service.sendBroadcast(intent);

					} else {

						// For one-to-one chats the test is reversed: the sender JID must contain
						// the open screen's JID.
						if (chatMessage.getChatType() == 0
								&& chatMessage
										.getJid()
										.contains(
												ChattingActivity
														.getCurrentJid())) {

							Intent intent = new Intent();
							intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
							intent.addCategory("android.intent.category.DEFAULT");
							intent.putExtra("MessageEntity", chatMessage);
							service.sendBroadcast(intent);
						} else {

							// A different conversation is on screen, so the message is broadcast
							// and also stored with a notification.
							Intent intent = new Intent();
							intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
							intent.addCategory("android.intent.category.DEFAULT");
							intent.putExtra("MessageEntity", chatMessage);
							service.sendBroadcast(intent);

							service.saveAndNotify(chatMessage);
						}
					}
				}
			} else if (IMChatService.isActivityOnTop(IMChatService.appActivityName)) {
				if (VenusActivity.getInstance() != null) {
					// 保存消息并延迟刷新会话列表
					NotificationManager notificationManager = (NotificationManager) service
							.getSystemService(
									Context.NOTIFICATION_SERVICE);
					// With the main activity in front, every notification of this app is cleared
					// and the message is saved directly.
					notificationManager.cancelAll();

					if (chatMessage.getChatType() == 1)
						IMChatService.sqliteTemplate.saveMessageToSession(chatMessage);
					else
						IMChatService.sqliteTemplate.upsertSessionMessage(chatMessage);
					IMChatService.pendingMessages.clear();
					// Resets the 2000 ms timer so only one list refresh runs after a burst.
					service.handler.removeCallbacks(IMChatService.refreshRunnable);
					service.handler.postDelayed(IMChatService.refreshRunnable, 2000);
				} else {
					// Without a VenusActivity instance this behaves like the background case.
					Intent intent = new Intent();
					intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("MessageEntity", chatMessage);
					service.sendBroadcast(intent);

					service.saveAndNotify(chatMessage);
				}

			} else {
				// Any other activity in front, or none, leads to a broadcast plus storage and
				// notification.
				Intent intent = new Intent();
				intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra("MessageEntity", chatMessage);
				service.sendBroadcast(intent);

				service.saveAndNotify(chatMessage);
			}

		}
	}

	static class ListenAndJoinGroupsThread extends Thread { 
		final IMChatService service;
		ListenAndJoinGroupsThread(IMChatService service) { 
			this.service = service;
		}

		@Override
		public void run() {
			// If the connection is not up when the thread runs, nothing is registered and nothing
			// retries here.
			if (XmppConnectionManager.getInstance().isConnected()) {
				XMPPConnection connection = XmppConnectionManager
						.getInstance().getConnection();
				//新消息监听
				OrFilter global = new OrFilter();
				global.addFilter(new MessageTypeFilter(Message.Type.chat));
				global.addFilter(new MessageTypeFilter(
						Message.Type.groupchat));
				connection.addPacketListener(service.packetListener, global);
				// 加入现有会话组群聊
				List<String> joinedGroupJids = IMChatService.multiUserChatManager
						.loadGroups(IMSQLiteTemplate
								.getCurrentMobile());

				// The database objects are ensured here because joining and later packets rely on
				// them, even when onCreate ran on another path.
				String database = Constants.getDatabaseName();
				if (IMChatService.dbManager == null)
					IMChatService.dbManager = DBManager.getInstance(service, database);
				if (IMChatService.sqliteTemplate == null)
					IMChatService.sqliteTemplate = IMSQLiteTemplate.getInstance(IMChatService.dbManager);

				if (joinedGroupJids != null) {
					for (int i = 0; i < joinedGroupJids.size(); i++) {

						MultiUserChat muc = new MultiUserChat(connection,
								joinedGroupJids.get(i));
						// Each join failure is swallowed on its own, so one bad room does not stop
						// the others.
						try {
							muc.join(IMSQLiteTemplate
									.getCurrentMobile());
						} catch (Exception e) {

						}
					}
				}
				// 群组邀请监听
				MultiUserChat
						.addInvitationListener(connection,
								new JoinOnInvitationListener(this));
			}
		}
	}

	/**
	 * Joins any room it is invited to, using the current mobile number as nickname; the inviter,
	 * reason and password are not used.
	 */
	static class JoinOnInvitationListener implements InvitationListener { 
		JoinOnInvitationListener(
				ListenAndJoinGroupsThread thread) { 
			this.outer = thread;
		}


		@Override
		public void invitationReceived(
				Connection conn, String room,
				String inviter, String reason,
				String password,
				Message message) {
			MultiUserChatManager
					.joinRoom(
							conn,
							room,
							IMSQLiteTemplate
									.getCurrentMobile());

		}
		final ListenAndJoinGroupsThread outer; 
	}

	static class RefreshGroupMembersThread extends Thread { 
		@Override
		public void run() {
			String multiChatRoomId = null;
			// For g1@conference the room ID becomes g1. Without an @ the ID stays null and null is
			// passed on. currentGroupId must be non-null here.
			if (IMChatService.currentGroupId.contains("@"))
				multiChatRoomId = IMChatService.currentGroupId
						.split("@")[0];
			IMChatService.multiUserChatManager = MultiUserChatManager
					.getInstance(VenusApplication
							.getInstance());
			MultiUserChatManager
					.loadGroupMembers(
							multiChatRoomId,
							new SaveGroupMembersCallback(this, multiChatRoomId));
		}
	}

	static class SaveGroupMembersCallback implements GetGroupMemberCallback {
		private final String groupId;
		final RefreshGroupMembersThread outer;
		SaveGroupMembersCallback(RefreshGroupMembersThread thread, String gid) { 
			this.outer = thread;
			this.groupId = gid;
		}

		@Override
		public final void onMembersLoaded(String owner, List<String> members) {
			// Each employee becomes a map with the keys mobile, name and id, in the shape
			// saveGroupMembers receives.
			List<Employee> employees = IMSQLiteTemplate.getEmployeesByPhones(members);

			List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			for (Employee e : employees) {
				HashMap<String, Object> awInfo = new HashMap<String, Object>();
				awInfo.put("mobile", e.getMobile());
				awInfo.put("name", e.getName());
				awInfo.put("id", e.getEmpid());
				result.add(awInfo);
			}
			// Opens the encrypted SQLCipher database read-write, creating it if needed, and closes
			// it right after the save.
			SQLiteDatabase dbMsg = SQLiteDatabase.openDatabase(
					Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null,
					SQLiteDatabase.OPEN_READWRITE
							| SQLiteDatabase.CREATE_IF_NECESSARY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			IMSQLiteTemplate.saveGroupMembers(dbMsg, groupId, result, owner);
			dbMsg.close();
		}
	}

	public static class ResponseReceiver extends BroadcastReceiver {
		final IMChatService service;

		public ResponseReceiver(
				IMChatService imsvc) {
			this.service = imsvc;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs only for the offline action: the same 2000 ms sound throttle applies, then any
			// queued messages are written out.
			if (intent.getAction().equals(
					"com.calnolor.im.action.MSG_OFFLINE_RECEIVE")) {
				long tt = System.currentTimeMillis();
				long gapt = tt - IMChatService.lastNotifyTime;
				IMChatService.lastNotifyTime = tt;

				if (gapt >= 2000) {
					Uri alert = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					MediaPlayer player = new MediaPlayer();
					try {
						player.setDataSource(service, alert);
						final AudioManager audioManager = (AudioManager) service
								.getSystemService(Context.AUDIO_SERVICE);

						if (audioManager
								.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
							player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
							player.setLooping(false);
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							player.prepare();
							player.start();
						} else {
							player.release();
						}

					} catch (Exception e) {
						// The player is released before the trace is printed, so a failed prepare
						// leaves no open player.
						player.release();
						e.printStackTrace();
					}
				}

				IMChatService.flushPendingMessages();

			}
		}
	}

	public static class SmsBroadCastReceiver extends BroadcastReceiver {
		final IMChatService service;
		public SmsBroadCastReceiver(IMChatService imsvc) {
			this.service = imsvc;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Emptying unreadMessages makes the next saveAndNotify start its counts from the new
			// message alone.
			if (intent.getAction().equals("clear_chatnotific")) {
				service.unreadMessages.clear();
			}
		}

	}
}
