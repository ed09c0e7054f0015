/*
 * Handles the changegroupname_notifiyadapter broadcast by appending the carried ChatMsgEntity to
 * the activity's message list when its chat type matches, then refreshing the adapter.
 */
package com.calnolor.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//刷新消息
public class ChattingChangeGroupNameNotifiyAdapterReceiver extends BroadcastReceiver
{
    final ChattingActivity activity;

    public ChattingChangeGroupNameNotifiyAdapterReceiver(
            ChattingActivity activity)
    {
        this.activity=activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals("changegroupname_notifiyadapter"))
        {
            ChatMsgEntity entity = (ChatMsgEntity) intent.getSerializableExtra("obj");
            if (entity != null)
            {
                // A mismatched chat type returns early, so neither the list nor the adapter is
                // touched; a null entity still triggers the refresh.
                if (activity.chatType != entity.getChatType())
                {
                    return;
                }
                activity.messages.add(entity);
            }
            activity.adapter.notifyDataChanged();
        }
    }
}
