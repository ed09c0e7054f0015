/*
 * Shows or hides the attachment layout on each click, looking it up in the activity's view tree
 * every time and flipping it between visible and gone.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.LinearLayout;

class ChattingAttachToggleListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingAttachToggleListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        LinearLayout attachLayout = (LinearLayout)activity.findViewById(R.id.attach_layout);

        // Any state other than visible, including invisible, leads to showing the layout.
        if(attachLayout.getVisibility() == View.VISIBLE)
        {
            attachLayout.setVisibility(View.GONE);
        }
        else
        {
            attachLayout.setVisibility(View.VISIBLE);
        }
    }
}
