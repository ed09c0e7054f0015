package com.calnolor.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class ChattingOnItemLongClickDialog extends Dialog
{
    final ChattingActivity activity;
    private TextView copyView, deleteView, titleView;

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
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(2130903103);
        titleView = (TextView) findViewById(R.id.messageView);
        copyView = (TextView) findViewById(R.id.copy_btn);
        deleteView=(TextView) findViewById(R.id.delete_btn);
        titleView.setText(activity.chatTitle);
        copyView.setOnClickListener(new ChattingActivity$OnItemLongClickDialog$1(this));
        deleteView.setOnClickListener(new ChattingActivity$OnItemLongClickDialog$2(this));
    }
}
