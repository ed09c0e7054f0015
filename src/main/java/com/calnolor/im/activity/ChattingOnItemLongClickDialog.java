/*
 * Long-press menu for one chat message, offering copy and delete. onCreate inflates the layout,
 * shows chatTitle as the heading and attaches a listener to each action; both listeners read
 * activity.messages at the stored position. Copy puts the message's extra text on the clipboard;
 * delete hands the message's name, used as its database key, to a ChattingConfirmDialog of type 0,
 * which removes the message only after confirmation.
 */
package com.calnolor.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class ChattingOnItemLongClickDialog extends Dialog
{
    final ChattingActivity activity;
    private TextView copyView, deleteView, titleView;

    /**
     * Index into activity.messages, already reduced by one by the long-click listener.
     */
    int position = 0;

    public ChattingOnItemLongClickDialog(ChattingActivity activity, Context context, int position)
    {
        super(context);
        this.activity=activity;
        this.position=position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(2130903103);
        titleView = (TextView) findViewById(R.id.messageView);
        copyView = (TextView) findViewById(R.id.copy_btn);
        deleteView=(TextView) findViewById(R.id.delete_btn);
        titleView.setText(activity.chatTitle);
        copyView.setOnClickListener(new CopyClickListener(this));
        deleteView.setOnClickListener(new DeleteClickListener(this));
    }

    static class CopyClickListener implements View.OnClickListener
    {
        final ChattingOnItemLongClickDialog dialog;
        CopyClickListener(ChattingOnItemLongClickDialog dialog)
        {
            this.dialog= dialog;
        }

        public void onClick(View v)
        {
            ChatMsgEntity msgEntity = dialog.activity.messages.get(dialog.position);
            // getExtra is the message text, the same field the send task encodes as the body.
            String text = msgEntity.getExtra();
            ClipboardManager clipboardManager = (ClipboardManager)dialog.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // setText replaces whatever the clipboard held.
            clipboardManager.setText(text);
            Toast.makeText(dialog.activity, "已复制到剪贴板!", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    static class DeleteClickListener implements View.OnClickListener
    {
        final ChattingOnItemLongClickDialog dialog;
        DeleteClickListener(ChattingOnItemLongClickDialog dialog)
        {
            this.dialog= dialog;
        }

        public void onClick(View v)
        {
            ChatMsgEntity msgEntity = dialog.activity.messages.get(dialog.position);
            // getName is used as the message id for deletion.
            String messageId=msgEntity.getName();

            // A null or blank id cannot be deleted, so a toast is shown instead of the
            // confirmation.
            if(messageId!=null && !messageId.trim().equals(""))
            {
                ChattingConfirmDialog cd = new ChattingConfirmDialog(dialog.activity, dialog.activity, messageId, dialog.position, 0);
                cd.show();
            }
            else
            {
                Toast.makeText(dialog.activity, "删除历史消息失败，无对应记录的编号!", Toast.LENGTH_SHORT).show();
            }

            // This menu closes in both cases; a confirm dialog that was shown stays open on its
            // own.
            dialog.dismiss();
        }
    }
}
