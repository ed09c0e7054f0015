/*
 * Handles the confirm click of the invite screen. It checks the server link, the network and the
 * selection, then writes the current user and each selected employee to the local employee table
 * and hands the rest to a background thread. The two create threads call createGroupChat or
 * createGroupChatAsSelf here. Each saves the group locally and, unless the chat type is the group
 * type, creates an XMPP room on "conference.127.0.0.1" and invites the selected numbers.
 * buildNameList gives the short name used as the room subject and description.
 */
package com.calnolor.im.activity;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.wbtech.common.NetworkState;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.nim.manager.ChatUserManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

class InviteConfirmClickListener
	implements View.OnClickListener
{
	final InvitePersonActivity activity;

	InviteConfirmClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	// joins the first two names and appends "等" when there are more
	static String buildNameList(List<HashMap<String, Object>> hashList)
	{
		String name_list = "";
		for (int ii = 0; ii < hashList.size(); ii++)
		{
			// For entries A, B, C, D the loop gives "A" at index 0, "A,B" at 1 and "A,B等" at 2,
			// then breaks at 3; a single entry gives just "A".
			if (ii == 0)
			{
				name_list = (String)((HashMap)hashList.get(0)).get("name");
			}
			else if (ii <= 1)
			{
				name_list = name_list + "," + (String)((HashMap)hashList.get(1)).get("name");
			}
			else
			{
				if (ii != 2)
					break;
				name_list = name_list + "等";
			}
		}
		return name_list;
	}

	static void createGroupChat(InviteConfirmClickListener owner, String roomId, String roomTitle, String roomNotes, List<HashMap<String, Object>> numbersList, String roomPwd)
	{
		String employeeMobile = ChatUserManager.getEmployee(owner.activity.app.chatUserManager.getUserId()).getMobile();
		owner.activity.app.dbFactory.chatGroupDAO.saveGroup(roomId, roomTitle, roomNotes, numbersList, roomPwd, employeeMobile);
		// For the group chat type only the local record is kept and no XMPP room is made;
		// InviteUiHandler then opens GroupChattingActivity at a "group.127.0.0.1" address.
		if (owner.activity.chatType.equals(owner.activity.groupChatType))
			return;
		String currentUserId = owner.activity.app.chatUserManager.getUserId();
		Employee employee = ChatUserManager.getEmployee(currentUserId);
		owner.activity.recordEmployee(employee);
		XmppConnectionManager xmppConnManager = XmppConnectionManager.getInstance();
		MultiUserChatManager.getInstance(owner.activity);
		List csList = new ArrayList();
		csList.add(employeeMobile + "@" + "127.0.0.1");
		List userList = new ArrayList();
		for (int ii = 0; ii < numbersList.size(); ii++)
		{
			String mobile = (String)((HashMap)numbersList.get(ii)).get("mobile");
			// The current user's mobile is left out of userList because it is already in csList.
			if (!employeeMobile.equals(mobile))
				userList.add(mobile + "@" + "127.0.0.1");
		}
		String jid = roomId + "@" + "conference.127.0.0.1";
		MultiUserChatManager.createRoom(xmppConnManager.getConnection(), jid, roomTitle, roomNotes, currentUserId, csList, userList);
		MultiUserChat muc = new MultiUserChat(xmppConnManager.getConnection(), jid);
		for (int ii2 = 0; ii2 < numbersList.size(); ii2++)
		{
			String mobile = (String)((HashMap)numbersList.get(ii2)).get("mobile");
			MultiUserChatManager.inviteUser(muc, mobile + "@" + "127.0.0.1", "欢迎加入集团通讯录群组!", null);
		}
	}

	/**
	 * Copies an Employee into a row of tb_c_employee under the activity's companyId; the employee
	 * id fills both user_company_id and employee_id.
	 */
	private void saveEmployee(Employee employee)
	{
		ContentValues values = new ContentValues();
		values.put("company_id", this.activity.companyId);
		values.put("user_company_id", employee.getEmpid());
		values.put("employee_id", employee.getEmpid());
		values.put("employee_firstword", employee.getFirstWord());
		values.put("employee_name", employee.getName());
		values.put("picture", employee.getPicutre());
		values.put("mobile", employee.getMobile());
		this.activity.app.dbFactory.companyDAO.insertRow("tb_c_employee", values);
	}

	/**
	 * Follows the same steps as createGroupChat with two differences: recordSelf is called before
	 * the group is saved, and the owner jid and the member filter use the user id instead of the
	 * looked-up mobile.
	 */
	static void createGroupChatAsSelf(InviteConfirmClickListener owner, String roomId, String roomTitle, String roomNotes, List<HashMap<String, Object>> numbersList, String roomPwd)
	{
		String currentUserId = owner.activity.app.chatUserManager.getUserId();
		Employee employee = ChatUserManager.getEmployee(currentUserId);
		owner.activity.recordSelf(employee);
		owner.activity.app.dbFactory.chatGroupDAO.saveGroup(roomId, roomTitle, roomNotes, numbersList, roomPwd, employee.getMobile());
		if (owner.activity.chatType.equals(owner.activity.groupChatType))
			return;
		XmppConnectionManager xmppConnManager = XmppConnectionManager.getInstance();
		MultiUserChatManager.getInstance(owner.activity);
		List csList = new ArrayList();
		String myJID = owner.activity.app.chatUserManager.getUserId();
		csList.add(myJID + "@" + "127.0.0.1");
		List userList = new ArrayList();
		for (int ii = 0; ii < numbersList.size(); ii++)
		{
			String mobile = (String)((HashMap)numbersList.get(ii)).get("mobile");
			// A selected number is left out of userList only when it equals the user id exactly.
			if (!myJID.equals(mobile))
				userList.add(mobile + "@" + "127.0.0.1");
		}
		String jid = roomId + "@" + "conference.127.0.0.1";
		MultiUserChatManager.createRoom(xmppConnManager.getConnection(), jid, roomTitle, roomNotes, currentUserId, csList, userList);
		MultiUserChat muc = new MultiUserChat(xmppConnManager.getConnection(), jid);
		for (int ii2 = 0; ii2 < numbersList.size(); ii2++)
		{
			String mobile = (String)((HashMap)numbersList.get(ii2)).get("mobile");
			MultiUserChatManager.inviteUser(muc, mobile + "@" + "127.0.0.1", "欢迎加入集团通讯录群组!", null);
		}
	}

	/**
	 * The checks run in order, and each failure shows a toast and returns: the server link state
	 * must be 4, the net state must be 2, and the selection must be non-empty and not only the
	 * current user.
	 */
	public void onClick(View v)
	{
		if (NetworkState.getServerLinkState() != 4)
		{
			Toast.makeText(this.activity.context, "离线状态，无法创建群聊！", Toast.LENGTH_LONG).show();
			return;
		}
		if (NetworkState.getNetState() != 2)
		{
			Toast.makeText(this.activity.context, "无可用网络，无法创建群聊！", Toast.LENGTH_LONG).show();
			return;
		}
		if (this.activity.selectedList.size() <= 0)
		{
			Toast.makeText(this.activity, "未选择任何人!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a single selection equal to the user id is refused; a larger selection that
		// includes the user passes this check.
		if ((this.activity.selectedList.size() == 1) && (((HashMap)this.activity.selectedList.get(0)).get("mobile").toString().equals(this.activity.app.chatUserManager.getUserId())))
		{
			Toast.makeText(this.activity, "不能邀请自己!", Toast.LENGTH_SHORT).show();
			return;
		}
		Employee employee = ChatUserManager.getEmployee(this.activity.app.chatUserManager.getUserId());
		// The current user and each selected person, found by the entry's "id", are written to the
		// employee table before any thread starts.
		saveEmployee(employee);
		for (HashMap member : this.activity.selectedList)
		{
			Employee selectedEmployee = this.activity.app.dbFactory.companyDAO.findEmployeeById(member.get("id").toString());
			saveEmployee(selectedEmployee);
		}
		// A room jid adds the people to that room; otherwise a send group or a new room is made.
		// The thread's what 1 opens the chat and closes this screen.
		this.activity.showProgressDialog();
		if (!TextUtils.isEmpty(this.activity.roomJid))
		{
			// The part of roomJid before "@" is the room id the thread stores members under and
			// reports back.
			new InviteAddMembersThread(this, XmppConnectionManager.getInstance(), this.activity.roomJid.split("@")[0]).start();
			return;
		}
		String roomId = SearchPersonActivity.generateRoomId();
		String name_list = buildNameList(this.activity.selectedList);
		// Both new-room branches use the name summary as both subject and description; the last
		// argument, "1" for the group chat type and "0" otherwise, is saved as roomPwd.
		if (this.activity.chatType.equals(this.activity.groupChatType))
			new InviteCreateGroupThread(this, roomId, name_list, name_list, "1").start();
		else
			new InviteCreateGroupAsSelfThread(this, roomId, name_list, name_list, "0").start();
	}
}
