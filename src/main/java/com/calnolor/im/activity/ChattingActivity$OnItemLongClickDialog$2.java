package com.calnolor.im.activity;

import android.view.View;
import android.widget.Toast;

class ChattingActivity$OnItemLongClickDialog$2 implements View.OnClickListener
{
    final ChattingOnItemLongClickDialog dialog;
    ChattingActivity$OnItemLongClickDialog$2(ChattingOnItemLongClickDialog _dialog)
    {
        this.dialog= _dialog;
    }

    public void onClick(View v)
    {
        ChatMsgEntity msgEntity = (ChatMsgEntity)dialog.activity.messages.get(dialog.position);
        String messageId=msgEntity.getName();

        if(messageId!=null && !messageId.trim().equals(""))
        {
            ChattingConfirmDialog cd = new ChattingConfirmDialog(dialog.activity, dialog.activity, messageId, dialog.position, 0);
            cd.show();
        }
        else
        {
            Toast.makeText(dialog.activity, "删除历史消息失败，无对应记录的编号!", Toast.LENGTH_SHORT).show();
        }

        dialog.dismiss();
    }
}
