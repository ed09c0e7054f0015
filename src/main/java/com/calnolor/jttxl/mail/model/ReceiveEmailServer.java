/*
 * Downloads mail from one folder through three pipelines fed by queues that the caller sets before
 * attachFolder. Header messages are cut into batches of 10, prefetched with the header profile on
 * a 10-thread pool, and then handled one by one by ReceiveEmailHeaderTask. Each finished header is
 * buffered; after a one-second pause on the Handler the buffer is content-fetched and passed to
 * ReceiveEmailContentTask on a 3-thread pool. The state queue compares stored read flags with the
 * server's and saves those that differ. Handler codes collapse bursts of UI callbacks, and code 24
 * polls until the header pool is idle before finishing the load.
 */
package com.calnolor.jttxl.mail.model;

import android.os.Handler;
import android.os.Message;

import com.sun.mail.imap.IMAPFolder;
import com.calnolor.jttxl.mail.bean.EmailBaseBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.EmailMessage;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.MessagingException;

public class ReceiveEmailServer
{
	/**
	 * Static, and rebuilt by every constructor, so all instances share the profiles built by the
	 * most recent one.
	 */
	private static FetchProfile headerProfile;
	private static FetchProfile contentProfile;

	/**
	 * Kept as a ThreadPoolExecutor so the completion poll can read its task counts. The pool is
	 * static, so those counts include tasks from every instance.
	 */
	private static final ThreadPoolExecutor headerExecutor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(10);

	private static final ExecutorService contentExecutor = Executors.newFixedThreadPool(3);

	private DatabaseService database;

	private Folder folder;
	/**
	 * Each queue is consumed once: its processing method copies it, clears it and sets the field
	 * to null, so it must be set again before the next attachFolder.
	 */
	private Set<EmailBaseBean> headerQueue;
	private Set<EmailBaseBean> stateQueue;
	private Set<EmailBaseBean> contentQueue;
	private Set<String> deletedUids;
	private boolean removeDeleted;

	/**
	 * Written by header worker threads and drained by Handler code 16; both sides synchronize on
	 * the list itself.
	 */
	private final List<EmailMessage> bufferedMessages = new ArrayList<>();
	private String account = MailConfigModel.getUserName();
	private boolean notifyEnabled = true;

	private IOnLoadSuccess loadSuccessListener;
	private IOnRefresh refreshListener;
	private IOnDataChanged dataChangedListener;

	/**
	 * Called by a header task after the insert. Code 16 is only scheduled when none is pending, so
	 * all messages buffered within about one second are content-fetched as one list.
	 */
	private IUpdateContentTask headerCallback = new IUpdateContentTask()
	{

		@Override
		public void updateContent(EmailMessage message)
		{
			synchronized (bufferedMessages)
			{
				bufferedMessages.add(message);
			}

			if (!uiHandler.hasMessages(16))
			{
				uiHandler.sendEmptyMessageDelayed(16, 1000);
			}

			if (notifyEnabled)
			{
				EmailNotifyUtilModel.getInstance().handleNewEmails(
						Collections.singletonList(message.getEmailBean()));
			}
		}
	};

	/**
	 * Refresh (17) is scheduled one second later unless a refresh or a data-changed message (18)
	 * is already waiting. Code 18 also drops any pending 17.
	 */
	private IEmailUpdate contentCallback = new IEmailUpdate()
	{

		@Override
		public void update()
		{
			if (uiHandler.hasMessages(17)
					|| uiHandler.hasMessages(18))
				return;
			uiHandler.sendEmptyMessageDelayed(17, 1000);
		}
	};

	// 16: fetch contents of buffered messages, 17: refresh, 18: data changed,
	// 24: poll until all header tasks are done
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 16:
			{
				// fetchContents copies the list before starting its thread, so clearing the buffer
				// right afterwards does not lose messages.
				removeMessages(16);
				synchronized (bufferedMessages)
				{
					fetchContents(bufferedMessages);
					bufferedMessages.clear();
				}
				break;
			}
			case 18:
				removeMessages(17);
				removeMessages(18);
				if (dataChangedListener != null)
				{
					dataChangedListener.onDataChanged();
				}
				break;
			case 17:
				removeMessages(17);
				notifyRefresh();
				break;
			case 24:
			{
				removeMessages(24);
				System.err.println("getTaskCount=" + headerExecutor.getTaskCount()
						+ " getCompletedTaskCount=" + headerExecutor.getCompletedTaskCount());
				// Equal counts mean every task submitted so far has finished, including the
				// per-message tasks that batch runnables submit. Otherwise the check repeats every
				// second.
				if (headerExecutor.getTaskCount() == headerExecutor.getCompletedTaskCount())
				{
					onLoadFinished();
				}
				else
				{
					sendEmptyMessageDelayed(24, 1000);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Headers use envelope, size and header fields; content only needs content info.
	 */
	public ReceiveEmailServer()
	{
		headerProfile = new FetchProfile();
		headerProfile.add(FetchProfile.Item.ENVELOPE);
		headerProfile.add(IMAPFolder.FetchProfileItem.SIZE);
		headerProfile.add(IMAPFolder.FetchProfileItem.HEADERS);

		contentProfile = new FetchProfile();
		contentProfile.add(FetchProfile.Item.CONTENT_INFO);
	}

	public void setDatabase(DatabaseService database)
	{
		this.database = database;
	}

	public void setHeaderQueue(Set<EmailBaseBean> headerQueue)
	{
		this.headerQueue = headerQueue;
	}

	public void setStateQueue(Set<EmailBaseBean> stateQueue)
	{
		this.stateQueue = stateQueue;
	}

	public void setRemoveDeleted(boolean removeDeleted)
	{
		this.removeDeleted = removeDeleted;
	}

	public void setContentQueue(Set<EmailBaseBean> contentQueue)
	{
		this.contentQueue = contentQueue;
	}

	public void setDeletedUids(Set<String> deletedUids)
	{
		this.deletedUids = deletedUids;
	}

	/**
	 * The account is re-read from the config on each attach. Header batches are submitted from the
	 * calling thread, while state and content processing start their own threads.
	 */
	public void attachFolder(Folder folder)
	{
		account = MailConfigModel.getUserName();
		this.folder = folder;

		processHeaderQueue();
		processStateQueue();
		fetchQueuedContents();
	}

	public void setNotifyEnabled(boolean notifyEnabled)
	{
		this.notifyEnabled = notifyEnabled;
	}

	/**
	 * The copy, clear and null steps happen on the new thread. Every element must be an
	 * EmailMessage. Batching by 10 means 23 queued messages are fetched as 10, 10, then 3; an
	 * empty trailing batch is ignored by fetchContents.
	 */
	private synchronized void fetchQueuedContents()
	{
		if (contentQueue != null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					List<EmailMessage> buf = new ArrayList<EmailMessage>();
					List<EmailBaseBean> contentQueueList = new ArrayList<EmailBaseBean>();
					try
					{
						contentQueueList.addAll(contentQueue);
						contentQueue.clear();
						contentQueue = null;
					}
					catch (Exception e)
					{
						LogFileUtil.getInstance().handleException(e);
					}
					for (Iterator<EmailBaseBean> it = contentQueueList.iterator(); it.hasNext();)
					{
						EmailMessage message = (EmailMessage) it.next();
						buf.add(message);
						if (buf.size() == 10)
						{
							fetchContents(buf);
							buf.clear();
						}
					}
					fetchContents(buf);
				}
			}).start();
		}
	}

	/**
	 * The queue is copied and nulled before the thread starts, so a second call finds it null and
	 * does nothing.
	 */
	private synchronized void processStateQueue()
	{
		if (stateQueue != null && !stateQueue.isEmpty())
		{
			final List<EmailBaseBean> stateQueueList = new ArrayList<EmailBaseBean>();
			stateQueueList.addAll(stateQueue);
			stateQueue.clear();
			stateQueue = null;

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Set<EmailBean> newEmail = new LinkedHashSet<EmailBean>();
					for (EmailBaseBean emailBaseBean : stateQueueList)
					{
						try
						{
							EmailMessage emailMessage = (EmailMessage) emailBaseBean;
							MailReceiver receiver = new MailReceiver(emailMessage.getMessage());
							EmailBean emailBean = emailMessage.getEmailBean();
							// The XOR is true only when the stored flag differs from the server's,
							// so only changed beans are updated and saved. A message whose folder
							// was closed gets the folder reopened but is skipped. The state task
							// is submitted even when no flag changed.
							if (emailBean != null && emailBean.isNews() ^ receiver.isNew())
							{
								emailBean.setNews(receiver.isNew());
								newEmail.add(emailBean);
							}
						}
						catch (FolderClosedException e)
						{
							try
							{
								EmailMessage emailMessage = (EmailMessage) emailBaseBean;
								emailMessage.getMessage().getFolder().open(IMAPFolder.READ_ONLY);
							}
							catch (MessagingException e1)
							{
								e1.printStackTrace();
							}
						}
						catch (MessagingException e)
						{
							LogFileUtil.getInstance().handleException(e);
						}
					}
					contentExecutor.submit(new ReceiveEmailStateTask(newEmail, database, account,
							contentCallback));
				}
			}).start();
		}
	}

	private synchronized void processHeaderQueue()
	{
		// With nothing to fetch there is nothing to wait for, so the load finishes at once,
		// including any removal of deleted messages.
		if (headerQueue == null || headerQueue.isEmpty())
		{
			onLoadFinished();
			return;
		}

		List<EmailBaseBean> headerQueueList = new ArrayList<EmailBaseBean>();
		headerQueueList.addAll(headerQueue);
		headerQueue.clear();
		headerQueue = null;

		List<EmailMessage> buf = new ArrayList<EmailMessage>();
		for (Iterator<EmailBaseBean> it = headerQueueList.iterator(); it.hasNext();)
		{
			EmailMessage message = (EmailMessage) it.next();
			buf.add(message);
			if (buf.size() == 10)
			{
				fetchHeaders(buf);
				buf.clear();
			}
		}
		fetchHeaders(buf);

		// Starts the code-24 poll that calls onLoadFinished after all header tasks are done.
		scheduleCompletionCheck();
	}

	public void scheduleCompletionCheck()
	{
		if (uiHandler != null)
		{
			uiHandler.sendEmptyMessage(24);
		}
	}

	private void onLoadFinished()
	{
		if (loadSuccessListener != null)
		{
			loadSuccessListener.onLoadSuccess();
		}
		if (removeDeleted)
		{
			removeDeletedMessages();
		}
	}

	private void notifyRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
	}

	public void setLoadSuccessListener(IOnLoadSuccess loadSuccessListener)
	{
		this.loadSuccessListener = loadSuccessListener;
	}

	public void setRefreshListener(IOnRefresh refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public void setDataChangedListener(IOnDataChanged dataChangedListener)
	{
		this.dataChangedListener = dataChangedListener;
	}

	/**
	 * 功能说明：获取邮件头
	 */
	private void fetchHeaders(List<EmailMessage> buf)
	{
		// The list is copied because callers clear buf right after this returns. The per-message
		// tasks go to the same pool, so the completion poll counts them. A failed batch fetch is
		// only logged, and no header task is submitted for that batch.
		if (buf != null && !buf.isEmpty())
		{
			final List<EmailMessage> copy = new ArrayList<EmailMessage>(buf);
			headerExecutor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					MessagingException error = null;
					javax.mail.Message[] messages = new javax.mail.Message[copy.size()];
					for (int i = 0; i < messages.length; i++)
					{
						EmailMessage emailMessage = copy.get(i);
						messages[i] = emailMessage.getMessage();
					}
					try
					{
						Folder folder = getOpenFolder();
						folder.fetch(messages, headerProfile);
						for (EmailMessage message : copy)
						{
							headerExecutor.submit(new ReceiveEmailHeaderTask(database, message,
									account, headerCallback, headerDoneListener));
						}
						copy.clear();
					}
					catch (MessagingException e)
					{
						error = e;
					}
					if (error != null)
					{
						LogFileUtil.getInstance().handleException(error);
					}
				}
			});
		}
	}

	/**
	 * 获取邮件内容
	 */
	private void fetchContents(List<EmailMessage> buf)
	{
		// The content fetch runs on its own thread rather than the header pool, so the completion
		// poll does not wait for it.
		if (buf != null && !buf.isEmpty())
		{
			final List<EmailMessage> copy = new ArrayList<EmailMessage>();
			copy.addAll(buf);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					MessagingException error = null;
					javax.mail.Message[] messages = new javax.mail.Message[copy.size()];
					for (int i = 0; i < messages.length; i++)
					{
						EmailMessage emailMessage = copy.get(i);
						messages[i] = emailMessage.getMessage();
					}
					try
					{
						Folder folder = getOpenFolder();
						folder.fetch(messages, contentProfile);
						for (EmailMessage message : copy)
						{
							submitContentTask(message);
						}
						copy.clear();
					}
					catch (MessagingException e)
					{
						error = e;
					}
					catch (Exception e)
					{
						LogFileUtil.getInstance().handleException(e);
					}
					if (error != null)
					{
						LogFileUtil.getInstance().handleException(error);
					}
				}
			}).start();
		}
	}

	/**
	 * Called as each header task ends. It schedules one data-changed message 200 ms later, so a
	 * burst of finished headers triggers a single onDataChanged.
	 */
	private IEmailUpdate headerDoneListener = new IEmailUpdate()
	{
		@Override
		public void update()
		{
			if (!uiHandler.hasMessages(18))
			{
				uiHandler.sendEmptyMessageDelayed(18, 200);
			}
		}
	};

	private void removeDeletedMessages()
	{
		// Uids that fail to parse are logged and dropped. The set is cleared before the worker
		// thread starts.
		if (deletedUids != null && !deletedUids.isEmpty())
		{
			final List<Long> uids = new ArrayList<Long>();
			for (String uid : deletedUids)
			{
				try
				{
					uids.add(Long.parseLong(uid));
				}
				catch (NumberFormatException e)
				{
					LogFileUtil.getInstance().handleException(e);
				}
			}
			deletedUids.clear();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Collections.sort(uids);
					List<EmailBean> emails = database.getEmails();
					// The comparator orders stored emails by numeric uid; uids that cannot be
					// parsed count as 0.
					Collections.sort(emails, new Comparator()
					{
						@Override
						public int compare(Object lhs, Object rhs)
						{
							return compareUids((EmailBean) lhs, (EmailBean) rhs);
						}

						public int compareUids(EmailBean lhs, EmailBean rhs)
						{
							// non-numeric uids sort as 0
							long l1 = 0;
							long l2 = 0;
							try
							{
								l1 = Long.parseLong(lhs.getUid());
							}
							catch (NumberFormatException e)
							{

							}
							try
							{
								l2 = Long.parseLong(rhs.getUid());
							}
							catch (NumberFormatException e)
							{

							}
							return Long.valueOf(l1).compareTo(Long.valueOf(l2));
						}
					});

					EmailBean referent = new EmailBean();
					// Each listed uid removes one email equal to a bean carrying only that uid,
					// and every email left over is marked deleted. For example, stored uids 5, 7,
					// 9 with the set {"7", "9"} mark only 5.
					if (removeDeleted && !emails.isEmpty())
					{
						for (Long uid : uids)
						{
							referent.setUid(String.valueOf(uid));
							emails.remove(referent);
						}
						if (!emails.isEmpty())
						{
							database.markEmailsDeleted(account, emails);
							// Reuses the 200 ms data-changed signal so the UI reloads after the
							// removal.
							headerDoneListener.update();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Locking on the folder keeps two workers from opening it at the same time. A failed open is
	 * only logged and the folder is still returned. The result is null when no folder has been
	 * attached.
	 */
	public Folder getOpenFolder()
	{
		Folder folder = this.folder;
		if (folder != null)
		{
			synchronized (folder)
			{
				if (!folder.isOpen())
				{
					try
					{
						folder.open(IMAPFolder.READ_ONLY);
					}
					catch (MessagingException e)
					{
						LogFileUtil.getInstance().handleException(e);
					}
				}
			}
		}
		return folder;
	}

	/**
	 * The receiver is built on the fetching thread, while the content task runs on the 3-thread
	 * pool and reports through contentCallback.
	 */
	private void submitContentTask(EmailMessage emailMessage)
	{
		try
		{
			MailReceiver receiver = new MailReceiver(emailMessage.getMessage());
			receiver.setUid(emailMessage.getUid());
			contentExecutor.submit(new ReceiveEmailContentTask(database, receiver, account,
					emailMessage.getEmailBean(), contentCallback));
		}
		catch (Exception e)
		{
			LogFileUtil.getInstance().handleException(e);
		}
	}
}
