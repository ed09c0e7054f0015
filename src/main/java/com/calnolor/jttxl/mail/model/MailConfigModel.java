/*
 * Keeps per-user mail account settings in SharedPreferences and turns them into JavaMail session
 * properties. A static block writes fixed protocol, fetch, timeout and SSL defaults into the
 * JVM-wide system properties. getSessionProperties then overlays the stored host, port and SSL
 * choices each time EmailStoreModel builds a session. saveConfig and loadConfig convert between
 * MailConfig and the stored keys. The credential and login-state accessors use the same
 * preferences file.
 */
package com.calnolor.jttxl.mail.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.mail.util.MailSSLSocketFactory;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.MailConfig;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.mail.service.MailReceiverService;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;

public class MailConfigModel {

	/**
	 * This is the System properties object itself, so every put here changes JVM-wide properties
	 * shared with other code.
	 */
	private static Properties properties = System.getProperties();

	static {
		// Session properties

		/*
		 * SMTP server information
		 */
		properties.put("mail.transport.protocol", "smtp");

		/*
		 * IMAP数据拉取规则设置 IMAP的Session的设置非常关键，直接影响IMAP读取邮件的逻辑，根据IMAP协议的规范和JavaMail API 的交互逻辑，
		 * 需要配置以下几个参数,其中包括邮件体是否全部提供下来、是否提供邮件体部分内容、拉取邮件内容的缓冲大小设置等
		 */
		properties.put("mail.store.protocol", "imap");
		// 1 * 1000 * 1024 = 1,024,000 bytes per IMAP fetch.
		properties.put("mail.imap.fetchsize", 1 * 1000 * 1024);
		properties.put("mail.imap.partialfetch", true);

		/*
		 * connectiontimeout : Socket connection timeout value in
		 * milliseconds. This timeout is implemented by java.net.Socket.
		 * Default is infinite timeout.
		 */
		properties.put("mail.imap.connectiontimeout", 60 * 1000);
		/*
		 * timeout : Socket read timeout value in milliseconds. This
		 * timeout is implemented by java.net.Socket. Default is infinite
		 * timeout.
		 */
		properties.put("mail.imap.timeout", 60 * 1000);
		// Default SSL sockets for IMAP; getSessionProperties sets or clears this from the stored per-account SSL flag.
		properties.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

		/* 发送邮件 */
		/* This properties does't enable authentication by default. */
		properties.put("mail.smtp.auth", true);
		// Both SMTP timeouts are 60 * 1000 = 60000 ms, matching the IMAP ones.
		properties.put("mail.smtp.connectiontimeout", 60 * 1000);
		properties.put("mail.smtp.timeout", 60 * 1000);
		// JAVA程序发送邮件的SSL认证
		try {
			// If the factory cannot be built, this block does not set the SSL factory and
			// ssl.enable properties.
			MailSSLSocketFactory sf = new MailSSLSocketFactory();
			properties.put("mail.smtp.ssl.socketFactory", sf);
			properties.put("mail.imap.ssl.socketFactory", sf);
			properties.put("mail.smtp.ssl.enable", true);
			properties.put("mail.imap.ssl.enable", true);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}

	}

	/**
	 * EmailStoreModel.getSession calls this only when no session is cached, so settings saved with
	 * saveConfig take effect only after disconnect clears the session.
	 */
	static Properties getSessionProperties() {

		SharedPreferences sp = getPrefs();

		properties.put("mail.imap.host", sp.getString("mail.imap.host", ""));
		properties.put("mail.imap.port", sp.getString("mail.imap.port", ""));
		// The SSL flag is stored as a boolean under the socketFactory.class key; the host and port
		// default to empty strings when nothing is saved.
		boolean isImapSsl = sp.getBoolean("mail.imap.socketFactory.class", false);
		properties.put("mail.imap.socketFactory.port", sp.getString("mail.imap.port", ""));
		if (isImapSsl) {
			properties.put("mail.imap.ssl.enable", true);
			properties.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		} else {
			properties.put("mail.imap.ssl.enable", false);
			// Removing the class key gives IMAP a plain socket when SSL is off, undoing the static
			// default.
			properties.remove("mail.imap.socketFactory.class");
		}
		properties.put("mail.smtp.host", sp.getString("mail.smtp.host", ""));
		properties.put("mail.smtp.port", sp.getString("mail.smtp.port", ""));
		boolean isSmtpSsl = sp.getBoolean("mail.smtp.socketFactory.class", false);
		properties.put("mail.smtp.socketFactory.port", sp.getString("mail.smtp.port", ""));
		// Unlike the IMAP branch, only ssl.enable changes here.
		if (isSmtpSsl) {
			properties.put("mail.smtp.ssl.enable", true);
		} else {
			properties.put("mail.smtp.ssl.enable", false);
		}

		return properties;
	}

	public static void saveConfig(MailConfig config) {
		if (config == null) {
			return;
		}
		// Only a flag equal to 1 is stored as true; e.g. receivessl 2 is saved as false and read
		// back by loadConfig as 0.
		getPrefs().edit()
				.putBoolean("mail.imap.socketFactory.class", config.getReceivessl() == 1)
				.putBoolean("mail.smtp.socketFactory.class", config.getSmtpssl() == 1)
				.putString("mail.imap.host", config.getReceiveadderss())
				.putString("mail.imap.port", config.getReceiveport())
				.putString("mail.smtp.host", config.getSmtpaddress())
				.putString("mail.smtp.port", config.getSmtpport())
				.apply();
	}

	public static MailConfig loadConfig() {
		SharedPreferences sp = getPrefs();
		MailConfig config = new MailConfig();
		config.setReceivessl(sp.getBoolean("mail.imap.socketFactory.class", false) ? 1 : 0);
		config.setReceiveport(sp.getString("mail.imap.port", ""));
		config.setReceiveadderss(sp.getString("mail.imap.host", ""));
		config.setSmtpssl(sp.getBoolean("mail.smtp.socketFactory.class", false) ? 1 : 0);
		config.setSmtpaddress(sp.getString("mail.smtp.host", ""));
		config.setSmtpport(sp.getString("mail.smtp.port", ""));
		return config;
	}

	public static boolean logout() throws javax.mail.AuthenticationFailedException{
		//清理邮箱服务
		getPrefs().edit().putBoolean("key.state.login",false).apply();
		MailReceiverService.getInstance().release();
		EmailStoreModel.getInstance().disconnect();
		return isStoreConnected() && isTransportConnected();
	}

	private static boolean isStoreConnected() {
		return EmailStoreModel.getInstance().getStore2() != null;
	}

	private static boolean isTransportConnected() throws javax.mail.AuthenticationFailedException {
		return EmailStoreModel.getInstance().getTransport2() != null;
	}

	public static String getPassword() {
		return getPrefs().getString("mail.password", "");
	}

	public static void setPassword(String password) {
		getPrefs().edit().putString("mail.password", password).apply();
	}

	public static String getUserName() {
		return getPrefs().getString("mail.user.name", "");
	}

	public static void setUserName(String name) {
		getPrefs().edit().putString("mail.user.name", name).apply();
	}

	private static SharedPreferences getPrefs() {
		// The file name ends with the app user's ID, so each app user keeps separate mail
		// settings, credentials and login state.
		return VWeChatApplication.getInstance().getSharedPreferences(MailConfigModel.class.getName() + LoginUtil.getUserId(), Context.MODE_PRIVATE);
	}

	public static boolean isLoggedIn(){
		return getPrefs().getBoolean("key.state.login", false);
	}

	public static void setLoggedIn(){
		getPrefs().edit().putBoolean("key.state.login", true).apply();
		//存储账户后建立检查点
		EmailNotifyUtilModel.getInstance().saveCheckpoint();
	}

	public static void clearPrefs(){
		// Removes everything in this user's file, including credentials, server settings and login
		// state.
		getPrefs().edit().clear().apply();
	}

}
