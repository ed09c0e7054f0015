package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;

class ChattingActivity$6 implements AdapterView.OnItemLongClickListener
{
    final ChattingActivity activity;

    ChattingActivity$6(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        ChattingActivity$OnItemLongClickDialog onItemLongClickDialog = new ChattingActivity$OnItemLongClickDialog(activity, activity, position-1);
        onItemLongClickDialog.show();
        return false;
    }
}
