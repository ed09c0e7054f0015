/*
 * Answers script queries against the local SQLite database with one action per branch, returning
 * rows as JSON text. Each branch takes DBOperator.lock, opens the database through getWritableDb,
 * runs fixed SQL with positional parameters taken from args, and closes the database. Only after
 * leaving the lock does it send "success". Holding the lock from open to close serialises these
 * blocks against any other code synchronised on the same object.
 */
package com.jalvilio;

import android.database.sqlite.SQLiteDatabase;

import com.jalvilio.sys.DBOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbQueryBridge implements JsPluginAction {

	/**
	 * 接口处理适配器
	 * @param action 分发操作
	 * @param args 接口参数
	 * @param callback 回调方法
	 * @throws JSONException
	 */
	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws JSONException {
		if("getKqSettingList".equals(action)){
			//考勤设置
			JSONObject resultJSONObject = new JSONObject();
			synchronized(DBOperator.lock){
				SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
				JSONObject Kqjsonobject = new JSONObject();
				String sql = "select * from T_KQ_KQGZ_KQR";
				JSONObject querysql = DBOperator.queryJsonObject(db, sql, null);
				// Emptiness is judged by the serialised form, so a query that renders as "{}"
				// counts as no rule row; then the time segments are not queried and only
				// nodata="0" is returned.
				if(querysql.toString().trim().equals("{}".trim())){
					Kqjsonobject = Kqjsonobject.put("nodata", "0");
				}else{
					Kqjsonobject.put("kqsjt", querysql);
					// Time segments are read only when the rule row exists, and they come back
					// sorted by kqsjd.
					sql = "select * from T_KQ_KQGZ_KQSJD order by kqsjd";
					JSONArray querysql2 = DBOperator.queryJsonArray(db,sql,null);
					if (querysql2.toString().length() == 0) {
						Kqjsonobject = Kqjsonobject.put("nodata", "0");
					}else {
						Kqjsonobject.put("kqsjd", querysql2);
					}
				}
				if (db != null) {
					db.close();
				}
				resultJSONObject.put("Kqjsonobject", Kqjsonobject);
			}
			callback.sendResult("success",resultJSONObject.toString());
		}else if("getBuiObj".equals(action)){
			JSONObject resultJSONObject = new JSONObject();
			// Both ids are trimmed and bound as parameters, so they are matched as values and not
			// parsed as SQL; getString throws JSONException when fewer than two args are given.
			String groupid = args.getString(0).trim();
			String buiid = args.getString(1).trim();
			synchronized (DBOperator.lock) {
				SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
				String sql = "select * from T_Job_Bui where groupid=? and buiid=?";
				String[] params = { groupid, buiid };
				JSONObject buiobj = DBOperator.queryJsonObject(db, sql, params);
				// A missing record still yields an object, {"nodata":"0"}, under buiobj, so
				// callers test that key instead of expecting null.
				if (buiobj.toString().trim().equals("{}".trim())) {
					buiobj = buiobj.put("nodata", "0");
				}
				if (db != null) {
					db.close();
				}
				resultJSONObject.put("buiobj", buiobj);
			}
			callback.sendResult("success",resultJSONObject.toString());
		}else if("getActionPluginList".equals(action)){
			String strResult = "";
			String strgroupid = args.getString(0).trim();
			String strbuiid = args.getString(1).trim();
			String stractionpluginType = args.getString(2).trim();
			synchronized (DBOperator.lock) {
				SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
				// The left join adds plugin details to each group/bui link row, and the trailing
				// space in each string fragment keeps the concatenated SQL valid.
				String sql = "select a.*,b.* from T_Job_ActionPlugin_GroupBui as a left join T_Job_ActionPlugin as b on  a.actionpluginid=b.actionpluginid";
				sql += " where a.groupid=? and a.buiid=? and actionplugintype=? order by orderno";
				// The three args bind in order to groupid, buiid and actionplugintype; rows are
				// ordered by orderno.
				String[] params = { strgroupid, strbuiid,
						stractionpluginType };
				JSONArray Obj = DBOperator.queryJsonArray(db, sql, params);
				strResult = Obj.toString();
				if (db != null) {db.close();}
			}
			callback.sendResult("success", strResult);
		}else if("getFeedbackItem".equals(action)){
			String strResult = "";
			String strgroupid = args.getString(0).trim();
			String strbuiid = args.getString(1).trim();
			synchronized (DBOperator.lock) {
				SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
				String sql = "select * from T_Job_FeedbackItem ";
				sql += " where groupid=? and buiid=? ";
				String[] params = { strgroupid, strbuiid};
				JSONArray Obj = DBOperator.queryJsonArray(db, sql, params);
				strResult = Obj.toString();
				if (db != null) {db.close();}
			}
			callback.sendResult("success", strResult);
		}else if("getqdlbList".equals(action)){
			String strResult = "";
			synchronized (DBOperator.lock) {
				SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
				String sql = "select * from T_DZQD_QDLB ";
				// With no filter and no parameters the whole table is returned as one JSON array.
				String[] params = null;
				JSONArray Obj = DBOperator.queryJsonArray(db, sql, params);
				strResult = Obj.toString();
				if (db != null) {db.close();}
			}
			callback.sendResult("success", strResult);
		}else if("getMainBtnObj".equals(action)){
			String strResult="";
			synchronized (DBOperator.lock) {
				SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
				String sql = "select mainbtnhtml from SXT_SYS_APP_MainBtn ";
				String[] params = null;
				strResult = DBOperator.queryString(db, sql, params);
				if (db != null) {db.close();}
			}
			// The stored HTML is trimmed before sending, so surrounding whitespace is dropped.
			callback.sendResult("success", strResult.trim());
		}
	}
	
}
