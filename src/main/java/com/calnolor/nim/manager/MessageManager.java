package com.calnolor.nim.manager;

import android.content.Context;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.file.AudioFileManager;
import com.calnolor.im.util.DateUtil;
import com.calnolor.nim.asynctack.CheckGroupMemberChangedTask;
import com.calnolor.nim.utily.DateTimeUtils;
import com.calnolor.nim.utily.UnicodeUtily;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;

public class MessageManager {

    private List<ChatMsgEntity> pendingMessages = new ArrayList<ChatMsgEntity>();
    private Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
    public List<ChatMsgEntity> pendingSync = new ArrayList<ChatMsgEntity>();
    private static SystemManager systemManager;
    private Context context;

    public MessageManager(Context context) {
        systemManager = SystemManager.getInstance();
        this.context = context;
    }

    public final ChatMsgEntity parseMessage(Message message) {
        ChatMsgEntity result = null;
        if (!message.getFrom().contains(
                systemManager.chatUserManager.getUserId())) {
            ChatMsgEntity entity = new ChatMsgEntity();
            // chat types: 2 private chat in a room, 1 room chat, 0 one-to-one chat, 5 server notice
            if (message.getType().name().equals("chat")
                    && message.getFrom().matches(
                    "^.*@conference.127.0.0.1/\\d+$")) {
                entity.setChatType(2);
            } else if (message.getType().name().equals("groupchat")
                    && message.getFrom().matches(
                    "^.*@conference.127.0.0.1/\\d+$")) {
                entity.setChatType(1);
            } else if (message.getType().name().equals("chat")
                    && message.getFrom().matches("^.*@127.0.0.1.*")) {
                entity.setChatType(0);
            } else if (message.getType().name().equals("chat")
                    && "127.0.0.1".equals(message.getFrom())) {
                entity.setChatType(5);
            } else {
                return result;
            }

            DelayInformation inf = (DelayInformation) message.getExtension(
                    "x", "jabber:x:delay");
            Date sendTime = null;
            if (inf != null && entity.getChatType() == 1) {
                sendTime = inf.getStamp();
                // delayed room messages older than a week are dropped
                if (DateTimeUtils.daysBetween(sendTime, new Date()) > 7) {
                    sendTime = null;
                }
            } else if (inf != null) {
                sendTime = inf.getStamp();
            } else {
                sendTime = new Date();
            }

            if (sendTime != null) {
                entity.setContent(DateUtil
                        .formatDate(sendTime, "yyyy/MM/dd HH:mm:ss"));
                entity.setName(message.getPacketID());
                if (!systemManager.dbFactory.chatMsgDAO.recordExists("tb_c_message",
                        "message_id", entity.getName())) {
                    entity.setMsgType(1);
                    entity.setJid(message.getFrom());
                    entity.setPeerJid(message.getTo());
                    String str = UnicodeUtily.decode(message.getBody()
                            .toCharArray());

                    if (str.length() >= 6 && ("audio/").equals(str.substring(0, 6))) {
                        entity.setDirection(3);
                        String filePath = null;
                        AudioFileManager audioFileManager = AudioFileManager
                                .getInstance();
                        try {
                            filePath = audioFileManager.downloadAudio(str);
                            entity.setExtra(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            entity.setExtra(str);
                        }
                    } else if (str.length() >= 4 && ("pic/").equals(str.substring(0, 4))) {
                        entity.setDirection(1);
                        entity.setExtra(str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf(".")));
                        entity.setTime("http://203.0.113.10:8089/fileser/manager/dwn/11111?file=" + str);
                    } else {
                        entity.setDirection(0);
                        entity.setExtra(str);
                    }
                    entity.setFilePath("0");
                    entity.setStatus(1);
                    String groupName = null;
                    if (str.contains("@change#groupname#%")) {
                        entity.setProgress(1);
                        entity.setExtra(str
                                .substring(str.indexOf("-") + 1,
                                        str.length()));
                        groupName = str.substring(
                                "@change#groupname#%".length(),
                                str.indexOf("-"));
                        String usermobile = str.substring(str
                                .indexOf("：") + 1);
                        systemManager.dbFactory.chatGroupDAO
                                .updateGroupName(usermobile, groupName);
                        if (VenusActivity.getInstance() != null) {
                            VenusActivity
                                    .getInstance()
                                    .nativesendeventstring(4098, "");
                        }

                    } else if (str.contains("@addorexit")) {
                        groupName = str.substring(
                                "@addorexit".length(),
                                str.indexOf("-"));
                        entity.setProgress(2);
                        entity.setExtra(str
                                .substring(str.indexOf("-") + 1,
                                        str.length()));
                    } else if (str.contains("@destory")) {
                        groupName = str.substring(
                                "@addorexit".length(),
                                str.indexOf("-"));
                        entity.setProgress(3);
                        entity.setExtra(str.substring(
                                str.indexOf("@destory")
                                        + "@destory".length(),
                                str.length()));
                    } else if (str.contains("@creategroup")) {
                        entity.setProgress(4);
                        entity.setExtra(str
                                .substring(
                                        str.indexOf("@creategroup")
                                                + "@creategroup"
                                                .length(),
                                        str.length()));
                    }
                    new CheckGroupMemberChangedTask(context).start2(
                            entity, groupName);

                    entity.setLocalPath(ChatMsgEntity.extractUrl(entity.getExtra()));
                    result = entity;
                }
            }
        }
        return result;
    }

    public final String buildNoticeText() {
        String text;
        switch (pendingMessages.get(0).getChatType()) {
            case 0:// 个人
                if (unreadCounts.size() == 1) {
                    ChatUserManager chatUserManager = systemManager.chatUserManager;
                    Employee emp = chatUserManager.getEmployee(pendingMessages.get(0).getShortJid());
                    if (emp != null) {
                        text = String.format("您收到来自%s的%d条消息",
                                emp.getName(), unreadCounts.get(emp.getMobile()));
                    } else {
                        text = pendingMessages.get(0).getShortJid();
                    }
                } else {
                    text = "您收到来自" + unreadCounts.size() + "个人"
                            + pendingMessages.size() + "条信息";
                }
                break;
            case 5:
                text = String.format("您收到了%d条企业公告", pendingMessages.size());
                break;
            default:
                text = String.format("您收到了%d条群消息",
                        pendingMessages.size());
                break;
        }
        return text;
    }

    public final void addMessage(ChatMsgEntity entity) {
        if (pendingMessages == null) {
            pendingMessages = new ArrayList<ChatMsgEntity>();
        }
        pendingMessages.add(entity);
    }

    public final void clearPending() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

    public final void countUnread() {
        if (unreadCounts != null) {
            unreadCounts.clear();
        }
        if (unreadCounts == null) {
            unreadCounts = new HashMap<String, Integer>();
        }
        for (int i = 0; i < pendingMessages.size(); i++) {
            String key = pendingMessages.get(i).getShortJid();
            if (unreadCounts.get(key) != null) {
                unreadCounts.put(key, unreadCounts.get(key) + 1);
            } else {
                unreadCounts.put(key, 1);
            }
        }
    }

    public final void flushMessages() {
        for (ChatMsgEntity entity : pendingSync) {
            if (entity.getChatType() == 1) {
                SystemManager.getInstance().dbFactory.resolveMessageId(entity);
            } else {
                SystemManager.getInstance().dbFactory.chatSingleDAO.saveSingleMessage(entity);
            }
        }
        pendingSync.clear();
    }


}
