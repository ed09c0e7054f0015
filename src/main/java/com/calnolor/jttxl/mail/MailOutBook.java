/*
 * Syncs sent mails from the server into a caller-supplied outbox list and a local store, and
 * reports progress to a Handler with the same message codes as the draft sync. loadOutbox fetches
 * through MailOutBookHelper. saveReceivers then builds an EmailBean for each message the store
 * lacks, appends it to outList and saves it. setOutList must be called before loading, and the
 * loop stops early when MyApplication reports cancellation.
 */
package com.calnolor.jttxl.mail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseOutBookService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailOutBookHelper;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 同步发件箱邮件.<br>
 */
public class MailOutBook {
	private Context context;
	private Handler handler;
	private List<MailReceiver> receivers;
	private boolean fullSync;
	private ArrayList<EmailBean> outList;

	public MailOutBook(Context context, Handler handler, boolean fullSync) {
		this.fullSync = fullSync;
		// Storing the application context means the helper and store singletons built from it
		// never receive the caller's own context.
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	public void cancel() {
		this.fullSync = false;
	}

	public void setOutList(ArrayList<EmailBean> outList) {
		this.outList = outList;
	}

	public void loadOutbox() {
		try {
			receivers = MailOutBookHelper.getInstance(context).fetchMessages(fullSync);
		} catch (Exception e) {
			// The exception is logged to file first. A full sync then sends 1 and continues with
			// an empty list, while an incremental sync sends 5 and returns.
			LogFileUtil.getInstance().handleException(e);
			if (fullSync) {
				receivers = new ArrayList<MailReceiver>();
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(5);
				return;
			}
		}
		if (receivers == null) {
			receivers = new ArrayList<MailReceiver>();
			Message msg = new Message();
			msg.what = 4;
			msg.obj = true;
			handler.sendMessage(msg);
		} else {
			int fetchedSize = saveReceivers(receivers);
			if (fullSync) {
				Message msg = new Message();
				// Unlike the draft sync, the full-sync message reports how many messages were
				// fetched, not the result of saveReceivers.
				msg.obj = receivers.size();
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 4;
				// saveReceivers always returns 10, so an incremental fetch of 9 messages reports
				// false and a fetch of 10 or more reports true.
				if (receivers.size() < fetchedSize) {
					msg.obj = false;
				} else {
					msg.obj = true;
				}
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 将服务器上未保存过的已发送邮件加入列表并存库
	 *
	 * @param receivers
	 * @return 10
	 */
	private int saveReceivers(List<MailReceiver> receivers) {
		if (receivers == null) {
			handler.sendEmptyMessage(1);
		} else {
			DatabaseOutBookService service = DatabaseOutBookService.getInstance(context);
			String user = MailConfigModel.getUserName();
			for (MailReceiver receiver : receivers) {
				if (MyApplication.getInstance().isCancelled()) {
					return 10;
				} else {
					boolean has = false;
					try {
						has = service.existsEmail(user, receiver.getMessageID());
					} catch (Exception e) {
						// A failed existence check skips the message without adding or saving it.
						e.printStackTrace();
						continue;
					}
					if (!has) {
						EmailBean mail = new EmailBean();
						try {
							mail.setMessageID(receiver.getMessageID());
							// Unlike the draft sync, a sender that cannot be read fails this whole
							// message and sends 7.
							mail.setFrom(receiver.getFrom());
							mail.setTo(receiver.getMailAddress("TO"));
							mail.setCc(receiver.getMailAddress("CC"));
							mail.setBcc(receiver.getMailAddress("BCC"));
							mail.setSubject(receiver.getSubject());
							mail.setSentdata(receiver.getSentData());
							mail.setContent(receiver.getMailContent());
							mail.setReplysign(receiver.getReplySign());
							mail.setHtml(receiver.isHtml());
							mail.setNews(false);
							mail.setSize(receiver.getSize());
							mail.setAttachments(receiver.getAttachments());
							mail.setCharset(receiver.getCharset());
							mail.setSizeList(receiver.getSizeList());

							if (!outList.contains(mail)) {
								outList.add(mail);
							}
							handler.sendEmptyMessage(0);
							service.saveEmail(user, mail);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.obj = e;
							msg.what = 7;
							handler.sendMessage(msg);
						}
					}

				}

			}
		}
		return 10;
	}
}
