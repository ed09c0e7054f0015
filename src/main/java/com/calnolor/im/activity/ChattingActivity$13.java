package com.calnolor.im.activity;

import android.view.View;

import com.calnolor.im.file.ImageFileManager;

class ChattingActivity$13 implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingActivity$13(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        ImageFileManager.getInstance();
        activity.takenPhotoPath = ImageFileManager.takePhoto(activity);
        activity.attachButton.performClick();
    }
}
