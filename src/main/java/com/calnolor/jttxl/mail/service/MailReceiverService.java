/*
 * Keeps a window of recent inbox messages in sync with the local database over IMAP and passes the
 * work on to a ReceiveEmailServer. A fetch opens the inbox, reads a range of message numbers with
 * flags and UIDs, and sorts each message by whether the database already holds it. It then hands
 * the resulting queues to the server. The server's callbacks come back through the IOn* interfaces
 * and go to an optional UI Handler as message codes. A per-user preference named "index" holds the
 * lowest message number loaded, and the busy flag runs from a non-empty fetch until onLoadSuccess.
 */
package com.calnolor.jttxl.mail.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.rennodor.utils.StringUtils;
import com.sun.mail.imap.IMAPFolder;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBaseBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.EmailMessage;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.mail.model.EmailFolderModel;
import com.calnolor.jttxl.mail.model.IOnDataChanged;
import com.calnolor.jttxl.mail.model.IOnLoadSuccess;
import com.calnolor.jttxl.mail.model.IOnRefresh;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.model.ReceiveEmailServer;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

public class MailReceiverService implements IOnDataChanged, IOnLoadSuccess, IOnRefresh {
    /**
     * Built in the static block, so the single instance exists as soon as the class loads.
     */
    private static final MailReceiverService instance;
    /**
     * Static, yet filled in by the constructor; it asks the server for flags and UIDs in one bulk
     * fetch rather than one call per message.
     */
    private static FetchProfile fetchProfile;
    private Folder folder;
    private DatabaseService databaseService;
    /**
     * The three sets below and uids only ever grow in dispatchMessages; LinkedHashSet keeps the
     * order in which messages were added.
     */
    private Set<EmailBaseBean> newEmails;
    private Set<EmailBaseBean> toEmails;
    private Set<EmailBaseBean> otherEmails;
    private Set<String> uids;
    /**
     * Set in fetchRange when messages were found and cleared in onLoadSuccess; checkNewMail checks
     * it so two fetches don't overlap.
     */
    private boolean busy;
    private Handler uiHandler;
    private ReceiveEmailServer receiveServer;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first loads
     * this class, so that thread must have one.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timer tick: with a UI attached it asks the UI with code 23; otherwise it runs
                // checkNewMail on a new thread so that network I/O stays off the handler thread.
                case 20:
                    if (MailReceiverService.this.uiHandler != null) {
                        uiHandler.sendEmptyMessage(23);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                checkNewMail();
                            }
                        }).start();
                    }
                    scheduleRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    public static MailReceiverService getInstance() {
        return instance;
    }

    {
        folder = null;
        databaseService = DatabaseService.getInstance(null);
    }

    static {
        instance = new MailReceiverService();
    }

    private MailReceiverService() {

        fetchProfile = new FetchProfile();
        fetchProfile.add(FetchProfile.Item.FLAGS);

        fetchProfile.add(UIDFolder.FetchProfileItem.UID);

        newEmails = new LinkedHashSet<EmailBaseBean>();
        toEmails = new LinkedHashSet<EmailBaseBean>();
        otherEmails = new LinkedHashSet<EmailBaseBean>();
        uids = new LinkedHashSet<String>();

        receiveServer = new ReceiveEmailServer();
        receiveServer.setDatabase(databaseService);
        receiveServer.setDataChangedListener(this);
        receiveServer.setRefreshListener(this);
        receiveServer.setLoadSuccessListener(this);

        // Starts the periodic refresh from the moment the singleton is created.
        scheduleRefresh();

        if (MailConfigModel.isLoggedIn()) {
            EmailNotifyUtilModel.getInstance().updateLastMessage(null);
        }
    }

    private void scheduleRefresh() {
        // Removing any pending tick first keeps at most one message 20 queued; 600*1000 ms is a
        // 10-minute period.
        refreshHandler.removeMessages(20);
        refreshHandler.sendEmptyMessageDelayed(20, 600*1000);
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * 检查新的邮件
     */
    public void checkNewMail() {
        // While a fetch is in progress, the server is asked to check for completion instead of a
        // second fetch being started.
        if (busy) {
            receiveServer.scheduleCompletionCheck();
        } else {
            try {
                // 如果文件夹已经打开，先关闭之前的文件夹
                closeFolder();
                // Closing first, then reopening, makes the message count below reflect the
                // server's current state.
                openFolder();

                if (folder != null) {
                    int end = folder.getMessageCount();
                    // Example: 120 messages and no stored index give start 71, which is saved, so
                    // the range 71..120 covers the newest 50.
                    int start = resolveStartIndex(end);

                    // A full refresh lets the server drop deleted messages; loadOlderMails turns
                    // this off because it only sees an older slice.
                    receiveServer.setRemoveDeleted(true);
                    fetchRange(start, end);

                    scheduleRefresh();
                } else {
                    // No inbox is available, so busy is cleared and the UI is told loading ended
                    // (code 19).
                    onLoadSuccess();
                }

            } catch (Exception e) {
                LogFileUtil.getInstance().handleException(e);
                // Any failure clears busy as well, and the UI gets the error code 25 on top of the
                // normal completion code.
                onLoadSuccess();

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(25);
                }
            }
        }
    }

    /**
     * Pages 10 messages further back from the stored lowest index, then moves the stored index
     * down to the new start.
     */
    public void loadOlderMails() {
        // 如果文件夹没打开，打开文件夹
        openFolder();
        //step.5：从本地记录取出最小下标值，向前读取10封，并更新记录
        if (folder != null) {
            try {
                int count = folder.getMessageCount();
                int end = resolveStartIndex(count);

                // A stored index of 1 or less means the oldest message is already loaded.
                if (end <= 1) {
                    onLoadSuccess();
                    return;
                }

                int start = end - 10;

                // Example: count 120, end 71, start 61, and 60 emails in the database; 120-61=59
                // is less than 60, so start becomes 120-60-10=50 and the range 50..71 is fetched.
                if (count - start < databaseService.getEmailCount()) {
                    // 防止出现间隙
                    start = count - databaseService.getEmailCount() - 10;
                }

                if (start < 1) {
                    start = 1;
                }
                receiveServer.setRemoveDeleted(false);
                fetchRange(start, end);
                // Saved after the fetch is dispatched, so the next call pages back from this new
                // lower bound.
                saveIndex(start);
            } catch (MessagingException e) {
                LogFileUtil.getInstance().handleException(e);
                onLoadSuccess();

                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(25);
                }
            }
        } else {
            onLoadSuccess();
        }
    }

    public boolean isFirstSync() {
        // True only when the stored lowest index is exactly 1.
        return getPrefs().getInt("index", 0) == 1;
    }

    public void setSyncEnabled(boolean value) {
        receiveServer.setNotifyEnabled(value);
    }

    private void fetchRange(int start, int end) {
        openFolder(); //step.1：打开文件夹
        // Opens the folder again because callers may reach here after a failed or closed folder.
        javax.mail.Message[] messages = fetchMessages(folder, start, end);
        // Null comes back for an empty range or a fetch error, so both end loading at once.
        if (messages != null && messages.length > 0) {
            //step.2：如果有，设busy=true，dispatchMessages
            busy = true;
            dispatchMessages(messages);
        } else {
            //step.3:如果没有设busy=false
            onLoadSuccess();
        }
    }

    /**
     * 获取邮件
     */
    private javax.mail.Message[] fetchMessages(Folder folder, int start, int end) {
        try {
            // The range is clamped to 1..count; with count 0, end becomes 0 and start 1, so null
            // is returned.
            int emailCount = folder.getMessageCount();

            if (start < 1) start = 1;
            if (end > emailCount) end = emailCount;

            if (end - start >= 0) {
                //step.1：获取邮件列表
                javax.mail.Message[] messages = folder.getMessages(start, end);
                //step.2：配置文件夹下的每封邮件
                folder.fetch(messages, fetchProfile);
                return messages;
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }
        return null;
    }

    /**
     * dispatchMessages函数将获取的邮件按是否已在数据库中分类，并放进队列中
     */
    private synchronized void dispatchMessages(javax.mail.Message[] messages) {
        if (messages != null && messages.length > 0) {
            //step.1：遍历读取的邮件，构建新邮件和旧邮件的列表
            for (int i = messages.length; i > 0; ) {
                EmailMessage eMessage = new EmailMessage(messages[--i], folder);
                EmailBean bean = databaseService.findEmail(eMessage);
                uids.add(eMessage.getUid());
                // Not in the database: headers are needed. Found with a recipient: only state is
                // refreshed. Found without one: the content is still to be loaded.
                if (bean == null) {
                    newEmails.add(eMessage);//在数据库中找不到的新邮件
                } else {
                    eMessage.setEmailBean(bean);
                    if (bean.getTo() != null) {
                        toEmails.add(eMessage);//在数据库中找到，且收件人不为空
                    } else {
                        otherEmails.add(eMessage);//在数据库中找到，且收件人为空
                    }
                }
            }
        }
//step.2：将新邮件和两类旧邮件装进队列
        receiveServer.setHeaderQueue(newEmails);
        receiveServer.setContentQueue(otherEmails);
        receiveServer.setStateQueue(toEmails);
        receiveServer.setDeletedUids(uids);
        receiveServer.attachFolder(folder);
    }

    /**
     * 打开邮件文件夹：1）若第一次进入邮箱，那么folder为空，需获取inbox；2）如果folder已经存在，则校验folder是否已经打开
     */
    public boolean openFolder() {
        boolean success = false;

        if (folder == null) {
            folder = EmailFolderModel.getInstance().getInboxFolder();
        }
        if (folder != null && !(folder.isOpen())) {
            try {
                folder.open(Folder.READ_ONLY);
                success = true;
            } catch (MessagingException e) {
                LogFileUtil.getInstance().handleException(e);
                folder = null;
            }
        }
        return success;
    }

    /**
     * Errors are ignored so that the refresh timer is still cancelled even if closing or clearing
     * the database fails.
     */
    public void release() {

        try {
            closeFolder();
            folder = null;
            databaseService.clearAll();
        } catch (Exception e) {

        }


        try {
            refreshHandler.removeMessages(20);
        } catch (Exception e) {

        }

    }

    private void closeFolder() {
        if (folder != null) {
            try {
                if (folder.isOpen()) {
                    // With close(true), JavaMail expunges messages flagged DELETED, which makes
                    // markAsDeleted permanent at the next close.
                    folder.close(true);
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().handleException(e);
            }
        }
    }

    private SharedPreferences getPrefs() {
        // Mode 0 is private, and the file name includes the user name, so each account keeps its
        // own index.
        return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName() + MailConfigModel.getUserName(), 0);
    }

    public boolean isFetching() {
        return this.busy;
    }

    @Override
    public void onDataChanged() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(18);
        }
    }

    @Override
    public void onRefresh() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(17);
        }
    }

    @Override
    public void onLoadSuccess() {
        busy = false;

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(19);
        }
    }

    /**
     * Looks only within the window from the stored index to the newest message, so older mail is
     * not found.
     */
    public boolean markAsRead(String uid) {
        return setFlag(findByUid(getAllMessages(), uid), Flags.Flag.SEEN);
    }

    /**
     * 标记为删除邮件
     */
    public boolean markAsDeleted(String uid) {
        return setFlag(findByUid(getAllMessages(), uid), Flags.Flag.DELETED);
    }

    /**
     * 根据uid邮件标记为删除邮件
     *
     * @return 标记成功的邮件的UID
     */
    public Set<String> deleteByUids(Set<String> uids) {
        javax.mail.Message[] allMessage = getAllMessages();
        Set<String> uidSet = new HashSet<String>();
        for (String uid : uids) {
            javax.mail.Message message = findByUid(allMessage, uid);
            if (setFlag(message, Flags.Flag.DELETED)) {
                uidSet.add(uid);
            }
        }
        return uidSet;
    }

    // 设置标记，如：已读，已删除。。
    private boolean setFlag(javax.mail.Message message, Flags.Flag flag) {
        // A null message counts as failure; otherwise success holds unless setting the flag
        // throws.
        boolean success = message != null;
        if (message != null) {
            try {
                Folder messageFolder = message.getFolder();
                // Flags can't be set on a read-only folder, so it is reopened read-write;
                // close(false) avoids expunging during the switch.
                if (!messageFolder.isOpen() || messageFolder.getMode() != Folder.READ_WRITE) {
                    if (messageFolder.isOpen()) {
                        messageFolder.close(false);
                    }
                    messageFolder.open(Folder.READ_WRITE);
                }
                message.setFlag(flag, true);
            } catch (MessagingException e) {
                LogFileUtil.getInstance().handleException(e);
                success = false;
            }
        }
        return success;
    }

    /**
     * Linear search comparing IMAP UIDs; a UID that is not numeric throws and is caught, so null
     * is returned.
     */
    private javax.mail.Message findByUid(javax.mail.Message[] messages, String uid) {
        javax.mail.Message message = null;
        try {
            long uidLong = Long.parseLong(uid);
            if (messages != null && messages.length > 0) {
                for (javax.mail.Message m : messages) {
                    Folder messageFolder = m.getFolder();
                    if (!messageFolder.isOpen()) {
                        messageFolder.open(Folder.READ_ONLY);
                    }
                    long id = ((IMAPFolder) messageFolder).getUID(m);
                    if (id == uidLong) {
                        message = m;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }
        return message;
    }

    /**
     * Returns an empty array when no folder opens, and null when fetchMessages fails.
     */
    private javax.mail.Message[] getAllMessages() {
        openFolder();
        javax.mail.Message[] messages = new javax.mail.Message[0];
        if (folder != null) {
            try {
                int end = folder.getMessageCount();
                int start = resolveStartIndex(end);
                messages = fetchMessages(folder, start, end);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    public MailReceiver getMailReceiver(EmailBean email) {

        if (email == null || !StringUtils.isNotBlank(email.getUid())) {
            return null;
        }

        javax.mail.Message mm = null;
        IMAPFolder imap = null;
        try {
            // Looks up the message by UID on the server, but only when the folder is already open.
            if (folder.isOpen()) {
                imap = (IMAPFolder) folder;
                mm = imap.getMessageByUID(Long.parseLong(email.getUid()));
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }
        MailReceiver mr = null;
        if (mm != null) {
            mr = new MailReceiver((MimeMessage) mm);
            mr.setUid(email.getUid());
        }

        return mr;
    }

    public javax.mail.Message findMessage(String uid) {
        return findByUid(getAllMessages(), uid);
    }


    private void saveIndex(int index) {
        // Clamped so that a window reaching past the oldest message is stored as 1; apply() writes
        // in the background.
        if (index < 1) index = 1;
        getPrefs().edit().putInt("index", index).apply();
    }

    private int resolveStartIndex(int count) {
        // A stored 0 means no record; the first window is the newest 50 messages. Example: count
        // 30 gives -19, which is saved as 1 and returned as 1.
        int start = getPrefs().getInt("index", 0);
        if (start == 0) {
            start = (count - 50 + 1);
            saveIndex(start);
        }

        // The result is always within 1..count, apart from count 0, which yields 1.
        if (start < 1) {
            return 1;
        } else if (start > count) {
            return count;
        }

        return start;
    }

}
