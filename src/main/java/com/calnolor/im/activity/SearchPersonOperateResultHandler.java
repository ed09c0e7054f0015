/*
 * Receives the result codes from OperateGroupAsyncTask for adding members to a room. On what=0 it
 * makes sure the room is joined and saves selectedList as the local member list. It works out
 * added and removed names by comparing mobiles in selectedList and originalMembers, and invites
 * the added people. It then announces the change through sendGroupChangeMessage, which ends by
 * sending what=1 to uiHandler to open the chat. Any other code closes the progress dialog and, for
 * 1, -1 and -2, shows a toast.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.wbtech.common.Utily;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

class SearchPersonOperateResultHandler extends Handler
{
  final SearchPersonActivity activity;

  SearchPersonOperateResultHandler(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  // Announces the added and removed members in the room and notifies the chat list.
  private void sendGroupChangeMessage()
  {
    int j = 0;
    StringBuffer notice = new StringBuffer();
    Employee self = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile());
    if (this.activity.addedNames.size() > 0)
    {
      // Example: added [A, B] and removed [C] give "<self>添加了新成员：A,B", a newline, then "删除了成员：C".
      // The removal line is appended right after the added part.
      notice.append(self.getName() + "添加了新成员：");
      for (int i = 0; i < this.activity.addedNames.size(); i++)
      {
        if (i != this.activity.addedNames.size() - 1)
          notice.append(this.activity.addedNames.get(i) + ",");
        else
          notice.append(this.activity.addedNames.get(i));
      }
    }
    if (this.activity.removedNames.size() > 0)
    {
      // The newline separates the two parts only when both exist.
      if (!this.activity.addedNames.isEmpty())
        notice.append("\n");
      notice.append("删除了成员：");
      for (; j < this.activity.removedNames.size(); j++)
      {
        if (j != this.activity.removedNames.size() - 1)
          notice.append(this.activity.removedNames.get(j) + ",");
        else
          notice.append(this.activity.removedNames.get(j));
      }
    }
    try
    {
      XmppConnectionManager connectionManager = XmppConnectionManager.getInstance();
      this.activity.chat = new MultiUserChat(connectionManager.getConnection(), this.activity.roomJid);
      // The same notice is sent to the room and saved locally as a group message of type 2. The id
      // returned by saveMessage is set as the entity's name before the entity is broadcast with
      // "changegroupname_notifiyadapter".
      this.activity.chat.sendMessage("@addorexit" + this.activity.roomJid + "-" + notice.toString());
      String text = notice.toString();
      String roomJid = this.activity.roomJid;
      ChatMsgEntity entity = this.activity.createGroupMessage(text, 2, roomJid);
      entity.setName(SearchPersonActivity.dbTemplate.saveMessage(entity));
      Intent intent = new Intent();
      intent.setAction("changegroupname_notifiyadapter");
      intent.putExtra("obj", entity);
      this.activity.sendBroadcast(intent);
      Message msg = new Message();
      msg.what = 1;
      // The room key is built with type 1, matching the roomType 1 path that starts this server
      // task.
      msg.obj = SearchPersonActivity.getRoomKey(1, this.activity.roomJid);
      this.activity.uiHandler.sendMessage(msg);
    }
    catch (XMPPException e)
    {
      // On an XMPPException nothing is sent to uiHandler, so the screen stays open with no chat
      // opened.
      e.printStackTrace();
    }
  }

  @Override
  public void handleMessage(Message msg)
  {
    // what=0 is the success reply from the add operation.
    if (msg.what == 0)
    {
      XmppConnectionManager connectionManager = XmppConnectionManager.getInstance();
      MultiUserChatManager.getInstance(this.activity);
      this.activity.chat = new MultiUserChat(connectionManager.getConnection(), this.activity.roomJid);
      // The room is joined with the current user's mobile as nickname when not already joined. A
      // join failure is only logged, and the steps below still run.
      if (!this.activity.chat.isJoined())
      {
        try
        {
          this.activity.chat.join(IMSQLiteTemplate.getCurrentMobile());
        }
        catch (XMPPException e)
        {
          e.printStackTrace();
        }
      }
      String roomKey = SearchPersonActivity.getRoomKey(this.activity.roomType, this.activity.roomJid);
      SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
      // The full selectedList replaces the stored members of the room before the change is
      // announced.
      IMSQLiteTemplate.saveGroupMembers(db, roomKey, this.activity.selectedList, IMSQLiteTemplate.getCurrentMobile());
      try
      {
        db.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Fresh lists on each reply keep a repeated reply from adding the same names twice.
      this.activity.addedNames = new ArrayList();
      this.activity.removedNames = new ArrayList();
      int originalCount = this.activity.originalMembers.size();
      int selectedCount = this.activity.selectedList.size();
      // Example: original [self, A] and selected [self, A, B] give added [B], and only B is
      // invited. The current user is in both lists through addSelfToMembers, so the user is never
      // reported.
      for (int k = 0; k < selectedCount; k++)
      {
        int found = 0;
        for (int i1 = 0; i1 < originalCount; i1++)
        {
          if (((HashMap)this.activity.selectedList.get(k)).get("mobile").equals(((HashMap)this.activity.originalMembers.get(i1)).get("mobile")))
            found = 1;
        }
        if (found == 0)
        {
          String name = (String)((HashMap)this.activity.selectedList.get(k)).get("name");
          this.activity.addedNames.add(name);
          String mobile = (String)((HashMap)this.activity.selectedList.get(k)).get("mobile");
          MultiUserChatManager.inviteUser(this.activity.chat, mobile + "@127.0.0.1", "欢迎加入集团通讯录群组!", null);
        }
      }
      // Example: original [self, A, C] and selected [self, A] give removed [C]. Both passes
      // compare by mobile and cost originalCount × selectedCount checks.
      for (int m = 0; m < originalCount; m++)
      {
        boolean stillSelected = false;
        for (int i2 = 0; i2 < selectedCount; i2++)
        {
          if (((HashMap)this.activity.selectedList.get(i2)).get("mobile").equals(((HashMap)this.activity.originalMembers.get(m)).get("mobile")))
            stillSelected = true;
        }
        if (!stillSelected)
        {
          String name = (String)((HashMap)this.activity.originalMembers.get(m)).get("name");
          this.activity.removedNames.add(name);
        }
      }
      sendGroupChangeMessage();
      // progressDialog is set to null on both paths; the later SearchPersonUiHandler checks it for null.
      if (this.activity.progressDialog.isShowing())
      {
        this.activity.progressDialog.dismiss();
        this.activity.progressDialog = null;
        return;
      }
      this.activity.progressDialog = null;
      return;
    }
    // Failure codes close the dialog before choosing a toast. A code other than 1, -1 or -2 closes
    // the dialog silently.
    if (this.activity.progressDialog.isShowing())
      this.activity.progressDialog.dismiss();
    this.activity.progressDialog = null;
    if (msg.what == 1)
      Utily.showToash(this.activity, "操作失败,请重试!");
    else if (msg.what == -1)
      Utily.showToash(this.activity, "退出或者删除失败,请重试");
    else if (msg.what == -2)
      Utily.showToash(this.activity, "数据返回异常!");
  }
}
