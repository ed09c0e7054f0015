package com.calnolor.im.activity;

import android.content.Context;
import android.view.View;

class ChattingActivity$17 implements View.OnClickListener

{
    final ChattingActivity activity;

    ChattingActivity$17(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("etSendText", activity.inputEdit.getText().toString()).commit(); 
        activity.finish();
    }
}
