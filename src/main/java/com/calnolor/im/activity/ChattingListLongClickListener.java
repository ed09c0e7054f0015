/*
 * Opens the copy and delete dialog for a long-pressed message row.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;

class ChattingListLongClickListener implements AdapterView.OnItemLongClickListener
{
    final ChattingActivity activity;

    ChattingListLongClickListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // One is subtracted from the row position to get the index into activity.messages, so row
        // 3 maps to message 2.
        ChattingOnItemLongClickDialog onItemLongClickDialog = new ChattingOnItemLongClickDialog(activity, activity, position-1);
        onItemLongClickDialog.show();
        // Returning false leaves the event unconsumed, so a normal click may follow.
        return false;
    }
}
