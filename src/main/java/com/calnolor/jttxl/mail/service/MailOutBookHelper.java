/*
 * Pages the IMAP sent folder into batches of at most ten MailReceiver objects, skipping messages
 * the out-book database holds. It also reads one attachment part as a stream and finds or deletes
 * messages by Message-ID. openFolder closes and reopens the folder read-write before each server
 * pass. The messages array is cached by the first refresh fetch or by findMessageById; plain
 * fetches reuse it, and both delete methods refuse to run until it exists.
 */
package com.calnolor.jttxl.mail.service;

import android.content.Context;
import android.os.Handler;

import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.db.DatabaseOutBookService;
import com.calnolor.jttxl.mail.model.EmailFolderModel;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.view.EProgressDialog;

import java.io.InputStream;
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

public class MailOutBookHelper {
    private Message[] messages;
    private Folder folder = null;
    /**
     * Static. The first buildReceivers call with a non-null array runs as a plain load even when a
     * refresh was asked for; reset clears it.
     */
    public static boolean initialized = false;

    private static MailOutBookHelper instance = null;

    private MailOutBookHelper() {
    }

    public static MailOutBookHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MailOutBookHelper();
        }

        return instance;
    }

    /**
     * Closes an open folder with expunge, so flagged messages leave the server, and then reopens
     * it read-write. If the sent folder is null, isOpen throws inside the first try and null is
     * returned; a failed open also returns null.
     */
    public Folder openFolder() {
        Folder folder = EmailFolderModel.getInstance().getSentFolder();

        try {
            if (folder.isOpen()) {
                folder.close(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (folder != null) {
            try {
                folder.open(Folder.READ_WRITE);
            } catch (MessagingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return folder;
    }

    /**
     * Finds the message whose Message-ID equals messageID, scanning from the last message down
     * until the user stops. MailReceiver parses the match with a map keyed only by part, and the
     * stream it leaves under that key is returned. Without a folder, the connection error is shown
     * and null is returned.
     */
    public InputStream getAttachmentStream(String messageID, String part)
            throws MessagingException {
        Folder folder = openFolder();
        if (folder == null) {
            EmailFolderModel.getInstance().showConnectError();
        } else {
            Message[] messages = folder.getMessages();
            for (int i = messages.length - 1; i >= 0
                    && !MyApplication.getInstance().isStopped(); i--) {
                MimeMessage message = (MimeMessage) messages[i];
                if (message.getMessageID().equals(messageID)) {

                    HashMap<String, InputStream> isMap = new HashMap<String, InputStream>();
                    isMap.put(part, null);

                    MailReceiver mr = new MailReceiver(message);
                    mr.setIsMap(isMap);
                    try {
                        mr.getMailContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return isMap.get(part) == null ? null : isMap
                            .get(part);
                }
            }

            folder.close(true);
        }
        return null;
    }

    /**
     * Builds at most ten receivers from the last index down. With refresh, the first Message-ID
     * already in the out-book database ends the scan; without it, stored messages are skipped, so
     * a plain call gets past a batch only after those messages are saved. A message that throws is
     * skipped, and a null array gives null.
     */
    private List<MailReceiver> buildReceivers(Message[] messages,
                                              boolean refresh) {
        List<MailReceiver> receivers = new ArrayList<MailReceiver>();
        if (messages != null) {
            if (!initialized) {
                initialized = true;
                refresh = false;
            }
            String user = MailConfigModel.getUserName();
            DatabaseOutBookService dbService = DatabaseOutBookService
                    .getInstance(null);
            for (int i = messages.length - 1; i >= 0; i--) {
                try {
                    MimeMessage message = (MimeMessage) messages[i];
                    String messageid = message.getMessageID();

                    if (refresh) {
                        if (dbService.existsEmail(user, messageid)) {
                            return receivers;
                        }
                    } else {
                        if (dbService.existsEmail(user, messageid)) {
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
     * A plain call builds from the cache and returns null before any refresh. A refresh fills the
     * cache only the first time; later refreshes build from a fresh list without replacing it, so
     * plain calls keep walking the first array. A failed open gives an empty list, and a
     * MessagingException shows the connection error and returns null.
     */
    public List<MailReceiver> fetchMessages(boolean refresh) {
        List<MailReceiver> receivers = null;
        if (!refresh) {
            receivers = buildReceivers(messages, refresh);
        } else {
            this.folder = openFolder();
            if (folder == null) {
                receivers = new ArrayList<MailReceiver>();
            } else {
                try {
                    if (messages == null) {
                        messages = folder.getMessages();
                        receivers = buildReceivers(messages, refresh);
                    } else {
                        receivers = buildReceivers(folder.getMessages(),
                                refresh);
                    }
                } catch (MessagingException e) {
                    EmailFolderModel.getInstance().showConnectError();
                }
            }
        }
        return receivers;
    }

    /**
     * Loads the cache from a reopened folder if needed. A user stop returns null, and a message
     * whose ID cannot be read is skipped.
     */
    public Message findMessageById(String id) throws MessagingException {
        if (id == null)
            return null;
        if (messages == null) {
            Folder folder = openFolder();
            if (folder == null) {
                throw new MessagingException("邮箱服务器连接异常！");
            }
            messages = folder.getMessages();
        }
        for (int i = messages.length - 1; i >= 0; i--) {
            try {
                MimeMessage message = (MimeMessage) messages[i];
                String messageid = message.getMessageID();
                if (MyApplication.getInstance().isStopped()) {
                    return null;
                }
                if (messageid.equals(id)) {
                    return message;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Requires the cache, although it searches a fresh list from the reopened folder. It flags the
     * first message with that Message-ID, and the close below expunges it; true means a match was
     * flagged.
     */
    public boolean deleteMessageById(String id) throws MessagingException {
        boolean result = false;

        if (messages == null) {
            throw new MessagingException("邮件加载中");
        }

        Folder folder = openFolder();
        if (folder == null) {
            throw new MessagingException("邮箱服务器连接异常！");
        }
        Message[] remoteMessages = folder.getMessages();
        for (int i = remoteMessages.length - 1; i >= 0; i--) {
            if (MyApplication.getInstance().isStopped()) {
                break;
            }
            MimeMessage message = (MimeMessage) remoteMessages[i];
            String messageID = message.getMessageID();
            if (messageID.equals(id)) {
                message.setFlag(Flags.Flag.DELETED, true);
                result = true;
                break;
            }
        }

        folder.close(true);
        this.folder = null;

        return result;
    }

    /**
     * Flags each remote message whose Message-ID is in ids, removes that id from the caller's set,
     * and posts a what=10 message counting the deletions. Ids never found are not reported: ids
     * {a, b, c} with a and c on the server returns {a, c} and leaves {b} in the caller's set.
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

        Folder folder = openFolder();
        if (folder == null) {
            throw new MessagingException("邮箱服务器连接异常！");
        }
        Message[] remoteMessages = folder.getMessages();
        int progress = 0;
        for (int i = remoteMessages.length - 1; i >= 0; i--) {
            if (MyApplication.getInstance().isStopped()) {
                break;
            }
            if (progressDialog != null && progressDialog.isDismissed()) {
                break;
            }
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
        }

        // Closing with expunge removes the flagged messages from the server.
        folder.close(true);
        this.folder = null;

        return deleteIDs;
    }

    /**
     * The next getInstance creates a helper with an empty cache.
     */
    public void reset() {
        this.folder = null;
        instance = null;
        initialized = false;
    }
}
