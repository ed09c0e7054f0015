/*
 * Acts on the confirm button of the person picker. It requires a network state of 2 and a server
 * link state of 4. It then chooses a path from entryType, roomJid and roomType: open a one-to-one
 * chat, create a new room on a background thread, add members to an existing room through a server
 * task, or store members only locally. All paths read the activity's shared selection state.
 * selectedList holds member maps in display order. selectedMap maps each mobile to itself and
 * mobile+"entry" to that member's map. originalMembers is the membership the screen started with.
 * The background threads call back into createGroup or createGroupAndInvite and report to
 * uiHandler with what=1.
 */
package com.calnolor.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.wbtech.common.NetworkState;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.im.task.OperateGroupAsyncTask;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smackx.muc.MultiUserChat;

class SearchPersonConfirmClickListener implements View.OnClickListener
{
  final SearchPersonActivity activity;

  SearchPersonConfirmClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  // Builds a group name from the first two member names, followed by "等" when there are more.
  private static String buildNameSummary(List<HashMap<String, Object>> members)
  {
    String names = "";
    // Trace for members [A, B, C, D]: i=0 gives "A", i=1 gives "A,B", i=2 gives "A,B等", and i=3
    // returns. An empty list returns "" and a single member returns just that name.
    for (int i = 0; i < members.size(); i++)
    {
      if (i == 0)
        names = (String)members.get(0).get("name");
      else if (i <= 1)
        names = names + "," + (String)members.get(1).get("name");
      else
      {
        // From the fourth member on, the loop returns at once, so a long list costs no more than
        // three.
        if (i != 2)
          return names;
        names = names + "等";
      }
    }
    return names;
  }

  /**
   * Inserts the current user at index 0 of selectedList and registers both selectedMap keys. It
   * also adds the user to originalMembers, so the user is never reported as newly added and cannot
   * be unchecked from the tree. Nothing happens when the user's mobile is already a selectedMap
   * key, so repeated calls add one entry at most.
   */
  private void addSelfToMembers()
  {
    if (!this.activity.selectedMap.containsKey(IMSQLiteTemplate.getCurrentMobile()))
    {
      Employee self = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile());
      HashMap member = new HashMap();
      member.put("mobile", self.getMobile());
      member.put("name", self.getName());
      member.put("id", self.getEmpid());
      this.activity.selectedList.add(0, member);
      this.activity.selectedMap.put(self.getMobile(), self.getMobile());
      this.activity.selectedMap.put(self.getMobile() + "entry", member);
      this.activity.originalMembers.add(member);
    }
  }

  /**
   * Runs on SearchPersonCreateGroupThread. The group is always saved locally first. The XMPP room
   * is created only when entryType differs from groupEntryType.
   */
  static void createGroup(SearchPersonConfirmClickListener listener, String roomId, String roomName, String roomDescription, List members, String groupFlag)
  {
    String selfMobile = IMSQLiteTemplate.getCurrentMobile();
    Employee self = IMSQLiteTemplate.getEmployeeByMobile(selfMobile);
    IMSQLiteTemplate.saveGroup(roomId, roomName, roomDescription, members, groupFlag, self.getMobile());
    if (!listener.activity.entryType.equals(listener.activity.groupEntryType))
    {
      SearchPersonActivity.prepareGroupCreator(listener.activity, self);
      XmppConnectionManager connectionManager = XmppConnectionManager.getInstance();
      MultiUserChatManager.getInstance(listener.activity);
      List admins = new ArrayList();
      String creatorMobile = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile()).getMobile();
      admins.add(creatorMobile + "@127.0.0.1");
      List memberJids = new ArrayList();
      for (int i2 = 0; i2 < members.size(); i2++)
      {
        String mobile = (String)((HashMap)members.get(i2)).get("mobile");
        // The creator is left out of the member JIDs, so the creator appears as an admin only.
        if (!creatorMobile.equals(mobile))
          memberJids.add(mobile + "@127.0.0.1");
      }
      // Room JIDs are the room id with "@conference.127.0.0.1" appended.
      // SearchPersonCreateRoomThread and SearchPersonUiHandler build the same form.
      String roomJid = roomId + "@conference.127.0.0.1";
      MultiUserChatManager.createRoom(connectionManager.getConnection(), roomJid, roomName, roomDescription, selfMobile, admins, memberJids);
      new MultiUserChat(connectionManager.getConnection(), roomJid);
    }
  }

  /**
   * Shows a progress dialog that cannot be cancelled and starts SearchPersonCreateRoomThread.
   * SearchPersonUiHandler dismisses the dialog when the thread posts what=1.
   */
  private void showProgressAndStart(String roomId, String roomName, String roomDescription, String groupFlag, int roomType)
  {
    this.activity.progressDialog = new ProgressDialog(this.activity);
    this.activity.progressDialog.setMessage(this.activity.getResources().getString(2131361924));
    this.activity.progressDialog.setCancelable(false);
    this.activity.progressDialog.show();
    new SearchPersonCreateRoomThread(this, roomId, roomName, roomDescription, groupFlag, roomType).start();
  }

  /**
   * Used by SearchPersonCreateRoomThread. It adds the current user through addCurrentUserToMembers
   * before saving, so the local group record includes the creator. Outside group entry it then
   * creates the room the same way createGroup does and sends each member the welcome invitation.
   */
  static void createGroupAndInvite(SearchPersonConfirmClickListener listener, String roomId, String roomName, String roomDescription, List members, String groupFlag)
  {
    int i3 = 0;
    String selfMobile = IMSQLiteTemplate.getCurrentMobile();
    Employee self = IMSQLiteTemplate.getEmployeeByMobile(selfMobile);
    SearchPersonActivity.addCurrentUserToMembers(listener.activity, self);
    IMSQLiteTemplate.saveGroup(roomId, roomName, roomDescription, members, groupFlag, self.getMobile());
    if (!listener.activity.entryType.equals(listener.activity.groupEntryType))
    {
      XmppConnectionManager connectionManager = XmppConnectionManager.getInstance();
      MultiUserChatManager.getInstance(listener.activity);
      List admins = new ArrayList();
      String creatorMobile = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile()).getMobile();
      admins.add(creatorMobile + "@127.0.0.1");
      List memberJids = new ArrayList();
      for (int i2 = 0; i2 < members.size(); i2++)
      {
        String mobile = (String)((HashMap)members.get(i2)).get("mobile");
        if (!creatorMobile.equals(mobile))
          memberJids.add(mobile + "@127.0.0.1");
      }
      String roomJid = roomId + "@conference.127.0.0.1";
      MultiUserChatManager.createRoom(connectionManager.getConnection(), roomJid, roomName, roomDescription, selfMobile, admins, memberJids);
      MultiUserChat chat = new MultiUserChat(connectionManager.getConnection(), roomJid);
      for (; i3 < members.size(); i3++)
      {
        String jid = (String)((HashMap)members.get(i3)).get("mobile") + "@127.0.0.1";
        // Declined invitations are routed to SearchPersonInvitationRejectionListener.
        MultiUserChatManager.inviteUser(chat, jid, "欢迎加入集团通讯录群组!", new SearchPersonInvitationRejectionListener(listener));
      }
    }
  }

  @Override
  public void onClick(View view)
  {
    // Only net state 2 and server link state 4 let the code go on. Any other value shows a long
    // toast and does nothing more.
    if (NetworkState.getNetState() != 2)
    {
      Toast.makeText(this.activity.getBaseContext(), "无可用网络，无法创建群聊！", Toast.LENGTH_LONG).show();
    }
    else if (NetworkState.getServerLinkState() != 4)
    {
      Toast.makeText(this.activity.getBaseContext(), "离线状态，无法创建群聊！", Toast.LENGTH_LONG).show();
    }
    else if (this.activity.originalMembers.size() == this.activity.selectedList.size())
    {
      // Equal sizes of originalMembers and selectedList count as no change, so the screen just
      // closes.
      this.activity.finish();
    }
    else
    {
      // The intent is started only on the one-person paths below. The group paths open the chat
      // later through uiHandler.
      Intent intent = new Intent(this.activity, ChattingActivity.class);
      // Group entry: one person opens a direct chat, and two or more create a room with groupFlag
      // "1".
      if (this.activity.entryType.equals(this.activity.groupEntryType))
      {
        if (this.activity.selectedList.size() <= 0)
        {
          Toast.makeText(this.activity, "未选择任何人!", Toast.LENGTH_SHORT).show();
        }
        else
        {
          // A selection made only of the current user is refused, because a chat needs another
          // party.
          if (this.activity.selectedList.size() == 1)
          {
            String mobile = ((HashMap)this.activity.selectedList.get(0)).get("mobile").toString();
            if (mobile.equals(IMSQLiteTemplate.getCurrentMobile()))
            {
              Toast.makeText(this.activity, "不能仅与自己对话!", Toast.LENGTH_SHORT).show();
              return;
            }
          }
          if (this.activity.selectedList.size() == 1)
          {
            intent.putExtra("params", ((HashMap)this.activity.selectedList.get(0)).get("mobile") + "@127.0.0.1");
            intent.putExtra("reload", true);
            this.activity.startActivity(intent);
            this.activity.finish();
          }
          else
          {
            // The summary name serves as both room name and description. Unlike the other creation
            // paths, the current user is not added to selectedList here.
            String groupId = SearchPersonActivity.generateRoomId();
            String name = buildNameSummary(this.activity.selectedList);
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage(this.activity.getResources().getString(2131361924));
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.show();
            new SearchPersonCreateGroupThread(this, groupId, name, name, "1").start();
          }
        }
      }
      else if ((this.activity.roomJid != null) && (!this.activity.roomJid.trim().equals("")))
      {
        // roomType 1 adds members through the server task, whose reply reaches operateHandler
        // (SearchPersonOperateResultHandler); type 3 saves members only locally.
        if (this.activity.roomType == 1)
        {
          // The room key comes from roomType and roomJid, and it is sent to the server task.
          String roomKey = SearchPersonActivity.getRoomKey(this.activity.roomType, this.activity.roomJid);
          // The current user is added before the mobiles are joined, but the loop below leaves
          // them out of the list sent to the server.
          addSelfToMembers();
          // An existing dialog is reused; a new one on this path can be cancelled.
          if (this.activity.progressDialog == null)
          {
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage(this.activity.getResources().getString(2131361924));
            this.activity.progressDialog.setCancelable(true);
          }
          this.activity.progressDialog.show();
          StringBuffer mobiles = new StringBuffer();
          int count = this.activity.selectedList.size();
          // Example: selfMobile 111 and selectedList [111, 222, 333] give "222,333". A comma
          // follows every kept mobile except the one at the last index.
          for (int i2 = 0; i2 < count; i2++)
            if (!((HashMap)this.activity.selectedList.get(i2)).get("mobile").equals(this.activity.selfMobile))
            {
              if (i2 != count - 1)
                mobiles.append(((HashMap)this.activity.selectedList.get(i2)).get("mobile") + ",");
              else
                mobiles.append(((HashMap)this.activity.selectedList.get(i2)).get("mobile"));
            }
          // Arguments are the operation "add", the room key, the joined mobiles and "0".
          // SearchPersonOperateResultHandler receives the outcome through operateHandler.
          new OperateGroupAsyncTask(this.activity.operateHandler).execute(new String[] { "add", roomKey, mobiles.toString(), "0" });
        }
        else if (this.activity.roomType == 3)
        {
          // Room type 3 writes the member list straight into the encrypted local database without
          // any server call.
          SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
          if (this.activity.selectedList.size() <= 0)
          {
            Toast.makeText(this.activity, "未选择任何人!", Toast.LENGTH_SHORT).show();
          }
          else
          {
            if (this.activity.selectedList.size() == 1)
            {
              String mobile = ((HashMap)this.activity.selectedList.get(0)).get("mobile").toString();
              if (mobile.equals(IMSQLiteTemplate.getCurrentMobile()))
              {
                Toast.makeText(this.activity, "不能仅与自己对话!", Toast.LENGTH_SHORT).show();
                return;
              }
            }
            String roomKey = SearchPersonActivity.getRoomKey(this.activity.roomType, this.activity.roomJid);
            // The whole selectedList is stored as the room's members under the current user's
            // mobile. The database is closed right after.
            IMSQLiteTemplate.saveGroupMembers(db, roomKey, this.activity.selectedList, IMSQLiteTemplate.getCurrentMobile());
            db.close();
            // what=3 makes SearchPersonUiHandler set state_group to "1" and finish the screen.
            Message msg = this.activity.uiHandler.obtainMessage();
            msg.what = 3;
            msg.obj = roomKey;
            this.activity.uiHandler.sendMessage(msg);
          }
        }
        else
        {
          // Other room types: the current user is added first, so a size of 1 or less means nobody
          // else was chosen and the screen simply closes.
          addSelfToMembers();
          if (this.activity.selectedList.size() <= 1)
          {
            intent.putExtra("reload", false);
            this.activity.finish();
          }
          else
          {
            // Two or more people start a new room with groupFlag "0" and roomType 1. Because the
            // current user now sits at index 0, the summary name begins with the user's own name.
            String groupId = SearchPersonActivity.generateRoomId();
            String name = buildNameSummary(this.activity.selectedList);
            showProgressAndStart(groupId, name, name, "0", 1);
          }
        }
      }
      else if (this.activity.selectedList.size() <= 0)
      {
        // Without a room JID, an empty selection is refused.
        Toast.makeText(this.activity, "未选择任何人!", Toast.LENGTH_SHORT).show();
      }
      else
      {
        if (this.activity.selectedList.size() == 1)
        {
          String mobile = ((HashMap)this.activity.selectedList.get(0)).get("mobile").toString();
          if (mobile.equals(IMSQLiteTemplate.getCurrentMobile()))
          {
            Toast.makeText(this.activity, "不能仅与自己对话!", Toast.LENGTH_SHORT).show();
            return;
          }
        }
        if (this.activity.selectedList.size() == 1)
        {
          intent.putExtra("params", ((HashMap)this.activity.selectedList.get(0)).get("mobile") + "@127.0.0.1");
          intent.putExtra("reload", true);
          this.activity.startActivity(intent);
          this.activity.finish();
        }
        else
        {
          // The current user is inserted before the name is built, so for [A, B] the name becomes
          // "Me,A等" when the user's name is "Me". The activity's roomType is passed on as it is.
          String groupId = SearchPersonActivity.generateRoomId();
          addSelfToMembers();
          String name = buildNameSummary(this.activity.selectedList);
          showProgressAndStart(groupId, name, name, "0", this.activity.roomType);
        }
      }
    }
  }
}
