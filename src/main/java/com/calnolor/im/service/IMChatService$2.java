package com.calnolor.im.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.im.task.ResponseMessageAsync;
import com.calnolor.video.VenusActivity;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class IMChatService$2 implements PacketListener {
	final IMChatService service;
	
	IMChatService$2(IMChatService phOffProfessionalTroubleshootingPlanParticularSip) {
		this.service = phOffProfessionalTroubleshootingPlanParticularSip;
	}

	@Override
	public synchronized void processPacket(Packet arg0) {
		Message msg = (Message) arg0;

		if (msg == null || msg.getBody() == null
				|| msg.getBody().equals("null"))
			return;
		
		ChatMsgEntity chatMessage = IMChatService.buildChatMessage(msg);
		if (chatMessage == null)
			return;

		if (msg.getPacketID() != null) {
			// 发送回执
			new ResponseMessageAsync().execute(service.loadLoginConfig()
					.getUsername(), msg.getPacketID(), chatMessage
					.getChatType() + "");
		}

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
							e.printStackTrace();
							player.release();
						}
		}

		if (IMChatService.isActivityOnTop(IMChatService.chattingActivityName)
				&& ChattingActivity
					.getCurrentChatType() == chatMessage
					.getChatType()) {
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
				notificationManager.cancelAll();

				if (chatMessage.getChatType() == 1)
					IMChatService.sqliteTemplate.saveMessageToSession(chatMessage);
				else
					IMChatService.sqliteTemplate.upsertSessionMessage(chatMessage);
				IMChatService.pendingMessages.clear();
				service.handler.removeCallbacks(IMChatService.refreshRunnable);
				service.handler.postDelayed(IMChatService.refreshRunnable, 2000);
			} else {
				Intent intent = new Intent();
				intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra("MessageEntity", chatMessage);
				service.sendBroadcast(intent);

				service.saveAndNotify(chatMessage);
			}

		} else {
			Intent intent = new Intent();
			intent.setAction("com.calnolor.im.action.MSG_RECEIVE");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.putExtra("MessageEntity", chatMessage);
			service.sendBroadcast(intent);

			service.saveAndNotify(chatMessage);
		}

	}
}
