package com.calnolor.im.service;

import com.calnolor.im.activity.callback.GetGroupMemberCallback;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

class IMChatService$4$1 implements GetGroupMemberCallback {
	private final String groupId;
	final IMChatService$4 outer;
	IMChatService$4$1(IMChatService$4 imchatservice, String gid) { 
		this.outer = imchatservice;
		this.groupId = gid;
	}
	
	@Override
	public final void onMembersLoaded(String owner, List<String> members) {
		List<Employee> employees = IMSQLiteTemplate.getEmployeesByPhones(members);

		List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		for (Employee e : employees) {
			HashMap<String, Object> awInfo = new HashMap<String, Object>();
			awInfo.put("mobile", e.getMobile());
			awInfo.put("name", e.getName());
			awInfo.put("id", e.getEmpid());
			result.add(awInfo);
		}
		SQLiteDatabase dbMsg = SQLiteDatabase.openDatabase(
				Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null,
				SQLiteDatabase.OPEN_READWRITE
						| SQLiteDatabase.CREATE_IF_NECESSARY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		IMSQLiteTemplate.saveGroupMembers(dbMsg, groupId, result, owner);
		dbMsg.close();
	}
}
