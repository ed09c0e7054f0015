/*
 * Hides the emoji panel and its container when the panel is visible; otherwise the click does
 * nothing.
 */
package com.calnolor.im.activity;

import android.view.View;

class ChattingHideEmojiListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingHideEmojiListener(ChattingActivity activity)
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
