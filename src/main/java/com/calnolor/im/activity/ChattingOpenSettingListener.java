/*
 * Opens ChatSettingActivity for the current conversation, passing chatType and jid, and also
 * chatTitle when chatType is 1.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.view.View;

class ChattingOpenSettingListener implements View.OnClickListener

{
    final ChattingActivity activity;

    ChattingOpenSettingListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        // Only type 1 adds chatTitle; for every other type the extra is absent.
        if(activity.chatType == 1)
        {
            Intent intent = new Intent(activity, ChatSettingActivity.class);
            intent.putExtra("chatType", activity.chatType);
            intent.putExtra("jid", activity.jid);
            intent.putExtra("chatTitle", activity.chatTitle);
            activity.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(activity, ChatSettingActivity.class);
            intent.putExtra("chatType", activity.chatType);
            intent.putExtra("jid", activity.jid);
            activity.startActivity(intent);
        }
    }
}
