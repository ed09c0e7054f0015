/*
 * Carries background results back to the main thread. what=1 opens the chat for the room id in
 * obj, closes any progress dialog and finishes the screen. what=2 shows the error text in obj as a
 * toast. what=3 sets state_group to "1" and finishes the screen. Other codes are ignored.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SearchPersonUiHandler extends Handler
{
  final SearchPersonActivity activity;

  SearchPersonUiHandler(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      {
        String roomId = (String)msg.obj;
        Intent intent;
        // Group entry opens GroupChattingActivity at the id with "@group.127.0.0.1" appended and
        // stores state_group as "1". Other entries open ChattingActivity at the conference JID.
        if (this.activity.entryType.equals(this.activity.groupEntryType))
        {
          intent = new Intent(this.activity, GroupChattingActivity.class);
          intent.putExtra("params", roomId + "@group.127.0.0.1");
          this.activity.prefs.putString("state_group", "1");
          this.activity.prefs.commit();
        }
        else
        {
          intent = new Intent(this.activity, ChattingActivity.class);
          intent.putExtra("params", roomId + "@conference.127.0.0.1");
        }
        // An open chat screen is reused rather than stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("reload", true);
        // The dialog may already be null, for example after SearchPersonOperateResultHandler has
        // cleared it, so it is checked before being dismissed.
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing()))
        {
          this.activity.progressDialog.dismiss();
          this.activity.progressDialog = null;
        }
        this.activity.startActivity(intent);
        this.activity.finish();
        break;
      }
    case 2:
      {
        String error = (String)msg.obj;
        Toast.makeText(this.activity, error, Toast.LENGTH_SHORT).show();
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
    super.handleMessage(msg);
  }
}
