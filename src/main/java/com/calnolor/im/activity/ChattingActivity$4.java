package com.calnolor.im.activity;

class ChattingActivity$4 implements Runnable
{
    final ChattingActivity activity;

    ChattingActivity$4(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void run()
    {
      double amp = activity.voiceRecorder.getAmplitude();
      ChattingActivity.showVoiceLevel(activity, amp);
      activity.handler.postDelayed(activity.updateRunnable, 400);
    }
}
