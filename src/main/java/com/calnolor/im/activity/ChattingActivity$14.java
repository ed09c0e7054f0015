package com.calnolor.im.activity;

class ChattingActivity$14 extends Thread
{
    final ChattingActivity activity;

    ChattingActivity$14(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void run()
    {
        try
        {
            String mobile = ChattingActivity.sqlTemplate.getCurrentMobile();
            activity.multiUserChat.join(mobile);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
