/*
 * Receives new-message broadcasts for the chat screen and finishes the activity on the group-exit
 * action. A message is handled only when its chat type equals the activity's and its jid contains
 * the activity's jid. Progress 1 marks a group rename, whose text after the full-width colon
 * becomes the title; progress 2 marks a member removal, and if the removed name is the current
 * user the handler gets what 6.
 */
package com.calnolor.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnolor.video.caller.Employee;

//接收到新消息
public class ChattingResponseReceiver extends BroadcastReceiver
{
    final ChattingActivity activity;

    public ChattingResponseReceiver(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("com.calnolor.im.action.Group_Exit"))
        {
            activity.finish();
        }
        else
        {
            // getExtras must be non-null here for any action other than group exit.
            ChatMsgEntity message = (ChatMsgEntity)intent.getExtras().get("MessageEntity");
            if(message != null && activity.chatType == message.getChatType() && message.getChatType() == activity.chatType
                    && message.getJid().contains(activity.jid))
            {
                String msg = message.getExtra();

                if(1 == message.getProgress())
                {
                    // For text X：Team the colon is at 1 and the title becomes Team; without that
                    // colon indexOf gives -1 and the whole text is used.
                    String groupName = msg.substring(msg.indexOf("：")+1);
                    activity.titleText.setText(groupName);
                }
                if(2 == message.getProgress())
                {
                    Employee employee = ChattingActivity.sqlTemplate.getEmployeeByMobile(ChattingActivity.sqlTemplate.getCurrentMobile());
                    // Matches the removal phrase followed by the current user's employee name
                    // looked up by mobile.
                    if(msg != null && msg.contains("删除了成员："+employee.getName()))
                    {
                        activity.handler.sendEmptyMessage(6);
                    }
                }
                // Every matching message is added to the list, including the rename and removal
                // notices.
                activity.addMessage(message);
            }
        }
    }
}
