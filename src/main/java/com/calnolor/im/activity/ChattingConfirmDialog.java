/*
 * Dialog asking the user to confirm either deleting one stored message or resending it, chosen by
 * the type passed in. onCreate builds the layout and wires both buttons to onClick, which acts
 * only for the confirm button and dismisses the dialog after every click. Type 0 deletes the
 * message from the database and from the in-memory list at the given position; any other type
 * resends the entity at that position through the activity.
 */
package com.calnolor.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.im.db.IMSQLiteTemplate;

//消息重发,删除消息记录
public class ChattingConfirmDialog extends Dialog implements
        View.OnClickListener
{
    final ChattingActivity activity;
    private TextView messageView;

    private Button confirmButton, cancelButton;

    /**
     * Database key of the message to delete; used only when type is 0.
     */
    private String messageId = "";

    /**
     * Index into activity.messages; it must still point at the intended entry when confirm is
     * pressed.
     */
    private int position = 0;

    /**
     * 0 means delete; onCreate changes the prompt only for 1, while onClick treats every non-zero
     * value as resend.
     */
    private int type=0;

    public ChattingConfirmDialog(ChattingActivity activity, Activity parent,
            String messageId, int position, int type)
    {
        super(parent);
        this.activity=activity;
        this.messageId = messageId;
        this.position = position;
        this.type=type;
    }


    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.confirm_btn:
                if(type==0)
                {
                    // The database row goes first, then the list entry, then the adapter refresh
                    // so the view matches the list.
                    IMSQLiteTemplate.deleteMessage(messageId);
                    activity.messages.remove(position);
                    activity.adapter.notifyDataChanged();
                }
                else
                {
                    try
                    {
                        ChatMsgEntity entity = activity.messages.get(position);
                        // The existing entity is resent with the second argument true, whereas the
                        // send button passes false with a new entity.
                        activity.sendMessage(entity, true);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any failure here, including an out-of-range position, ends in a toast
                        // rather than an exception.
                        Toast.makeText(activity,"发送失败,正在重新登录...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.cancel_btn:
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(2130903058);
        messageView = (TextView) findViewById(R.id.messageView);
        // For type 0 the prompt text from the layout is kept.
        if(type==1)
        {
            messageView.setText("确认要重发消息记录吗？");
        }
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }
}
