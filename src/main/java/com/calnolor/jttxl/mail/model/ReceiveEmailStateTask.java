/*
 * Saves changed read flags for a set of emails, then clears the set, drops its references and
 * notifies the listener once. Although it extends Thread, the server submits it to an executor, so
 * run() executes on a pool thread.
 */
package com.calnolor.jttxl.mail.model;

import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseService;

import java.util.Set;

class ReceiveEmailStateTask extends Thread
{
	private Set<EmailBean> emails;
	private DatabaseService database;
	private String account;
	private IEmailUpdate listener;

	ReceiveEmailStateTask(Set<EmailBean> ue, DatabaseService database, String account,
			IEmailUpdate listener)
	{
		this.database = database;
		this.emails = ue;
		this.account = account;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		database.updateNewsFlags(account, emails);
		emails.clear();
		emails = null;
		database = null;
		if (listener != null)
		{
			listener.update();
		}
		listener = null;
	}
}
