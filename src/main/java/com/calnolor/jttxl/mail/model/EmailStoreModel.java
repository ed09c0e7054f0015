/*
 * Singleton holding one mail session, IMAP store and SMTP transport, each created lazily with the
 * saved credentials. getSession builds the session from MailConfigModel's properties, and
 * getStore2 and getTransport2 open connections through it. disconnect closes both connections and
 * drops the session, so the next call rebuilds everything with the current settings. Class loading
 * also installs MIME content handlers as the default command map.
 */
package com.calnolor.jttxl.mail.model;

import com.calnolor.jttxl.mail.bean.MyAuthenticator;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

public class EmailStoreModel {

	private static final EmailStoreModel instance = new EmailStoreModel();

	private Store store;
	private Session session;
	private Transport transport;

	static {
		MailcapCommandMap mailcapCmdMap = new MailcapCommandMap();
		mailcapCmdMap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mailcapCmdMap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mailcapCmdMap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mailcapCmdMap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
		mailcapCmdMap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mailcapCmdMap);
		System.setProperty("mail.mime.ignoreunknownencoding","true"); //保证获取邮件不会因邮件编码类型异常导致程序异常
	}

	private EmailStoreModel() {
	}

	public static EmailStoreModel getInstance() {
		return instance;
	}

	protected synchronized Store getStore2() {
		try {
			// On a non-authentication error, disconnect() sets store to null, so null is returned.
			// After an authentication failure, the unconnected store is kept and the next call
			// reconnects it in the isConnected branch.
			if (store == null) {
				try {
					store = getSession().getStore("imap");
					store.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
				} catch (AuthenticationFailedException e) {
					throw e;
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
					disconnect();
				}
			} else if (!store.isConnected()) {
				try {
					store.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
				} catch (AuthenticationFailedException e) {
					throw e;
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
					disconnect();
				}
			}
			return store;
		} catch (Throwable t) {
			// 认证失败异常不声明，直接抛给调用方
			throw sneakyThrow(t);
		}
	}

	public synchronized Session getSession() {
		// The session is built once, so credentials and properties are read only when no session
		// is cached.
		if (session == null) {
			MyAuthenticator auth = new MyAuthenticator(MailConfigModel.getUserName(), MailConfigModel.getPassword());
			try {
				session = Session.getInstance(MailConfigModel.getSessionProperties(), auth);
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}
		}
		return session;
	}

	public synchronized Transport getTransport2() throws javax.mail.AuthenticationFailedException {
		// A cached transport is returned without a connection check. An authentication failure
		// clears all state before it is rethrown; other errors leave null.
		if (transport == null) {
			try {
				transport = EmailStoreModel.getInstance().getSession().getTransport("smtp");
				transport.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
			} catch (javax.mail.AuthenticationFailedException e) {
				disconnect();
				throw e;
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
				disconnect();
			}
		}
		return transport;
	}

	public void disconnect() {
		if (null != store) {
			try {
				store.close();
			} catch (MessagingException e) {
				LogFileUtil.getInstance().handleException(e);
			}
			store = null;
		}

		if (null != transport) {
			try {
				transport.close();
			} catch (MessagingException e) {
				LogFileUtil.getInstance().handleException(e);
			}
			transport = null;
		}

		session = null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave getStore2 without a throws clause; the
		// return type only lets callers write throw.
		throw (T) thrown;
	}

}
