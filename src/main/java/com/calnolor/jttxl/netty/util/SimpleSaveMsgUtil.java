/*
 * Keeps two fixed chat-list entries for the logged-in member in MessageManager:
 * "SMS_TALKID_000000" (office SMS) and "SMS_CLOUD_000000" (cloud disk). Each call looks up the
 * entry by list id and login number, then creates it if absent or updates its time, flags and last
 * content. The SMS path also keeps a per-member content string in ACache. Broadcasting action
 * "com.calnolor.jttxl.V2" with type 3 tells listeners the list changed. On any exception a line
 * goes to LogFileUtil.logSn and the method returns false.
 */
package com.calnolor.jttxl.netty.util;

import android.content.Intent;
import android.text.TextUtils;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

public class SimpleSaveMsgUtil {

    private static SimpleSaveMsgUtil instance;

    /**
     * Created lazily on first call; the class keeps no state of its own beyond this reference.
     */
    public static SimpleSaveMsgUtil getInstance() {
        if (instance == null) {
            instance = new SimpleSaveMsgUtil();
        }
        return instance;
    }


    /**
     * Returns true when every step finished without an exception. For type 2 or 3 an absent entry
     * is left absent and no broadcast is sent.
     */
    public boolean saveSmsMessage(int type, String content, String time) {
        try {
            String loginNum = LoginUtil.getMemberId(VWeChatApplication.getSharedInstance());
            MessageManager messageManager = MessageManager.getInstance(VWeChatApplication.getAppContext());
            ChatListInfo chatListInfo = messageManager.getChatListInfo("SMS_TALKID_000000", loginNum);
            // Types 2 and 3 only touch an existing entry. Type 2 clears the cached content and
            // sets the last content. Type 3 caches a non-empty content (or clears an empty one)
            // and keeps the last content as it was. For example, type 3 with "abc" stores "abc"
            // under "<memberId>_im_content_SMS_TALKID_000000".
            if (type == 2 || type == 3) {
                if (chatListInfo != null) {
                    if (type == 2) {
                        ACache.get(VWeChatApplication.getAppContext()).remove(LoginUtil.getCurrentMemberId() + "_im_content_SMS_TALKID_000000");
                        chatListInfo.setLastContent(content);
                    } else {
                        if (!TextUtils.isEmpty(content)) {
                            ACache.get(VWeChatApplication.getAppContext()).put(LoginUtil.getCurrentMemberId() + "_im_content_SMS_TALKID_000000", content);
                        } else {
                            ACache.get(VWeChatApplication.getAppContext()).remove(LoginUtil.getCurrentMemberId() + "_im_content_SMS_TALKID_000000");
                        }
                    }
                    // Both sub-branches then set deleted to "false", stamp the time and blank the
                    // read flag before updateListInfoRead persists the entry.
                    chatListInfo.setIsDel("false");
                    chatListInfo.setLastTime(time);
                    chatListInfo.setIsRead("");
                    messageManager.updateListInfoRead(chatListInfo);
                }
            } else {
                // Every other type value creates or updates the entry; only type 0 writes the last
                // content.
                if (chatListInfo == null) {
                    // New entries get a fixed id and name, type "1" and isType "10", while the
                    // cloud entry uses "11".
                    ChatListInfo info = new ChatListInfo();
                    info.setListID("SMS_TALKID_000000");
                    info.setSenderId("办公短信");
                    info.setSenderName("办公短信");
                    info.setLoginNum(loginNum);
                    info.setType("1");
                    info.setIsDel("false");
                    info.setIsType("10");
                    info.setIsRead("");
                    if (type == 0)
                        info.setLastContent(content);
                    info.setLastSenderId("办公短信");
                    info.setLastSenderName("办公短信");

                    info.setLastTime(time);
                    messageManager.saveChatListInfo(info);


                } else {
                    chatListInfo.setIsDel("false");
                    chatListInfo.setLastTime(time);
                    chatListInfo.setIsRead("");
                    if (type == 0) {
                        chatListInfo.setLastContent(content);
                    }
                    messageManager.updateListInfoRead(chatListInfo);
                }

                // Type 0 clears the cached content. Any other type here caches a non-empty content
                // or clears an empty one, the same as type 3 above.
                if (type == 0) {
                    ACache.get(VWeChatApplication.getAppContext()).remove(LoginUtil.getCurrentMemberId() + "_im_content_SMS_TALKID_000000");
                } else {
                    if (!TextUtils.isEmpty(content)) {
                        ACache.get(VWeChatApplication.getAppContext()).put(LoginUtil.getCurrentMemberId() + "_im_content_SMS_TALKID_000000", content);
                    } else {
                        ACache.get(VWeChatApplication.getAppContext()).remove(LoginUtil.getCurrentMemberId() + "_im_content_SMS_TALKID_000000");
                    }
                }
                // Broadcast with type 3 on action "com.calnolor.jttxl.V2" tells listeners the
                // chat list changed.
                Intent intent = new Intent("com.calnolor.jttxl.V2");
                intent.putExtra("type", 3);
                VWeChatApplication.getSharedInstance().sendBroadcast(intent);
            }
            return true;

        } catch (Exception e) {
            // Database, cache and broadcast failures all land here and are written to the SN log.
            LogFileUtil.getInstance().logSn("办公短信异常:" + e.getMessage());

        }
        return false;
    }

    /**
     * Unlike saveSmsMessage, this has no type 2/3 branch and no ACache use. Every successful call
     * creates or updates the entry and broadcasts, and only type 0 sets the last content.
     */
    public boolean saveCloudMessage(int type, String content, String time) {
        try {
            String loginNum = LoginUtil.getMemberId(VWeChatApplication.getSharedInstance());
            MessageManager messageManager = MessageManager.getInstance(VWeChatApplication.getAppContext());
            ChatListInfo chatListInfo = messageManager.getChatListInfo("SMS_CLOUD_000000", loginNum);
            if (chatListInfo == null) {
                ChatListInfo info = new ChatListInfo();
                info.setListID("SMS_CLOUD_000000");
                info.setSenderId("我的云盘");
                info.setSenderName("我的云盘");
                info.setLoginNum(loginNum);
                info.setType("1");
                info.setIsDel("false");
                info.setIsType("11");
                info.setIsRead("");
                if (type == 0)
                    info.setLastContent(content);
                info.setLastSenderId("我的云盘");
                info.setLastSenderName("我的云盘");

                info.setLastTime(time);
                messageManager.saveChatListInfo(info);


            } else {
                chatListInfo.setIsDel("false");
                chatListInfo.setLastTime(time);
                chatListInfo.setIsRead("");
                if (type == 0) {
                    chatListInfo.setLastContent(content);
                }
                messageManager.updateListInfoRead(chatListInfo);
            }
            Intent intent = new Intent("com.calnolor.jttxl.V2");
            intent.putExtra("type", 3);
            VWeChatApplication.getSharedInstance().sendBroadcast(intent);
            return true;

        } catch (Exception e) {
            // Failures go to the same SN log, under the same "办公短信异常" label as saveSmsMessage.
            LogFileUtil.getInstance().logSn("办公短信异常:" + e.getMessage());

        }
        return false;
    }
}
