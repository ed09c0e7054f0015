package com.calnolor.im.file;

import android.os.Message;

import java.util.TimerTask;

/** 播放定时器任务 */
public class AudioFileManager$PlayingTimerTask extends TimerTask {
    public AudioFileManager$PlayingTimerTask(AudioFileManager manager) {
		super();
		this.manager = manager;
	}
    
	final AudioFileManager manager;


	public void run() {
            Message message = new Message();
            message.what = manager.messageWhat;
            message.obj = manager.progressTick;
            manager.handler.sendMessage(message);
           // Cycles 0 to 4, so each tick sent is one of five values.
           manager.progressTick = (manager.progressTick+1)%5; 
    }
}
