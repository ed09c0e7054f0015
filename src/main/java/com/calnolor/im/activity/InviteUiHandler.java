/*
 * Turns messages from the invite threads into UI actions on the handler's thread. what 1 opens the
 * created or updated chat and closes the invite screen. what 2 shows the text in msg.obj as a
 * toast, and what 3 sets "state_group" to "1" in the activity's editor and closes the screen.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class InviteUiHandler extends Handler
{
	final InvitePersonActivity activity;

	InviteUiHandler(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			String roomId = (String)msg.obj;
			Intent intent;
			// The group chat type opens GroupChattingActivity at "<roomId>@group.127.0.0.1" and
			// sets "state_group"; other types open ChattingActivity at the conference address
			// createRoom used.
			if (this.activity.chatType.equals(this.activity.groupChatType))
			{
				intent = new Intent(this.activity, GroupChattingActivity.class);
				intent.putExtra("params", roomId + "@" + "group.127.0.0.1");
				this.activity.editor.putString("state_group", "1");
				this.activity.editor.commit();
			}
			else
			{
				intent = new Intent(this.activity, com.calnolor.im.activity.ChattingActivity.class);
				intent.putExtra("params", roomId + "@" + "conference.127.0.0.1");
			}
			intent.putExtra("reload", true);
			// On success the progress dialog is dismissed here rather than in the threads, before
			// the chat opens and this screen finishes.
			this.activity.progressDialog.dismiss();
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 2:
			String error = (String)msg.obj;
			Toast.makeText(this.activity, error, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			this.activity.editor.putString("state_group", "1");
			this.activity.editor.commit();
			this.activity.finish();
		}
		super.handleMessage(msg);
	}
}
