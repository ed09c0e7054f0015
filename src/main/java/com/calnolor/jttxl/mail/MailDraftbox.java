/*
 * Syncs draft mails from the server into a caller-supplied list and a local draft store, and
 * reports progress to a Handler by message code. fetchDrafts gets messages from
 * MailDraftboxHelper, then saveReceivers turns each one not yet stored into an EmailBean, adds it
 * to draftList and saves it. setDraftList must be called first, because saveReceivers writes into
 * that list. fullSync selects both the fetch mode and how completion is reported; cancel clears
 * it, and MyApplication's cancelled flag ends the save loop early.
 */
package com.calnolor.jttxl.mail;

import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseDraftboxService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailDraftboxHelper;
import com.calnolor.jttxl.mail.service.MailReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 同步草稿箱邮件.<br>
 */
public class MailDraftbox {

	private boolean fullSync;
	private Handler handler;
	private List<MailReceiver> receivers;
	private ArrayList<EmailBean> draftList;

	public MailDraftbox(Handler handler, boolean fullSync) {
		this.fullSync = fullSync;
		this.handler = handler;
	}

	public void cancel() {
		this.fullSync = false;
	}

	public void setDraftList(ArrayList<EmailBean> draftList) {
		this.draftList = draftList;
	}

	public void fetchDrafts() {
		try {
			receivers = MailDraftboxHelper.getInstance().fetchMessages(fullSync);
		} catch (Exception e) {
			// A failed full fetch sends 1 and then continues as an empty result. A failed
			// incremental fetch sends 5 and stops.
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
			// saveReceivers always returns 10. The full-sync message therefore carries 10, and the
			// incremental flag is false only when fewer than 10 drafts came back: 7 gives false,
			// 12 gives true.
			int fetchedSize = saveReceivers(receivers);
			if (fullSync) {
				Message msg = new Message();
				msg.obj = fetchedSize;
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 4;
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
	 * 将服务器上未保存过的草稿加入列表并存库
	 *
	 * @param receivers
	 * @return 10
	 */
	private int saveReceivers(List<MailReceiver> receivers) {
		if (receivers == null) {
			handler.sendEmptyMessage(1);
		} else {
			String user = MailConfigModel.getUserName();
			if (receivers != null && receivers.size() > 0) {
				for (MailReceiver receiver : receivers) {
					if (MyApplication.getInstance().isCancelled()) {
						return 10;
					} else {
						// A failed existence lookup skips this draft entirely, without adding or
						// saving it.
						boolean has = false;
						try {
							has = DatabaseDraftboxService.getInstance().hasDraft(user,
									receiver.getMessageID());
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}

						if (!has) {
							EmailBean mail = new EmailBean();

							try {
								mail.setMessageID(receiver.getMessageID());
								try {
									mail.setFrom(receiver.getFrom());
								} catch (Exception e) {
									// Falls back to the account's own address when the sender
									// cannot be read.
									mail.setFrom(MailConfigModel.getUserName());
								}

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

								if (!draftList.contains(mail)) {
									draftList.add(mail);
								}
								// Message 0 is sent after the list update but before the store
								// write. If saveDraft throws, the draft stays in draftList and
								// message 7 carries the exception.
								handler.sendEmptyMessage(0);
								DatabaseDraftboxService.getInstance().saveDraft(user, mail);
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
		}
		return 10;
	}
}
