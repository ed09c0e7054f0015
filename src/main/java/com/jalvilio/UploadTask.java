/*
 * Runs as a background loop whose getDelay does one unit of upload work per call and returns how
 * long to wait before the next. Error logs in t_app_errorlog go first, one row at a time; only
 * when none is pending does it try one picture from t_app_file, then CommonUtil.uploadPendingFile.
 * Each database access takes DBOperator.lock and closes its own handle, and a row is deleted once
 * the server answers success or, for a picture, once its file is gone.
 */
package com.jalvilio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public final class UploadTask extends BackgroundLoopThread
{
	public UploadTask(Context context)
	{
		super(context);
		tag = "UploadThread";
	}
	@Override
	public final long getDelay()
	{
		// While the camera result is awaited, polling continues every half second without
		// uploading.
		if (CameraPlugin.awaitingResult)
			return 500L;
		if (CommonUtil.isNetworkConnected(context))
		{
			// The || short-circuits, so pictures are tried only when no error log was pending.
			boolean uploaded = uploadErrorLogs(context);
			if (uploaded || uploadPictures(context))
			{
				return 500L;
			}
			else if (CommonUtil.uploadPendingFile(context))
			{
				return 500L;
			}
		}
		// Ten-minute wait when offline or when every upload step returned false.
		return 600000L;
	}
	private static boolean uploadErrorLogs(Context context)
	{
		Map errorLog = queryPendingErrorLog(context);
		// A blank logid ends the pass with false; any row found returns true below even if the
		// post fails, leaving the row for a later pass.
		String logId = CommonUtil.toSafeString(errorLog.get("logid")).trim();
		if (logId.length() == 0)
			return false;
		// doAction is posted along with the row's columns as form fields.
		errorLog.put("doAction", "uploadErrorLog");
		String result = CommonUtil.httpPost(Globals.serverUrl + "/app/plugins/sys/main/bz/app.xp", errorLog);
		if ("success".equals(CommonUtil.toSafeString(result).trim()))
			synchronized (DBOperator.lock)
			{
				SQLiteDatabase db = DBOperator.getWritableDb(context);
				db.execSQL("DELETE FROM t_app_errorlog WHERE logid = ?", new Object[]{logId});
				db.close();
			}
		return true;
	}
	private static Map queryPendingErrorLog(Context context)
	{
		// Stays empty when the table has no rows; otherwise holds one row's six columns.
		Map errorLog = new Hashtable();
		synchronized (DBOperator.lock)
		{
			SQLiteDatabase db = DBOperator.getWritableDb(context);
			Cursor cursor = db.rawQuery("select * from t_app_errorlog limit 1", null);
			if (cursor.moveToFirst())
			{
				String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
				String userid = cursor.getString(cursor.getColumnIndex("userid"));
				String logid = cursor.getString(cursor.getColumnIndex("logid"));
				String logtime = cursor.getString(cursor.getColumnIndex("logtime"));
				String logcontent = cursor.getString(cursor.getColumnIndex("logcontent"));
				String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
				errorLog.put("groupid", CommonUtil.toSafeString(groupid));
				errorLog.put("userid", CommonUtil.toSafeString(userid));
				errorLog.put("logid", CommonUtil.toSafeString(logid));
				errorLog.put("logtime", CommonUtil.toSafeString(logtime));
				errorLog.put("logcontent", CommonUtil.toSafeString(logcontent));
				errorLog.put("remarks", CommonUtil.toSafeString(remarks));
			}
			cursor.close();
			db.close();
		}
		return errorLog;
	}
	private static boolean uploadPictures(Context context)
	{
		try
		{
			// No upload without a group id, since it is part of the request.
			if (CommonUtil.toSafeString(AppConfig.getGroupId()).trim().equals(""))
				return false;
			Map pendingFile = queryPendingFile(context);
			String fileid = CommonUtil.toSafeString(pendingFile.get("fileid"));
			if (CommonUtil.toSafeString(fileid).trim().equals(""))
				return false;
			String filepath = CommonUtil.toSafeString(pendingFile.get("filepath"));
			String creattime = CommonUtil.toSafeString(pendingFile.get("creattime")); 
			String filename = URLEncoder.encode(CommonUtil.toSafeString(pendingFile.get("filename")), "UTF-8");
			// Query-string fields for the upload; creattime and filename are URL-encoded, while
			// fileid and the ids are appended as they are.
			String str = "&pzid=" + fileid 
				+ "&pzsj=" + URLEncoder.encode(creattime, "UTF-8") 
				+ "&pzbw=" + filename;
			str += "&groupid=" + AppConfig.getGroupId();
			str += "&unitid=" + AppConfig.getUnitId();
			// A file missing on disk can never be uploaded, so its row is dropped and true
			// returned to keep the short delay.
			if (!new File(filepath).exists())
			{
				String sql = "DELETE FROM t_app_file WHERE fileid = ?";
				synchronized (DBOperator.lock)
				{
					SQLiteDatabase db = DBOperator.getWritableDb(context);
					db.execSQL(sql, new Object[]{fileid});
					db.close();
				}
				return true;
			}
			String result = CommonUtil.uploadPicture(filepath, str);
			if ("success".equals(CommonUtil.toSafeString(result).trim()))
			{
				String sql = "DELETE FROM t_app_file WHERE fileid = ?";
				synchronized (DBOperator.lock)
				{
					SQLiteDatabase db = DBOperator.getWritableDb(context);
					db.execSQL(sql, new Object[]{fileid});
					db.close();
				}
			}
			// True even when the server did not answer success; the row remains and is retried on
			// a later pass.
			return true;
		}
		catch (Exception e)
		{
			Globals.logError("上传图片", e, context);
		}
		// Exceptions are logged and also count as work done, keeping the short delay.
		return true;
	}
	private static Map queryPendingFile(Context context)
	{
		Map file = new Hashtable();
		synchronized (DBOperator.lock)
		{
			SQLiteDatabase db = DBOperator.getWritableDb(context);
			Cursor cursor = db.rawQuery("select * from t_app_file limit 1", null);
			if (cursor.moveToFirst())
			{
				String fileid = cursor.getString(cursor.getColumnIndex("fileid"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				// The column is creatTime, stored under key creattime as uploadPictures expects.
				String creattime = cursor.getString(cursor.getColumnIndex("creatTime"));
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				file.put("fileid", CommonUtil.toSafeString(fileid));
				file.put("filepath", CommonUtil.toSafeString(filepath));
				file.put("filename", CommonUtil.toSafeString(filename));
				file.put("creattime", CommonUtil.toSafeString(creattime));
			}
			cursor.close();
			db.close();
		}
		return file;
	}
}
