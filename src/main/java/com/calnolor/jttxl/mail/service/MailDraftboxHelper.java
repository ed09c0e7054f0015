/*
 * Keeps one shared instance that pages through the IMAP draft folder and removes drafts from the
 * server. fetchMessages(true) reopens the folder, caches its message array and builds at most ten
 * MailReceiver objects; fetchMessages(false) builds another batch from that cached array. Messages
 * whose Message-ID the draft database already holds are either skipped or end the scan.
 * deleteMessages needs the cache to exist first, and reset discards the instance.
 */
package com.calnolor.jttxl.mail.service;

import android.os.Handler;

import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.db.DatabaseDraftboxService;
import com.calnolor.jttxl.mail.model.EmailFolderModel;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.view.EProgressDialog;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class MailDraftboxHelper {
    private Message[] messages;
    private List<MailReceiver> receivers;
    private HashMap<String, Integer> indexMap;

    /**
     * Static. The first buildReceivers call that gets a non-null array sets it and runs in skip
     * mode even when a refresh was asked for; reset clears it again.
     */
    public static boolean loadStarted = false;

    private static MailDraftboxHelper instance = null;

    private MailDraftboxHelper() {
    }

    public static MailDraftboxHelper getInstance() {
        if (instance == null) {
            instance = new MailDraftboxHelper();
        }

        return instance;
    }

    /**
     * Walks the array from the last index down and returns at most ten receivers. In refresh mode,
     * the first message already in the draft database ends the scan; otherwise such messages are
     * skipped. Example with 25 messages where indexes 20 to 24 are stored: a refresh returns an
     * empty list at index 24, while a plain load skips 24 down to 20 and returns 19 down to 10. A
     * message that throws is printed and left out, and a null array yields null.
     */
    private List<MailReceiver> buildReceivers(Message[] messages,
                                              boolean refresh) {
        List<MailReceiver> receivers = new ArrayList<MailReceiver>();
        if (messages != null) {
            if (!loadStarted) {
                loadStarted = true;
                refresh = false;
            }
            String user = MailConfigModel.getUserName();
            DatabaseDraftboxService dbService = DatabaseDraftboxService
                    .getInstance();
            for (int i = messages.length - 1; i >= 0; i--) {
                try {
                    MimeMessage message = (MimeMessage) messages[i];

                    String messageid = message.getMessageID();
                    if (refresh) {
                        if (dbService.hasDraft(user, messageid)) {
                            return receivers;
                        }
                    } else {
                        // Skipping is the only way past a message, so repeated plain loads return
                        // the same batch until its messages are recorded in the database.
                        if (dbService.hasDraft(user, messageid)) {
                            continue;
                        }
                    }
                    if (MyApplication.getInstance().isStopped()) {
                        return receivers;
                    }

                    MailReceiver mailReceiver = new MailReceiver(message);
                    receivers.add(mailReceiver);
                    // at most ten messages per page
                    if (receivers.size() >= 10) {
                        return receivers;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            receivers = null;
        }
        return receivers;
    }

    /**
     * A plain call reuses the cached array and returns null if no refresh has filled it yet. A
     * refresh returns an empty list when there is no draft folder, and null when the app is
     * stopped or loading fails; the failure is logged instead of thrown.
     */
    public List<MailReceiver> fetchMessages(boolean refresh)
            throws MessagingException {
        List<MailReceiver> receivers = null;
        if (!refresh) {
            receivers = buildReceivers(messages, refresh);
        } else {
            Folder folder = EmailFolderModel.getInstance().getDraftFolder();
            if (folder == null) {
                receivers = new ArrayList<MailReceiver>();
            } else {
                // An open folder is closed with expunge and then reopened, so the list read below
                // matches the server, including the removal of messages flagged deleted.
                if (!folder.isOpen()) {
                    folder.open(Folder.READ_WRITE);
                } else if (refresh) {
                    folder.close(true);
                    folder.open(Folder.READ_WRITE);
                }
                try {
                    if (MyApplication.getInstance().isStopped()) {
                        folder.close(true);
                    } else {
                        messages = folder.getMessages();
                        receivers = buildReceivers(messages, refresh);
                    }
                } catch (Exception e) {
                    LogFileUtil.getInstance().handleException(e);
                }

            }
        }

        return receivers;
    }

    /**
     * Reopens the draft folder read-write to get a current list and compares Message-IDs from the
     * last message down. The match is returned while its folder is still open, which
     * deleteMessageById needs in order to flag it; the result is null when there is no id, folder
     * or match.
     */
    public Message findMessageById(String messageid) throws MessagingException {
        MimeMessage message = null;

        if (messageid == null)
            return message;
        Folder folder = EmailFolderModel.getInstance().getDraftFolder();
        if (folder != null) {
            try {
                if (folder.isOpen()) {
                    folder.close(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            folder.open(Folder.READ_WRITE);
            Message[] messages = folder.getMessages();
            for (int i = messages.length - 1; i >= 0; i--) {
                message = (MimeMessage) messages[i];
                if (messageid.equals(message.getMessageID())) {
                    return message;
                }
            }
        }
        return null;
    }

    public boolean deleteMessageById(String id) throws MessagingException {
        boolean result = false;

        Message m = findMessageById(id);
        if (m != null) {
            m.setFlag(Flags.Flag.DELETED, true);
            // Closing with expunge set to true removes the flagged draft from the server.
            m.getFolder().close(true);
            result = true;
        }

        return result;
    }

    /**
     * Flags each remote draft whose Message-ID is in ids, removes that id from the caller's set,
     * and posts a what=10 message whose obj is the running count. If neither a stop nor a
     * dismissed dialog ended the loop, any ids left over are also reported as deleted. Example:
     * ids {a, b, c} with only a and b on the server posts progress 1 and 2, then 3 for c, and
     * returns {a, b, c}.
     */
    public Set<String> deleteMessages(Set<String> ids,
                                      EProgressDialog progressDialog, Handler handler)
            throws MessagingException {

        Set<String> deleteIDs = null;

        if (messages == null) {
            throw new MessagingException("邮件加载中");
        }

        if (ids == null || ids.isEmpty()) {
            return deleteIDs;
        }

        deleteIDs = new HashSet<String>();
        Folder folder = EmailFolderModel.getInstance().getDraftFolder();
        try {
            folder.close(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        folder.open(Folder.READ_WRITE);
        Message[] remoteMessages = folder.getMessages();
        int progress = 0;
        boolean interrupted = false;
        for (int i = remoteMessages.length - 1; i >= 0; i--) {
            if (MyApplication.getInstance().isStopped()) {
                interrupted = true;
                break;
            }

            if (progressDialog != null && progressDialog.isDismissed()) {
                interrupted = true;
                break;
            }
            try {
                MimeMessage message = (MimeMessage) remoteMessages[i];
                String messageID = message.getMessageID();
                if (ids.contains(messageID)) {
                    message.setFlag(Flags.Flag.DELETED, true);
                    deleteIDs.add(messageID);
                    ids.remove(messageID);
                    if (handler != null) {
                        android.os.Message hmessage = new android.os.Message();
                        hmessage.what = 10;
                        hmessage.obj = ++progress;
                        handler.sendMessage(hmessage);
                    }
                    if (ids.isEmpty()) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (String id : interrupted ? new HashSet<String>() : ids) {
            if (handler != null) {
                android.os.Message hmessage = new android.os.Message();
                hmessage.what = 10;
                hmessage.obj = ++progress;
                handler.sendMessage(hmessage);
            }
            deleteIDs.add(id);
        }

        folder.close(true);

        return deleteIDs;
    }

    /**
     * Drops the shared instance, so the next getInstance creates one with no cached array, and
     * clears loadStarted.
     */
    public void reset() {
        if (indexMap != null) {
            indexMap.clear();
        }

        if (receivers != null) {
            receivers.clear();
        }

        instance = null;
        loadStarted = false;
    }
}
