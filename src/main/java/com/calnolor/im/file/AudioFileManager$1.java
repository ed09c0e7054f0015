package com.calnolor.im.file;

import android.media.MediaPlayer;

import java.util.Timer;

/** 声音播放 */
class AudioFileManager$1 implements MediaPlayer.OnPreparedListener {
    AudioFileManager owner;
    public void onPrepared(MediaPlayer mp) {
            // The timer is started even when player is null.
            if(owner.player!=null)
                    owner.player.start();
            owner.playingTimer = new Timer();
            owner.playingTask = new AudioFileManager$PlayingTimerTask(owner);
            // Ticks every 500 ms, starting immediately.
            owner.playingTimer.schedule(owner.playingTask, 0, 500);
    }
}
