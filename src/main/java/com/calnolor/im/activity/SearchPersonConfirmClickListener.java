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

  SearchPersonConfirmClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  // Builds a group name from the first two member names, followed by "等" when there are more.
  private static String buildNameSummary(List<HashMap<String, Object>> paramList)
  {
    String str = "";
    for (int i = 0; i < paramList.size(); i++)
    {
      if (i == 0)
        str = (String)paramList.get(0).get("name");
      else if (i <= 1)
        str = str + "," + (String)paramList.get(1).get("name");
      else
      {
        if (i != 2)
          return str;
        str = str + "等";
      }
    }
    return str;
  }

  /**
   * Puts the current user first in selectedList and adds them to originalMembers, so they never
   * show up in the added-members diff.
   */
  private void addSelfToMembers()
  {
    if (!this.activity.selectedMap.containsKey(IMSQLiteTemplate.getCurrentMobile()))
    {
      Employee localEmployee = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile());
      HashMap localHashMap = new HashMap();
      localHashMap.put("mobile", localEmployee.getMobile());
      localHashMap.put("name", localEmployee.getName());
      localHashMap.put("id", localEmployee.getEmpid());
      this.activity.selectedList.add(0, localHashMap);
      this.activity.selectedMap.put(localEmployee.getMobile(), localEmployee.getMobile());
      this.activity.selectedMap.put(localEmployee.getMobile() + "entry", localHashMap);
      this.activity.originalMembers.add(localHashMap);
    }
  }

  /**
   * Saves the group locally. Only for non-group entries does it also create the server room with
   * the current user as owner and everyone else as members.
   */
  static void createGroup(SearchPersonConfirmClickListener paramListener, String paramString1, String paramString2, String paramString3, List paramList, String paramString4)
  {
    String str1 = IMSQLiteTemplate.getCurrentMobile();
    Employee localEmployee = IMSQLiteTemplate.getEmployeeByMobile(str1);
    IMSQLiteTemplate.saveGroup(paramString1, paramString2, paramString3, paramList, paramString4, localEmployee.getMobile());
    if (!paramListener.activity.entryType.equals(paramListener.activity.groupEntryType))
    {
      SearchPersonActivity.prepareGroupCreator(paramListener.activity, localEmployee);
      XmppConnectionManager localXmppConnectionManager = XmppConnectionManager.getInstance();
      MultiUserChatManager.getInstance(paramListener.activity);
      List localList2 = new ArrayList();
      String strX = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile()).getMobile();
      localList2.add(strX + "@127.0.0.1");
      List localList3 = new ArrayList();
      for (int i2 = 0; i2 < paramList.size(); i2++)
      {
        String strY = (String)((HashMap)paramList.get(i2)).get("mobile");
        // The creator is left out of the members list because it is already in the owners list.
        if (!strX.equals(strY))
          localList3.add(strY + "@127.0.0.1");
      }
      String strZ = paramString1 + "@conference.127.0.0.1";
      MultiUserChatManager.createRoom(localXmppConnectionManager.getConnection(), strZ, paramString2, paramString3, str1, localList2, localList3);
      new MultiUserChat(localXmppConnectionManager.getConnection(), strZ);
    }
  }

  private void showProgressAndStart(String paramString1, String paramString2, String paramString3, String paramString4, int paramInt)
  {
    this.activity.progressDialog = new ProgressDialog(this.activity);
    this.activity.progressDialog.setMessage(this.activity.getResources().getString(2131361924));
    this.activity.progressDialog.setCancelable(false);
    this.activity.progressDialog.show();
    new SearchPersonCreateRoomThread(this, paramString1, paramString2, paramString3, paramString4, paramInt).start();
  }

  /**
   * Like createGroup, but it first adds the current user to the members, then invites every entry,
   * including the creator.
   */
  static void createGroupAndInvite(SearchPersonConfirmClickListener paramListener, String paramString1, String paramString2, String paramString3, List paramList, String paramString4)
  {
    int i3 = 0;
    String str1 = IMSQLiteTemplate.getCurrentMobile();
    Employee localEmployee = IMSQLiteTemplate.getEmployeeByMobile(str1);
    SearchPersonActivity.addCurrentUserToMembers(paramListener.activity, localEmployee);
    IMSQLiteTemplate.saveGroup(paramString1, paramString2, paramString3, paramList, paramString4, localEmployee.getMobile());
    if (!paramListener.activity.entryType.equals(paramListener.activity.groupEntryType))
    {
      XmppConnectionManager localXmppConnectionManager = XmppConnectionManager.getInstance();
      MultiUserChatManager.getInstance(paramListener.activity);
      List localList2 = new ArrayList();
      String strX = IMSQLiteTemplate.getEmployeeByMobile(IMSQLiteTemplate.getCurrentMobile()).getMobile();
      localList2.add(strX + "@127.0.0.1");
      List localList3 = new ArrayList();
      for (int i2 = 0; i2 < paramList.size(); i2++)
      {
        String strY = (String)((HashMap)paramList.get(i2)).get("mobile");
        if (!strX.equals(strY))
          localList3.add(strY + "@127.0.0.1");
      }
      String strZ = paramString1 + "@conference.127.0.0.1";
      MultiUserChatManager.createRoom(localXmppConnectionManager.getConnection(), strZ, paramString2, paramString3, str1, localList2, localList3);
      MultiUserChat localMultiUserChat = new MultiUserChat(localXmppConnectionManager.getConnection(), strZ);
      for (; i3 < paramList.size(); i3++)
      {
        String str = (String)((HashMap)paramList.get(i3)).get("mobile") + "@127.0.0.1";
        MultiUserChatManager.inviteUser(localMultiUserChat, str, "欢迎加入集团通讯录群组!", new SearchPersonInvitationRejectionListener(paramListener));
      }
    }
  }

  @Override
  public void onClick(View paramView)
  {
    if (NetworkState.getNetState() != 2)
    {
      Toast.makeText(this.activity.getBaseContext(), "无可用网络，无法创建群聊！", 1).show();
    }
    else if (NetworkState.getServerLinkState() != 4)
    {
      Toast.makeText(this.activity.getBaseContext(), "离线状态，无法创建群聊！", 1).show();
    }
    else if (this.activity.originalMembers.size() == this.activity.selectedList.size())
    {
      this.activity.finish();
    }
    else
    {
      Intent localIntent = new Intent(this.activity, ChattingActivity.class);
      if (this.activity.entryType.equals(this.activity.groupEntryType))
      {
        if (this.activity.selectedList.size() <= 0)
        {
          Toast.makeText(this.activity, "未选择任何人!", 0).show();
        }
        else
        {
          // A lone selection of oneself is rejected. Any other single selection opens a one-to-one
          // chat instead of a group.
          if (this.activity.selectedList.size() == 1)
          {
            String strU = ((HashMap)this.activity.selectedList.get(0)).get("mobile").toString();
            if (strU.equals(IMSQLiteTemplate.getCurrentMobile()))
            {
              Toast.makeText(this.activity, "不能仅与自己对话!", 0).show();
              return;
            }
          }
          if (this.activity.selectedList.size() == 1)
          {
            localIntent.putExtra("params", ((HashMap)this.activity.selectedList.get(0)).get("mobile") + "@127.0.0.1");
            localIntent.putExtra("reload", true);
            this.activity.startActivity(localIntent);
            this.activity.finish();
          }
          else
          {
            String groupId = SearchPersonActivity.generateRoomId();
            String str2 = buildNameSummary(this.activity.selectedList);
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage(this.activity.getResources().getString(2131361924));
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.show();
            new SearchPersonCreateGroupThread(this, groupId, str2, str2, "1").start();
          }
        }
      }
      else if ((this.activity.roomJid != null) && (!this.activity.roomJid.trim().equals("")))
      {
        // roomType 1 adds members through the server task, whose reply reaches operateHandler
        // (SearchPersonOperateResultHandler); type 3 saves members only locally.
        if (this.activity.roomType == 1)
        {
          String str4 = SearchPersonActivity.getRoomKey(this.activity.roomType, this.activity.roomJid);
          addSelfToMembers();
          if (this.activity.progressDialog == null)
          {
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage(this.activity.getResources().getString(2131361924));
            this.activity.progressDialog.setCancelable(true);
          }
          this.activity.progressDialog.show();
          StringBuffer localStringBuffer = new StringBuffer();
          int i1 = this.activity.selectedList.size();
          // Mobiles are joined with commas, leaving out selfMobile. A trailing comma appears if
          // self is the last entry.
          for (int i2 = 0; i2 < i1; i2++)
            if (!((HashMap)this.activity.selectedList.get(i2)).get("mobile").equals(this.activity.selfMobile))
            {
              if (i2 != i1 - 1)
                localStringBuffer.append(((HashMap)this.activity.selectedList.get(i2)).get("mobile") + ",");
              else
                localStringBuffer.append(((HashMap)this.activity.selectedList.get(i2)).get("mobile"));
            }
          new OperateGroupAsyncTask(this.activity.operateHandler).execute(new String[] { "add", str4, localStringBuffer.toString(), "0" });
        }
        else if (this.activity.roomType == 3)
        {
          SQLiteDatabase localSQLiteDatabase3 = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null, 268435472);
          if (this.activity.selectedList.size() <= 0)
          {
            Toast.makeText(this.activity, "未选择任何人!", 0).show();
          }
          else
          {
            if (this.activity.selectedList.size() == 1)
            {
              String strT = ((HashMap)this.activity.selectedList.get(0)).get("mobile").toString();
              if (strT.equals(IMSQLiteTemplate.getCurrentMobile()))
              {
                Toast.makeText(this.activity, "不能仅与自己对话!", 0).show();
                return;
              }
            }
            String str3 = SearchPersonActivity.getRoomKey(this.activity.roomType, this.activity.roomJid);
            IMSQLiteTemplate.saveGroupMembers(localSQLiteDatabase3, str3, this.activity.selectedList, IMSQLiteTemplate.getCurrentMobile());
            localSQLiteDatabase3.close();
            Message localMessage = this.activity.uiHandler.obtainMessage();
            localMessage.what = 3;
            localMessage.obj = str3;
            this.activity.uiHandler.sendMessage(localMessage);
          }
        }
        else
        {
          // For other room types: with only self selected the screen closes; otherwise a new room
          // is created.
          addSelfToMembers();
          if (this.activity.selectedList.size() <= 1)
          {
            localIntent.putExtra("reload", false);
            this.activity.finish();
          }
          else
          {
            String groupId = SearchPersonActivity.generateRoomId();
            String str1 = buildNameSummary(this.activity.selectedList);
            showProgressAndStart(groupId, str1, str1, "0", 1);
          }
        }
      }
      else if (this.activity.selectedList.size() <= 0)
      {
        Toast.makeText(this.activity, "未选择任何人!", 0).show();
      }
      else
      {
        if (this.activity.selectedList.size() == 1)
        {
          String str5 = ((HashMap)this.activity.selectedList.get(0)).get("mobile").toString();
          if (str5.equals(IMSQLiteTemplate.getCurrentMobile()))
          {
            Toast.makeText(this.activity, "不能仅与自己对话!", 0).show();
            return;
          }
        }
        if (this.activity.selectedList.size() == 1)
        {
          localIntent.putExtra("params", ((HashMap)this.activity.selectedList.get(0)).get("mobile") + "@127.0.0.1");
          localIntent.putExtra("reload", true);
          this.activity.startActivity(localIntent);
          this.activity.finish();
        }
        else
        {
          String groupId = SearchPersonActivity.generateRoomId();
          addSelfToMembers();
          String str6 = buildNameSummary(this.activity.selectedList);
          showProgressAndStart(groupId, str6, str6, "0", this.activity.roomType);
        }
      }
    }
  }
}
