/*
 * Launches image picking through ImageFileManager, then replays the attach button click so the
 * toggle hides the attachment panel.
 */
package com.calnolor.im.activity;

import android.view.View;

import com.calnolor.im.file.ImageFileManager;

class ChattingPickImageListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingPickImageListener(ChattingActivity activity)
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
