/*
 * Wraps the IMAP inbox behind one shared instance. It looks up a message by UID or Message-ID,
 * marks a message seen by UID, and reads a single attachment part as a stream. findMessage fills
 * the messages cache once from a read-only open and then keeps searching that array until reset;
 * markAsRead stores the inbox in the folder field. Every server access uses the folder from
 * EmailFolderModel.getInboxFolder.
 */
package com.calnolor.jttxl.mail.service;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.model.EmailFolderModel;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.io.InputStream;
import java.util.HashMap;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class MailHelper {

    private Message[] messages;
    private Folder folder = null;

    public static boolean initialized = false;

    private static MailHelper instance = null;

    private MailHelper() {
    }

    @SuppressWarnings("static-access")
    public static MailHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MailHelper();
        }

        return instance;
    }

    public static MailHelper getInstance() {
        if (instance == null) {
            instance = new MailHelper();
        }

        return instance;
    }


    /**
     * Searches only when uid or messageId is non-empty, going from the last cached message down. A
     * non-empty uid is compared with the inbox UID as a decimal string, so "1042" matches UID
     * 1042, and messageId is then ignored. A message that throws is skipped, and a user stop after
     * a non-matching message returns null.
     */
    public Message findMessage(String uid, String messageId) throws MessagingException {

        if (!(CommonUtils.isEmpty(uid) && CommonUtils.isEmpty(messageId))) {
            IMAPFolder tempFolder = null;
            if (messages == null) {
                if (tempFolder == null) {
                    tempFolder = (IMAPFolder) EmailFolderModel.getInstance()
                            .getInboxFolder();
                }
                // A null inbox makes open throw, and the connection error is raised. A failed open
                // is ignored only if the folder is already open.
                try {
                    tempFolder.open(IMAPFolder.READ_ONLY);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (tempFolder == null || !tempFolder.isOpen()) {
                        throw new MessagingException("邮箱服务器连接异常！");
                    }
                }
                messages = tempFolder.getMessages();
            }
            IMAPFolder inboxFolder = null;
            // The folder field is used for the UID lookup only when the cache already existed and
            // markAsRead has set the field; otherwise the inbox is fetched again.
            if (tempFolder == null && folder != null) {
                inboxFolder = (IMAPFolder) folder;
            } else {
                inboxFolder = (IMAPFolder) getFolder();
            }
            for (int i = messages.length - 1; i >= 0; i--) {
                try {
                    MimeMessage message = (MimeMessage) messages[i];
                    if (!CommonUtils.isEmpty(uid)) {
                        if (uid.equals(Long
                                .toString(inboxFolder.getUID(message)))) {
                            return message;
                        }
                    } else if (!CommonUtils.isEmpty(messageId)) {
                        if (messageId.equals(message.getMessageID())) {
                            return message;
                        }
                    }

                    // 判断是否主动中止
                    if (MyApplication.getInstance().isStopped()) {
                        return null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    /**
     * Reopens the inbox read-write, because changing the seen flag needs write access, then sets
     * the flag on the message with that UID and closes the folder with expunge. A failed open is
     * thrown as a MessagingException. A UID that does not parse as a long, or that matches no
     * message, is only logged.
     */
    public void markAsRead(String uid) throws MessagingException {
        if (this.folder == null) {
            this.folder = getFolder();
        }
        if (this.folder != null) {
            try {
                if (this.folder.isOpen()) {
                    this.folder.close(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.folder.open(IMAPFolder.READ_WRITE);
            } catch (Exception e) {
                e.printStackTrace();
                throw new MessagingException("邮箱服务器连接异常！");
            }
            try {
                IMAPFolder folder = (IMAPFolder) this.folder;
                Message mailMessage = folder
                        .getMessageByUID(Long.parseLong(uid));
                mailMessage.setFlag(Flags.Flag.SEEN, true);
                folder.close(true);
            } catch (MessagingException e) {
                LogFileUtil.getInstance().handleException(e);
            } catch (Exception e) {
                LogFileUtil.getInstance().handleException(e);
            }
        }
    }

    /**
     * Reopens the inbox read-write and scans from the last message down until the user stops. It
     * matches on UID, or on Message-ID when the UID is empty. MailReceiver parses the matching
     * message with a map whose only key is part, and the stream left under that key is returned,
     * or null if none is there. A null inbox or a MessagingException shows the connection error.
     */
    public InputStream getAttachmentStream(String messageUID, String messageID,
                                           String part) {

        if (!(CommonUtils.isEmpty(messageUID) && CommonUtils.isEmpty(messageID))) {
            Folder folder = EmailFolderModel.getInstance().getInboxFolder();

            if (folder == null) {
                EmailFolderModel.getInstance().showConnectError();
                return null;
            }
            try {
                folder.close(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                folder.open(Folder.READ_WRITE);
                Message[] messages = folder.getMessages();
                IMAPFolder inboxFolder = (IMAPFolder) folder;
                HashMap<String, InputStream> isMap;
                for (int i = messages.length - 1; i >= 0
                        && !MyApplication.getInstance().isStopped(); i--) {
                    MimeMessage message = (MimeMessage) messages[i];
                    if (!CommonUtils.isEmpty(messageUID)) {
                        if (messageUID.equals(Long.toString(inboxFolder
                                .getUID(message)))) {
                            isMap = new HashMap<String, InputStream>();
                            isMap.put(part, null);
                            MailReceiver mr = new MailReceiver(message);
                            mr.setIsMap(isMap);
                            // A parse failure is only printed and the map is still read, so a
                            // stream stored before the failure is still returned.
                            try {
                                mr.getMailContent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return isMap.get(part) == null ? null : isMap
                                    .get(part);
                        }
                    } else if (!CommonUtils.isEmpty(messageID)) {
                        if (messageID.equals(message.getMessageID())) {

                            isMap = new HashMap<String, InputStream>();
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
                }

                // This close runs only when nothing matched; on a match the method returns with
                // the folder still open.
                folder.close(true);
            } catch (MessagingException e) {
                EmailFolderModel.getInstance().showConnectError();
            }
        }
        return null;
    }

    /**
     * With the cache and the instance cleared, the next findMessage reloads the inbox list.
     */
    public void reset() {
        this.folder = null;
        this.messages = null;
        instance = null;
        initialized = false;
    }

    public Folder getFolder() {
        return EmailFolderModel.getInstance().getInboxFolder();
    }
}
