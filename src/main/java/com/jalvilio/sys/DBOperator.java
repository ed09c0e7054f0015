/*
 * Creates and maintains a local SQLite database of twenty tables through SQLiteOpenHelper, and
 * offers static helpers that run raw SQL and turn the result into JSON or a single string. The
 * helper runs onCreate to build the schema the first time the file is opened. When the stored
 * schema version is lower than the one passed to the constructor, onUpgrade drops each of those
 * tables and calls onCreate again. Callers get a database from getWritableDb and pass it to
 * queryJsonObject, queryJsonArray or queryString. The two JSON helpers key values by lowercased
 * column name, and all three map SQL NULL to an empty string.
 */
package com.jalvilio.sys;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//创建个部类，使用SQLiteOpenHelper来管理
public class DBOperator extends SQLiteOpenHelper {
	public static Object lock = new Object();
	/**
	 * Each instance is a separate helper; the database file is not opened until
	 * getWritableDatabase or getReadableDatabase is called on it.
	 */
	public DBOperator(Context ctx) {
		// Opens "jalvilio.db" at schema version 10; raising this number makes the helper call
		// onUpgrade on existing installs, which drops every table and rebuilds it empty.
		super(ctx, "jalvilio.db", null, 10);
	}

	/**
	 * SQLiteOpenHelper runs this only while the database has no schema version yet, inside a
	 * transaction it opens, so a failing statement leaves no partial schema. None of the
	 * statements use IF NOT EXISTS, so this must only run where these tables are absent, which
	 * onUpgrade ensures by dropping them first.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { // 第一次创建数据库是调用此方法
		// SQLite does not enforce the n in VARCHAR(n), so these sizes are not limits on stored
		// text; each column here gets TEXT affinity because its type name contains CHAR.
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE t_app_errorlog ")
		.append(" ( ")
		.append(" unitid varchar(50),")//单位ID
		.append("    groupid VARCHAR(50),")//人员分组
		.append("    userid varchar(50),")
		.append("    logid        VARCHAR (50), ")
		.append("    logtime      VARCHAR (50), ")
		.append("    logcontent   VARCHAR (4000),")
		.append("\t  remarks varchar(1000)")
		.append(" ); ")
		.toString());
		
		// No table in this schema declares a primary key or unique constraint, so inserting the
		// same fileid twice keeps two rows.
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE t_app_file (  ")
		.append("     fileid VARCHAR (50),  ")
		.append("     filepath VARCHAR (100),  ")
		.append("     filename VARCHAR (200),  ")
		.append("     creatTime VARCHAR (20) ")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()//拍照记录存放路径
		.append(" CREATE TABLE t_pub_pzjl (  ")
		.append("     url VARCHAR (256),  ")
		.append("     pzlj VARCHAR (256),  ")
		.append("     args VARCHAR (2000)  ")
		.append(" ); ")
		.toString());
		
		// A column typed date, like dwsj here, gets NUMERIC affinity in SQLite: text that reads as
		// a number is stored as a number and other text stays text, whereas dwsj in
		// T_App_TimeLocationRecord is VARCHAR and keeps its text unchanged.
		db.execSQL(new StringBuffer() //位置队列表
		.append(" CREATE TABLE t_app_newlocation(  ")
		.append("  dwjk varchar(10),")
		.append("  dwfs varchar(50),")
		.append("  jd_gb varchar(50),")
		.append("  wd_gb varchar(50),")
		.append("  jd_gps varchar(50),")
		.append("  wd_gps varchar(50),")
		.append("  jd_baidu varchar(50),")
		.append("  wd_baidu varchar(50),")
		.append("  sheng varchar(200),")
		.append("  shi varchar(200),")
		.append("  xian varchar(200),")
		.append("  xxdz varchar(500),")
		.append("   dwsj date")
	    .append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer() //时时定位记录队列表
		  .append("CREATE TABLE T_App_TimeLocationRecord")
		  .append("(")
		  .append("  groupid varchar(50),")
		  .append("  userid varchar(50),")
		  .append("  dwjlid varchar(50),")       
		  .append("  dwjk varchar(10),")       
		  .append("  dwfs varchar(50),")       
		  .append("  jd_gb varchar(50),")       
		  .append("  wd_gb varchar(50),")
		  .append("  jd_gps varchar(50),")
		  .append("  wd_gps varchar(50),")
		  .append("  jd_baidu varchar(50),")
		  .append("  wd_baidu varchar(50),")
		  .append("  sheng varchar(200),")
		  .append("  shi varchar(200),")
		  .append("  xian varchar(200),")
		  .append("  xxdz varchar(500),")
		  .append("  dwsj VARCHAR (50),")
		  .append("  lastupdatetime VARCHAR (50)")
		  .append(");")
		.toString());
		
		// NUMBER also maps to NUMERIC affinity, so wjszpy stores numeric text as an integer or
		// real value.
		db.execSQL(new StringBuffer() //文件列表
		.append(" CREATE TABLE t_pub_wj (  ")
		.append("     wjid VARCHAR (50),  ")
		.append("     owjlj VARCHAR (256),  ")
		.append("     wjlj VARCHAR (256),  ")
		.append("     wjszpy NUMBER,  ")
		.append("     wjsj VARCHAR (20) ")
		.append(" ); ")
		.toString());
		
		// SQLite accepts Oracle-style names such as VARCHAR2, and since the name contains CHAR
		// these columns get TEXT affinity exactly like VARCHAR.
		db.execSQL(new StringBuffer()//模拟定位软件
		.append(" CREATE TABLE t_pub_mock_location_soft ")
		.append(" ( ")
		.append("    softid        VARCHAR2 (50), ")
		.append("    softname      VARCHAR2 (500), ")
		.append("    packagename   VARCHAR2 (1000) ")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer() //基础信息查看传输应用的权限表
		.append(" CREATE TABLE t_CMoni_MTPerm (  ")
		.append("     permId   VARCHAR (50),  ")
		.append("     permCode VARCHAR (500), ")
		.append("     permnumber number, ")
		.append("     permName\tvarchar2(200), ")
		.append("     orderNo\tnumber,  ")
		.append("     remarks\tvarchar2(500)  ")
		.append(" ); ")
		.toString());
		
		// Repeats every t_CMoni_MTPerm column and adds isExce and isUpload, so rows of the two
		// tables share the same column names apart from those two flags.
		db.execSQL(new StringBuffer() //基础信息异常情况log
		.append(" CREATE TABLE t_CMoni_MTPermExcepLog (  ")
		.append("     permId   VARCHAR (50),  ")
		.append("     permCode VARCHAR (500), ")
		.append("     permnumber number, ")
		.append("     permName\tvarchar2(200), ")
		.append("     orderNo\tnumber,  ")
		.append("     remarks\tvarchar2(500),  ")
		.append("     isExce\tnumber,")
		.append("     isUpload\tnumber")
		.append(" ); ")
		.toString());
		
	    db.execSQL(new StringBuffer() //基础信息查看设备状态上报服务器队列
		.append(" CREATE TABLE t_CMoni_MTDeviceStatus(  ")
		.append("     MTId  VARCHAR (50),  ")
		.append("     groupUser  VARCHAR (50),  ")
		.append("     gPSStatus   VARCHAR (1),  ")
		.append("     netStatus VARCHAR (1), ")
		.append("     simLocStatus VARCHAR (1), ")
		.append("     sDCardStatus VARCHAR (1),")
		.append("     isUpload number,")
		.append("     gatherTime date")
		.append(" ); ")
		.toString());
	    
	    // For SELECT * a cursor reports column names as declared, such as Brand or IMEI1, and
	    // queryJsonObject and queryJsonArray turn them into keys brand and imei1.
	    db.execSQL(new StringBuffer() //基础信息查看设备信息指标
		.append(" CREATE TABLE t_CMoni_MTInfo(  ")
		.append("     Brand\tvarchar2(50),  ")
		.append("     Model\tvarchar2(50),  ")
		.append("     CPU\tvarchar2(50), ")
		.append("     RunMemory\tvarchar2(50), ")
		.append("     InternalSpace\tvarchar2(50),")
		.append("     ExternalSpace\tvarchar2(50),  ")
		.append("     WidthHeight\tvarchar2(50),  ")
		.append("     SN\tvarchar2(50), ")
		.append("     IsDoubleMode\tvarchar2(50), ")
		.append("     IMEI1\tvarchar2(50),")
		.append("     IMEI2\tvarchar2(50),  ")
		.append("     ICCID1\tvarchar2(50),  ")
		.append("     ICCID2\tvarchar2(50), ")
		.append("     IMSI1\tvarchar2(50), ")
		.append("     IMSI2\tvarchar2(50),")
		.append("     AndroidVersion\tvarchar2(50),")
		.append("     HardwareVersion\tvarchar2(50),  ")
		.append("     BaseVersion\tvarchar2(50),  ")
		.append("     KernelVersion\tvarchar2(50), ")
		.append("     InternalVersion\tvarchar2(50), ")
		.append("     RomVersion\tvarchar2(50)")
		.append(" ); ")
		.toString());
		
		// The (1) sizes on lbmc, px and the count columns are not enforced, so longer names and
		// multi-digit numbers are stored in full.
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_DZQD_QDLB(  ")
		.append("     groupid  VARCHAR (100),  ")
		.append("     lbdm  VARCHAR (50),  ")
		.append("     lbmc   VARCHAR (1),  ")
		.append("     px NUMBER (1), ")
		.append("     zt NUMBER,  ")
		.append("     photonum   VARCHAR (1),  ")
		.append("     videonum   VARCHAR (1),  ")
		.append("     audionum NUMBER (1) ")
		.append(" ); ")
		.toString());
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_Job_Bui(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     buiid\tvarchar2(50),  ")
		.append("     buiname\tvarchar2(50),  ")
		.append("     opstartname\tvarchar2(50),")
		.append("     opstarturl\tvarchar2(500),  ")
		.append("     opobjname\tvarchar2(500),  ")
		.append("     opobjurl\tvarchar2(500),  ")
		.append("     opobjdataperm\tvarchar2(500),")
		.append("     opwindowstitle\tvarchar2(500),  ")
		.append("     opfinishname\tvarchar2(500),  ")
		.append("     opfinishurl\tvarchar2(500),  ")
		.append("     t1initclassname\tvarchar2(500),")
		.append("     photonum\tNUMBER,  ")
		.append("     videonum\tNUMBER,  ")
		.append("     audionum\tNUMBER,  ")
		.append("     isremark\tNUMBER")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_Job_FeedbackItem(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     buiid\tvarchar2(50),  ")
		.append("     feedbackitemid\tvarchar2(50),  ")
		.append("     feedbackitemname\tvarchar2(500),")
		.append("     isaudioinput\tNUMBER,")
		.append("     orderno\tNUMBER")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_Job_ActionPlugin(  ")
		.append("     actionpluginid\tvarchar2(50),  ")
		.append("     actionplugincode\tvarchar2(50),  ")
		.append("     actionpluginurl\tvarchar2(500),  ")
		.append("     actionpluginurl_view\tvarchar2(500),")
		.append("     actionpluginname\tvarchar2(50)")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_Job_ActionPlugin_GroupBui(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     buiid\tvarchar2(50),  ")
		.append("     actionpluginid\tvarchar2(50),  ")
		.append("     actionplugincode\tvarchar2(50),")
		.append("     actionpluginmenuname\tvarchar2(50),  ")
		.append("     actionpluginprocedure\tvarchar2(50),  ")
		.append("     actionplugintype\tNUMBER,  ")
		.append("     orderno\tNUMBER,")
		.append("     ismustaction\tNUMBER,  ")
		.append("     actioncondition\tvarchar2(50),  ")
		.append("     isextapp\tNUMBER,  ")
		.append("     appid\tvarchar2(50),")
		.append("     appinterfaceparam\tvarchar2(200)")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_DW_DWGZ(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     mon\tNUMBER,  ")
		.append("     tue\tNUMBER,  ")
		.append("     wed\tNUMBER,")
		.append("     thu\tNUMBER,  ")
		.append("     fri\tNUMBER,  ")
		.append("     sta\tNUMBER,  ")
		.append("     sun\tNUMBER,")
		.append("     ccfdjr\tNUMBER,  ")
		.append("     starts\tvarchar2(50),  ")
		.append("     startm\tvarchar2(50),  ")
		.append("     ends\tvarchar2(50),")
		.append("     endm\tvarchar2(50),")
		.append("     locs\tvarchar2(50),  ")
		.append("     locm\tvarchar2(50),  ")
		.append("     bz\tvarchar2(200)")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_KQ_KQGZ_KQR(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     z1\tNUMBER,  ")
		.append("     z2\tNUMBER,  ")
		.append("     z3\tNUMBER,")
		.append("     z4\tNUMBER,  ")
		.append("     z5\tNUMBER,  ")
		.append("     z6\tNUMBER,  ")
		.append("     z7\tNUMBER,")
		.append("     gzbz\tvarchar2(200)")
		.append(" ); ")
		.toString());
		
		db.execSQL(new StringBuffer()
		.append(" CREATE TABLE T_KQ_KQGZ_KQSJD(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     kqsjdmc\tvarchar2(50),  ")
		.append("     kqsjd\tvarchar2(50),  ")
		.append("     kqzcbz\tvarchar2(200)")
		.append(" ); ")
		.toString());
		
		// A table added to this method also needs a DROP in onUpgrade, or after the next version
		// bump its old copy still exists and this CREATE fails with a table-already-exists error.
		db.execSQL(new StringBuffer() //主页面按钮表
		.append(" CREATE TABLE SXT_SYS_APP_MainBtn(  ")
		.append("     groupid\tvarchar2(50),  ")
		.append("     mainbtnid\tvarchar2(50),  ")
		.append("     mainbtnhtml\tvarchar2(1000) ")
	    .append(" ); ")
	    .toString());
		
	}
	
	/**
	 * oldVersion and newVersion are not read: an upgrade from any stored version discards all rows
	 * in all tables. A lower stored-to-requested ratio in the other direction, a downgrade, is not
	 * routed here; SQLiteOpenHelper calls onDowngrade, whose default throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { //当数据库版本号发生变化时会调用此方法
		db.execSQL("DROP TABLE IF EXISTS t_app_errorlog; ");
		db.execSQL("DROP TABLE IF EXISTS t_app_file; ");
		db.execSQL("DROP TABLE IF EXISTS t_pub_pzjl; ");
	    db.execSQL("DROP TABLE IF EXISTS t_app_newlocation;");
	    db.execSQL("DROP TABLE IF EXISTS T_App_TimeLocationRecord; ");
		db.execSQL("DROP TABLE IF EXISTS t_pub_wj; ");
		db.execSQL("DROP TABLE IF EXISTS t_pub_mock_location_soft; ");
		db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTPerm; ");
		db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTPermExcepLog; ");
		db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTDeviceStatus; ");
		db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTInfo; ");
		

		db.execSQL("DROP TABLE IF EXISTS T_Job_Bui; ");
		db.execSQL("DROP TABLE IF EXISTS T_Job_FeedbackItem; ");
		db.execSQL("DROP TABLE IF EXISTS T_Job_ActionPlugin; ");
		db.execSQL("DROP TABLE IF EXISTS T_Job_ActionPlugin_GroupBui; ");
		db.execSQL("DROP TABLE IF EXISTS T_DW_DWGZ; ");
		db.execSQL("DROP TABLE IF EXISTS T_KQ_KQGZ_KQR; ");
		db.execSQL("DROP TABLE IF EXISTS T_KQ_KQGZ_KQSJD; ");
		db.execSQL("DROP TABLE IF EXISTS T_DZQD_QDLB; ");
		
		db.execSQL("DROP TABLE IF EXISTS SXT_SYS_APP_MainBtn; ");
		
		// Rebuilding through onCreate gives an upgraded install the same schema as a fresh one,
		// within the same transaction as the drops.
		onCreate(db);
	}
	
	/**
	 * Builds a new helper on every call and opens the database for writing, which is the moment
	 * onCreate or onUpgrade runs if needed; the helper is not kept and nothing here closes the
	 * returned database.
	 */
	public static SQLiteDatabase getWritableDb(Context ctx){
		DBOperator dbOp = new DBOperator(ctx);
		return dbOp.getWritableDatabase(); 
	}
	
	/**
	 * Reads only the first row: each column becomes a key named by its lowercased column name, and
	 * params fill the ? placeholders in order. For example SELECT UserId, remarks returning ("u1",
	 * NULL) gives {"userid":"u1","remarks":""}, and an empty result gives {}. If two columns share
	 * a name after lowercasing, put overwrites, so the later column wins.
	 */
	public static JSONObject queryJsonObject(SQLiteDatabase db, 
			String sql, String[] params) throws JSONException{
		JSONObject jo = new JSONObject();
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// getString returns numeric values as text, so an INTEGER 3 ends up as "3" in the
				// JSON.
				if(cursor.getString(i)!=null){
					jo.put(cursor.getColumnName(i).toLowerCase(),
							cursor.getString(i));
				}else{
					jo.put(cursor.getColumnName(i).toLowerCase(),"");
				}
			}
		}
		cursor.close();
		return jo;
	}
	
	/**
	 * Turns each row into its own JSONObject with the same key and NULL rules as queryJsonObject,
	 * appended in cursor order; a query with no rows returns an empty array.
	 */
	public static JSONArray queryJsonArray(SQLiteDatabase db, 
			String sql, String[] params) throws JSONException{
		JSONArray ja = new JSONArray();
		Cursor cursor = db.rawQuery(sql, params);
		if(cursor.getCount()>0){
			// A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
			// the loop stops after the last row.
			while(cursor.moveToNext()){
				JSONObject jo = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if(cursor.getString(i)!=null){
						jo.put(cursor.getColumnName(i).toLowerCase(),
								cursor.getString(i));
					}else{
						jo.put(cursor.getColumnName(i).toLowerCase(),"");
					}
				}
				ja.put(jo);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return ja;
	}
	
	/**
	 * Returns column 0 of the first row as text, or an empty string when there is no row or the
	 * value is NULL; other columns and rows are ignored. For example SELECT count(*) FROM
	 * t_app_file on an empty table yields "0".
	 */
	public static String queryString(SQLiteDatabase db, 
			String sql, String[] params){
		String retStr = "";
		Cursor cursor = db.rawQuery(sql, params);
		if(cursor.getCount()>0){
			if(cursor.moveToFirst()){
				if(cursor.getString(0)!=null){
					retStr = cursor.getString(0);
				}
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return retStr;
	}
	
}
