/*
 * Reads one message's header fields into a new EmailBean and inserts that bean into the database.
 * It then passes the message to the content callback and calls the update listener. A folder
 * closed during the reads reopens the folder read-only and restarts the task. The restarted call
 * builds a fresh bean and does its own callback and listener calls, so the first call returns
 * early without repeating them.
 */
package com.calnolor.jttxl.mail.model;

import com.sun.mail.imap.IMAPFolder;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.EmailMessage;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import javax.mail.FolderClosedException;
import javax.mail.MessagingException;

class ReceiveEmailHeaderTask implements Runnable
{
	private DatabaseService database;
	private EmailMessage message;
	private String account;
	private IUpdateContentTask contentTask;
	private IEmailUpdate updateListener;

	ReceiveEmailHeaderTask(DatabaseService database, EmailMessage message, String account,
			IUpdateContentTask contentTask, IEmailUpdate updateListener)
	{
		this.database = database;
		this.message = message;
		this.account = account;
		this.contentTask = contentTask;
		this.updateListener = updateListener;
	}

	@Override
	public void run()
	{
		EmailBean emailBean = new EmailBean();
		try
		{
			MailReceiver receiver = new MailReceiver(message.getMessage());
			receiver.setUid(message.getUid());

			// The bean is attached to the message before any server reads, so the later content
			// task finds it even when header reads fail.
			message.setEmailBean(emailBean);
			String msgId = null;

			try
			{
				// The Message-ID is only read when CommonUtils asks for it for this uid. A read
				// failure leaves msgId null and does not block the insert.
				if (CommonUtils.needsMessageId(receiver.getUid()))
				{
					msgId = receiver.getMessageID();
				}
			}
			catch (MessagingException e)
			{
				LogFileUtil.getInstance().handleException(e);
			}

			try
			{
				emailBean.setUid(receiver.getUid());
				emailBean.setMessageID(msgId);
				emailBean.setFrom(receiver.getFrom());
				emailBean.setSubject(receiver.getSubject());
				emailBean.setSentdata(receiver.getSentData());
				emailBean.setNews(receiver.isNew());

				database.insertEmail(account, emailBean);
			}
			catch (FolderClosedException e)
			{
				// Any exception from reopening falls to the outer catch, which logs it and still
				// notifies the listener below.
				message.getMessage().getFolder().open(IMAPFolder.READ_ONLY);
				run();
				return;
			}
			catch (Exception e)
			{
				LogFileUtil.getInstance().handleException(e);
			}
			// This runs even when the insert failed with a non-folder exception, so content is
			// still fetched for a bean that may not be stored.
			if (contentTask != null)
			{
				contentTask.updateContent(message);
			}
		}
		catch (Exception e)
		{
			LogFileUtil.getInstance().handleException(e);
		}
		if (updateListener != null)
		{
			updateListener.update();
		}
	}
}
