/*
 * Runs on a background thread to add the people picked in InvitePersonActivity to an existing
 * multi-user chat room. It first rewrites the room's admin list through the room configuration
 * form. It then invites each selected mobile, stores the members in the local group table, renames
 * the room from their names unless its stored mark is "1", and sends a change message to the room.
 * Results go to the activity's handler as what 1 with the room id, or what 2 with a message text;
 * on the failure paths the progress dialog is closed here.
 */
package com.calnolor.im.activity;

import android.os.Message;

import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.nim.manager.ChatUserManager;
import com.calnolor.nim.manager.XmppConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

class InviteAddMembersThread extends Thread
{
	/**
	 * Gives access to the activity whose selectedList, roomJid, handler and dialogs this thread
	 * reads and drives.
	 */
	InviteConfirmClickListener owner;
	private XmppConnectionManager connectionManager;
	/**
	 * Part of the room jid before "@"; used as the key for the stored group members and as the
	 * payload of what 1.
	 */
	private String roomId;

	InviteAddMembersThread(InviteConfirmClickListener owner, XmppConnectionManager connectionManager, String roomId)
	{
		this.owner = owner;
		this.connectionManager = connectionManager;
		this.roomId = roomId;
	}

	public void run()
	{
		try
		{
			// Name summary used below as the new room name, e.g. entries A, B, C give "A,B等".
			String name_list = InviteConfirmClickListener.buildNameList(this.owner.activity.selectedList);
			this.owner.activity.showProgressDialog();
			MultiUserChatManager.getInstance(this.owner.activity);
			// When the admin list cannot be set, nothing is invited or saved; setRoomAdmins has
			// already posted any 403 message, so only the dialog is closed.
			if (!setRoomAdmins(this.owner.activity.multiUserChat))
			{
				this.owner.activity.progressDialog.dismiss();
				return;
			}
			// A new MultiUserChat on the current connection is used for the invites and the
			// message, separate from the activity's own instance passed to setRoomAdmins.
			MultiUserChat muc = new MultiUserChat(this.connectionManager.getConnection(), this.owner.activity.roomJid);
			int ii = 0;
			while (ii < this.owner.activity.selectedList.size())
			{
				// Each selected entry's "mobile" value is passed unchanged to inviteUser as the
				// invitee.
				String memberJID = (String)((HashMap)this.owner.activity.selectedList.get(ii)).get("mobile");
				MultiUserChatManager.inviteUser(muc, memberJID, "欢迎加入集团通讯录群组!", null);
				ii++;
			}
			this.owner.activity.app.dbFactory.chatGroupDAO.saveGroupMembers(this.roomId, this.owner.activity.selectedList, null);
			String roomTitle = this.owner.activity.app.dbFactory.chatGroupDAO.getGroupMark(this.owner.activity.roomJid);
			// A mark of "1" keeps the current room name; any other mark renames the room on the
			// server and in the local table.
			if (!roomTitle.equals("1"))
			{
				this.owner.activity.renameRoom(name_list);
				this.owner.activity.app.dbFactory.chatGroupDAO.updateGroupName(name_list, this.owner.activity.roomJid);
			}
			// Joins under the user's id when this instance is not yet in the room, so the message
			// below is sent as an occupant.
			if (!muc.isJoined())
				muc.join(this.owner.activity.app.chatUserManager.getUserId());
			// Only the last selected entry is named after the "@change#groupname#%" prefix, e.g.
			// for members A, B the text names B.
			String changeStr = "@change#groupname#%" + ChatUserManager.getEmployee(this.owner.activity.app.chatUserManager.getUserId()).getName() + "添加了新成员：" + ((HashMap)this.owner.activity.selectedList.get(this.owner.activity.selectedList.size() - 1)).get("name");
			muc.sendMessage(changeStr);
			Message msg = new Message();
			// what 1 makes InviteUiHandler dismiss the dialog and open the chat for roomId.
			msg.what = 1;
			msg.obj = this.roomId;
			this.owner.activity.handler.sendMessage(msg);
		}
		catch (XMPPException e)
		{
			// Only XMPPException is caught; the progress dialog is closed and an error message is
			// posted.
			e.printStackTrace();
			this.owner.activity.progressDialog.dismiss();
			Message msg = new Message();
			msg.what = 2;
			msg.obj = "对不起，操作失败，请稍后重试！";
			this.owner.activity.handler.sendMessage(msg);
		}
	}
	/**
	 * Replaces the room's admin list with the selected numbers and returns whether the
	 * configuration form was sent. Only the first owner returned is read, and the part of its jid
	 * before "@" is the name to skip. Any XMPPException returns false, after posting a what 2
	 * message when the reply is a 403.
	 */
	private boolean setRoomAdmins(MultiUserChat muc){
		try{
			List admins = new ArrayList();
			Iterator iterator = muc.getOwners().iterator();
			String administrator = "";
			if(iterator.hasNext()){
				Affiliate affiliate = (Affiliate)iterator.next();
				String jidStr = affiliate.getJid();
				administrator = jidStr.split("@")[0];
			}
			// everyone except the current user and the room owner becomes an admin
			for(int i = 0; i < this.owner.activity.selectedList.size(); i++){
				String number = (String) ((HashMap)this.owner.activity.selectedList.get(i)).get("mobile");
				// A number is skipped when it contains the user id or the owner's name part as a
				// substring.
				if(number.contains(this.owner.activity.app.chatUserManager.getUserId()) || number.contains(administrator)){
						continue;
				}
				admins.add(number+"@127.0.0.1");
			}
			// Joins under the user's id if needed, then fetches the configuration form and submits
			// the answer.
			if(!muc.isJoined()){
				muc.join(this.owner.activity.app.chatUserManager.getUserId());
			}
			Form submitForm = muc.getConfigurationForm().createAnswerForm();
			// The list is still sent when it is empty because every selected number was skipped.
			submitForm.setAnswer("muc#roomconfig_roomadmins", admins);
			muc.sendConfigurationForm(submitForm);
		}catch(XMPPException e){
				// Only the exact message "forbidden(403)" produces a toast for the user; other
				// errors are only printed.
				if(e.getMessage().equals("forbidden(403)")){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "对不起，操作失败,您不是群拥有者，无法设置群成员！";
						this.owner.activity.handler.sendMessage(msg);
				}else{
						e.printStackTrace();
				}
				return false;
		}
		return true;
	}
}
