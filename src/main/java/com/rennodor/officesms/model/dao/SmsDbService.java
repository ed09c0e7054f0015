/*
 * Reads and writes message records in the current user's table through SmsDbOpenHelper, mapping
 * each row to an SmsRec. Every method opens the database, runs its statements and closes it again,
 * so calls share no open handle. Table names are rebuilt from Common.userId on every call, while
 * the database file was chosen when the helper was built, so the user id must not change during
 * this service's lifetime. queryAllGrpNewestSms builds on queryAllSms and querySmsByReceivers to
 * pick one record per receivers value.
 */
package com.rennodor.officesms.model.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennodor.officesms.model.Common;

import java.util.ArrayList;

/**
 * 功能：数据库操作 短信
 */
public class SmsDbService {
    /**
     * Created once per service; supplies a database handle to each method, which closes it before
     * returning.
     */
    private SmsDbOpenHelper dbOpenHelper;

    public SmsDbService(Context context) {
        dbOpenHelper = new SmsDbOpenHelper(context);
    }


    /**
     * 添加短信
     */
    public void addSms(SmsRec item) {
        SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
        // Values are bound to the placeholders in column order, so the array order must match the
        // column list; a null getter result is bound as SQL NULL.
        database.execSQL("INSERT INTO " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId  + " ("
            + SmsDbOpenHelper.DbKey.UUID + ", "
            + SmsDbOpenHelper.DbKey.CONTENT + ", "
            + SmsDbOpenHelper.DbKey.RECEIVERS + ", "
            + SmsDbOpenHelper.DbKey.TIMER + ", "
            + SmsDbOpenHelper.DbKey.LASTEST_EDIT_TIME + ", "
            + SmsDbOpenHelper.DbKey.DRAFTFLAG + ") values(?,?,?,?,?,?)",

            new String[] { item.getUuid(),
                item.getContent(),
                item.getReceivers(),
                item.getTimer(),
                item.getLastestEditTime(),
                item.getDraftFlag()});
        database.close();
    }

    /**
     * 根据uuid删除短信记录
     */
    public void deleteSmsByUuid(String uuid) {
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        database.execSQL(
            "DELETE FROM " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId +
                "  WHERE " + SmsDbOpenHelper.DbKey.UUID + "=?",

            new String[] { uuid });
        database.close();
    }

    /**
     * 根据接收人删除短信记录
     */
    public void deleteSmsByReceivers(String receivers) {
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        // Removes every row whose receivers text equals the argument exactly, so one call clears a
        // whole group; a null argument matches no row.
        database.execSQL(
            "DELETE FROM " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId +
                "  WHERE " + SmsDbOpenHelper.DbKey.RECEIVERS + "=?",

            new String[] { receivers });
        database.close();
    }


    /**
     * 查询每个群组里面的最新一条信息
     */
    public ArrayList<SmsRec> queryAllGrpNewestSms() {

        // Returns null rather than an empty list when the table has no rows, so callers must
        // handle null.
        ArrayList<SmsRec> smsRecs = null;
        ArrayList<SmsRec> mixList = queryAllSms();

        if ( null == mixList || 0 == mixList.size() ) {
            return null;
        }

        ArrayList<String> grpNameList = new ArrayList<String>();

        // Collects distinct receivers values in first-seen order; contains() makes this quadratic
        // in the row count. Example: rows with receivers A, B, A give groups [A, B].
        for ( SmsRec item : mixList ) {
            String curGrpName = item.getReceivers();
            if (!grpNameList.contains(curGrpName)) {
                grpNameList.add(curGrpName);
            }
        }

        if ( null == grpNameList || 0 == grpNameList.size() ) {
            return null;
        }

        smsRecs = new ArrayList<SmsRec>();

        // Runs one extra query per group and keeps the last row that query returns; that row is
        // chosen by the order SQLite hands rows back, not by the edit-time column. For rows A1,
        // B1, A2 returned in that order, the result is [A2, B1].
        for ( String item : grpNameList ) {
            ArrayList<SmsRec> grpSmsLis = querySmsByReceivers(item);
            // A null receivers value cannot match the =? condition, so its group yields no rows
            // and is left out of the result.
            if (null != grpSmsLis && grpSmsLis.size() > 0) {
                smsRecs.add(grpSmsLis.get(grpSmsLis.size() - 1));
            }
        }


        return smsRecs;

    }

    /**
     * 查询所有短讯
     */
    public ArrayList<SmsRec> queryAllSms() {
        ArrayList<SmsRec> smsRecs = null;

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        if (null == database) {
            return null == smsRecs ? new ArrayList<SmsRec>() : smsRecs;
        }

        String sql = "SELECT * FROM " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId + " ";
        // Created before the query so that an exception while reading still returns the rows
        // collected so far rather than null.
        smsRecs = new ArrayList<SmsRec>();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                // Column indices are looked up by name on each row, so the mapping does not depend
                // on column order in the CREATE TABLE statement.
                String uuid = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.UUID));
                String content = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.CONTENT));
                String receivers = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.RECEIVERS));
                String timer = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.TIMER));
                String lastestEditTime = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.LASTEST_EDIT_TIME));
                String draftFlag = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.DRAFTFLAG));

                SmsRec smsRec = new SmsRec();
                smsRec.setUuid(uuid);
                smsRec.setContent(content);
                smsRec.setReceivers(receivers);
                smsRec.setTimer(timer);
                smsRec.setDraftFlag(draftFlag);
                smsRec.setLastestEditTime(lastestEditTime);

                smsRecs.add(smsRec);

            }
        } catch (Exception e) {
            // Any read error is only logged; the method still returns normally with a possibly
            // partial list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // After this close the handle cannot be reused; the next method call opens the
            // database again.
            database.close();
        }

        return smsRecs;
    }

    /**
     * 查找某一个接收人的所有数据
     */
    public ArrayList<SmsRec> querySmsByReceivers(String receivers) {
        ArrayList<SmsRec> smsRecs = null;
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        if (null == database) {
            return null == smsRecs ? new ArrayList<SmsRec>() : smsRecs;
        }
        String sql = "SELECT * FROM " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId + "  WHERE " + SmsDbOpenHelper.DbKey.RECEIVERS + "=?";
        smsRecs = new ArrayList<SmsRec>();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { receivers });
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.UUID));
                String content = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.CONTENT));
                String timer = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.TIMER));
                String lastestEditTime = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.LASTEST_EDIT_TIME));
                String draftFlag = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.DRAFTFLAG));

                SmsRec smsRec = new SmsRec();
                smsRec.setUuid(uuid);
                smsRec.setContent(content);
                // Uses the argument instead of reading the column, which holds the same value
                // because the WHERE clause matches it exactly.
                smsRec.setReceivers(receivers);
                smsRec.setTimer(timer);
                smsRec.setLastestEditTime(lastestEditTime);
                smsRec.setDraftFlag(draftFlag);

                smsRecs.add(smsRec);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        return smsRecs;
    }




    /**
     * 查询最近编辑的一条短信，没有时返回null
     */
    public SmsRec queryNewsSms() {
        SmsRec smsRec = null;

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        if (null == database) {
            return smsRec;
        }

        // Sorts by the edit-time column, which holds text, so values compare character by
        // character, e.g. '9' sorts after '10'; limit 0,1 keeps at most one row, and an empty
        // table leaves smsRec null.
        String sql = "SELECT * FROM " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId + " order by "+SmsDbOpenHelper.DbKey.LASTEST_EDIT_TIME+" desc limit 0,1";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.UUID));
                String content = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.CONTENT));
                String receivers = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.RECEIVERS));
                String timer = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.TIMER));
                String lastestEditTime = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.LASTEST_EDIT_TIME));
                String draftFlag = cursor.getString(cursor.getColumnIndex(SmsDbOpenHelper.DbKey.DRAFTFLAG));

                smsRec = new SmsRec();
                smsRec.setUuid(uuid);
                smsRec.setContent(content);
                smsRec.setReceivers(receivers);
                smsRec.setTimer(timer);
                smsRec.setDraftFlag(draftFlag);
                smsRec.setLastestEditTime(lastestEditTime);

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return smsRec;
    }

    /**
     * 清空表格
     */
    public void clearTable() {
        // Deletes every row but keeps the table, so later inserts work without calling onCreate
        // again.
        String sql = "DELETE FROM " + SmsDbOpenHelper.DbKey.TAB_NAME_SMS + Common.userId + " ;";
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        db.execSQL(sql);
        db.close();
    }
}
