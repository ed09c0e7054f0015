/*
 * Receives XMPP chat and group messages, stores them through the DAOs on SystemManager, and routes
 * each one to an in-app broadcast, a system notification or a delayed native refresh, depending on
 * which activity is on top. startSync must run first: on a background thread it registers
 * messageListener, joins the user's saved rooms, auto-joins rooms on invitation and drains the
 * server's offline queue into MessageManager. Live packets pass through messageListener to
 * dispatchMessage. Group notices whose room is not yet known locally take a detour through
 * GetPublicInfoTask and come back through handler before they are dispatched. One shared instance
 * holds the context, the managers and both Handlers.
 */
package com.calnolor.nim.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.wbtech.common.Utily;
import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.im.model.Notice;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.im.task.ResponseMessageAsync;
import com.calnolor.nim.activity.ActivitysManager;
import com.calnolor.nim.activity.NoticeListActivity;
import com.calnolor.nim.asynctack.GetPublicInfoTask;
import com.calnolor.nim.broadcast.BroadcastRecevierUtily;
import com.calnolor.nim.defines.Constants;
import com.calnolor.nim.model.LoginConfig;
import com.calnolor.nim.utily.StringUtily;
import com.calnolor.video.VenusActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {
    /**
     * Lazily created singleton; see getInstance.
     */
    private static ChatManager instance;
    Context context;
    SystemManager systemManager;
    MultiUserChatManager multiUserChatManager;
    MessageManager messageManager;

    private static boolean initialized = false;

    /**
     * Collaborators are fetched or created once here and reused for every message this instance
     * handles.
     */
    private ChatManager(Context context) {
        this.context = context;
        this.systemManager = SystemManager.getInstance();
        this.multiUserChatManager = MultiUserChatManager.getInstance(this.context);
        this.messageManager = new MessageManager(this.context);
    }

    /**
     * There is no locking here. Only the first caller's context is stored, and contexts passed on
     * later calls are ignored.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    /**
     * Static, so every instance posts and cancels the same Runnable object, which lets
     * dispatchMessage debounce it through removeCallbacks. It does nothing if no VenusActivity
     * instance exists when it runs.
     */
    private static Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (VenusActivity.getInstance() != null) {
                VenusActivity.getInstance().nativesendeventstring(4098, "");
            }
        }
    };

    /**
     * Records the message in MessageManager first, so the unread count and summary text already
     * include it, then raises a system notification built from the message's content.
     */
    private void notifyNewMessage(ChatMsgEntity msgEntity) {
        NoticeManager.getInstance(context);
        Notice chatMsgNotice = NoticeManager.toSessionNotice(msgEntity);
        messageManager.addMessage(msgEntity);
        messageManager.countUnread();
        String text = messageManager.buildNoticeText();


        // The emoji-to-text version is what appears in the ordinary notification. The raw content
        // is kept for the JSON parse below.
        String plainContent = StringUtily.replaceEmojiWithText(chatMsgNotice.getContent());
        String orgText = chatMsgNotice.getContent();

        // chat type 5: enterprise notice
        if (!TextUtils.isEmpty(orgText) && msgEntity.getChatType() == 5) {
            JSONObject obj = null;
            try {
                String title = null;
                // The content must be a JSON object with a "title" key; "group" is optional and
                // defaults to "". If "title" is missing or the text is not JSON, a JSONException
                // is thrown and no notification is shown.
                obj = new JSONObject(orgText);
                title = obj.getString("title");
                String extra = obj.optString("group", "");
                systemManager.notificationsManager.showNotification(text, msgEntity.getChatType(),
                        title, NoticeListActivity.class, extra, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Notifications can be muted per session with the key "isShow" plus the session id,
            // for example "isShow17" for session 17. A missing key defaults to "true", so only an
            // explicitly stored non-"true" value suppresses the notification.
            String rtn = context.getSharedPreferences("message_notice", Context.MODE_PRIVATE).getString(
                    "isShow" + systemManager.dbFactory.chatSingleDAO.findSessionId(msgEntity.getShortJid(), msgEntity.getChatType()), "true");
            if ("true".equals(rtn)) {
                systemManager.notificationsManager.showNotification(text, msgEntity.getChatType(), plainContent, ChattingActivity.class, msgEntity.getJid(), 1);
            }
        }
    }

    /**
     * The XMPP setup runs on a new thread, while the list refresh and flush at the end run
     * immediately on the caller's thread without waiting for it. If the connection is down, only
     * those last two steps take effect.
     */
    public final void startSync() {
        new Thread() {
            @Override
            public void run() {
                if (XmppConnectionManager.getInstance().isConnected()) {
                    XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
                    // Accepts packets of type chat or groupchat. The listener is registered before
                    // any room is joined, so messages delivered while joining already reach
                    // messageListener.
                    OrFilter filter = new OrFilter();
                    filter.addFilter(new MessageTypeFilter(Message.Type.chat));
                    filter.addFilter(new MessageTypeFilter(Message.Type.groupchat));
                    connection.addPacketListener(messageListener, filter);

                    List<String> roomList = multiUserChatManager.loadGroups(systemManager.chatUserManager.getUserId());
                    if (roomList != null) {
                        for (int i = 0; i < roomList.size(); i++) {
                            MultiUserChat chat = new MultiUserChat(connection, roomList.get(i));
                            // Failures are swallowed per room, so one room that cannot be joined
                            // does not stop the rest from joining.
                            try {
                                chat.join(systemManager.chatUserManager.getUserId());
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Any invitation is accepted by joining the room under the current user id.
                    MultiUserChat.addInvitationListener(connection, new InvitationListener() {
                        @Override
                        public void invitationReceived(Connection connection, String room, String inviter,
                                                       String reason, String password, Message message) {
                            multiUserChatManager.joinRoom(connection, room, systemManager.chatUserManager.getUserId());
                        }
                    });

                    LoginConfig loginConfig = LoginConfig.getLoginConfig();

                    // Offline messages are read only after the listeners are in place.
                    loadOfflineMessages(connection, loginConfig.getUsername());
                }
            }
        }.start();
        Utily.refreshVenusList();
        messageManager.flushMessages();
    }

    /**
     * Receives results from GetPublicInfoTask. Because it is created without an explicit Looper,
     * it runs on the thread that constructed this ChatManager.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == -1) {
                Toast.makeText(context, "handler处理时报错", Toast.LENGTH_LONG).show();
            }
            try {
                // what 0 carries a Map with "groupInfo" (the room) and "msgEntity". The public
                // account is stored first, then the message is dispatched, finishing the path that
                // handleGroupMessage deferred.
                if (msg.what == 0) {
                    Map obj = (Map) msg.obj;
                    String groupRoom = (String) obj.get("groupInfo");
                    ChatMsgEntity entity = (ChatMsgEntity) obj.get("msgEntity");
                    systemManager.dbFactory.parsePublicAccount(entity, groupRoom);
                    ChatManager.this.dispatchMessage(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * processPacket is synchronized, so packets are handled one at a time.
     */
    PacketListener messageListener = new PacketListener() {
        @Override
        public synchronized void processPacket(Packet packet) {
            Message msg = (Message) packet;

            try {
                // A body that is the literal string "null" is treated as empty and skipped.
                if (msg != null && msg.getBody() != null && !msg.getBody().equals("null")) {
                    ChatMsgEntity entity = messageManager.parseMessage(msg);

                    if (entity != null) {
                        // Each parsed packet with an id is acknowledged asynchronously with the
                        // username, the packet id and the chat type as a string.
                        if (msg.getPacketID() != null)
                            new ResponseMessageAsync()
                                    .execute(
                                            LoginConfig.getLoginConfig().getUsername(),
                                            msg.getPacketID(),
                                            entity.getChatType() + "");
                        // Storage depends on chat type: type 1 gets its message id resolved, type
                        // 5 goes through handleGroupMessage, and every other type is saved as a
                        // single message.
                        if (entity.getChatType() == 1) {
                            systemManager.dbFactory.resolveMessageId(entity);
                            dispatchMessage(entity);
                        } else if (entity.getChatType() == 5) {
                            // A false return means the message was either handed to
                            // GetPublicInfoTask, which dispatches it later through handler, or
                            // dropped because its extra was not valid JSON.
                            if (handleGroupMessage(entity))
                                dispatchMessage(entity);
                        } else {
                            systemManager.dbFactory.chatSingleDAO.saveSingleMessage(entity);
                            dispatchMessage(entity);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler uiHandler = new Handler();

    /**
     * Every branch except the VenusActivity one sends the message broadcast. A system notification
     * is added only when the open chat does not match the message.
     */
    public final void dispatchMessage(ChatMsgEntity entity) {
        // The open chat matches when the chat types are equal and the jids agree. Type 1 matches
        // if the current jid contains the short jid, type 2 needs an exact match, and type 0
        // matches if the message jid contains the current jid.
        if (ActivitysManager.isTopActivity(Constants.CHATTING_ACTIVITY)
                && entity.getChatType() == ChattingActivity.getCurrentChatType()) {
            if (entity.getChatType() == 1 && ChattingActivity.getCurrentJid().contains(entity.getShortJid())) {
                BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
            } else if (entity.getChatType() == 2 && ChattingActivity.getCurrentJid().equals(entity.getJid())) {
                BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
            } else if (entity.getChatType() == 0 && entity.getJid().contains(ChattingActivity.getCurrentJid())) {
                BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
            } else {
                BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
                notifyNewMessage(entity);
            }
        } else if (ActivitysManager.isTopActivity(Constants.VENUS_ACTIVITY)) {
            if (VenusActivity.getInstance() != null) {
                systemManager.notificationsManager.alertNewMessage();
                systemManager.notificationsManager.cancelNotifications();
                // Removing the callback before posting collapses a burst into one refresh. For
                // messages at 0 s, 1 s and 1.5 s, syncRunnable runs once, at 3.5 s.
                uiHandler.removeCallbacks(syncRunnable);
                uiHandler.postDelayed(syncRunnable, 2000);
            } else {
                BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
                notifyNewMessage(entity);
            }
        } else if (ActivitysManager.isTopActivity(Constants.NOTICE_LIST_ACTIVITY) && entity.getChatType() == 5) {
            BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
        } else {
            BroadcastRecevierUtily.sendMessageBroadcast(context, entity);
            notifyNewMessage(entity);
        }
    }

    /**
     * Offline messages go straight into pendingSync and skip the per-type storage that
     * messageListener performs.
     */
    public final synchronized void loadOfflineMessages(
            XMPPConnection con, String empid) {

        OfflineMessageManager offlineMessageManager = new OfflineMessageManager(
                con);
        try {
            Iterator<Message> it = offlineMessageManager.getMessages();

            while (it.hasNext()) {
                Message msg = it.next();
                if (msg != null && msg.getBody() != null && !msg.getBody().equals("null")) {
                    ChatMsgEntity entity = messageManager.parseMessage(msg);
                    // Each offline message is acknowledged like a live one, but with the empid
                    // parameter instead of the login username.
                    if (msg.getPacketID() != null && entity != null) {
                        new ResponseMessageAsync()
                                .execute(
                                        empid,
                                        msg.getPacketID(),
                                        entity.getChatType() + "");
                    }
                    if (entity != null) {
                        messageManager.pendingSync.add(entity);
                    }
                }
            }
            // The alert, flush and native event happen once for the whole batch, not once per
            // message.
            if (messageManager.pendingSync.size() > 0) {
                systemManager.notificationsManager.alertNewMessage();
                messageManager.flushMessages();
                if (VenusActivity.getInstance() != null) {
                    VenusActivity.getInstance().nativesendeventstring(4098, "");
                }
            }
            // The server queue is cleared only after every message has been read. If an exception
            // occurs earlier, the catch skips this call and the messages stay on the server.
            offlineMessageManager.deleteMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearMessages() {
        messageManager.clearPending();
    }

    /**
     * Returns true only when the message was saved under a room id that is already known.
     * Exceptions other than JSONException propagate to the caller.
     */
    public final boolean handleGroupMessage(ChatMsgEntity entity) {
        boolean issuccess = true;
        try {
            String extra = entity.getExtra();
            // getExtra must be JSON with a "group" key. Otherwise the JSONException path returns
            // false, and the message is neither saved nor dispatched here.
            JSONObject jsonObject = new JSONObject(extra);
            String groupName = jsonObject.getString("group");
            String roomId = systemManager.dbFactory.chatMsgDAO.findSessionIdByGroup(groupName);
            // A null or empty room id counts as an unknown group.
            if (roomId == null || "".equals(roomId)) {
                // group unknown locally: fetch its info first, the handler dispatches afterwards
                GetPublicInfoTask task = new GetPublicInfoTask(context, handler);
                task.execute(groupName, entity);
                issuccess = false;
            } else {
                systemManager.dbFactory.chatMsgDAO.saveMessage(entity, roomId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            issuccess = false;
        }
        return issuccess;
    }


}
