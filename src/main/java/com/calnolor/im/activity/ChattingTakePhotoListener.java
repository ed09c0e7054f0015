/*
 * Starts photo capture through ImageFileManager, stores the returned path in takenPhotoPath, and
 * replays the attach click so the toggle hides the panel.
 */
package com.calnolor.im.activity;

import android.view.View;

import com.calnolor.im.file.ImageFileManager;

class ChattingTakePhotoListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingTakePhotoListener(ChattingActivity activity)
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
