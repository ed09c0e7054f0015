/*
 * Sends a composed mail on a background thread and then settles the draft. Sending is tried up to
 * three times. On success the sent copy is saved, a notification and a toast are shown, and the
 * old draft is deleted. On failure the attempted mail is saved as a draft that replaces the old
 * one.
 */
package com.calnolor.jttxl.mail.model;

import android.content.Context;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.MailInfo;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.utils.HttpUtil;
import com.calnolor.jttxl.mail.utils.NotificationUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;

public class EmailSendTask extends Thread {

	private MailInfo mailInfo;
	private EmailBean sentEmail;
	private EmailBean draft;
	private HttpUtil httpUtil;
	private final Context context;
	public EmailSendTask(MailInfo mailInfo, EmailBean sentEmail, EmailBean draft, int mode, Context context) {
		this.mailInfo = mailInfo;
		this.sentEmail = sentEmail;
		httpUtil = new HttpUtil();
		this.draft = draft;
		this.mode = mode;
		this.context =context;
	}

	private int mode;
	/**
	 * A false result and an exception both count as a failed attempt; e.g. fail, fail, success
	 * returns true after three calls, and three failures return false.
	 */
	private boolean sendWithRetry(){
		boolean isSuccess = false;
		int retryCount = 0;
		do {
			try {
                boolean sendMail = httpUtil.sendMail(VWeChatApplication.getInstance(),mailInfo,sentEmail,mode);
                if (sendMail) {
                    isSuccess = true;
                    break;
                }
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}
			retryCount++;
		} while (retryCount < 3);
		return isSuccess;
	}

	@Override
	public void run() {
		// Carries the uid and message ID of an existing message into the send, or clears leftover
		// values when there is none.
		if(sentEmail != null){
			mailInfo.setUid(sentEmail.getUid());
			mailInfo.setMessageId(sentEmail.getMessageID());
		}else{
			mailInfo.setUid(null);
			mailInfo.setMessageId(null);
		}

		//进度条提示
		NotificationUtil.sendNotification(VWeChatApplication.getInstance(), "邮件正在发送中......");
		// 调用接口重试3次
		boolean sendMail = sendWithRetry();

		if (sendMail) {
			try {
				httpUtil.saveSentMessage(VWeChatApplication.getInstance());
				NotificationUtil.sendNotification(VWeChatApplication.getInstance(), "邮件成功完成发送!");
				sleep(6000);
				NotificationUtil.cancelNotification(R.drawable.icon_v);
				CommonUtils.showToast(context,"邮件成功完成发送!");
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}

			// 删除草稿
			new EmailDraftDeleteTask(draft).run();
		} else {
			// 更新草稿
			CommonUtils.showToast(context,"邮件发送失败!");
			// sentEmail becomes the new draft and draft is the one it replaces; run() executes on
			// this thread.
			new EmailDraftTask(mailInfo, sentEmail, draft).run();
		}

	}

}
