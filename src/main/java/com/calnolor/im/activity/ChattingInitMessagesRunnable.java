/*
 * Calls the activity's initMessages on whichever thread runs this runnable.
 */
package com.calnolor.im.activity;

class ChattingInitMessagesRunnable implements Runnable
{
    final ChattingActivity activity;

    ChattingInitMessagesRunnable(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void run()
    {
        activity.initMessages();
    }
}
