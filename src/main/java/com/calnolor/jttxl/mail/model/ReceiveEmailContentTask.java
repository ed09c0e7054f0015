/*
 * Fills in the body details of an email record that already exists, saves it and notifies a
 * listener. It reads size, charset, TO/CC/BCC, content, reply sign, HTML flag, attachments and
 * size list from the MailReceiver. It then writes the bean back through the database and calls the
 * listener. If the folder was closed mid-read, the folder is reopened read-only and the whole task
 * runs again; any other failure is only logged.
 */
package com.calnolor.jttxl.mail.model;

import com.rennodor.utils.StringUtils;
import com.sun.mail.imap.IMAPFolder;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import javax.mail.FolderClosedException;
import javax.mail.MessagingException;

public class ReceiveEmailContentTask implements Runnable
{
	private DatabaseService database;
	private MailReceiver receiver;
	private EmailBean emailBean;
	private String account;
	private IEmailUpdate updateListener;

	public ReceiveEmailContentTask(DatabaseService database, MailReceiver receiver,
			String account, EmailBean emailBean, IEmailUpdate updateListener)
	{
		this.database = database;
		this.receiver = receiver;
		this.account = account;
		this.emailBean = emailBean;
		this.updateListener = updateListener;
	}

	@Override
	public void run()
	{
		try
		{
			emailBean.setSize(receiver.getSize());
			emailBean.setCharset(receiver.getCharset());
			emailBean.setTo(receiver.getMailAddress("TO"));
			emailBean.setCc(receiver.getMailAddress("CC"));
			emailBean.setBcc(receiver.getMailAddress("BCC"));
			emailBean.setContent(receiver.getMailContent());
			emailBean.setReplysign(receiver.getReplySign());
			emailBean.setHtml(receiver.isHtml());
			emailBean.setAttachments(receiver.getAttachments());
			emailBean.setSizeList(receiver.getSizeList());

			// An empty TO list is replaced by the account itself, so the stored row always names
			// at least one recipient.
			if (StringUtils.isEmpty(emailBean.getTo()))
			{
				emailBean.setTo(account);
			}

			database.updateEmail(account, emailBean);

			if (updateListener != null)
			{
				updateListener.update();
			}
		}
		catch (FolderClosedException e)
		{
			try
			{
				// The retry calls run() again, which repeats every read from the first setter. If
				// reopening fails, the failure is logged and the bean is not saved.
				receiver.getMimeMessage().getFolder().open(IMAPFolder.READ_ONLY);
				run();
			}
			catch (MessagingException e1)
			{
				LogFileUtil.getInstance().handleException(e1);
			}
		}
		catch (Exception e)
		{
			LogFileUtil.getInstance().handleException(e);
		}
	}
}
