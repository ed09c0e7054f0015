package com.calnolor.im.activity;

class ChattingActivity$3 implements Runnable
{
    final ChattingActivity activity;

    ChattingActivity$3(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void run()
    {
        activity.initMessages();
    }
}
