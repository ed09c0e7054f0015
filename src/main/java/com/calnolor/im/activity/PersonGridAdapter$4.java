package com.calnolor.im.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calnolor.im.comm.DialogUtils;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.task.OperateGroupAsyncTask;
import com.calnolor.video.caller.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Click handler for a member's delete button; the member's position is read from the button tag at
 * click time.
 */
class PersonGridAdapter$4
  implements View.OnClickListener
{
  final PersonGridAdapter adapter;
  private final PersonGridAdapter$ViewHolder holder;

  PersonGridAdapter$4(PersonGridAdapter paramPersonGridAdapter, PersonGridAdapter$ViewHolder paramViewHolder)
  {
    this.adapter = paramPersonGridAdapter;
    this.holder = paramViewHolder;
  }

  @Override
  public void onClick(View paramView)
  {
    try
    {
      // Mode 1 asks the server to remove the member asynchronously; the result arrives in the
      // adapter's handler, which updates the lists.
      if (this.adapter.mode == 1)
      {
        this.adapter.progressDialog = DialogUtils.createLoadingDialog(this.adapter.context, "正在删除!");
        this.adapter.progressDialog.show();
        int i = ((Integer)this.holder.deleteButton.getTag()).intValue();
        HashMap localHashMap = (HashMap)this.adapter.members.get(i);
        String str1 = this.adapter.groupId.split("@")[0];
        String str2 = (String)localHashMap.get("mobile");
        StringBuilder localStringBuilder2 = new StringBuilder(String.valueOf(i));
        // The position is passed as the fourth argument so it can come back as arg1 on success.
        String[] arrayOfString = { "del", str1, str2, localStringBuilder2.toString() };
        new OperateGroupAsyncTask(this.adapter.handler).execute(arrayOfString);
        return;
      }
      // Mode 3 removes the member locally at once, persists the list and broadcasts the change; no
      // server call is made.
      if (this.adapter.mode == 3)
      {
        int j = ((Integer)this.holder.deleteButton.getTag()).intValue();
        this.adapter.sharedPreferences = this.adapter.context.getSharedPreferences("groupchatprf", 0);
        this.adapter.members.remove((HashMap)this.adapter.members.get(j));
        IMSQLiteTemplate localIMSQLiteTemplate1 = PersonGridAdapter.sqlTemplate;
        String str3 = IMSQLiteTemplate.getCurrentMobile();
        this.adapter.refreshMembersFor(str3);
        SQLiteDatabase localSQLiteDatabase1 = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "jttxl", null, 268435472);
        String str4 = this.adapter.groupId.split("@")[0];
        IMSQLiteTemplate localIMSQLiteTemplate2 = PersonGridAdapter.sqlTemplate;
        // Saved after the removal, so the stored list no longer contains the deleted member.
        IMSQLiteTemplate.saveGroupMembers(localSQLiteDatabase1, str4, this.adapter.members, str3);
        localSQLiteDatabase1.close();
        PersonGridAdapter.sqlTemplate.syncGroupContacts(this.adapter.sharedPreferences);
        // memberNames is trimmed by the same index j, so it must stay aligned with members.
        this.adapter.memberNames.remove(j);
        Intent localIntent1 = new Intent();
        localIntent1.setAction("change_group_name");
        this.adapter.context.sendBroadcast(localIntent1);
        Intent localIntent2 = new Intent();
        localIntent2.setAction("change_group_member");
        this.adapter.context.sendBroadcast(localIntent2);
        ArrayList localArrayList = new ArrayList();
        IMSQLiteTemplate localIMSQLiteTemplate3 = PersonGridAdapter.sqlTemplate;
        localArrayList.add(IMSQLiteTemplate.getCurrentMobile());
        IMSQLiteTemplate localIMSQLiteTemplate4 = PersonGridAdapter.sqlTemplate;
        IMSQLiteTemplate.getEmployeesByPhones(localArrayList);
        this.adapter.notifyDataSetChanged();
        return;
      }
    }
    catch (Exception localException)
    {
      String str5;
      localException.printStackTrace();
      str5 = new StringBuilder(String.valueOf(localException.getMessage())).toString();
      // A "forbidden(403)" message means the user lacks permission; it gets its own message
      // telling them only the group owner may remove members.
      if (str5.equals("forbidden(403)"))
      {
        Toast.makeText(this.adapter.context, "对不起，只有群主才能删除群成员!", 0).show();
        return;
      }
      Toast.makeText(this.adapter.context, "删除群成员失败", 0).show();
      return;
    }
  }
}
