/*
 * Keeps each user's outgoing mail in the tb_email_outbook table, keyed by the user name in _id
 * plus the messageID, through the DatabaseService obtained here. Every public data method calls
 * openDatabase, works through the shared database field, and calls closeDatabase at the end. Saves
 * replace any row with the same user and messageID inside one transaction. Content and attachment
 * JSON go through AESCipher.keepSecond, and the row gets pwdType 1. Readers pick the string for
 * AESCipher.returnSecond by each row's pwdType. loadPageAsync posts one page of rows to a Handler,
 * queryEmails returns all rows, and getContent reads one body.
 */
package com.calnolor.jttxl.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.utils.AESCipher;
import com.calnolor.jttxl.mail.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseOutBookService {
    /**
     * Created lazily on the first getInstance call and reused for every later call.
     */
    private static DatabaseOutBookService instance = null;
    ArrayList<EmailBean> emails = new ArrayList<EmailBean>();
    private DatabaseService databaseService;
    /**
     * Set only by openDatabase and read by every data method, so each method calls openDatabase
     * before it touches this field.
     */
    private SQLiteDatabase database;

    private DatabaseOutBookService() {
        // Binds the DatabaseService to the application object from
        // VWeChatApplication.getInstance(), not to a Context passed by a caller.
        this.databaseService = DatabaseService.getInstance(VWeChatApplication.getInstance());
    }

    public static DatabaseOutBookService getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseOutBookService();
        return instance;
    }

    /**
     * Wraps one email in a single-item list so it takes the same transactional path as saveEmails;
     * a null email does nothing.
     */
    public void saveEmail(String userName, EmailBean email) {
        if (email != null) {
            List<EmailBean> emails = new ArrayList<EmailBean>();
            emails.add(email);
            saveEmails(userName, emails);
        }
    }

    /**
     * The whole list is one transaction: an exception on any item, such as a null element, skips
     * setTransactionSuccessful, and endTransaction then rolls back every row of the batch.
     */
    public void saveEmails(String userName, List<EmailBean> emails) {
        if (emails != null) {
            openDatabase();
            database.beginTransaction();
            ContentValues values;
            try {
                for (EmailBean email : emails) {
                    values = new ContentValues();
                    // The user name is stored in _id, so one user's rows share that value and the
                    // messageID tells them apart.
                    values.put("_id", userName);
                    values.put("messageID", email.getMessageID());
                    values.put("fromBody", email.getFrom());
                    values.put("toBody", email.getTo());
                    values.put("bccBody", email.getBcc());
                    values.put("ccBody", email.getCc());
                    values.put("subject", email.getSubject());

                    // The stored content is whatever AESCipher.keepSecond returns for this fixed
                    // string and the body; getContent reads it back with the same string when
                    // pwdType is 1.
                    String textPwd = AESCipher.keepSecond("92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5", email.getContent());
                    values.put("content", textPwd);
                    String attachmentPwd = AESCipher.keepSecond("92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5", email.getAttachmentJson());
                    values.put("attachment", attachmentPwd);

                    values.put("sentdata", email.getSentdata());
                    values.put("replysign", (email.isReplysign() ? 1 : 0));
                    values.put("html", (email.isHtml() ? 1 : 0));
                    values.put("news", (email.isNews() ? 1 : 0));
                    values.put("size", email.getSize());
                    values.put("charset", email.getCharset());
                    // Marks the row as written with the string above; the read paths choose the
                    // other string for any pwdType other than 1.
                    values.put("pwdType", 1);
                    String where = "_id=? and messageID=?";
                    // Deleting the matching row before the insert makes a save act as a replace.
                    // If the list holds the same messageID twice, the later item is the one kept.
                    database.delete("tb_email_outbook", where, new String[]{userName, email.getMessageID()});
                    database.insert("tb_email_outbook", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            // Runs after endTransaction, so the connection is released only once the transaction
            // is committed or rolled back.
            closeDatabase();
        }
    }

    /**
     * Same single-item wrapping as saveEmail, here for deletion; a null email does nothing.
     */
    public void deleteEmail(String userName, EmailBean email) {
        if (email != null) {
            List<EmailBean> emails = new ArrayList<EmailBean>();
            emails.add(email);
            deleteEmails(userName, emails);
        }
    }

    public void deleteEmails(String userName, List<EmailBean> emails) {
        if (emails != null) {
            openDatabase();
            database.beginTransaction();
            try {
                for (EmailBean email : emails) {
                    String where = "_id=? and messageID=?";
                    // A messageID with no matching row deletes nothing and raises no error, so the
                    // batch still commits.
                    database.delete("tb_email_outbook", where, new String[]{userName, email.getMessageID()});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            closeDatabase();
        }
    }


    /**
     * 分页读取数据
     *
     * @param pageNO   从1开始，每页显示10封
     */
    public void loadPageAsync(final String userName, final int pageNO, final Handler handler) {
        // The query runs on the calling thread. Only delivery of the results goes through the
        // handler.
        openDatabase();
        Message msg;
        Cursor cursor = null;
        try {
            // The offset is (pageNO - 1) * 10, so pageNO 3 gives "limit 20, 10", which is rows 21
            // to 30 in sentdata-descending order.
            String sql = "select * from tb_email_outbook where _id=? order by sentdata desc limit "
                    + (pageNO - 1) * 10 + ", " + 10;
            cursor = database.rawQuery(sql, new String[]{userName});
            // The finally block still runs on this early return, so the database is closed here
            // too.
            if (cursor == null)
                return;
            // Indexes are looked up once per query rather than once per row.
            int messageIDIndex = cursor.getColumnIndex("messageID");
            int fromIndex = cursor.getColumnIndex("fromBody");
            int toIndex = cursor.getColumnIndex("toBody");
            int bccIndex = cursor.getColumnIndex("bccBody");
            int ccIndex = cursor.getColumnIndex("ccBody");
            int subjectIndex = cursor.getColumnIndex("subject");
            int sentdateIndex = cursor.getColumnIndex("sentdata");
            int replysignIndex = cursor.getColumnIndex("replysign");
            int isHtmlIndex = cursor.getColumnIndex("html");
            int isNewsIndex = cursor.getColumnIndex("news");
            int sizeIndex = cursor.getColumnIndex("size");
            int charSetIndex = cursor.getColumnIndex("charset");
            int pwdTypeIndex = cursor.getColumnIndex("pwdType");
            int attachmentIndex = cursor.getColumnIndex("attachment");
            while (cursor.moveToNext()) {
                String from = cursor.getString(fromIndex);
                String to = cursor.getString(toIndex);
                String bcc = cursor.getString(bccIndex);
                String cc = cursor.getString(ccIndex);
                String subject = cursor.getString(subjectIndex);
                String attachmentJson = cursor.getString(attachmentIndex);
                // Read before the decision below, because it picks which string returnSecond gets
                // for the attachment.
                int pwdType = cursor.getInt(pwdTypeIndex);
                EmailBean email = new EmailBean();
                email.setBcc(bcc);
                email.setCc(cc);
                email.setCharset(cursor.getString(charSetIndex));
                email.setFrom(from);
                // The columns hold 1 or 0 as written by saveEmails. Any other stored value reads
                // as false.
                email.setHtml(cursor.getInt(isHtmlIndex) == 1 ? true : false);
                email.setNews(cursor.getInt(isNewsIndex) == 1 ? true : false);
                email.setReplysign(cursor.getInt(replysignIndex) == 1 ? true : false);
                email.setMessageID(cursor.getString(messageIDIndex));
                email.setSentdata(cursor.getString(sentdateIndex));
                // Size is read as a string and parsed. A null or non-numeric value throws, the
                // catch ends the loop, and rows already posted to the handler stay posted.
                email.setSize(Integer.parseInt(cursor.getString(sizeIndex)));
                email.setSubject(subject);
                email.setTo(to);
                // An empty or null attachment column skips parsing, so the email keeps whatever
                // attachment state a new EmailBean has.
                if (!CommonUtils.isEmpty(attachmentJson)) {
                    String pwd = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
                    // Rows whose pwdType is anything other than 1 are read with the other string.
                    if (pwdType != 1) {
                        pwd = "LEGACY_MAIL_KEY_PLACEHOLDER";
                    }
                    String text = AESCipher.returnSecond(pwd, attachmentJson);
                    email.parseAttachmentJson(text);
                }
                if (email.getSubject().contains("用户主数据")) {
                }
                // Each row goes out as its own message with what 6 and the EmailBean as obj, in
                // the query's order.
                msg = new Message();
                msg.what = 6;
                msg.obj = email;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
    }

    /**
     * Returns a new list each call. It is empty when the user has no rows, and it holds only the
     * rows built before an exception if one occurs.
     */
    public ArrayList<EmailBean> queryEmails(String userName) {
        ArrayList<EmailBean> emails = new ArrayList<EmailBean>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from tb_email_outbook where _id=? order by sentdata desc";
            cursor = database.rawQuery(sql, new String[]{userName});
            // This path returns null rather than an empty list, so callers that handle the result
            // directly must allow for both.
            if (cursor == null)
                return null;
            int messageIDIndex = cursor.getColumnIndex("messageID");
            int fromIndex = cursor.getColumnIndex("fromBody");
            int toIndex = cursor.getColumnIndex("toBody");
            int bccIndex = cursor.getColumnIndex("bccBody");
            int ccIndex = cursor.getColumnIndex("ccBody");
            int subjectIndex = cursor.getColumnIndex("subject");
            int sentdateIndex = cursor.getColumnIndex("sentdata");
            int replysignIndex = cursor.getColumnIndex("replysign");
            int isHtmlIndex = cursor.getColumnIndex("html");
            int isNewsIndex = cursor.getColumnIndex("news");
            int sizeIndex = cursor.getColumnIndex("size");
            int charSetIndex = cursor.getColumnIndex("charset");
            int pwdTypeIndex = cursor.getColumnIndex("pwdType");
            int attachmentIndex = cursor.getColumnIndex("attachment");

            while (cursor.moveToNext()) {
                String from = cursor.getString(fromIndex);
                String to = cursor.getString(toIndex);
                String bcc = cursor.getString(bccIndex);
                String cc = cursor.getString(ccIndex);
                String subject = cursor.getString(subjectIndex);
                String attachmentJson = cursor.getString(attachmentIndex);
                int pwdType = cursor.getInt(pwdTypeIndex);
                EmailBean email = new EmailBean();
                email.setBcc(bcc);
                email.setCc(cc);
                email.setCharset(cursor.getString(charSetIndex));
                email.setFrom(from);
                email.setHtml(cursor.getInt(isHtmlIndex) == 1 ? true : false);
                email.setNews(cursor.getInt(isNewsIndex) == 1 ? true : false);
                email.setReplysign(cursor.getInt(replysignIndex) == 1 ? true : false);
                email.setMessageID(cursor.getString(messageIDIndex));
                email.setSentdata(cursor.getString(sentdateIndex));
                // A parse failure here ends the loop, but the list still returns the rows added
                // before it.
                email.setSize(Integer.parseInt(cursor.getString(sizeIndex)));
                email.setSubject(subject);
                email.setTo(to);
                if (!CommonUtils.isEmpty(attachmentJson)) {
                    String pwd = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
                    if (pwdType != 1) {
                        pwd = "LEGACY_MAIL_KEY_PLACEHOLDER";
                    }
                    String text = AESCipher.returnSecond(pwd, attachmentJson);
                    email.parseAttachmentJson(text);
                }
                // Rows are appended to a list local to this call, and that list object is
                // returned.
                emails.add(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return emails;
    }

    /**
     * Returns null for a null or empty messageID without opening the database. It also returns
     * null when no row matches, and it returns the stored value unchanged when that value is
     * empty.
     */
    public String getContent(String userName, String messageID) {
        String content = null;
        if (CommonUtils.isEmpty(messageID))
            return content;
        openDatabase();
        Cursor cursor = null;

        try {
            // The limit of 0, 1 keeps at most one row, and the single moveToNext below reads only
            // that row.
            String sql = "select * from tb_email_outbook where _id=? and messageID=? limit 0, 1 ";
            cursor = database.rawQuery(sql, new String[]{userName, messageID});
            if (cursor == null)
                return content;
            int contentIndex = cursor.getColumnIndex("content");
            int pwdTypeIndex = cursor.getColumnIndex("pwdType");
            if (cursor.moveToNext()) {
                content = cursor.getString(contentIndex);
                int pwdType = cursor.getInt(pwdTypeIndex);
                if (!CommonUtils.isEmpty(content)) {
                    String pwd = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
                    if (pwdType != 1) {
                        pwd = "LEGACY_MAIL_KEY_PLACEHOLDER";
                    }
                    // Reuses the pwdType rule from the list readers: 1 takes the first string, and
                    // any other value takes the other.
                    content = AESCipher.returnSecond(pwd, content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return content;
    }

    /**
     * Answers whether a row exists for this user and messageID. False is returned both when none
     * is found and when the query throws.
     */
    public boolean existsEmail(String userName, String messageID) {
        boolean result = false;
        openDatabase();
        Cursor cursor = null;
        try {
            // A null messageID is swapped for an empty string so the query never gets a null
            // argument to bind.
            if (messageID == null)
                messageID = "";
            String sql = "select * from tb_email_outbook where _id=? and messageID=? limit 0,1";
            cursor = database.rawQuery(sql, new String[]{userName, messageID});
            // The finally block closes the cursor and database before this value reaches the
            // caller.
            return cursor != null && cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    /**
     * Allows null, because the cursor stays null when rawQuery throws before assigning it.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Public so that callers outside this class can also release the connection through
     * DatabaseService.
     */
    public void closeDatabase() {
        databaseService.closeDatabase();
    }

    /**
     * Replaces the shared database field with whatever DatabaseService.openDatabase returns, so
     * every data method reads a fresh value after calling it.
     */
    public void openDatabase() {
        database = databaseService.openDatabase();
    }
}
