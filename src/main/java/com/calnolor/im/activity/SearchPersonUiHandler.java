package com.calnolor.im.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SearchPersonUiHandler extends Handler
{
  final SearchPersonActivity activity;

  SearchPersonUiHandler(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
      {
        String str2 = (String)paramMessage.obj;
        Intent localIntent;
        // Group entry opens GroupChattingActivity with a "@group" address; other entries open
        // ChattingActivity with a "@conference" address.
        if (this.activity.entryType.equals(this.activity.groupEntryType))
        {
          localIntent = new Intent(this.activity, GroupChattingActivity.class);
          localIntent.putExtra("params", str2 + "@group.127.0.0.1");
          this.activity.prefs.putString("state_group", "1");
          this.activity.prefs.commit();
        }
        else
        {
          localIntent = new Intent(this.activity, ChattingActivity.class);
          localIntent.putExtra("params", str2 + "@conference.127.0.0.1");
        }
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so an open chat screen is reused rather than
        // stacked.
        localIntent.setFlags(67108864);
        localIntent.putExtra("reload", true);
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing()))
        {
          this.activity.progressDialog.dismiss();
          this.activity.progressDialog = null;
        }
        this.activity.startActivity(localIntent);
        this.activity.finish();
        break;
      }
    case 2:
      {
        String str3 = (String)paramMessage.obj;
        Toast.makeText(this.activity, str3, 0).show();
        break;
      }
    case 3:
      {
        this.activity.prefs.putString("state_group", "1");
        this.activity.prefs.commit();
        this.activity.finish();
        break;
      }
    default:
      break;
    }
    super.handleMessage(paramMessage);
  }
}
