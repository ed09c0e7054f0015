/*
 * Replays held IM messages from the application's pending packet list on one background thread
 * started from onCreate. Each held packet's offline list is walked message by message. The packet
 * is rebuilt as a REQUEST carrying that message, then either passed to ChatManager for full
 * handling or answered with a response, depending on whether ACache holds an entry under the
 * message ID. The replay stops as soon as the user is no longer logged in, and the service stops
 * itself after the last packet.
 */
package com.calnolor.jttxl.netty.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.CustomPacket;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.netty.util.ChatUtil;

/**
 * 启动发送该次异常重连之前的离线消息
 */
public class OfflineMsgService extends Service {

     ChatManager chatManager;
    
     ACache aCache;

    protected Context context = this;

    @Override
    public void onCreate() {
        // Both fields are set before sendOfflineMessages starts its thread, because the worker
        // reads them.
        chatManager = new ChatManager(context);
        aCache = ACache.get(context);
        super.onCreate();
        sendOfflineMessages();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 发送异常重连时 之前的离线消息
     */
    public void sendOfflineMessages() {
        new Thread(new Runnable() {
            public void run() {
            	for(CustomPacket cp : VWeChatApplication.getInstance().packets){
            		VWTProtocol.ImMessageList list = cp.getOfflineList();
            		for (int i = 0; i < list.getImMessagesCount(); i++) {
            			// Checked before every message, so a logout midway ends the whole run; the
            			// early return also skips stopSelf.
            			if (!LoginUtil.isUserLoggedIn(context))
                            return;
            			final VWTProtocol.ImMessage imMessage = list.getImMessages(i);
            			// Starting from the held packet's builder keeps its other fields. File
            			// data is cleared and head, type and body are replaced, so the packet
            			// carries only this message. The result is stored back into cp, and the
            			// next message builds on it.
            			VWTProtocol.Packet.Builder builder = cp.getPacket().toBuilder();
            			builder.setFileData(ByteString.copyFromUtf8(""));
            			builder.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
            			builder.setHead(VWTProtocol.Packet.Head.ImMessage);
            			builder.setBody(imMessage.toByteString());
            			cp.setPacket(builder.build());
            			String request = aCache.getAsString(imMessage.getMsgId());
            			// An empty cached value means the message goes through full handling.
            			// Otherwise only a response carrying its request ID is sent.
            			if(StringUtils.isEmpty(request)){
            				try {
								chatManager.handleImMessage(cp.getCtx(), cp.getPacket(),2);
							} catch (InvalidProtocolBufferException e) {
								e.printStackTrace();
							}
            			}else{
            				ChatUtil.getInstance(context).sendResponse(cp.getCtx(),cp.getPacket(), imMessage.getRequestId());
            			}
            		}
            		VWeChatApplication.getInstance().packets.remove(cp);
            		 try {
						// Pauses one second between held packets; an interrupt just ends the pause
						// early.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
            	}
                stopSelf();
            }

        }).start();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
