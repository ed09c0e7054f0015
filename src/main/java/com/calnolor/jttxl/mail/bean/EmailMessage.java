/*
 * Pairs a JavaMail message from an IMAP folder with its UID and an optional EmailBean. The
 * constructor asks the folder for the UID, and if the folder is closed it reopens it read-only and
 * retries once. If that also fails, the message's Message-ID becomes its identity instead.
 */
package com.calnolor.jttxl.mail.bean;

import com.sun.mail.imap.IMAPFolder;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class EmailMessage extends EmailBaseBean {
	private MimeMessage message;
	private EmailBean emailBean;
	private long UID;

	/**
	 * f must be an IMAPFolder; otherwise the cast fails and the Message-ID fallback is used.
	 */
	public EmailMessage(Message m, Folder f) {
		setMessage((MimeMessage) m);
		try {
			try {
				UID = ((IMAPFolder) f).getUID(m);
				setUid(Long.toString(UID));
			} catch (MessagingException | IllegalStateException me) {
				if (!f.isOpen()) {
					f.open(Folder.READ_ONLY);
				}
				UID = ((IMAPFolder) f).getUID(m);
				setUid(Long.toString(UID));
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
			try {
				setMessageID(getMessage().getMessageID());
			} catch (MessagingException e1) {
				LogFileUtil.getInstance().handleException(e);
			}
		}
	}

	public MimeMessage getMessage() {
		return message;
	}

	public void setMessage(MimeMessage mm) {
		this.message = mm;
	}

	public EmailBean getEmailBean() {
		return emailBean;
	}

	public void setEmailBean(EmailBean eb) {
		this.emailBean = eb;
	}

	/**
	 * Compares UIDs as strings, so "10" sorts before "9".
	 */
	@Override
	public int compareTo(Object another) {
		return this.getUid().compareTo(((EmailBaseBean) another).getUid());
	}
	
	public long getUID(){
		return UID;
	}
}
