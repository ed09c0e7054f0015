package com.calnolor.im.activity;

import android.view.ViewTreeObserver;

class ChattingActivity$sendMessageToXmpp$2 implements ViewTreeObserver.OnPreDrawListener
{
    final ChattingSendMessageToXmpp sendTask;
    private final int position;

    ChattingActivity$sendMessageToXmpp$2(ChattingSendMessageToXmpp _sendTask, int position)
    {
        this.sendTask= _sendTask;
        this.position = position;
    }

    public boolean onPreDraw()
    {
        if (sendTask.activity.listView.getFirstVisiblePosition() == position)
        {
            sendTask.activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }

        return false;
    }
}
