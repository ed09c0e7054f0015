package com.calnolor.im.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ChattingEmojiToggleListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingEmojiToggleListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View paramView)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(activity.attachButton.getWindowToken(), 0);     
        if (activity.emojiPanel.getVisibility() == View.GONE) {

            activity.emojiPanel.setVisibility(View.VISIBLE);
            activity.emojiContainer.setVisibility(View.VISIBLE);
        } else if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
            activity.emojiPanel.setVisibility(View.GONE);
            activity.emojiContainer.setVisibility(View.GONE);
        }
        activity.emojiGrid1.setOnItemClickListener(new ChattingActivity$24$ItemClickListener(this)); // 表情单击监听
        activity.emojiGrid2.setOnItemClickListener(new ChattingActivity$24$ItemClickListener(this));
        activity.emojiGrid3.setOnItemClickListener(new ChattingActivity$24$ItemClickListener(this));
        activity.emojiGrid4.setOnItemClickListener(new ChattingActivity$24$ItemClickListener(this));
    }
}
