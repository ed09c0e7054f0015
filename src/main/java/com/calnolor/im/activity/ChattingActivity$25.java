package com.calnolor.im.activity;

import android.view.View;

class ChattingActivity$25 implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingActivity$25(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        activity.attachButton.performClick();
    }
}
