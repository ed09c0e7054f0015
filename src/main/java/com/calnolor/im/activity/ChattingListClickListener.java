/*
 * When a row of the message list is tapped, hides the soft keyboard and closes the emoji and
 * attachment panels if they are open. The panels are closed by replaying clicks on their toggle
 * buttons, so the toggle listeners remain the one place that changes their visibility.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

//点击消息列表时收起键盘、表情和附件面板
class ChattingListClickListener implements AdapterView.OnItemClickListener
{
    final ChattingActivity activity;

    ChattingListClickListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Log.d(ChattingActivity.TAG, "[onItemClick] 历史记录列表被点击!");
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);            
        if(activity.emojiPanel.getVisibility() == View.VISIBLE)
        {
            // Clicking the toggle while the panel is visible takes its hide branch.
            activity.emojiToggleButton.performClick();
        }

        LinearLayout attach_layout = (LinearLayout) activity.findViewById(R.id.attach_layout);

        if(attach_layout.getVisibility()==View.VISIBLE)
        {
            // The attach toggle likewise hides the layout it finds visible.
            activity.attachButton.performClick();
        }
    }
}
