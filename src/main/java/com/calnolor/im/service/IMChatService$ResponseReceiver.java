package com.calnolor.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class IMChatService$ResponseReceiver extends BroadcastReceiver {
	final IMChatService service;

	public IMChatService$ResponseReceiver(
			IMChatService imsvc) {
		this.service = imsvc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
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
					player.release();
					e.printStackTrace();
				}
			}

			IMChatService.flushPendingMessages();

		}
	}
}
