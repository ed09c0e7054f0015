package com.calnolor.im.activity;

import android.content.Intent;
import android.os.Message;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

class SearchPersonUpdateMembersThread extends Thread
{
  SearchPersonConfirmClickListener listener;
  private MultiUserChatManager manager;
  private SQLiteDatabase database;
  private String roomId;

  // Makes every selected member except the current user and the room owner an admin of the room.
  private boolean setRoomAdmins(MultiUserChat paramMultiUserChat)
  {
    try
    {
      List<String> localArrayList = new ArrayList<>();
      Iterator<Affiliate> localIterator = paramMultiUserChat.getOwners().iterator();
      // The owner's local part, or "" when there are no owners. Note that contains("") is always
      // true, which would then skip every member.
      String str1 = localIterator.hasNext() ? localIterator.next().getJid().split("@")[0] : "";
      for (int i = 0; i < this.listener.activity.selectedList.size(); i++)
      {
        String str2 = (String)((HashMap)this.listener.activity.selectedList.get(i)).get("mobile");
        // contains matching also skips any mobile that merely includes the current user's or the
        // owner's number.
        if ((!str2.contains(IMSQLiteTemplate.getCurrentMobile())) && (!str2.contains(str1)))
          localArrayList.add(str2 + "@127.0.0.1");
      }
      if (!paramMultiUserChat.isJoined())
      {
        paramMultiUserChat.join(IMSQLiteTemplate.getCurrentMobile());
      }
      Form localForm = paramMultiUserChat.getConfigurationForm();
      Form localForm2 = localForm.createAnswerForm();
      localForm2.setAnswer("muc#roomconfig_roomadmins", localArrayList);
      paramMultiUserChat.sendConfigurationForm(localForm2);
      return true;
    }
    catch (XMPPException localXMPPException)
    {
      // Only the exact message "forbidden(403)" is reported to the user; any other failure is just
      // printed.
      if (localXMPPException.getMessage().equals("forbidden(403)"))
      {
        Message localMessage = new Message();
        localMessage.what = 2;
        localMessage.obj = "对不起，操作失败,您不是群拥有者，无法设置群成员！";
        this.listener.activity.uiHandler.sendMessage(localMessage);
      }
      else
      {
        localXMPPException.printStackTrace();
      }
      return false;
    }
  }

  @Override
  public void run()
  {
    try
    {
      SearchPersonActivity.showWaitDialog(this.listener.activity);
      // On false the dialog is dismissed and nothing is sent or saved.
      if (setRoomAdmins(this.listener.activity.chat))
      {
        for (int m = 0; m < this.listener.activity.selectedList.size(); m++)
        {
          String str2 = (String)((HashMap)this.listener.activity.selectedList.get(m)).get("mobile");
          MultiUserChatManager.inviteUser(this.listener.activity.chat, str2 + "@127.0.0.1", "欢迎加入集团通讯录群组!", null);
        }
        IMSQLiteTemplate.saveGroupMembers(this.database, this.roomId, this.listener.activity.selectedList, IMSQLiteTemplate.getCurrentMobile());
        // The database is closed here, so this thread can't run a second time with the same
        // handle.
        this.database.close();
        if (!this.listener.activity.chat.isJoined())
        {
          this.listener.activity.chat.join(IMSQLiteTemplate.getCurrentMobile());
        }
        Employee localEmployee = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile());
        String str3 = "";
        int n = this.listener.activity.originalMembers.size();
        int i1 = this.listener.activity.selectedList.size();
        String str4;
        // Only one direction is announced. When the list grew or kept its size, additions are
        // listed; otherwise removals are. A mixed change loses one side.
        if (n <= i1)
        {
          for (int i2 = 0; i2 < i1; i2++)
          {
            int i3 = 0;
            for (int i4 = 0; i4 < n; i4++)
              if (((HashMap)this.listener.activity.selectedList.get(i2)).get("mobile").equals(((HashMap)this.listener.activity.originalMembers.get(i4)).get("mobile")))
                i3 = 1;
            if (i3 == 0)
            {
              // The comma test uses the loop index, not the added count, so a trailing comma
              // appears when the last member isn't new.
              if (i2 != i1 - 1)
                str3 = str3 + ((HashMap)this.listener.activity.selectedList.get(i2)).get("name") + ",";
              else
                str3 = str3 + ((HashMap)this.listener.activity.selectedList.get(i2)).get("name");
            }
          }
          str4 = localEmployee.getName() + "添加了新成员：" + str3;
          this.listener.activity.chat.sendMessage("@addorexit" + this.listener.activity.roomJid + "-" + str4);
        }
        else
        {
          for (int i5 = 0; i5 < n; i5++)
          {
            int i6 = 0;
            for (int i7 = 0; i7 < i1; i7++)
              if (((HashMap)this.listener.activity.originalMembers.get(i5)).get("mobile").equals(((HashMap)this.listener.activity.selectedList.get(i7)).get("mobile")))
                i6 = 1;
            if (i6 == 0)
            {
              if (i5 != n - 1)
                str3 = str3 + ((HashMap)this.listener.activity.originalMembers.get(i5)).get("name") + ",";
              else
                str3 = str3 + ((HashMap)this.listener.activity.originalMembers.get(i5)).get("name");
            }
          }
          str4 = localEmployee.getName() + "删除了成员：" + str3;
          this.listener.activity.chat.sendMessage("@addorexit" + this.listener.activity.roomJid + "-" + str4);
        }
        String str6 = this.listener.activity.roomJid;
        ChatMsgEntity localChatMsgEntity = this.listener.activity.createGroupMessage(str4, 2, str6);
        localChatMsgEntity.setName(SearchPersonActivity.dbTemplate.saveMessage(localChatMsgEntity));
        Intent localIntent = new Intent();
        localIntent.setAction("changegroupname_notifiyadapter");
        localIntent.putExtra("obj", localChatMsgEntity);
        this.listener.activity.sendBroadcast(localIntent);
        Message localMessage = new Message();
        localMessage.what = 1;
        localMessage.obj = this.roomId;
        this.listener.activity.uiHandler.sendMessage(localMessage);
        return;
      }
      this.listener.activity.progressDialog.dismiss();
    }
    catch (XMPPException localXMPPException)
    {
      localXMPPException.printStackTrace();
      this.listener.activity.progressDialog.dismiss();
      Message localMessage = new Message();
      localMessage.what = 2;
      localMessage.obj = "对不起，操作失败，请检查网络后重试！";
      this.listener.activity.uiHandler.sendMessage(localMessage);
    }
  }
}
