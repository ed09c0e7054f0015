package com.calnolor.im.muc;

import com.calnolor.video.caller.Constants;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brings tb_c_group in line with the groups from the server. It inserts or renames each group,
 * then deletes type '0' rows that are not in the list.
 */
class MultiUserChatManager$1 implements Runnable{
	private final JSONArray groups;
	
	MultiUserChatManager$1(MultiUserChatManager manager, JSONArray groups)
	{
		this.manager = manager;
		this.groups = groups;
	}

	final MultiUserChatManager manager;

	@Override
	public void run()
	{
		SQLiteDatabase db = null;
		StringBuilder builder = new StringBuilder();
		try{
			// 拼装插入、更新群组的SQL语句
			StringBuilder SQL = new StringBuilder();
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
			for(int i = 0 ; groups != null && i < groups.length(); i++){
				try {
					JSONObject group = (JSONObject) groups.get(i);
					// 转义单引号，防止拼接SQL出错
					String groupId = group.getString("name").replace("'", "''");
					String groupName = group.getString("naturalName").replace("'", "''");
					// Builds a quoted, comma-separated id list such as 'a','b' for the NOT IN
					// clause.
					builder.append(builder.length()>0?",'":"'").append(groupId).append("'");
					
					SQL.setLength(0);
					// INSERT OR IGNORE followed by UPDATE works as an upsert, so an existing row
					// gets its name and sign refreshed.
					SQL.append(String.format("INSERT OR IGNORE INTO tb_c_group (group_id,group_name,group_sign ,group_type) VALUES('%s','%s','%s','0');", groupId,groupName,groupName));
					db.execSQL(SQL.toString());
					SQL.setLength(0);
					SQL.append(String.format("UPDATE tb_c_group SET group_name='%s',group_sign='%s' where group_id='%s'", groupName,groupName,groupId));
					// 执行
					db.execSQL(SQL.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// 删除作废的群组
			if(builder.length() > 0){
				String deleteSQL = String.format("delete from  tb_c_group where group_type='0' and group_id not in(%s)", builder.toString());
				db.execSQL(deleteSQL);
			}else{
				String deleteSQL = "delete from  tb_c_group where group_type='0'";
				db.execSQL(deleteSQL);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(db != null) db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
