/*
 * Singleton that downloads audio files to external storage and holds the player, timer and
 * sound-pool state that its playback listeners share through their owner reference. downloadAudio
 * streams a URL-encoded path from a fixed server into a fresh timestamp-named .amr file under
 * /Audio. Once playback is prepared, it starts and a timer posts a 0 to 4 tick to the handler
 * every 500 ms. On completion the timer stops, a message with obj 4 is sent, and a sound is loaded
 * and then played. On error the player is dropped and the timer stopped. The handler must be set
 * before playback, since the listeners use it without a null check.
 */
package com.calnolor.im.file;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.calnolor.im.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * 实现音频文件管理和提供播放控制
 */
public class AudioFileManager {
	private static final String				TAG					= AudioFileManager.class.getSimpleName();
	private static AudioFileManager			instance			= null;
	
	/** 录音器 */
	private MediaRecorder					recorder			= null;
	/** 播放器 */
	MediaPlayer								player				= null;

	/** 语音特效 */
	SoundPool								soundPool			= null;
	
	/** 消息循环体 */
	Handler									handler				= null;
	
	/**
	 * The "what" code copied into every message sent to the handler.
	 */
	int										messageWhat			= 0;
	
	/** 播放进度刻度 */
	int										progressTick		= 0;
	
	/** 播放进度定时器 */
	Timer									playingTimer		= null;
	/**
	 * Replaced with a new task each time playback is prepared.
	 */
	TimerTask								playingTask			= null;
	
	private AudioFileManager() {
		super();
		// A single stream on the system stream type, with source quality 10.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AudioFileManager getInstance() {
		if (instance == null) {
			instance = new AudioFileManager() ;
		}
		return instance;
	}
	
	
	
	public  static  String  downloadAudio(String  audioHttp)  throws IOException{
		URL myFileUrl= null;
		File directory = null ;  
        InputStream is = null;
        FileOutputStream fos = null;  
        // The audio path is URL-encoded as UTF-8 and sent as the file query parameter.
        myFileUrl= new URL("http://203.0.113.10:8089/manager/dwn/11111?file="+URLEncoder.encode(audioHttp, "UTF-8"));  
        String state = Environment.getExternalStorageState();//获取SDCard状态
        // When storage is not mounted, nothing is fetched and null is returned.
        if (state.equals(Environment.MEDIA_MOUNTED)) {//判断SDCard的登载状态
            File sdCardFile = Environment.getExternalStorageDirectory();//获取SDCard的目录
            String path=sdCardFile.getPath()+"/Audio/";
            directory = new File(path);//创建文件目录
            if (!directory.exists()) {
                    directory.mkdirs();
            }
            // Names come from the current second; a numeric suffix is added when that name is
            // already taken.
            String fileName = createFileName();
            File audioFile = new File(directory, fileName);
            // createNewFile returns false when the name already exists, so NAME.amr leads to
            // NAME_1.amr, then NAME_2.amr, until one is free.
            for (int i = 1; !audioFile.createNewFile(); i++) {
                    audioFile = new File(directory, fileName.replace(".amr", "_" + i + ".amr"));
            }
            String filePath = audioFile.getPath();//组成音频文件路径
            is = myFileUrl.openConnection().getInputStream();  
            byte[] buffer = new byte[1024 * 10];  
            int len; 
            // Writes over the empty file just reserved by createNewFile.
            fos = new FileOutputStream(filePath);  
            while ((len = is.read(buffer)) != -1) {  
                    fos.write(buffer, 0, len);  
            }
            fos.close();
            is.close();
            return filePath;
        }
        return null;
	}
	
	
	public static void release() {
	}
	
	public static String createFileName() {
		Date date = new Date();
		// yyyyMMddHHmmss gives a 14-digit name, so two calls in the same second produce the same
		// name.
		String str = DateUtil.formatDate(date, "yyyyMMddHHmmss");
		return str +".amr";
	}

	/** 声音播放 */
	static class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
		AudioFileManager owner;
		PlayOnPreparedListener(AudioFileManager owner) {
			this.owner = owner;
		}
		public void onPrepared(MediaPlayer mp) {
			// The timer below is started even when the player reference was cleared.
			if(owner.player!=null)
				owner.player.start();
			owner.playingTimer = new Timer();
			owner.playingTask = new PlayingTimerTask(owner);
			// No initial delay, then one tick every 500 ms.
			owner.playingTimer.schedule(owner.playingTask, 0, 500);
		}
	}

	static class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

		AudioFileManager owner;
		private Context context;

		PlaybackCompletionListener(AudioFileManager owner, Context context)
		{
			this.owner = owner;
			this.context = context;
		}

		public void onCompletion(MediaPlayer player)
		{
			// Cancelling the timer here depends on onPrepared having created it first.
			this.owner.player = null;
			this.owner.playingTimer.cancel();
			Message message = new Message();
			message.what = this.owner.messageWhat;
			message.obj = Integer.valueOf(4);
			this.owner.handler.sendMessage(message);
			// load runs asynchronously and returns an id at once; the sound is played only from
			// the load-complete listener.
			final int soundId = this.owner.soundPool.load(this.context, 2131099650, 0);
			this.owner.soundPool.setOnLoadCompleteListener(new PlayLoadedSoundListener(this, soundId));
		}
	}

	static class PlayLoadedSoundListener implements android.media.SoundPool.OnLoadCompleteListener {
		private final int loadedSoundId;
		final PlaybackCompletionListener owner;

		PlayLoadedSoundListener(PlaybackCompletionListener completionListener, int soundId)
		{
			this.owner = completionListener;
			this.loadedSoundId = soundId;
		}

		public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
		{
			// Plays the id captured at load time rather than the sampleId argument: left volume
			// 2.0, right 1.0, no loop, rate 1.4.
			this.owner.owner.soundPool.play(this.loadedSoundId, 2.0F, 1.0F, 0, 0, 1.4F);
		}
	}

	static class PlaybackErrorListener implements android.media.MediaPlayer.OnErrorListener {
		AudioFileManager owner;
		PlaybackErrorListener(AudioFileManager owner) {
			this.owner = owner;
		}
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			this.owner.player = null;
			// An error before onPrepared comes while no timer has been made yet.
			if (this.owner.playingTimer != null)
				this.owner.playingTimer.cancel();
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	}

	/** 播放定时器任务 */
	public static class PlayingTimerTask extends TimerTask {
		public PlayingTimerTask(AudioFileManager manager) {
			super();
			this.manager = manager;
		}

		final AudioFileManager manager;


		public void run() {
			Message message = new Message();
			message.what = manager.messageWhat;
			message.obj = manager.progressTick;
			manager.handler.sendMessage(message);
			// Cycles 0, 1, 2, 3, 4 and back to 0; each message carries the value before this step,
			// and the count is not reset between plays.
			manager.progressTick = (manager.progressTick+1)%5;
		}
	}
}
