/*
 * Updates the membership of an existing room off the main thread. It shows the wait dialog and
 * rewrites the room's admin list. It then invites each selected member, saves the members into the
 * database it was given and closes that database. After rejoining the room if needed, it posts a
 * notice naming the added or removed members, saves that notice as a local group message,
 * broadcasts it, and sends what=1 to uiHandler. A failed admin update stops it early, and XMPP
 * errors end with a network error toast sent through uiHandler.
 */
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

  SearchPersonUpdateMembersThread(SearchPersonConfirmClickListener listener, SQLiteDatabase database, String roomId)
  {
    this.listener = listener;
    this.database = database;
    this.roomId = roomId;
  }

  // Makes every selected member except the current user and the room owner an admin of the room.
  private boolean setRoomAdmins(MultiUserChat chat)
  {
    try
    {
      List<String> admins = new ArrayList<>();
      Iterator<Affiliate> owners = chat.getOwners().iterator();
      // The owner's bare name is the part of the first owner's JID before "@", or "" when the room
      // reports no owner.
      String owner = owners.hasNext() ? owners.next().getJid().split("@")[0] : "";
      for (int i = 0; i < this.listener.activity.selectedList.size(); i++)
      {
        String mobile = (String)((HashMap)this.listener.activity.selectedList.get(i)).get("mobile");
        // The check is a substring match, so a mobile that merely contains the current user's or
        // the owner's number is also skipped.
        if ((!mobile.contains(IMSQLiteTemplate.getCurrentMobile())) && (!mobile.contains(owner)))
          admins.add(mobile + "@127.0.0.1");
      }
      if (!chat.isJoined())
      {
        // The room is joined with the current mobile as nickname when not already joined, before
        // the configuration form is fetched.
        chat.join(IMSQLiteTemplate.getCurrentMobile());
      }
      Form form = chat.getConfigurationForm();
      Form answerForm = form.createAnswerForm();
      // The answer form sets the room's admin field to the collected JIDs and leaves other fields
      // as the server has them.
      answerForm.setAnswer("muc#roomconfig_roomadmins", admins);
      chat.sendConfigurationForm(answerForm);
      return true;
    }
    catch (XMPPException e)
    {
      // A "forbidden(403)" message means the user is not allowed to configure the room. The user
      // gets a toast through what=2, and other XMPP errors are only logged; both return false.
      if (e.getMessage().equals("forbidden(403)"))
      {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = "对不起，操作失败,您不是群拥有者，无法设置群成员！";
        this.listener.activity.uiHandler.sendMessage(msg);
      }
      else
      {
        e.printStackTrace();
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
      if (setRoomAdmins(this.listener.activity.chat))
      {
        // Every selected member is invited again, the current user included.
        for (int m = 0; m < this.listener.activity.selectedList.size(); m++)
        {
          String mobile = (String)((HashMap)this.listener.activity.selectedList.get(m)).get("mobile");
          MultiUserChatManager.inviteUser(this.listener.activity.chat, mobile + "@127.0.0.1", "欢迎加入集团通讯录群组!", null);
        }
        IMSQLiteTemplate.saveGroupMembers(this.database, this.roomId, this.listener.activity.selectedList, IMSQLiteTemplate.getCurrentMobile());
        this.database.close();
        if (!this.listener.activity.chat.isJoined())
        {
          this.listener.activity.chat.join(IMSQLiteTemplate.getCurrentMobile());
        }
        Employee self = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile());
        String names = "";
        int originalCount = this.listener.activity.originalMembers.size();
        int selectedCount = this.listener.activity.selectedList.size();
        String notice;
        // The counts choose a single kind of notice. When selectedCount is at least originalCount,
        // only additions are named; otherwise only removals are named.
        if (originalCount <= selectedCount)
        {
          for (int i2 = 0; i2 < selectedCount; i2++)
          {
            int found = 0;
            for (int i4 = 0; i4 < originalCount; i4++)
              if (((HashMap)this.listener.activity.selectedList.get(i2)).get("mobile").equals(((HashMap)this.listener.activity.originalMembers.get(i4)).get("mobile")))
                found = 1;
            if (found == 0)
            {
              // Example: original [self, A] and selected [self, A, B] find B at index 2, the last
              // index, so names is "B" with no trailing comma.
              if (i2 != selectedCount - 1)
                names = names + ((HashMap)this.listener.activity.selectedList.get(i2)).get("name") + ",";
              else
                names = names + ((HashMap)this.listener.activity.selectedList.get(i2)).get("name");
            }
          }
          notice = self.getName() + "添加了新成员：" + names;
          this.listener.activity.chat.sendMessage("@addorexit" + this.listener.activity.roomJid + "-" + notice);
        }
        else
        {
          for (int i5 = 0; i5 < originalCount; i5++)
          {
            int found = 0;
            for (int i7 = 0; i7 < selectedCount; i7++)
              if (((HashMap)this.listener.activity.originalMembers.get(i5)).get("mobile").equals(((HashMap)this.listener.activity.selectedList.get(i7)).get("mobile")))
                found = 1;
            if (found == 0)
            {
              // Removed names are built the same way from originalMembers. For example, original
              // [self, A, B] and selected [self] give "A,B".
              if (i5 != originalCount - 1)
                names = names + ((HashMap)this.listener.activity.originalMembers.get(i5)).get("name") + ",";
              else
                names = names + ((HashMap)this.listener.activity.originalMembers.get(i5)).get("name");
            }
          }
          notice = self.getName() + "删除了成员：" + names;
          this.listener.activity.chat.sendMessage("@addorexit" + this.listener.activity.roomJid + "-" + notice);
        }
        String roomJid = this.listener.activity.roomJid;
        ChatMsgEntity entity = this.listener.activity.createGroupMessage(notice, 2, roomJid);
        entity.setName(SearchPersonActivity.dbTemplate.saveMessage(entity));
        Intent intent = new Intent();
        intent.setAction("changegroupname_notifiyadapter");
        intent.putExtra("obj", entity);
        this.listener.activity.sendBroadcast(intent);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this.roomId;
        this.listener.activity.uiHandler.sendMessage(msg);
        return;
      }
      // This line is reached only when setRoomAdmins returned false. The dialog is closed here;
      // any 403 toast has already been sent.
      this.listener.activity.progressDialog.dismiss();
    }
    catch (XMPPException e)
    {
      e.printStackTrace();
      this.listener.activity.progressDialog.dismiss();
      Message msg = new Message();
      msg.what = 2;
      msg.obj = "对不起，操作失败，请检查网络后重试！";
      this.listener.activity.uiHandler.sendMessage(msg);
    }
  }
}
