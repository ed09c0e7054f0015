/*
 * Turns incoming chat packets into stored messages and conversation list entries, and raises
 * notifications for them. handleImMessage parses the protobuf body and checks the sequence against
 * a per-login cache key. It then calls buildChatListInfo to find, create or drop the conversation,
 * fills a ChatEntity by message type, saves it, updates the list entry, advances the sequence,
 * notifies and acknowledges. saveSentMessage repeats the entity filling for messages the local
 * member sent or was sent outside that path. The methods share string flags in ACache keyed by
 * login number and list id, along with MessageManager storage and group timestamps in
 * GroupSharedPre. Notifications flow notifyChat → buildNotifyContent → showNotification →
 * postNotification, which queues them on NotifyMessageHandler.
 */
package com.calnolor.jttxl.netty.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.TaskGroup;
import com.calnolor.jttxl.netty.hanlder.NotifyMessageHandler;
import com.calnolor.jttxl.netty.sharepre.GroupSharedPre;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;

import io.netty.channel.ChannelHandlerContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ChatManager {
    Context context;
    /**
     * String flags read and written here include "<login>_sequence", "<login>_remind_<listId>",
     * "<taskId>Active", "check<listId>" and the sound prefix plus list id.
     */
    ACache cache;
    MessageManager messageManager;
    GroupSharedPre groupSharedPre;
    MsgRelatedSharedPre msgRelatedSharedPre;
    WeixinService weixinService;

    /**
     * The singletons and shared-preference wrappers are all built from the given context. The
     * weixinService field is used only for avatar updates; other methods create their own
     * WeixinService.
     */
    public ChatManager(Context context) {
        this.context = context;
        this.cache = ACache.getInstance(context);
        this.messageManager = MessageManager.getInstance(context);
        this.groupSharedPre = new GroupSharedPre(context);
        this.msgRelatedSharedPre = new MsgRelatedSharedPre(context);
        weixinService = new WeixinService();
    }

    /**
     * Treats the literal text "null" as blank as well, so " null " and "  " both return true;
     * toLong relies on this to map those to 0.
     */
    public boolean isBlank(String value) {
        return value == null || "".equals(value.trim()) || "null".equals(value.trim());
    }


    /**
     * Errors are printed, not thrown, so a File is returned even when nothing was written. A bare
     * file name has no parent, the parent lookup then throws, and the catch absorbs it.
     */
    public static File saveBytesToFile(byte[] bytes, String filePath) {
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(filePath);
            if (!new File(file.getParent()).exists()) {
                new File(file.getParent()).mkdirs();
            }
            // fos is closed through bos.close() in the finally block.
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Upserts one conversation entry per group, keyed by IMUtil.first(taskId, to), and marks each
     * as not deleted so a group the user had removed reappears. The handler must be non-null, and
     * it receives what=99, arg1=10 even when the list is empty.
     */
    public void syncGroupList(VWTProtocol.ImGroupList groupList, Handler handler) {
        for (int i = 0; i < groupList.getTaskGroupsCount(); i++) {
            VWTProtocol.TaskGroup taskGroup = groupList.getTaskGroups(i);
            String loginNumber = taskGroup.getTo();
            String listId = IMUtil.first(taskGroup.getTaskId() + "", loginNumber);
            ChatListInfo listInfo = messageManager.getChatListInfo(listId, loginNumber);
            if (listInfo != null) {
                listInfo.setIsDel("false");
                listInfo.setLoginNum(loginNumber);
                listInfo.setSenderId(taskGroup.getTaskName());
                listInfo.setSenderName(taskGroup.getTaskName());
                listInfo.setReserve1(taskGroup.getTaskMembers());
                listInfo.setReserve2(taskGroup.getCreateUserTel());
                messageManager.updateChatListInfo(listInfo);
            } else {
                ChatListInfo newInfo = new ChatListInfo();
                newInfo.setIsDel("false");
                newInfo.setListID(listId);
                newInfo.setSenderId(taskGroup.getTaskName());
                newInfo.setSenderName(taskGroup.getTaskName());
                newInfo.setLoginNum(loginNumber);
                newInfo.setReserve1(taskGroup.getTaskMembers());
                newInfo.setReserve2(taskGroup.getCreateUserTel());
                // Type "2" marks group conversations, while buildChatListInfo uses "1" for
                // one-to-one chats.
                newInfo.setType("2");
                newInfo.setIsType("1");
                newInfo.setIsRead("0");
                messageManager.saveChatListInfo(newInfo);
            }
        }
        Message message = new Message();
        message.what = 99;
        message.arg1 = 10;
        handler.sendMessage(message);
    }

    /**
     * Returns the conversation entry for a message, with isAdd telling handleImMessage whether to
     * insert it (true) or only update its last message (false). A null return means the message is
     * dropped.
     */
    private ChatListInfo buildChatListInfo(VWTProtocol.ImMessage message, String loginNumber) {
        ChatListInfo listInfo;
        if (1 == message.getTargetType()) {

            String listId = IMUtil.withPrefix(message.getFrom());
            listInfo = messageManager.getChatListInfo(listId, loginNumber);
            if (listInfo == null) {

                listInfo = new ChatListInfo();
                listInfo.setIsDel("false");
                listInfo.setListID(listId);
                listInfo.setSenderId(message.getFrom());
                listInfo.setSenderName(message.getUserName());
                listInfo.setLastTime(message.getServerTime() + "");
                // When no login number came with the message, the list id without its first
                // character stands in as the login number.
                loginNumber = StringUtils.isEmpty(loginNumber) ? listId.substring(1) : loginNumber;
                listInfo.setLoginNum(loginNumber);
                listInfo.setReserve1(message.getFrom());
                listInfo.setReserve2(loginNumber);
                listInfo.setReserve3(message.getServerTime() + "");

                listInfo.setType("1");
                listInfo.setIsType("1");
                listInfo.setIsRead("0");
                listInfo.setAdd(true);
            } else {
                listInfo.setSenderName(message.getUserName());
                listInfo.setLoginNum(loginNumber);
                listInfo.setIsDel("false");
                listInfo.setAdd(false);
            }
        } else {

            String listId = IMUtil.first(message.getTaskId() + "", message.getTo());
            // The group payload is UTF-8 JSON; every backslash is stripped before fastjson parses
            // it.
            TaskGroup taskGroup = JSON.parseObject(message.getTaskGroup().toStringUtf8()
                    .replace("\\", ""), TaskGroup.class);

            listInfo = messageManager.getChatListInfo(listId, loginNumber);

            if (taskGroup.isFirstActive()) {
                // The "<taskId>Active" flag makes the type-4 invite notice be written only once
                // per task id. The member string drops the creator's number and collapses doubled
                // commas, e.g. "100,200,300" with creator "200" gives "100,,300" and then
                // "100,300".
                if (StringUtils.isEmpty(cache.getString(taskGroup.getTaskId() + "Active"))) {
                    cache.put(taskGroup.getTaskId() + "Active", "true");

                    String members = taskGroup
                            .getTaskMembers().replace(taskGroup.getCreateUserTel(), "")
                            .replace(",,", ",");


                    if (!VWeChatApplication.getInstance().isPackageSignAlt(context)) {
                        sendGroupNotice(4, taskGroup.getTaskId() + "",
                                taskGroup.getCreateUserTel(), members,
                                (message.getServerTime() - 1) + "", loginNumber);
                    }
                }
            }

            if (listInfo == null) {

                listInfo = new ChatListInfo();
                listInfo.setIsDel("false");
                listInfo.setListID(listId);
                listInfo.setSenderId(taskGroup.getTaskName());
                listInfo.setSenderName(taskGroup.getTaskName());
                listInfo.setLastTime(message.getServerTime() + "");
                listInfo.setLoginNum(loginNumber);
                if (!StringUtils.isEmpty(taskGroup.getTaskMembers())) {
                    listInfo.setReserve1(taskGroup.getTaskMembers());
                }
                listInfo.setReserve2(taskGroup.getCreateUserTel());
                listInfo.setReserve3(message.getServerTime() + "");

                listInfo.setType("2");
                listInfo.setIsType("1");
                listInfo.setIsRead("0");

                // A new entry is kept only when the member string contains the login number. This
                // is a substring test on the comma-separated text, not a split into numbers.
                if (taskGroup != null && taskGroup.getTaskMembers() != null) {
                    if (!taskGroup.getTaskMembers().contains(loginNumber)) {
                        // the current user is no longer a member of this group
                        messageManager.deleteListAndDetails(listId, loginNumber);
                        listInfo = null;
                    } else {
                        listInfo.setAdd(true);
                    }
                } else {
                    listInfo = null;
                }
            } else {

                // An existing group whose member list arrives empty yields null, so
                // handleImMessage acknowledges the message without storing it.
                if (StringUtils.isEmpty(taskGroup.getTaskMembers())) {
                    listInfo = null;
                } else {

                    // A stored time of 0 is treated as no earlier group info for this list.
                    long savedCreateTime = groupSharedPre.getGroupTime(listId);

                    // only newer group info overwrites the stored list entry
                    if (savedCreateTime == 0
                            || savedCreateTime < message.getServerTime()) {

                        groupSharedPre.saveGroupTime(listId, message.getServerTime());


                        listInfo.setSenderId(taskGroup.getTaskName());
                        listInfo.setSenderName(taskGroup.getTaskName());
                        listInfo.setLastTime(message.getServerTime() + "");
                        listInfo.setReserve1(taskGroup.getTaskMembers());
                        listInfo.setReserve2(taskGroup.getCreateUserTel());
                        listInfo.setSenderName(taskGroup.getTaskName());
                        listInfo.setLoginNum(loginNumber);
                        listInfo.setIsDel("false");

                        listInfo.setAdd(false);
                    } else {

                        // Stale group info refreshes only the deletion and login fields and keeps
                        // the stored names and members.
                        listInfo.setIsDel("false");
                        listInfo.setLoginNum(loginNumber);
                        listInfo.setAdd(false);
                    }
                }
            }
        }
        return listInfo;
    }

    /**
     * type 1 enables the sequence-gap check, and type 2 leaves the stored sequence unchanged after
     * a save.
     */
    public void handleImMessage(ChannelHandlerContext ctx,
            VWTProtocol.Packet packet, int type) throws InvalidProtocolBufferException {

        VWTProtocol.ImMessage imMsg = VWTProtocol.ImMessage.parseFrom(packet.getBody());
        String loginNumber = StringUtils.defaultIfEmpty(imMsg.getTo());

        ChatEntity msgEntity;
        Log.d("receives the message", "接收消息:" + imMsg.getContent());

        // request the messages skipped between the stored and the incoming sequence
        long localSequence = toLong(cache.getString(loginNumber + "_sequence"));
        long incomingSequence = imMsg.getSequence();
        // Example: with a stored value of 5 and an incoming 9, the ids "6,7,8" are requested,
        // while an incoming 6 requests nothing. An incoming value at or below the stored one also
        // differs by more than one, so a request is sent with an empty id string.
        if (type == 1 && localSequence != 0) {
            if (incomingSequence - localSequence != 1) {
                ChatUtil.getInstance(context).requestMessageSeqs(loginNumber,
                        joinIdsBetween(localSequence, incomingSequence));
            }
        }

        ChatListInfo listInfo = buildChatListInfo(imMsg, loginNumber);
        // A dropped message is still acknowledged, but nothing is stored and the sequence is not
        // advanced.
        if (listInfo == null) {

            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                    imMsg.getRequestId());
            return;
        }


        try {


            String isRemind = imMsg.getIsRemind();

            // The remind flag is set only when isRemind is "true" and the text contains "@" + own
            // member name + a space, e.g. "@Alice hi". Its key uses the same format
            // showNotification reads to choose the @-mention title. Failures are ignored.
            String remindNamePrefix = "@"
                    + new WeixinService().getMemberName(loginNumber, context)
                    + " ";

            if (isRemind.equals("true")
                    && imMsg.getContent().contains(remindNamePrefix)) {
                cache.put(loginNumber + "_remind_" + listInfo.getListID(),
                        "true");
            }
        } catch (Exception e3) {

        }

        // content123 keeps the original text because media types overwrite content below, and
        // buildNotifyContent reads content123.
        msgEntity = new ChatEntity();
        msgEntity.setUuid(imMsg.getMsgUUID());
        msgEntity.setChatTime("" + imMsg.getTime());
        msgEntity.setTvInfoTime("" + imMsg.getServerTime());
        msgEntity.setContent123(imMsg.getContent());
        msgEntity.setContent(imMsg.getContent());
        msgEntity.setIsComeMsg("true");
        msgEntity.setListId(listInfo.getListID());
        msgEntity.setNameId(imMsg.getFrom());

        msgEntity.setName(resolveDisplayName(imMsg.getFrom(),
                imMsg.getUserName()));
        msgEntity.setLoginNum(loginNumber);
        msgEntity.setProtrait(0);
        // Protrait codes: 0 plain, 4 needs a receipt, 16 self-destructing. 16 is set last and so
        // wins over 4, and buildNotifyContent shows 16 as a whisper.
        if (imMsg.getNeedAck()) {
            msgRelatedSharedPre.markReceiptReceived(loginNumber, imMsg.getMsgUUID());
            msgEntity.setProtrait(4);
        }
        if (imMsg.getDestroyTime() > 0) {
            msgEntity.setProtrait(16);
        }

        msgEntity.setAudioInfo("");
        msgEntity.setShowImage("");
        msgEntity.setState("false");
        msgEntity.setTvInfoDes("");
        msgEntity.setReserve1("200");
        try {
            if (StringUtils.isNotEmpty(imMsg.getAvatar())
                    && !VWeChatApplication
                    .getInstance()
                    .avatarCache
                    .contains(imMsg.getAvatar())) {
                weixinService.updateAvatar(imMsg.getFrom(),
                        imMsg.getAvatar(), context);
            }
        } catch (Exception e2) {

        }

        // reserve3 stores the message type as a string, which buildNotifyContent compares against
        // ChatType values.
        if (imMsg.getType() == 1) {
            msgEntity.setShowImage("");

            msgEntity.setReserve3("1");

        } else if (imMsg.getType() == 2) {
            // Bytes come from the packet's file data first; only when that is empty is the content
            // decoded from Base64. content then becomes "temp" and the bytes are kept
            // Base64-encoded in audioInfo.
            byte[] data = packet.getFileData().toByteArray();
            if (data.length == 0 && !StringUtils.isEmpty(imMsg.getContent())) {
                data = Base64.decode(imMsg.getContent(), Base64.NO_WRAP);
            }
            msgEntity.setContent("temp");
            msgEntity.setAudioInfo(Base64.encodeToString(data, Base64.NO_WRAP));
            msgEntity.setTvInfoDes(imMsg.getFileOriginalName());
            // Commas in the file address are turned into path separators, e.g. "a,b,c" becomes
            // "a/b/c".
            msgEntity.setReserve2(imMsg.getFileAddr().replace(",", "/"));
            msgEntity.setReserve3("2");

        } else if (imMsg.getType() == 3) {
            byte[] decodedData = packet.getFileData().toByteArray();
            if (decodedData.length == 0 && !StringUtils.isEmpty(imMsg.getContent())) {
                decodedData = Base64.decode(imMsg.getContent(), Base64.NO_WRAP);
            }
            File file = null;

            String voiceFolder = Constant.getUserPathFor(loginNumber) + ".voice/";
            String path = voiceFolder + imMsg.getFileOriginalName();
            try {
                // A name that resolves outside the voice folder, or a write failure, returns
                // early. The message is then neither stored nor acknowledged, and the sequence
                // does not advance.
                if (!isInsideFolder(voiceFolder, imMsg.getFileOriginalName())) {
                    return;
                }
                file = new File(path);
                FileUtils.writeByteArrayToFile(file, decodedData);
                msgEntity.setContent(Base64.encodeToString(decodedData,
                        Base64.NO_WRAP));
                msgEntity.setShowImage(imMsg.getCapacity());
                msgEntity.setAudioInfo(imMsg.getFileOriginalName());
                msgEntity.setTvInfoDes(imMsg.getFileOriginalName());
                msgEntity.setReserve2(imMsg.getFileAddr().replace(",", "/"));
                msgEntity.setReserve3("3");

            } catch (Exception e) {
                return;
            }
        } else if (imMsg.getType() == 4) {
            msgEntity.setShowImage(imMsg.getCapacity());
            msgEntity.setAudioInfo("");
            msgEntity.setReserve3("4");
        } else if (imMsg.getType() == 5) {


            try {
                byte[] pictureByte = packet.getFileData().toByteArray();
                if (pictureByte.length == 0
                        && !StringUtils.isEmpty(imMsg.getContent())) {
                    pictureByte = Base64.decode(imMsg.getContent(),
                            Base64.NO_WRAP);
                }
                msgEntity.setContent("temp");
                msgEntity.setAudioInfo(Base64.encodeToString(pictureByte,
                        Base64.NO_WRAP));
                msgEntity.setTvInfoDes(imMsg.getFileOriginalName());
                msgEntity.setShowImage(imMsg.getCapacity());
                msgEntity.setReserve2(imMsg.getFileAddr().replace(",", "/"));
                msgEntity.setReserve3("5");

            } catch (Exception e) {
                return;
            }
        } else if (imMsg.getType() == 6) {
            try {
                msgEntity.setContent("");
                msgEntity.setTvInfoDes(imMsg.getFileOriginalName());
                msgEntity.setShowImage(imMsg.getCapacity());
                msgEntity.setReserve2(imMsg.getFileAddr().replace(",", "/"));
                msgEntity.setReserve3("6");

            } catch (Exception e) {
                return;
            }
        } else if (imMsg.getType() == 7) {
            msgEntity.setReserve3("7");
            try {
                msgEntity.setTvInfoDes(resolveDisplayName(
                        imMsg.getContent(), imMsg.getRelatedName()));
                msgEntity.setShowImage("");
                msgEntity.setAudioInfo("");
            } catch (Exception e) {
                return;
            }
        } else if (imMsg.getType() == 8) {
            msgEntity.setReserve3("8");
            // For this type content holds the capacity field and the file is written from Base64
            // content, not from packet file data; audioInfo keeps the full local path.
            msgEntity.setContent(imMsg.getCapacity());
            msgEntity.setTvInfoDes(imMsg.getShortpath());
            byte[] pictureByte = null;
            try {
                pictureByte = Base64.decode(imMsg.getContent(),
                        Base64.NO_WRAP);
            } catch (Exception e) {
                return;
            }

            String voiceFolder = Constant.getUserPathFor(loginNumber) + ".voice/";
            if (!isInsideFolder(voiceFolder, imMsg.getFileOriginalName())) {
                return;
            }
            String path = voiceFolder + imMsg.getFileOriginalName();
            saveBytesToFile(pictureByte, path);

            msgEntity.setAudioInfo(path);
            msgEntity.setShowImage(imMsg.getFullpath());
        } else if (ChatType.VOTE.getValue()
                .equals(imMsg.getType() + "")) {
            msgEntity.setReserve3(ChatType.VOTE.getValue());
            try {
                msgEntity.setTvInfoDes(resolveDisplayName(
                        imMsg.getContent(), imMsg.getRelatedName()));
                msgEntity.setShowImage("");
                msgEntity.setAudioInfo("");
            } catch (Exception e) {
                return;
            }
        }

        // A retraction replaces the whole entity, so the type-specific fields filled above are
        // discarded in favour of fillRetractEntity's record.
        if (imMsg.getIsRetract()) {
            msgEntity = new ChatEntity();
            fillRetractEntity(msgEntity, imMsg);
        }

        // A positive id means the entity was saved: the list entry is written, the sequence
        // advances, a notification is raised and the packet is acknowledged. -2 is acknowledged
        // with none of the other steps, and any other result is not acknowledged.
        int resultId = messageManager.saveChatEntity(msgEntity);
        LogFileUtil.getInstance().log(context.getPackageName()
                + " 消息入库消息ID:" + resultId);
        if (resultId > 0) {
            if (listInfo.isAdd()) {
                messageManager.saveChatListInfo(listInfo);
            } else {
                messageManager.updateListInfoLastMessage(listInfo);
            }
            if (type != 2) {
                cache.put(loginNumber + "_sequence", incomingSequence + "");
            }

            notifyChat(msgEntity, imMsg.getTargetType());

            // Message 16 is sent after the notification so NotifyMessageHandler can react to the
            // newly saved message.
            NotifyMessageHandler.getInstance().sendEmptyMessage(16);

            ChatUtil
                    .getInstance(context).sendResponse(ctx, packet,
                            imMsg.getRequestId());
        } else if (resultId == -2) {

            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                    imMsg.getRequestId());
        }

    }

    /**
     * Blank or "null" yields 0; other non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public long toLong(String value) {
        return isBlank(value) ? 0l : Long.parseLong(value);
    }

    /**
     * Direction is decided by comparing the sender with the logged-in member id: the own member as
     * sender gives isComeMsg "false". State is "true" here, while handleImMessage stores incoming
     * messages with "false".
     */
    public void saveSentMessage(VWTProtocol.ImMessage sentMessage) {
        String userName = LoginUtil.getMemberId(context);

        String targetId;
        ChatEntity entity = new ChatEntity();

        if (1 == sentMessage.getTargetType()) {
            String otherId;
            if (sentMessage.getFrom().equals(LoginUtil.getMemberId(context))) {
                targetId = IMUtil.withPrefix(sentMessage.getTo());
                otherId = sentMessage.getTo();
                entity.setIsComeMsg("false");
            } else {
                targetId = IMUtil.withPrefix(sentMessage.getFrom());
                otherId = sentMessage.getFrom();
                entity.setIsComeMsg("true");
            }

            // For one-to-one chats a missing conversation entry is created and saved at once, but
            // an existing entry is left untouched.
            ChatListInfo listInfo = messageManager.getChatListInfo(targetId, userName);
            if (listInfo == null) {

                listInfo = new ChatListInfo();
                listInfo.setIsDel("false");
                listInfo.setListID(targetId);
                listInfo.setSenderId(otherId);
                listInfo.setSenderName(resolveDisplayName(otherId, ""));
                listInfo.setLastTime(sentMessage.getServerTime() + "");
                listInfo.setLoginNum(userName);
                listInfo.setReserve1(otherId);
                listInfo.setReserve2(userName);
                listInfo.setReserve3(sentMessage.getServerTime() + "");

                listInfo.setType("1");
                listInfo.setIsType("1");
                listInfo.setIsRead("0");
                messageManager.saveChatListInfo(listInfo);
            }

        } else {
            // For groups the list id is the recipient field when the own member sent the message
            // and the task id otherwise.
            if (sentMessage.getFrom().equals(LoginUtil.getMemberId(context))) {
                targetId = sentMessage.getTo() + "";
                entity.setIsComeMsg("false");
            } else {
                targetId = sentMessage.getTaskId() + "";
                entity.setIsComeMsg("true");
            }
        }
        entity.setUuid(sentMessage.getMsgUUID());
        entity.setChatTime("" + sentMessage.getTime());
        // A message not yet stamped by the server (server time 0) shows its client time.
        if (sentMessage.getServerTime() == 0) {
            entity.setTvInfoTime("" + sentMessage.getTime());
        } else {
            entity.setTvInfoTime("" + sentMessage.getServerTime());
        }
        entity.setContent123(sentMessage.getContent());
        entity.setContent(sentMessage.getContent());
        entity.setListId(targetId);
        entity.setNameId(sentMessage.getFrom());

        entity.setName(resolveDisplayName(sentMessage.getFrom(),
                sentMessage.getUserName()));
        entity.setLoginNum(userName);
        entity.setProtrait(0);
        // Receipt-requesting sent messages get protrait 2, in contrast to the 4 used for received
        // ones.
        if (sentMessage.getNeedAck()) {
            entity.setProtrait(2);
        }
        entity.setAudioInfo("");
        entity.setShowImage("");
        entity.setState("true");
        entity.setTvInfoDes("");
        entity.setReserve1("200");

        if (sentMessage.getType() == 1) {
            entity.setShowImage("");

            entity.setReserve3("1");

        } else if (sentMessage.getType() == 2) {
            // Unlike the incoming path, media bytes here always come from Base64 content, since no
            // packet file data is available; invalid Base64 makes Base64.decode throw.
            byte[] decodedData = Base64.decode(sentMessage.getContent(),
                    Base64.NO_WRAP);
            entity.setContent("temp");
            entity.setAudioInfo(Base64.encodeToString(decodedData,
                    Base64.NO_WRAP));
            entity.setTvInfoDes(sentMessage.getFileOriginalName());
            entity.setReserve2(sentMessage.getFileAddr().replace(",", "/"));
            entity.setReserve3("2");

        } else if (sentMessage.getType() == 3) {
            byte[] decodedData = Base64.decode(sentMessage.getContent(),
                    Base64.NO_WRAP);
            File file = null;

            String voiceFolder = Constant.getUserPathFor(userName) + ".voice/";
            String path = voiceFolder + sentMessage.getFileOriginalName();
            try {
                if (!isInsideFolder(voiceFolder, sentMessage.getFileOriginalName())) {
                    return;
                }
                file = new File(path);
                FileUtils.writeByteArrayToFile(file, decodedData);
                entity.setContent(Base64.encodeToString(decodedData,
                        Base64.NO_WRAP));
                entity.setShowImage(sentMessage.getCapacity());
                entity.setAudioInfo(sentMessage.getFileOriginalName());
                entity.setTvInfoDes(sentMessage.getFileOriginalName());
                entity.setReserve2(sentMessage.getFileAddr().replace(",", "/"));
                entity.setReserve3("3");

            } catch (Exception e) {
                return;
            }
        } else if (sentMessage.getType() == 4) {
            entity.setShowImage(sentMessage.getCapacity());
            entity.setAudioInfo("");
            entity.setReserve3("4");
        } else if (sentMessage.getType() == 5) {

            try {
                byte[] pictureByte = Base64.decode(sentMessage.getContent(),
                        Base64.NO_WRAP);
                entity.setContent("temp");
                entity.setAudioInfo(Base64.encodeToString(pictureByte,
                        Base64.NO_WRAP));
                entity.setTvInfoDes(sentMessage.getFileOriginalName());
                entity.setShowImage(sentMessage.getCapacity());
                entity.setReserve2(sentMessage.getFileAddr().replace(",", "/"));
                entity.setReserve3("5");

            } catch (Exception e) {
                return;
            }
        } else if (sentMessage.getType() == 6) {
            try {
                entity.setContent("");
                entity.setTvInfoDes(sentMessage.getFileOriginalName());
                entity.setShowImage(sentMessage.getCapacity());
                entity.setReserve2(sentMessage.getFileAddr().replace(",", "/"));
                entity.setReserve3("6");

            } catch (Exception e) {
                return;
            }
        } else if (sentMessage.getType() == 7) {
            entity.setReserve3("7");
            try {

                entity.setTvInfoDes(resolveDisplayName(
                        sentMessage.getContent(), sentMessage.getRelatedName()));
                entity.setShowImage("");
                entity.setAudioInfo("");
            } catch (Exception e) {
                return;
            }
        } else if (sentMessage.getType() == 8) {
            entity.setReserve3("8");
            entity.setContent(sentMessage.getCapacity());
            entity.setTvInfoDes(sentMessage.getShortpath());
            byte[] pictureByte = null;
            try {
                pictureByte = Base64.decode(sentMessage.getContent(),
                        Base64.NO_WRAP);
            } catch (Exception e) {
                return;
            }

            String voiceFolder = Constant.getUserPathFor(userName) + ".voice/";
            if (!isInsideFolder(voiceFolder, sentMessage.getFileOriginalName())) {
                return;
            }
            String path = voiceFolder + sentMessage.getFileOriginalName();
            saveBytesToFile(pictureByte, path);

            entity.setAudioInfo(path);
            entity.setShowImage(sentMessage.getFullpath());

        } else if (ChatType.VOTE.getValue()
                .equals(sentMessage.getType() + "")) {

            entity.setReserve3(ChatType.VOTE.getValue());
            try {

                entity.setTvInfoDes(resolveDisplayName(
                        sentMessage.getContent(), sentMessage.getRelatedName()));
                entity.setShowImage("");
                entity.setAudioInfo("");
            } catch (Exception e) {
                return;
            }
        }
        // The saved id is discarded, so a failed save is not reported to the caller.
        messageManager.saveChatEntity(entity).intValue();

    }

    /**
     * Builds the retraction marker. Its uuid is the sender prefixed to the message uuid so it
     * cannot collide with the retracted message's own uuid; content holds the retracted message id
     * and protrait is 5.
     */
    public void fillRetractEntity(ChatEntity entity,
            VWTProtocol.ImMessage imMsg) {

        entity.setUuid(imMsg.getFrom() + "_" + imMsg.getMsgUUID());
        entity.setProtrait(5);
        entity.setLoginNum(imMsg.getTo());
        String chatTime = imMsg.getServerTime() + "";
        if (StringUtils.isEmpty(chatTime)) {
            chatTime = System.currentTimeMillis() + "";
        }
        entity.setChatTime(chatTime);
        entity.setTvInfoTime(chatTime);
        entity.setIsComeMsg("true");
        // One-to-one retractions use the sender's prefixed id as list id, matching
        // buildChatListInfo, and group ones use the bare task id.
        entity.setListId(imMsg.getTargetType() == 1 ? IMUtil
                .withPrefix(imMsg.getFrom()) : (imMsg.getTaskId() + ""));
        entity.setNameId(imMsg.getFrom());
        entity.setContent(imMsg.getMsgId());

        if (StringUtils.isEmpty(imMsg.getUserName())) {
            entity.setName(resolveDisplayName(imMsg.getFrom(), ""));
        } else {
            entity.setName(imMsg.getUserName());
        }

        entity.setState("true");
        entity.setReserve1("200");
        entity.setReserve3("0");
    }

    /**
     * Stores each response in ChatOp's map under its request id so code waiting on that request
     * can find it.
     */
    public void handleResponse(VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
        Log.d("receives the message", "消息接受响应：" + response.getRequestId());
        ChatOp.getInstance(context).responses.put(response.getRequestId(), response);
    }

    /**
     * A "check<listId>" flag equal to "true" silences notifications for that conversation; a
     * missing, empty or different value lets them through.
     */
    void notifyChat(ChatEntity entity, int targetType) {

        String check = cache.getString("check" + entity.getListId());
        if (check != null && !"".equals(check)) {

            if (!cache.getString("check" + entity.getListId()).equals("true")) {
                buildNotifyContent(entity, targetType);
            }
        } else {
            buildNotifyContent(entity, targetType);
        }
    }

    /**
     * Picks the notification text. Type labels replace the raw text, a whisper (protrait 16 or 9)
     * overrides everything, and vote and step-service labels apply only to non-whispers. Group
     * chats prefix the sender, e.g. "Bob:" + text.
     */
    void buildNotifyContent(ChatEntity entity, int targetType) {
        String notify = entity.getContent123();
        if (ChatType.LOCATION.getValue().equals(entity.getReserve3())) {
            notify = "[定位]";
        } else if (ChatType.IMAGE.getValue().equals(entity.getReserve3())) {
            notify = "[图片]";
        } else if (ChatType.VOICE.getValue().equals(entity.getReserve3())) {
            notify = "[语音]";
        } else if (ChatType.VIDEO.getValue().equals(entity.getReserve3())) {
            notify = "[视频]";
        } else if (ChatType.FILE.getValue().equals(entity.getReserve3())) {
            notify = "[文件]";
        } else if (ChatType.CARD.getValue()
                .equals(entity.getReserve3())) {
            notify = "发来了"
                    + entity.getTvInfoDes()
                    + "的名片。";
        } else if (ChatType.SHARE.getValue()
                .equals(entity.getReserve3())) {
            notify = "向你分享了"
                    + entity.getTvInfoDes();
        }

        if (entity.getProtrait() == 16
                || entity.getProtrait() == 9) {
            notify = "你收到了一条悄悄话";
        } else {
            if (ChatType.VOTE.getValue().equals(
                    entity.getReserve3())) {
                notify = "邀请您参加投票";
            } else if (ChatType.STEP_SERVICE.getValue().equals(
                    entity.getReserve3())) {
                notify = "[健康计步]";
            }
        }

        if (1 == targetType) {
            showNotification(entity.getLoginNum(), entity.getName(), notify, entity.getListId());
        } else {
            showNotification(entity.getLoginNum(), entity.getName(),
                    entity.getName() + ":" + notify, entity.getListId());
        }

    }

    /**
     * A sound flag of "true" for the list suppresses the notification entirely. Otherwise a remind
     * flag of "true" selects the "@ you in group" title over the generic new-message title.
     */
    void showNotification(String loginNum, String name, String text,
            String listId) {

        String soundStatus = cache.getString(Constant.soundPrefix + listId);
        if (soundStatus != null && !"".equals(soundStatus)) {
            if (soundStatus.equals("true")) {
                return;
            }
        }

        String remindKey = loginNum + "_" + "remind" + "_"
                + listId;
        String remindStatus = cache.getString(remindKey);
        if (remindStatus == null) {
            remindStatus = "";
        }
        boolean grouped = "true".equals(remindStatus);
        if (grouped) {
            postNotification(R.drawable.icon_v, name
                    + "在群聊中@了你", text, LoginActivity.class, listId,
                    loginNum);
        } else {

            postNotification(R.drawable.icon_v,
                    "收到新短消息",
                    text, LoginActivity.class, listId, loginNum);
        }
    }

    /**
     * Only the icon, title, text, list id and login number are passed to the queue.
     */
    void postNotification(int iconSourceId, String contentTitle,
            String contentText, Class<?> pendingIntentClass, String listId, String loginNum) {

        NotifyMessageHandler.getInstance().enqueuePrimaryNotify(iconSourceId, contentTitle,
                contentText, listId, loginNum);
    }
    /**
     * A non-empty sender name is used as is. Otherwise "OMC" maps to a fixed administrator label,
     * and any other id is looked up by member name, falling back to a fixed anonymous label.
     */
    private String resolveDisplayName(String memberId, String senderName) {
        String displayName = senderName;
        if (StringUtils.isEmpty(senderName)) {
            WeixinService weixinService = new WeixinService();
            if (memberId.equals("OMC")) {
                displayName = "管理员";
            } else {
                displayName = weixinService.getMemberName(memberId, context);
                if (StringUtils.isEmpty(displayName)) {
                    displayName = "佚名";
                }
            }
        }
        return displayName;
    }


    /**
     * Resolves both paths canonically and requires the target to start with the folder path plus a
     * separator. Example: folder "/u/.voice/" with "a.amr" gives true, "../x" resolves to "/u/x"
     * and gives false, and a sibling "/u/.voice2/..." fails because of the added separator. An
     * IOException gives false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            String basePath = base.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath
                    : basePath + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists the ids strictly between start and end, comma-separated, e.g. (5, 9) gives "6,7,8".
     * When end ≤ start + 1 the loop never runs and "" is returned.
     */
    private String joinIdsBetween(long start, long end) {
        String ids = "";
        for (long id = start + 1; id < end; id += 1) {
            ids += id + ",";
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Writes a local group system entry (protrait 8) into the list named by taskid and on success
     * broadcasts an intent carrying TASKID and type 3. An empty or non-positive rightTime falls
     * back to the current time, and a non-numeric one throws, which is caught and returns false.
     */
    public boolean sendGroupNotice(int type, String taskid, String temp,
            String members, String rightTime, String loginNumber) {
        ChatEntity entity = new ChatEntity();
        entity.setLoginNum(loginNumber);
        entity.setProtrait(8);
        try {

            entity.setUuid(UUID.randomUUID().toString());

            String chatTime = rightTime;
            if (StringUtils.isEmpty(rightTime)
                    || Long.valueOf(rightTime) <= 0) {
                chatTime = System.currentTimeMillis() + "";
            }
            entity.setChatTime(chatTime);
            entity.setTvInfoTime(chatTime);
            entity.setIsComeMsg("true");
            entity.setListId(taskid);
            entity.setNameId(temp);

            entity.setName(resolveDisplayName(temp, ""));

            WeixinService weixinService = new WeixinService();
            // Member numbers are split on commas, resolved to names and rejoined with "、" for
            // display.
            String names = weixinService.getMemberNames(members.split(","))
                    .replace(",", "、");
            String content = "";
            // Types 4, 5, 6, 7, 0 and -1 get fixed texts, type 8 returns false without saving, and
            // any other type is saved with empty content.
            if (type == 4) {

                content = "邀请" + names
                        + "加入了群聊";
            } else if (type == 5) {

                content = "退出了群聊";
            } else if (type == 6) {

                // If the removed-member string contains the own login number the text says you
                // were removed; otherwise it names the removed members.
                content = members.contains(loginNumber) ? "将您移出了群聊"
                        : "将" + names + "移出了群聊";
            } else if (type == 7) {

                content = "通过扫描二维码加入了群聊";
            } else if (type == 8) {

                return false;
            } else if (type == 0) {

                content = "通过扫描二维码加入了群聊，群聊参与人还有：" + names;
            } else if (type == -1) {

                content = "邀请您加入了群聊，群聊参与人还有：" + names;
            }
            entity.setContent(content);
            entity.setState("true");
            entity.setReserve1("200");
            entity.setReserve3("0");
            // A save result of -1 counts as failure, so no broadcast is sent.
            if (messageManager.saveChatEntity(entity) == -1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        }

        Intent intent = new Intent("com.calnolor.jttxl.V3");
        intent.putExtra("TASKID", taskid);
        intent.putExtra("type", 3);
        context.sendBroadcast(intent);
        return true;
    }
}
