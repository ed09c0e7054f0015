/*
 * Rejects empty or whitespace-only input with a toast; otherwise passes a new ChatMsgEntity to the
 * activity's sendMessage with the second argument false.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.Toast;

//发送内容
class ChattingSendClickListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingSendClickListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        String extra = activity.inputEdit.getText().toString();
        if (extra == null || extra.trim().equals("")) {
          Toast.makeText(activity, "发送内容不能为空!", Toast.LENGTH_SHORT).show();
          return;
        }

        ChatMsgEntity chatMsg = new ChatMsgEntity();
        // The input text is not copied into the entity here; sendMessage receives the empty
        // entity.
        activity.sendMessage(chatMsg, false);
    }
}
