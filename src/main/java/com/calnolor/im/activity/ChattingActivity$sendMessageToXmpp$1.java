package com.calnolor.im.activity;

class ChattingActivity$sendMessageToXmpp$1 implements Runnable
{
    final ChattingSendMessageToXmpp sendTask;
    private final int position;

    ChattingActivity$sendMessageToXmpp$1(ChattingSendMessageToXmpp _sendTask, int position)
    {
        this.sendTask= _sendTask;
        this.position = position;
    }

    public void run()
    {
        sendTask.activity.listView.setSelection(position);
    }
}
