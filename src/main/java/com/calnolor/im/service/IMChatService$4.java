package com.calnolor.im.service;

import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.video.VenusApplication;

class IMChatService$4 extends Thread { 
	@Override
	public void run() {
		String multiChatRoomId = null;
		if (IMChatService.currentGroupId.contains("@"))
			multiChatRoomId = IMChatService.currentGroupId
					.split("@")[0];
		IMChatService.multiUserChatManager = MultiUserChatManager
				.getInstance(VenusApplication
						.getInstance());
		MultiUserChatManager
				.loadGroupMembers(
						multiChatRoomId,
						new IMChatService$4$1(this, multiChatRoomId));
	}
}
