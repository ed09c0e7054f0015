/*
 * Stores and loads one row of message reminder settings in the news_in_remind table through a
 * writable database from MyDBHelp. Each read and write brackets its work with acquireDatabase and
 * releaseDatabase, which keep a reference count and close the helper only when it drops back to
 * zero. getRemindSettings writes defaults and reads them again when the table is empty.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.theother.NewsInRemindBean;

public class IMDao
{
    private MyDBHelp dbHelper;
    
    private SQLiteDatabase database;
    
    /**
     * Counts acquireDatabase calls not yet matched by releaseDatabase; each acquire must be paired
     * with exactly one release, or the helper stays open or closes too early.
     */
    private int openCount = 0;
    
    private IMDao()
    {
        dbHelper = new MyDBHelp(VWeChatApplication.getInstance());
    }
    
    private synchronized void acquireDatabase()
    {
        openCount++;
        database = dbHelper.getWritableDatabase();
    }
    
    public synchronized void releaseDatabase()
    {
        openCount--;
        if (openCount == 0)
        {
            dbHelper.close();
        }
    }
    
    private static IMDao instance = null;
    
    /**
     * Lazily creates one instance on the first call; later calls share its database and open
     * count.
     */
    public static IMDao getInstance()
    {
        
        if (instance == null)
        {
            instance = new IMDao();
        }
        return instance;
    }
    
    public void saveRemindSettings(NewsInRemindBean bean)
    {
        this.acquireDatabase();
        
        ContentValues values = new ContentValues();
        // Flags are stored inverted: sound true and vibrate false are written as sound=0 and
        // vibrate=1, and queryRemindSettings turns them back with == 0.
        values.put("news_notice", (bean.isNewsNotice() ? 0 : 1));
        values.put("sound", (bean.isSound() ? 0 : 1));
        values.put("vibrate", (bean.isVibrate() ? 0 : 1));
        values.put("ring", bean.getRing());
        values.put("no_trouble", bean.getNoTrouble() + "");
        database.beginTransaction();
        try
        {
            // Deleting every row before the insert keeps the table at a single row; if either step
            // throws, the transaction is not marked successful and endTransaction rolls it back,
            // so the previous row remains.
            database.delete("news_in_remind", null, null);
            database.insert("news_in_remind", null, values);
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
            this.releaseDatabase();
        }
    }
    
    public NewsInRemindBean getRemindSettings()
    {
        NewsInRemindBean newsInRemindBean = this.queryRemindSettings();
        if (newsInRemindBean == null)
        {
            // Defaults are ring Constant.defaultLabel, no_trouble 1, and sound, vibrate and news
            // notice on, passed in the same constructor order that queryRemindSettings uses.
            this.saveRemindSettings(new NewsInRemindBean(Constant.defaultLabel,
                    1,
                    true,
                    true,
                    true));
            newsInRemindBean = this.queryRemindSettings();
        }
        return newsInRemindBean;
    }
    
    // 查询提醒设置信息
    private NewsInRemindBean queryRemindSettings()
    {
        this.acquireDatabase();
        Cursor cr = database.query("news_in_remind",
                new String[] { "news_notice", "no_trouble", "ring",
                        "sound", "vibrate" },
                null, null, null, null, null);
        int newsNoticeIndex = cr.getColumnIndex("news_notice");
        int noTroubleIndex = cr.getColumnIndex("no_trouble");
        int ringIndex = cr.getColumnIndex("ring");
        int soundIndex = cr.getColumnIndex("sound");
        int vibrateIndex = cr.getColumnIndex("vibrate");
        NewsInRemindBean newsInRemindBean = null;
        // Only the first row is read; on an empty table this returns null.
        if (cr.moveToNext())
        {
            int newsNotice = cr.getInt(newsNoticeIndex);
            int noTrouble = Integer.parseInt(cr.getString(noTroubleIndex));
            String ring = cr.getString(ringIndex);
            int sound = cr.getInt(soundIndex);
            int vibrate = cr.getInt(vibrateIndex);
            newsInRemindBean = new NewsInRemindBean(ring,
                    noTrouble,
                    (sound == 0),
                    (vibrate == 0),
                    (newsNotice == 0));
        }
        cr.close();
        this.releaseDatabase();
        return newsInRemindBean;
    }
    
}
