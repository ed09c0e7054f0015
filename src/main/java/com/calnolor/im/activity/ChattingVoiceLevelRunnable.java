/*
 * Reads the recorder amplitude, shows it as a level, and schedules activity.updateRunnable 400 ms
 * later, so updates repeat while that runnable keeps being posted.
 */
package com.calnolor.im.activity;

class ChattingVoiceLevelRunnable implements Runnable
{
    final ChattingActivity activity;

    ChattingVoiceLevelRunnable(ChattingActivity activity)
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
