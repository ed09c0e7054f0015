package com.calnolor.im.activity;

import android.view.View;

import com.calnolor.im.file.ImageFileManager;

class ChattingActivity$12 implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingActivity$12(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        ImageFileManager.getInstance();
        ImageFileManager.pickImage(activity);
        activity.attachButton.performClick();
    }
}
