package com.calnolor.nim.manager;

import android.content.Context;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 联系人管理: accepts every friend request on the chat connection, and asks back, so that two
 * colleagues who chat are friends both ways.
 */
public class ContacterManager {
	private Context context;
	private XMPPConnection connection;
	private PacketListener subscribeListener;

	public ContacterManager(Context context) {
		this.context = context;
	}

	/** Takes the current connection and lets its roster accept subscriptions. */
	public void init() {
		connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null && connection.isAuthenticated()) {
			// In manual mode the roster does not answer requests itself, so they reach the
			// listener below.
			connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		}
	}

	/** Starts answering subscription requests. */
	public void start() {
		// Nothing happens without init, or after release, and a second call adds no second
		// listener.
		if (connection == null || subscribeListener != null) {
			return;
		}
		subscribeListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The cast holds because the filter passes only Presence packets.
				Presence presence = (Presence) packet;
				if (presence.getType() == Presence.Type.subscribe) {
					// The request is accepted first and then asked back, so both sides end up
					// subscribed.
					Presence subscribed = new Presence(Presence.Type.subscribed);
					subscribed.setTo(packet.getFrom());
					connection.sendPacket(subscribed);
					Presence subscribe = new Presence(Presence.Type.subscribe);
					subscribe.setTo(packet.getFrom());
					connection.sendPacket(subscribe);
				}
			}
		};
		connection.addPacketListener(subscribeListener, new PacketTypeFilter(Presence.class));
	}

	/** Stops answering. */
	public void release() {
		if (connection != null && subscribeListener != null) {
			connection.removePacketListener(subscribeListener);
		}
		// Cleared even when there was no connection, so that init and start can run again.
		subscribeListener = null;
		connection = null;
	}
}
