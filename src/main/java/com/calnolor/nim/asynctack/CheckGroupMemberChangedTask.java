package com.calnolor.nim.asynctack;

import android.content.Context;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.nim.manager.ChatUserManager;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.video.VenusApplication;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reloads a chat group's member list in the background and stores it, but only when the message
 * entity in params[0] has progress 2. The group name is the part of the group JID in params[1]
 * before '@'. MultiUserChatManager.loadGroupInfo returns the group json and fills the employee id
 * list. The employees are then looked up, turned into maps with the keys mobile, name and id, and
 * saved together with the json through chatGroupDAO. Exceptions are printed and swallowed. The
 * callback receives task id 3 with a map that is always empty.
 */
public class CheckGroupMemberChangedTask extends BaseAsyncTask {
	private final String tag = "CheckGroupMemberChangedTask";
	private SystemManager systemManager;
	public CheckGroupMemberChangedTask(Context context) {
		super(context, 3);
		systemManager = SystemManager.getInstance();
	}

	@Override
	protected final Map<String, Object> runTask(Object... params) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			ChatMsgEntity msgEntity = (ChatMsgEntity)params[0];
			String groupJid = (String) params[1];
			int progress = msgEntity.getProgress();
			// Any progress value other than 2 does no work.
			if (2==progress) { //群成员列表变更或第一次进入群
				String groupName = null;
				// For example, "team1@host" gives "team1". A JID without '@' leaves groupName
				// null, and null is passed on to loadGroupInfo and saveGroupMembers.
				if (groupJid.contains("@")) {
					groupName = groupJid.split("@")[0];
				}
				MultiUserChatManager multiUserChatManager =
						MultiUserChatManager.getInstance(VenusApplication.getInstance());
				List<String> employeeIds = new ArrayList<String>();
				// loadGroupInfo fills employeeIds as a side effect. If the json is null or no ids
				// were added, nothing is saved.
				String json = multiUserChatManager.loadGroupInfo(employeeIds, groupName);
				//获取群信息
				if (json != null && employeeIds.size() > 0) {
					 //employeeId 获取群成员信息  mobile(用于登录openfire,也是唯一标识),name
					ChatUserManager chatUserManager = systemManager.chatUserManager;
					List<Employee> list = ChatUserManager.getEmployees(employeeIds);
					List<HashMap<String, Object>> employeeInfoList = new ArrayList<HashMap<String, Object>>();
					for (Employee employee : list) {
						HashMap<String, Object> userinfo = new HashMap<String, Object>();
						//以手机号作为操作openfire用户的唯一标识
						userinfo.put("mobile",
								employee.getMobile());
						userinfo.put("name", employee.getName());
						userinfo.put("id", employee.getEmpid());
						employeeInfoList.add(userinfo);
					}
					//获取群信息 ,openfire上userJids,更新db
					systemManager.dbFactory.chatGroupDAO.saveGroupMembers(groupName, employeeInfoList, json);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result map is never filled, so the callback learns only that the task finished.
		return resultMap;
	}
}
