/*
 * Answers XMPP presence subscription requests on the given connection. A subscribe request gets
 * both a subscribe back and a subscribed grant sent to the sender, making the contact mutual. A
 * subscribed notice only builds a message text. Every packet is cast to Presence, so the listener
 * must be registered with a filter that passes only presence packets.
 */
package com.calnolor.im.activity;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 接收好友邀请请求
 */
class SubscribePacketListener implements PacketListener {
	final GroupChattingActivity activity;
	private final XMPPConnection connection;
	SubscribePacketListener(GroupChattingActivity activity, final XMPPConnection connection){
		super();
		this.activity = activity;
		this.connection = connection;
	}

	@Override
	public void processPacket(Packet packet) {
		Presence p = (Presence)packet;
		// 同意联系人请求
		if (p.getType() == Presence.Type.subscribe) {
			Presence newp = new Presence(Presence.Type.subscribe);
			newp.setTo(packet.getFrom());
			// 我也加对方为好友
			connection.sendPacket(newp);
			newp = new Presence(Presence.Type.subscribed);
			newp.setTo(packet.getFrom());
			// 同意对方加自己为好友
			connection.sendPacket(newp);
			String msg = "同意" + packet.getFrom() + "请求加为好友!";
		} else if (p.getType() == Presence.Type.subscribed) {
			// 对方已经是我好友
			String msg = "已和" + packet.getFrom() + "成为好友!";
		}
	}
}
