/*
 * Closes the attachment panel by replaying a click on the activity's attach button, so the toggle
 * listener bound to that button decides the new visibility.
 */
package com.calnolor.im.activity;

import android.view.View;

class ChattingAttachCloseListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingAttachCloseListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        activity.attachButton.performClick();
    }
}
