package com.calnolor.im.service;

import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Constants;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

class IMChatService$3 extends Thread { 
	final IMChatService service;
	IMChatService$3(IMChatService multiuserchatservice) { 
		this.service = multiuserchatservice;
	}

	@Override
	public void run() {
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

			String database = Constants.getDatabaseName();
			if (IMChatService.dbManager == null)
				IMChatService.dbManager = DBManager.getInstance(service, database);
			if (IMChatService.sqliteTemplate == null)
				IMChatService.sqliteTemplate = IMSQLiteTemplate.getInstance(IMChatService.dbManager);

			if (joinedGroupJids != null) {
				for (int i = 0; i < joinedGroupJids.size(); i++) {

					MultiUserChat muc = new MultiUserChat(connection,
							joinedGroupJids.get(i));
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
							new IMChatService$3$1(this));
		}
	}
}
