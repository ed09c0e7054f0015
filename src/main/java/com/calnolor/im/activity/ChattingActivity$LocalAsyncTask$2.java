package com.calnolor.im.activity;

import android.view.ViewTreeObserver;

//加载更多消息后位置移至加载前的第一条所在位置
class ChattingActivity$LocalAsyncTask$2 implements ViewTreeObserver.OnPreDrawListener
{
    final ChattingLocalAsyncTask task;
    private final int position;
    ChattingActivity$LocalAsyncTask$2(ChattingLocalAsyncTask _task, int postion)
    {
        this.task= _task;
        this.position = postion;
    }

    public boolean onPreDraw()
    {
        if (task.activity.listView.getFirstVisiblePosition() == position
                || task.activity.listView.getLastVisiblePosition() >= task.activity.listView.getCount() - 1)
        {
            task.activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
        return false;
    }
}
