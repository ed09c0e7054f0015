/*
 * Joins the activity's multi-user chat room on a background thread, using the current user's
 * mobile number from the database as nickname; any failure is only printed.
 */
package com.calnolor.im.activity;

class ChattingJoinRoomThread extends Thread
{
    final ChattingActivity activity;

    ChattingJoinRoomThread(ChattingActivity activity)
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
