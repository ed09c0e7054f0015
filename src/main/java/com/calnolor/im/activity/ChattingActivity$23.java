package com.calnolor.im.activity;

import android.view.View;

class ChattingActivity$23 implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingActivity$23(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        if(activity.emojiPanel.getVisibility() == View.VISIBLE)
        {
            activity.emojiPanel.setVisibility(View.GONE);
            activity.emojiContainer.setVisibility(View.GONE);
        }
    }
}
