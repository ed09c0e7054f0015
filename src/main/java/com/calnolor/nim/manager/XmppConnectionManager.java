package com.calnolor.nim.manager;

import com.calnolor.nim.model.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP 连接管理: the one connection to the Openfire server, built from the login configuration.
 * connect(config) builds a new connection; the caller then connects and logs in.
 */
public class XmppConnectionManager {
	private static XmppConnectionManager instance;
	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * Drops the old connection and builds one for the config's host, port and service name.
	 */
	public synchronized XMPPConnection connect(LoginConfig config) {
		// The old connection is dropped first, so only one exists. Anyone holding the old
		// reference keeps a disconnected object.
		disconnect();
		ConnectionConfiguration configuration = new ConnectionConfiguration(config.getXmppHost(),
				config.getXmppPort().intValue(), config.getXmppServiceName());
		// Lets Smack reconnect by itself after an unexpected drop.
		configuration.setReconnectionAllowed(true);
		configuration.setSendPresence(true);
		// The connection is only built; the caller connects and logs in.
		connection = new XMPPConnection(configuration);
		return connection;
	}

	/**
	 * The current connection, built from the stored login configuration on first use.
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			// Built from the stored configuration but not connected; callers must still connect.
			connect(LoginConfig.getLoginConfig());
		}
		return connection;
	}

	public synchronized boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public synchronized void disconnect() {
		if (connection != null) {
			if (connection.isConnected()) {
				// The field is cleared whether or not the connection was still connected.
				connection.disconnect();
			}
			connection = null;
		}
	}
}
