package com.calnolor.im.activity;

class ChattingActivity$LocalAsyncTask$1 implements Runnable
{
    final ChattingLocalAsyncTask task;
    private final int position;
    ChattingActivity$LocalAsyncTask$1(ChattingLocalAsyncTask _task, int position)
    {
        this.task= _task;
        this.position = position;
    }

    public void run()
    {
        task.activity.listView.setSelection(position);
    }
}
