/*
 * Runs a mail search on the INBOX folder and adds the matches to a caller-supplied results list,
 * reporting progress to a Handler. search fetches through MailSearchHelper and loads the IDs
 * already recorded for the current user from the status provider. It then hands the matches to one
 * of three filters, chosen by filterMode. Nothing is written to storage; only results and the
 * Handler messages change. setResults must be called before search, and the completion message
 * depends on fullSync.
 */
package com.calnolor.jttxl.mail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.mail.service.MailSearchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 邮件搜索.<br>
 */
public class MailSearch {

	private boolean fullSync;
	private Context context;
	private Handler handler;
	private List<MailReceiver> receivers;
	private ArrayList<EmailBean> results;
	private Uri statusUri = Uri.parse("content://com.emailstatusprovider");
	private String folderName = "INBOX";
	/**
	 * Selects the filter in search: 0 appends every match, 1 keeps matches whose ID is not in
	 * existingIds, 2 keeps only those whose ID is; any other value adds nothing.
	 */
	private int filterMode = 0;
	private List<String> existingIds;

	public MailSearch(Context context, Handler handler, boolean fullSync) {
		this.fullSync = fullSync;
		this.context = context;
		this.handler = handler;
	}

	public void cancel() {
		this.fullSync = false;
	}

	public void setResults(ArrayList<EmailBean> results) {
		this.results = results;
	}

	public void search() {
		receivers = MailSearchHelper.getInstance(context).search(folderName,
				fullSync);
		// A null search result counts as a complete empty page: message 4 with true, whatever
		// fullSync is.
		if (receivers == null) {
			receivers = new ArrayList<MailReceiver>();
			Message msg = new Message();
			msg.what = 4;
			msg.obj = true;
			handler.sendMessage(msg);
		} else {
			// Starts at 10, so filter modes 1 and 2, which return nothing, use the same threshold
			// as appendReceivers, which also returns 10. With that threshold, 8 matches report
			// false and 10 report true.
			int fetchedSize = 10;
			existingIds = loadExistingIds();
			switch (filterMode) {
			case 0:
				fetchedSize = appendReceivers(receivers);
				break;
			case 1:
				addUnseen(receivers);
				break;
			case 2:
				addSeen(receivers);
				break;
			default:
				break;
			}
			if (fullSync) {
				Message msg = new Message();
				msg.obj = receivers.size();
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
	 * 读取状态库中当前账号已记录的邮件ID
	 * 
	 * @return 邮件ID列表
	 */
	private List<String> loadExistingIds() {
		List<String> cursor = new ArrayList<String>();

		String user = MailConfigModel.getUserName();

		// Column 2 of each status row for this user is read as the message ID; a null cursor
		// yields an empty list.
		Cursor result = context.getContentResolver().query(statusUri, null,
				"mailfrom=?", new String[] { user }, null);
		if (result != null) {
			while (result.moveToNext()) {
				cursor.add(result.getString(2));
			}
			result.close();
		}
		return cursor;
	}

	/**
	 * @param receivers
	 * @return 10
	 */
	private int appendReceivers(List<MailReceiver> receivers) {
		if (receivers == null) {
			handler.sendEmptyMessage(1);
		} else {
			for (MailReceiver receiver : receivers) {
				if (MyApplication.getInstance().isCancelled()) {
					return 10;
				} else {
					EmailBean mail = new EmailBean();

					try {
						mail.setMessageID(receiver.getMessageID());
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

						// Duplicates are filtered only through results.contains, which relies on
						// EmailBean's equals. This mode does not check existingIds or the store.
						if (!results.contains(mail)) {
							results.add(mail);
						}

						// Message 0 is sent for every processed match, even one already in
						// results.
						handler.sendEmptyMessage(0);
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
		return 10;
	}

	private void addUnseen(List<MailReceiver> receivers) {
		for (MailReceiver receiver : receivers) {
			boolean has = false;
			EmailBean mail = new EmailBean();
			try {
				// A match already in the status store is skipped, so only unrecorded IDs are
				// added.
				has = existingIds.contains(receiver.getMessageID());
				if (has) {
					continue;
				} else {
					mail.setMessageID(receiver.getMessageID());
					mail.setFrom(receiver.getFrom());
					mail.setTo(receiver.getMailAddress("TO"));
					mail.setCc(receiver.getMailAddress("CC"));
					mail.setBcc(receiver.getMailAddress("BCC"));
					mail.setSubject(receiver.getSubject());
					mail.setSentdata(receiver.getSentData());
					mail.setContent(receiver.getMailContent());
					mail.setReplysign(receiver.getReplySign());
					mail.setHtml(receiver.isHtml());
					// Unlike appendReceivers, these filters copy the server's new flag and do not
					// set a size.
					mail.setNews(receiver.isNew());
					mail.setAttachments(receiver.getAttachments());
					mail.setCharset(receiver.getCharset());
					mail.setSizeList(receiver.getSizeList());

					// Full sync inserts each match at the front and sends 0 per match; incremental
					// appends at the end with no message. For example, full-sync matches A then B
					// end up ordered B, A.
					if (fullSync) {
						results.add(0, mail);
					} else {
						results.add(mail);
					}
					if (fullSync) {
						handler.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
				// An error on one match is only printed, with no message 7, and the loop moves on.
				e.printStackTrace();
			}

		}

	}

	private void addSeen(List<MailReceiver> receivers) {
		for (MailReceiver receiver : receivers) {
			boolean has = false;
			EmailBean mail = new EmailBean();
			try {
				// The inverse of addUnseen: only IDs already in the status store are added.
				has = existingIds.contains(receiver.getMessageID());
				if (has) {
					mail.setMessageID(receiver.getMessageID());
					mail.setFrom(receiver.getFrom());
					mail.setTo(receiver.getMailAddress("TO"));
					mail.setCc(receiver.getMailAddress("CC"));
					mail.setBcc(receiver.getMailAddress("BCC"));
					mail.setSubject(receiver.getSubject());
					mail.setSentdata(receiver.getSentData());
					mail.setContent(receiver.getMailContent());
					mail.setReplysign(receiver.getReplySign());
					mail.setHtml(receiver.isHtml());
					mail.setNews(receiver.isNew());
					mail.setAttachments(receiver.getAttachments());
					mail.setCharset(receiver.getCharset());
					mail.setSizeList(receiver.getSizeList());

					if (fullSync) {
						results.add(0, mail);
					} else {
						results.add(mail);
					}
					if (fullSync) {
						handler.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
