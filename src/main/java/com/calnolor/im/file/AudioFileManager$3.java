package com.calnolor.im.file;

import android.media.MediaPlayer;

class AudioFileManager$3 implements android.media.MediaPlayer.OnErrorListener {
    AudioFileManager owner;
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
      // Returning true marks the error handled, so onCompletion is not called and no end message
      // is sent.
      this.owner.player = null;
      this.owner.playingTimer.cancel();
      return true;
    }
  }
