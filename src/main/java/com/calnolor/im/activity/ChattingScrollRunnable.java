/*
 * Calls setSelection on the activity's list with the stored position when run, scrolling that row
 * to the top.
 */
package com.calnolor.im.activity;

class ChattingScrollRunnable implements Runnable
{
    final ChattingActivity activity;
    private final int position;
    ChattingScrollRunnable(ChattingActivity activity, int position)
    {
        this.activity= activity;
        this.position = position;
    }

    public void run()
    {
        activity.listView.setSelection(position);
    }
}
