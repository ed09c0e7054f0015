package com.calnolor.im.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

class ChattingActivity$OnItemLongClickDialog$1 implements View.OnClickListener
{
    final ChattingOnItemLongClickDialog dialog;
    ChattingActivity$OnItemLongClickDialog$1(ChattingOnItemLongClickDialog _dialog)
    {
        this.dialog= _dialog;
    }

    public void onClick(View v)
    {
        ChatMsgEntity msgEntity = (ChatMsgEntity)dialog.activity.messages.get(dialog.position);
        String context = msgEntity.getExtra();
        ClipboardManager clipboardManager = (ClipboardManager)dialog.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(context);
        Toast.makeText(dialog.activity, "已复制到剪贴板!", 0).show();
        dialog.dismiss();
    }
}
