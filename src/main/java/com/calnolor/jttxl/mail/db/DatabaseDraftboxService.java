package com.calnolor.jttxl.mail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.utils.AESCipher;
import com.calnolor.jttxl.mail.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 草稿箱表tb_email_draftbox的存取，正文和附件信息加密保存
 */
public class DatabaseDraftboxService {
    /**
     * Rows are keyed by the account name in _id together with messageID. _id is not unique per
     * row.
     */
    private static final String TABLE = "tb_email_draftbox";
    // pwdType为1时使用的密钥
    private static final String MAIL_KEY = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
    // 旧数据使用的密钥
    private static final String LEGACY_KEY = "LEGACY_MAIL_KEY_PLACEHOLDER";
    /**
     * Lazily created under the class lock in getInstance.
     */
    private static DatabaseDraftboxService instance = null;
    private DatabaseService databaseService;
    private SQLiteDatabase database;

    private DatabaseDraftboxService() {
        this.databaseService = DatabaseService.getInstance(VWeChatApplication.getInstance());
    }

    public static synchronized DatabaseDraftboxService getInstance() {
        if (instance == null)
            instance = new DatabaseDraftboxService();
        return instance;
    }

    /**
     * 按账号和messageID覆盖保存一封草稿
     */
    public void saveDraft(String userName, EmailBean email) {
        if (email == null) {
            return;
        }
        openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("_id", userName);
            values.put("messageID", email.getMessageID());
            values.put("fromBody", email.getFrom());
            values.put("toBody", email.getTo());
            values.put("bccBody", email.getBcc());
            values.put("ccBody", email.getCc());
            values.put("subject", email.getSubject());
            // Only the content and the attachment JSON are encrypted. Addresses and subject are
            // stored as plain text.
            values.put("content", AESCipher.keepSecond(MAIL_KEY, email.getContent()));
            values.put("attachment", AESCipher.keepSecond(MAIL_KEY, email.getAttachmentJson()));
            values.put("sentdata", email.getSentdata());
            values.put("replysign", email.isReplysign() ? 1 : 0);
            values.put("html", email.isHtml() ? 1 : 0);
            values.put("news", email.isNews() ? 1 : 0);
            values.put("size", email.getSize());
            values.put("charset", email.getCharset());
            // New rows are always marked pwdType 1 and encrypted with MAIL_KEY. Rows with any
            // other pwdType are read with LEGACY_KEY. Changing MAIL_KEY makes stored rows
            // unreadable.
            values.put("pwdType", 1);
            // Delete-then-insert acts as an upsert on (_id, messageID).
            database.delete(TABLE, "_id=? and messageID=?", new String[]{userName, nonNull(email.getMessageID())});
            database.insert(TABLE, null, values);
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal.
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void deleteDraft(String userName, EmailBean email) {
        if (email == null) {
            return;
        }
        openDatabase();
        try {
            // A null messageID matches rows whose messageID is the empty string.
            database.delete(TABLE, "_id=? and messageID=?", new String[]{userName, nonNull(email.getMessageID())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public boolean hasDraft(String userName, String messageID) {
        openDatabase();
        Cursor cursor = null;
        try {
            // There is no catch here, so a query failure propagates. The cursor and database are
            // still closed.
            cursor = database.rawQuery("select messageID from " + TABLE + " where _id=? and messageID=? limit 0,1",
                    new String[]{userName, nonNull(messageID)});
            return cursor != null && cursor.moveToNext();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
    }

    /**
     * 当前账号的全部草稿（不含正文），按时间倒序；每次返回新的列表
     */
    public ArrayList<EmailBean> getDrafts(String userName) {
        ArrayList<EmailBean> drafts = new ArrayList<EmailBean>();
        openDatabase();
        Cursor cursor = null;
        try {
            // The body is not decoded here; getContent returns it.
            cursor = database.rawQuery("select * from " + TABLE + " where _id=? order by sentdata desc",
                    new String[]{userName});
            while (cursor != null && cursor.moveToNext()) {
                drafts.add(readDraft(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return drafts;
    }

    /**
     * 分页读取草稿，每封以what=6发给handler
     *
     * @param pageNO 从1开始，每页10封
     */
    public void sendDraftPage(String userName, int pageNO, Handler handler) {
        openDatabase();
        Cursor cursor = null;
        try {
            // The offset is (pageNO - 1) * 10. Page 3 skips 20 rows and returns rows 21 to 30.
            cursor = database.rawQuery("select * from " + TABLE + " where _id=? order by sentdata desc limit ?, ?",
                    new String[]{userName, String.valueOf((pageNO - 1) * 10), "10"});
            while (cursor != null && cursor.moveToNext()) {
                // One message is sent per draft, in date order. The receiver must handle what=6.
                Message msg = new Message();
                msg.what = 6;
                msg.obj = readDraft(cursor);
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
     * 草稿正文（解密后），没有时返回null
     */
    public String getContent(String userName, String messageID) {
        String content = null;
        // An empty messageID returns null without opening the database.
        if (CommonUtils.isEmpty(messageID))
            return content;
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select content, pwdType from " + TABLE + " where _id=? and messageID=? limit 0,1",
                    new String[]{userName, messageID});
            if (cursor != null && cursor.moveToNext()) {
                content = cursor.getString(0);
                // Empty stored content is returned unchanged instead of being decrypted.
                if (!CommonUtils.isEmpty(content)) {
                    content = AESCipher.returnSecond(cursor.getInt(1) == 1 ? MAIL_KEY : LEGACY_KEY, content);
                }
            }
        } catch (Exception e) {
            // On failure null is returned.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return content;
    }

    private EmailBean readDraft(Cursor cursor) {
        EmailBean email = new EmailBean();
        // Columns are looked up by name, so the column order of select * does not matter.
        email.setMessageID(cursor.getString(cursor.getColumnIndex("messageID")));
        email.setFrom(cursor.getString(cursor.getColumnIndex("fromBody")));
        email.setTo(cursor.getString(cursor.getColumnIndex("toBody")));
        email.setBcc(cursor.getString(cursor.getColumnIndex("bccBody")));
        email.setCc(cursor.getString(cursor.getColumnIndex("ccBody")));
        email.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        String sentdata = cursor.getString(cursor.getColumnIndex("sentdata"));
        // A null sentdata leaves the EmailBean default in place.
        if (sentdata != null) {
            email.setSentdata(sentdata);
        }
        email.setReplysign(cursor.getInt(cursor.getColumnIndex("replysign")) == 1);
        email.setHtml(cursor.getInt(cursor.getColumnIndex("html")) == 1);
        email.setNews(cursor.getInt(cursor.getColumnIndex("news")) == 1);
        email.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        email.setCharset(cursor.getString(cursor.getColumnIndex("charset")));
        String attachmentJson = cursor.getString(cursor.getColumnIndex("attachment"));
        if (!CommonUtils.isEmpty(attachmentJson)) {
            // The key is chosen per row, so old and new rows can coexist in one table.
            String key = cursor.getInt(cursor.getColumnIndex("pwdType")) == 1 ? MAIL_KEY : LEGACY_KEY;
            email.parseAttachmentJson(AESCipher.returnSecond(key, attachmentJson));
        }
        return email;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public void closeDatabase() {
        databaseService.closeDatabase();
    }

    /**
     * Each public method opens and closes the shared database around its own work.
     */
    public void openDatabase() {
        database = databaseService.openDatabase();
    }
}
