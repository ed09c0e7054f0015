package com.calnolor.im.muc;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Gathers owner and admin user names for the room and posts them to the handler with what = 2.
 * Whatever was collected before an exception is still sent.
 */
class MultiUserChatManager$2 implements Runnable{
	MultiUserChatManager manager;
	private Handler handler;
	private MultiUserChat chat;
	private String roomName;

	@Override
	public void run()
	{
		List items = new ArrayList();
		try {
			String owner = "";
			Iterator<Affiliate> iter = null;
			for (Affiliate o : chat.getOwners()) {
				owner = o.getJid();
				items.add(owner.split("@")[0]);
			}
			// When the last owner JID contains the room name, admins are read on this connection.
			// Otherwise they are read through a separate login as that owner.
			if (owner.contains(this.roomName))
				iter = chat.getAdmins().iterator();
			else {
				iter = MultiUserChatManager.getRoomAdmins(owner, chat.getRoom());
			}
			if (iter != null) {
				while (iter.hasNext()) {
					String jid = iter.next().getJid();
					// JIDs without '@' are kept whole.
					if (jid.contains("@")) {
						jid = jid.split("@")[0];
					}
					items.add(jid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message ms = new Message();
		ms.what = 2;
		ms.obj = items;

		this.handler.sendMessage(ms);
	}
}
