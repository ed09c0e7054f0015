package com.calnolor.im.file;

import android.media.SoundPool;

class AudioFileManager$2$1 implements android.media.SoundPool.OnLoadCompleteListener {
    private final int loadedSoundId;
    final AudioFileManager$2 owner;

    /**
     * soundId is the id returned by load, kept so the completed sound can be played.
     */
    AudioFileManager$2$1(AudioFileManager$2 completionListener, int soundId)
    {
      this.owner = completionListener;
      this.loadedSoundId = soundId;
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
      // Plays the id saved at load time, not sampleId, and ignores status, so it runs even if
      // loading failed.
      this.owner.owner.soundPool.play(this.loadedSoundId, 2.0F, 1.0F, 0, 0, 1.4F);
    }
  }
