/*
 * Gathers inbox messages in batches of up to 10, from the newest end, as MailReceiver objects.
 * Message-IDs already returned are remembered, and later calls either skip them or stop when they
 * reach one. A server search opens the inbox read-write and runs a search term on it, while a
 * local search walks cachedMessages. reset drops the singleton so that the next getInstance starts
 * with an empty history.
 */
package com.calnolor.jttxl.mail.service;

import android.content.Context;

import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.model.EmailFolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SubjectTerm;

public class MailSearchHelper {

    private static MailSearchHelper instance;
    /**
     * Public static and changed only by reset in this class.
     */
    public static boolean searching = false;
    private HashMap<String, Integer> indexMap;
    private List<MailReceiver> receivers;

    /**
     * Message-IDs already turned into receivers; lookups in the ArrayList are linear.
     */
    private ArrayList<String> handledIds;
    private Message[] cachedMessages;
    private Folder folder = null;

    private MailSearchHelper() {
        handledIds = new ArrayList<String>();
    }

    public static MailSearchHelper getInstance(Context aContext) {
        // Built lazily; after reset nulls the instance, the next call creates a fresh one.
        if (instance == null) {
            instance = new MailSearchHelper();
        }
        return instance;
    }

    public void addHandledId(String id) {
        if (!handledIds.contains(id))
            handledIds.add(id);
    }

    public boolean isHandled(String id) {
        return handledIds.contains(id);
    }

    public void clearHandledIds() {
        handledIds.clear();
    }

    /**
     * 从后往前收集未处理过的邮件，最多10条
     */
    private List<MailReceiver> collectReceivers(Message[] messages, boolean hasCondition) {
        //服务端查询遇到已处理的邮件即停止；本地查询则跳过已处理的邮件
        List<MailReceiver> receivers = new ArrayList<MailReceiver>();
        int count = 0;
        if (messages != null) {
            MyApplication app = MyApplication.getInstance();
            // Example for local mode: with 25 cached messages, the first call returns indices
            // 24..15, and the second skips those and returns 14..5.
            for (int i = messages.length - 1; i >= 0; i--) {
                try {
                    MimeMessage curMessage = (MimeMessage) messages[i];
                    String msgId = curMessage.getMessageID();

                    if (hasCondition) {
                        //服务端查询走这里
                        if (isHandled(msgId)) {
                            // Server mode stops at the first message already returned, instead of
                            // skipping past it.
                            break;
                        }
                    } else {
                        if (isHandled(msgId)) {
                            continue;
                        }
                    }

                    // 停止搜索
                    if (app.isCancelled()) {
                        break;
                    }

                    addHandledId(msgId);

                    MailReceiver receiver = new MailReceiver(curMessage);
                    receivers.add(receiver);

                    count++;

                    if (count >= 10) {
                        break;
                    }
                } catch (Exception e) {
                    // A failing message is printed and skipped without counting toward the 10.
                    e.printStackTrace();
                }
            }
            return receivers;
        }
        return null;
    }

    public List<MailReceiver> search(String condition, boolean hasCondition) {
        List<MailReceiver> result = null;
        if (!hasCondition) {
            //本地搜索走这里
            result = collectReceivers(cachedMessages, hasCondition);
            return result;
        }
        if (folder == null) {
            //服务端搜索走这里
            folder = EmailFolderModel.getInstance().getInboxFolder();
        }

        // 如果文件夹已经打开，先关闭文件夹
        try {
            // With close(true), any messages flagged deleted are expunged; an error from a closed
            // folder is printed and ignored.
            folder.close(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (folder != null) {
            try {
                folder.open(Folder.READ_WRITE);
                OrTerm term = new OrTerm(new FromStringTerm("zhangsan"), new SubjectTerm("3"));
                Message[] messages = folder.search(term);

                // An empty folder or a cancelled search closes the folder and returns null.
                if (folder.getMessageCount() == 0 || MyApplication.getInstance().isCancelled()) {
                    folder.close(true);
                    return result;
                }

                if (messages != null) {
                    result = collectReceivers(messages, hasCondition);
                    return result;
                }
            } catch (MessagingException e) {
                // A server error shows the connection error and gives back an empty list instead
                // of null.
                EmailFolderModel.getInstance().showConnectError();
                result = new ArrayList<MailReceiver>();
            }
        } else {
            result = new ArrayList<MailReceiver>();
        }

        return result;
    }

    public void reset() {
        if (indexMap != null)
            indexMap.clear();
        if (receivers != null)
            receivers.clear();
        folder = null;
        instance = null;
        searching = false;
    }
}
