package com.calnolor.im.activity;

class ChattingActivity$27 implements Runnable
{
    final ChattingActivity activity;
    private final int position;
    ChattingActivity$27(ChattingActivity activity, int position)
    {
        this.activity= activity;
        this.position = position;
    }

    public void run()
    {
        activity.listView.setSelection(position);
    }
}
