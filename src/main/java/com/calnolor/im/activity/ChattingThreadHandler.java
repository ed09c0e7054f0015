/*
 * Turns numbered messages from background work into UI changes on the handler's looper thread. 50
 * refreshes the chat, 16 reads nname from a JSON string and updates the nickname, 48 sets the
 * group title from RoomInfo or the local database, 17 shows a toast, and 5 and 6 show the
 * group-gone and removed-from-group dialogs. The dialogs are created only while the activity has
 * window focus.
 */
package com.calnolor.im.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calnolor.im.util.DialogUtil;

import org.jivesoftware.smackx.muc.RoomInfo;
import org.json.JSONException;
import org.json.JSONObject;

//用来与线程交互
class ChattingThreadHandler extends Handler {
    final ChattingActivity activity;

    ChattingThreadHandler(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 50:
            ChattingActivity.refreshChat(activity);
            break;

        case 16:
            String json = (String)msg.obj;
            try
            {
                // Malformed JSON or a missing nname is only printed; the nickname stays unchanged.
                String groupName = new JSONObject(json).getString("nname");
                activity.updateNickname(groupName);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            break;

        case 48:
            RoomInfo info = (RoomInfo)msg.obj;
            if(info == null)
            {
                // The part of jid before @ is the group key, so g1@host gives g1.
                activity.chatTitle = ChattingActivity.sqlTemplate.getGroupName(activity.jid.split("@")[0]);
                activity.titleText.setText(activity.chatTitle);
            }
            else
            {
                // A non-blank subject wins; otherwise the description is used even if it is blank,
                // and either value is saved to the database.
                if(info.getSubject()!=null&&!info.getSubject().trim().equals(""))
                {
                    activity.chatTitle = info.getSubject();
                    activity.titleText.setText(activity.chatTitle);
                    ChattingActivity.sqlTemplate.updateGroupName(activity.chatTitle, activity.jid.split("@")[0]);
                }
                else
            {
                activity.chatTitle = info.getDescription();
                activity.titleText.setText(activity.chatTitle);
                ChattingActivity.sqlTemplate.updateGroupName(activity.chatTitle, activity.jid.split("@")[0]);
            }}
            break;

        case 17:
            String toast = (String)msg.obj;
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            break;
        case 5:
            // Without focus the message is dropped and no dialog appears.
            if(activity.hasWindowFocus())
            {
                activity.groupNotExistDialog = new DialogUtil(activity, "该群已经不存在!",ChattingActivity.sqlTemplate,activity.jid.split("@")[0]);
                activity.groupNotExistDialog.show();
            }
            break;
        case 6:
            if(activity.hasWindowFocus())
            {
                activity.kickedDialog = new DialogUtil(activity, "您已经被群主请出该群!",ChattingActivity.sqlTemplate,activity.jid.split("@")[0]);
                activity.kickedDialog.show();
                // Leaves the room only in the focused case, right after showing the dialog.
                activity.multiUserChat.leave();
            }
            break;
        default:
            break;
        }

        super.handleMessage(msg);
    }
}
