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

  SearchPersonOperateResultHandler(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  // Announces the added and removed members in the room and notifies the chat list.
  private void sendGroupChangeMessage()
  {
    int j = 0;
    StringBuffer localStringBuffer = new StringBuffer();
    Employee localEmployee = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile());
    if (this.activity.addedNames.size() > 0)
    {
      localStringBuffer.append(localEmployee.getName() + "添加了新成员：");
      for (int i = 0; i < this.activity.addedNames.size(); i++)
      {
        if (i != this.activity.addedNames.size() - 1)
          localStringBuffer.append(this.activity.addedNames.get(i) + ",");
        else
          localStringBuffer.append(this.activity.addedNames.get(i));
      }
    }
    if (this.activity.removedNames.size() > 0)
    {
      if (!this.activity.addedNames.isEmpty())
        localStringBuffer.append("\n");
      localStringBuffer.append("删除了成员：");
      for (; j < this.activity.removedNames.size(); j++)
      {
        if (j != this.activity.removedNames.size() - 1)
          localStringBuffer.append(this.activity.removedNames.get(j) + ",");
        else
          localStringBuffer.append(this.activity.removedNames.get(j));
      }
    }
    try
    {
      XmppConnectionManager localXmppConnectionManager = XmppConnectionManager.getInstance();
      this.activity.chat = new MultiUserChat(localXmppConnectionManager.getConnection(), this.activity.roomJid);
      // The "@addorexit" + roomJid + "-" prefix is how the message is sent to the room.
      this.activity.chat.sendMessage("@addorexit" + this.activity.roomJid + "-" + localStringBuffer.toString());
      String str = localStringBuffer.toString();
      String strValue = this.activity.roomJid;
      ChatMsgEntity localChatMsgEntity = this.activity.createGroupMessage(str, 2, strValue);
      localChatMsgEntity.setName(SearchPersonActivity.dbTemplate.saveMessage(localChatMsgEntity));
      Intent localIntent = new Intent();
      localIntent.setAction("changegroupname_notifiyadapter");
      localIntent.putExtra("obj", localChatMsgEntity);
      this.activity.sendBroadcast(localIntent);
      Message localMessage = new Message();
      localMessage.what = 1;
      // what 1 on uiHandler opens the chat; getRoomKey with type 1 gives the room key it expects.
      localMessage.obj = SearchPersonActivity.getRoomKey(1, this.activity.roomJid);
      this.activity.uiHandler.sendMessage(localMessage);
    }
    catch (XMPPException localXMPPException)
    {
      localXMPPException.printStackTrace();
    }
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    if (paramMessage.what == 0)
    {
      XmppConnectionManager localXmppConnectionManager = XmppConnectionManager.getInstance();
      MultiUserChatManager.getInstance(this.activity);
      this.activity.chat = new MultiUserChat(localXmppConnectionManager.getConnection(), this.activity.roomJid);
      // The room is joined if needed before invites are sent, since inviteUser below goes through
      // this chat.
      if (!this.activity.chat.isJoined())
      {
        try
        {
          this.activity.chat.join(IMSQLiteTemplate.getCurrentMobile());
        }
        catch (XMPPException localXMPPException)
        {
          localXMPPException.printStackTrace();
        }
      }
      String strValue = SearchPersonActivity.getRoomKey(this.activity.roomType, this.activity.roomJid);
      SQLiteDatabase localSQLiteDatabase2 = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null, 268435472);
      // Members are saved before the diff, so the local list matches the selection even if sending
      // fails later.
      IMSQLiteTemplate.saveGroupMembers(localSQLiteDatabase2, strValue, this.activity.selectedList, IMSQLiteTemplate.getCurrentMobile());
      try
      {
        localSQLiteDatabase2.close();
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
      this.activity.addedNames = new ArrayList();
      this.activity.removedNames = new ArrayList();
      int i = this.activity.originalMembers.size();
      int j = this.activity.selectedList.size();
      // O(n·m) comparison by mobile. A selected member who is not an original member counts as
      // added and is invited.
      for (int k = 0; k < j; k++)
      {
        int n = 0;
        for (int i1 = 0; i1 < i; i1++)
        {
          if (((HashMap)this.activity.selectedList.get(k)).get("mobile").equals(((HashMap)this.activity.originalMembers.get(i1)).get("mobile")))
            n = 1;
        }
        if (n == 0)
        {
          String str5 = (String)((HashMap)this.activity.selectedList.get(k)).get("name");
          this.activity.addedNames.add(str5);
          String str6 = (String)((HashMap)this.activity.selectedList.get(k)).get("mobile");
          MultiUserChatManager.inviteUser(this.activity.chat, str6 + "@127.0.0.1", "欢迎加入集团通讯录群组!", null);
        }
      }
      // An original member who is no longer selected counts as removed. Such members are only
      // announced; no kick is sent.
      for (int m = 0; m < i; m++)
      {
        boolean bool2 = false;
        for (int i2 = 0; i2 < j; i2++)
        {
          if (((HashMap)this.activity.selectedList.get(i2)).get("mobile").equals(((HashMap)this.activity.originalMembers.get(m)).get("mobile")))
            bool2 = true;
        }
        if (!bool2)
        {
          String str3 = (String)((HashMap)this.activity.originalMembers.get(m)).get("name");
          this.activity.removedNames.add(str3);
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
    // Error codes: 1 means operation failed, -1 means exit or delete failed, -2 means bad
    // response. A null progressDialog here would throw.
    if (this.activity.progressDialog.isShowing())
      this.activity.progressDialog.dismiss();
    this.activity.progressDialog = null;
    if (paramMessage.what == 1)
      Utily.showToash(this.activity, "操作失败,请重试!");
    else if (paramMessage.what == -1)
      Utily.showToash(this.activity, "退出或者删除失败,请重试");
    else if (paramMessage.what == -2)
      Utily.showToash(this.activity, "数据返回异常!");
  }
}
