/*
 * Dispatches app broadcasts by action. One action opens the file named by the "path" extra and
 * cancels the notification with id 1; another marks an inbox message read on the mail server by
 * its "Uid" extra through MailHelper.
 */
package com.calnolor.jttxl.mail.reciver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.mail.utils.CommonUtils;

import java.io.File;

import javax.mail.MessagingException;

public class EmailReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        if ("com.calnolor.jttxl.mail.reciver.action".equals(str)) {

        } else if ("com.calnolor.jttxl.mail.utils.ACTION_FILE".equals(str)) {
            CommonUtils.openFile(context,
                    new File(intent.getStringExtra("path")));
            NotificationManager mManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.cancel(1);
        } else if ("com.calnolor.jttxl.mail.utils.setread".equals(str)) {
            // Declared final so the anonymous Runnable below can capture it.
            final String uid = intent.getStringExtra("Uid");
            intent.getStringExtra("MessageID");
            // markAsRead opens an IMAP folder over the network, so it runs on a new thread instead
            // of the main thread that onReceive runs on. A MessagingException thrown there is only
            // printed.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        MailHelper.getInstance().markAsRead(uid);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

}
