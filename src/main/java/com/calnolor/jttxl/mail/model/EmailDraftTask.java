/*
 * Saves a draft through HttpUtil, fills in its content, attachments and sizes, then replaces any
 * older draft and stores the result locally. If the server save succeeds and the draft has a
 * message ID, those fields are re-read from the server copy. If a MessagingException occurs, they
 * are built from local data instead. Both paths then delete oldDraft, save the draft to the local
 * database under the current user, broadcast ACTION_ADD_DRAFTBOX, and show a notification for six
 * seconds.
 */
package com.calnolor.jttxl.mail.model;

import android.content.Intent;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.MailInfo;
import com.calnolor.jttxl.mail.db.DatabaseDraftboxService;
import com.calnolor.jttxl.mail.service.MailDraftboxHelper;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.mail.utils.HttpUtil;
import com.calnolor.jttxl.mail.utils.NotificationUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class EmailDraftTask extends Thread {

	private MailInfo mailInfo;
	private EmailBean draft;
	private EmailBean oldDraft;

	public EmailDraftTask(MailInfo mailInfo, EmailBean draft, EmailBean oldDraft){
		this.mailInfo = mailInfo;
		this.draft = draft;
		this.oldDraft = oldDraft;
	}

	@Override
	public void run() {
		try {
			HttpUtil.saveDraft(mailInfo,draft);
			// Without a message ID the server copy cannot be looked up, so the fields passed in
			// are kept.
			if(StringUtils.isNotEmpty(draft.getMessageID())){
				//实时更新草稿
				Message message = MailDraftboxHelper.getInstance().findMessageById(draft.getMessageID());
				MailReceiver mailReceiver = new MailReceiver((MimeMessage) message);
				// The nested catch keeps a content or attachment error from skipping the size
				// update below.
				try {
					draft.setContent(mailReceiver.getMailContent());
					draft.setAttachments(mailReceiver.getAttachments());
				} catch (Exception e) {
					e.printStackTrace();
				}
				draft.setSize(mailReceiver.getSize());
				draft.setSizeList(mailReceiver.getSizeList());
			}
		} catch (MessagingException e) {
			LogFileUtil.getInstance().handleException(e);

			//获取邮件大小
			if(draft.getSize() <= 0 ){
				// The fallback size starts from the body's character count, and each attachment's
				// file size is added; e.g. a 200-character body with attachments of 1000 and 500
				// gives 1700.
				draft.setSize(draft.getContent().length());
			}
			if(mailInfo.getAttachmentInfos() != null && !mailInfo.getAttachmentInfos().isEmpty()){
				List<AttachmentBean> attachmentInfos = mailInfo.getAttachmentInfos();
				ArrayList<String> attachments = new ArrayList<>(attachmentInfos.size());
				ArrayList<Long> sizes = new ArrayList<>(attachmentInfos.size());
				for(AttachmentBean info : attachmentInfos){
					sizes.add(info.getFileSize());
					// Forwarded attachments keep their file name; others are stored in their local
					// attachment form.
					if(info.isForward()){
						attachments.add(info.getFileName());
					} else {
						attachments.add(info.toLocalAttachment());
					}
					draft.setSize((int) (draft.getSize() + info.getFileSize()));
				}
				draft.setAttachments(attachments);
				draft.setSizeList(sizes);
			}

			//获取邮件时间
			if(draft.getSentdata() == null){
				draft.setSentdata(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			}
			//如果有旧的草稿，覆盖messageID ，更新草稿时间
			if (oldDraft != null) {
				// Reusing the old draft's ID lets the saved draft take its place, and the date is
				// reset to now even if one was already set.
				draft.setMessageID(oldDraft.getMessageID());
				draft.setSentdata(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			}
			//设置messageID
			if(StringUtils.isEmpty(draft.getMessageID())){
				// A random UUID gives the local record an ID when none was set.
				draft.setMessageID(UUID.randomUUID().toString());
			}
		}

		if (oldDraft != null) {
			// run() is called directly, so the old draft is deleted on this thread before the new
			// one is saved.
			new EmailDraftDeleteTask(oldDraft).run();
		}
		DatabaseDraftboxService.getInstance().saveDraft(MailConfigModel.getUserName(), draft);
		Intent intent = new Intent("com.calnolor.jttxl.mail.constant.ACTION_ADD_DRAFTBOX");
		intent.putExtra("EMAIL", draft);
		VWeChatApplication.getInstance().sendBroadcast(intent);

		//进度条提示
		try {
			NotificationUtil.sendNotification(VWeChatApplication.getInstance(), "邮件成功保存到草稿箱!");
			// Keeps this thread alive for six seconds so the notification stays visible before it
			// is cancelled.
			sleep(6000);
			NotificationUtil.cancelNotification(R.drawable.icon_v);
		} catch (InterruptedException e) {
			LogFileUtil.getInstance().handleException(e);
		}

	}

}
