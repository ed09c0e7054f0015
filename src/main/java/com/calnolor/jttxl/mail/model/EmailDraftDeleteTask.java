/*
 * Deletes one draft from the mail server by message ID and from the local draft database for the
 * current user, then broadcasts ACTION_SEND with the draft as the EMAIL extra. Callers invoke
 * run() directly, so this work runs on the caller's thread.
 */
package com.calnolor.jttxl.mail.model;

import android.content.Intent;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseDraftboxService;
import com.calnolor.jttxl.mail.service.MailDraftboxHelper;
import com.calnolor.jttxl.netty.util.LogFileUtil;

public class EmailDraftDeleteTask extends Thread {

	private EmailBean draft;

	EmailDraftDeleteTask(EmailBean draft) {
		this.draft = draft;
	}

	@Override
	public void run() {
		// A null draft does nothing, so callers may pass a draft that does not exist.
		if(draft != null){
			try {
				MailDraftboxHelper.getInstance().deleteMessageById(draft.getMessageID());
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}
			// Runs even if the server delete threw, so the local delete is still attempted.
			DatabaseDraftboxService.getInstance().deleteDraft(MailConfigModel.getUserName(), draft);
			Intent intent = new Intent("com.calnolor.jttxl.mail.constant.ACTION_SEND");
			intent.putExtra("EMAIL", draft);
			VWeChatApplication.getInstance().sendBroadcast(intent);
		}
	}
}
