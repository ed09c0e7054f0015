package com.calnolor.im.file;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;

class AudioFileManager$2 implements MediaPlayer.OnCompletionListener {
    
  AudioFileManager owner;
  private Context context;
    public void onCompletion(MediaPlayer player)
    {
      // Cleared first so other code sees playback as over before the notification goes out.
      this.owner.player = null;
      this.owner.playingTimer.cancel();
      Message message = new Message();
      message.what = this.owner.messageWhat;
      // 4 is sent as the message object; the progress ticks only reach 0 to 3... no, 0 to 4, so
      // the handler must tell it apart by other means.
      message.obj = Integer.valueOf(4);
      this.owner.handler.sendMessage(message);
      // The load-complete listener is set after load starts; it is shared by the pool and replaced
      // on each completion.
      final int soundId = this.owner.soundPool.load(this.context, 2131099650, 0);
      this.owner.soundPool.setOnLoadCompleteListener(new AudioFileManager$2$1(this, soundId));
    }
  }
