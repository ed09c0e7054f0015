package com.calnolor.nim.activity.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

// 触摸列表时让列表获取焦点，使输入框失去焦点
  class FriendCircleListAdapter$CommentClickListener$1
      implements android.view.View.OnTouchListener
  {

    /**
     * Touch listener on the main list that takes focus away from the comment input.
     */
    final FriendCircleListAdapter$CommentClickListener listener;
    private final ListView listView;

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.requestFocus();
        // Returning false lets the list go on to handle the touch normally, such as scrolling.
        return false;
    }

    FriendCircleListAdapter$CommentClickListener$1(FriendCircleListAdapter$CommentClickListener friendcirclelistadapter$commentclicklistener, ListView listview)
    {
        listener = friendcirclelistadapter$commentclicklistener;
        listView = listview;
    }
}
