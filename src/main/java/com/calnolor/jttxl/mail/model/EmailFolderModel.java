/*
 * Singleton that hands out IMAP folders from the shared store kept by EmailStoreModel. Each lookup
 * goes through getFolder, which is synchronized. getFolder broadcasts a connection-error intent
 * whenever it cannot return a folder. When login is rejected, it first sends an
 * authentication-failure intent.
 */
package com.calnolor.jttxl.mail.model;

import android.content.Intent;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

public class EmailFolderModel {

	private static final EmailFolderModel instance = new EmailFolderModel();

	private EmailFolderModel() {
	}

	public static EmailFolderModel getInstance() {
		return instance;
	}

	public Folder getInboxFolder() {
		return getFolder("INBOX");
	}

	public Folder getSentFolder() {
		return getFolder("已发送");
	}

	public Folder getDraftFolder() {
		// Accounts on this one domain get a different draft folder name.
		if (MailConfigModel.getUserName().endsWith("@sina.com")) {
			return getFolder("草稿夹");
		} else {
			return getFolder("草稿箱");
		}
	}

	/**
	 * 更具给定路径获取指定邮箱文件夹
     */
	private synchronized Folder getFolder(String path) {
		Folder folder = null;
		try {
			Store store = EmailStoreModel.getInstance().getStore2();
			if (null != store) {
				folder = store.getFolder(path);
			}
		} catch (AuthenticationFailedException e) {
			// This catch is reachable because getStore2 rethrows this exception without declaring
			// it. The folder stays null, so CONNECT_ERROR is sent as well.
			VWeChatApplication.getInstance().sendBroadcast(new Intent("com.calnolor.jttxl.mail.constant.action_authentication_failed_exception"));
		} catch (MessagingException e) {
			LogFileUtil.getInstance().handleException(e);
		}
		if (folder == null) {
			showConnectError();
		}
		return folder;
	}

	public void showConnectError() {
		Intent intent = new Intent("com.calnolor.jttxl.mail.constant.CONNECT_ERROR");
		VWeChatApplication.getInstance().sendBroadcast(intent);
	}

}
