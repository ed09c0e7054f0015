package com.calnolor.im.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.wbtech.common.Utily;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

class PersonGridAdapter$2 extends Handler
{
  /**
   * Holds the owning adapter so the handler can reach its dialog, lists and context when a
   * group-operation result arrives.
   */
  final PersonGridAdapter adapter;

  PersonGridAdapter$2(PersonGridAdapter paramPersonGridAdapter)
  {
    this.adapter = paramPersonGridAdapter;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    // The loading dialog is closed for every result code, success or failure, and cleared so a
    // later delete can create a fresh one.
    if ((this.adapter.progressDialog != null) && (this.adapter.progressDialog.isShowing()))
    {
      this.adapter.progressDialog.dismiss();
      this.adapter.progressDialog = null;
    }
    switch (paramMessage.what)
    {
    case -2:
      Utily.showToash(this.adapter.context, "数据返回异常");
      break;
    case -1:
      Utily.showToash(this.adapter.context, "连接服务器失败!");
      break;
    // Success path: obj carries the removed member's mobile and arg1 their position in members and
    // memberNames.
    case 0:
    {
      String str = (String)paramMessage.obj;
      this.adapter.sharedPreferences = this.adapter.context.getSharedPreferences("groupchatprf", 0);
      final int i = paramMessage.arg1;
      // The group id is cut at the first "@", so "123@conference" gives "123".
      final String str1 = this.adapter.groupId.split("@")[0];
      IMSQLiteTemplate localIMSQLiteTemplate = PersonGridAdapter.sqlTemplate;
      final String str2 = IMSQLiteTemplate.getCurrentMobile();
      IMSQLiteTemplate localIMSQLiteTemplate1 = PersonGridAdapter.sqlTemplate;
      Employee localEmployee = IMSQLiteTemplate.getEmployeeByMobile(str2);
      StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(localEmployee.getName())).append("删除了成员：");
      IMSQLiteTemplate localIMSQLiteTemplate2 = PersonGridAdapter.sqlTemplate;
      String str3 = localStringBuilder1.append(IMSQLiteTemplate.getEmployeeByMobile(str).getName()).toString();
      XMPPConnection localXMPPConnection = XmppConnectionManager.getInstance().getConnection();
      Roster localRoster = localXMPPConnection.getRoster();
      IMSQLiteTemplate localIMSQLiteTemplate3 = PersonGridAdapter.sqlTemplate;
      RosterGroup localRosterGroup = localRoster.getGroup(IMSQLiteTemplate.getGroupName(str1));
      // The roster cleanup is skipped when either the group or the entry is absent; its failure is
      // only logged and does not stop the removal.
      if (localRosterGroup != null)
      {
        RosterEntry localRosterEntry = localXMPPConnection.getRoster().getEntry(str);
        if (localRosterEntry != null)
        {
          try
          {
            localRosterGroup.removeEntry(localRosterEntry);
          }
          catch (XMPPException localXMPPException)
          {
            localXMPPException.printStackTrace();
          }
        }
      }
      try
      {
        // The list entries are removed only after the notice is sent; if sending throws, both
        // lists stay intact and the method breaks before saving the message.
        this.adapter.messageSender.sendMessage("@addorexit" + this.adapter.groupId + "-" + str3);
        this.adapter.members.remove(i);
        this.adapter.memberNames.remove(i);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        Toast.makeText(this.adapter.context, "删除失败请检查是否连接到服务器", 1).show();
        break;
      }
      finally
      {
        // Runs on both paths, so the grid redraws even when the removal failed.
        this.adapter.notifyDataSetChanged();
      }
      ChatMsgEntity localChatMsgEntity = this.adapter.buildMessageEntity(str3);
      PersonGridAdapter.sqlTemplate.saveMessageAsync(localChatMsgEntity);
      Intent localIntent = new Intent();
      localIntent.setAction("changegroupname_notifiyadapter");
      localIntent.putExtra("obj", localChatMsgEntity);
      this.adapter.context.sendBroadcast(localIntent);
      // The member table is rewritten on a separate thread, after the message is saved and
      // broadcast.
      new Thread()
      {
        @Override
        public void run()
        {
          SQLiteDatabase localSQLiteDatabase = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "jttxl", null, 268435472);
          PersonGridAdapter$2.this.adapter.updateGroupMembers(localSQLiteDatabase, str1, str2);
          localSQLiteDatabase.close();
        }
      }
      .start();
      break;
    }
    // Code 1 is a server-side refusal, while -1 and -2 cover connection and response errors.
    case 1:
      Utily.showToash(this.adapter.context, "删除失败!");
      break;
    default:
      break;
    }
  }
}
