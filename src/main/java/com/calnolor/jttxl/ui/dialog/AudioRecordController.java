/*
 * Records AMR clips in the h5voice folder, naming each with a prefix and a timestamp, and prunes
 * old clips. startRecord discards any clip still in progress, starts a new AudioRecorder and may
 * trigger cleanup. stopRecord ends the clip and returns its path. startTimedRecord adds a Timer
 * that stops after a set number of seconds and passes the path to the listener.
 */
package com.calnolor.jttxl.ui.dialog;

import android.content.Context;

import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.ui.im.util.AudioRecorder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于录音的控制类
 */
public class AudioRecordController {
    private Timer timer;
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmssSSSS");//防止同一时间，录音保存到相同的名字
	private String prefix,separator="&_#_&",folder="h5voice/";
	private AudioRecorder recorder;
	private int minSize=16*1024*1024;         //录音文件夹大小达到这个值时，会对历史录音尝试删除
	
	private IRecordLisener listener;

	public void startRecord(Context context) {
		if (recorder != null) {
			String path=stopRecord();
			if (path!=null){
				FileUtils.deleteQuietly(new File(path));
			}
		}

		// The name is folder, prefix, separator and timestamp, so cleanup can split on the
		// separator and parse the last part back into a time. A null prefix puts the text null
		// into the name.
		recorder = new AudioRecorder(context, folder + prefix +separator+ dateFormat.format(new Date())+ ".amr");
		if (!recorder.IS_ERROR) {
			recorder.start();
		}

		deleteOldRecords();
	}
	
	/** 清理历史文件 */
	private void deleteOldRecords(){
		final File voiceDir=new File(Constant.getUserRootPath() + ".voice/" + folder);
		final String format = ".amr";
		// Cleanup runs only when the length reported for the directory reaches minSize, 16 MiB.
		if (voiceDir.exists() && voiceDir.length()>=minSize){  //文件夹占用空间接近危险值，再清理文件 
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					Calendar calendar=Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-2);  //两天前的
					
					// A file whose name has no separator or no parseable time is deleted, as is
					// any clip dated before the cutoff two days back.
					for (File file : voiceDir.listFiles()) {
						String[] temp = file.getAbsolutePath().split(separator);
						String timeStr=temp[temp.length-1].replace(format, "");
						//若timeStr解析不出时间(说明不是使用此类保存的), 则删除之。timeStr解析出时间，并小于给定时间，则删除之
						Date temTime=null;
						try{
							temTime=dateFormat.parse(timeStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						if (temTime==null || temTime.before(calendar.getTime())){
							file.delete();
						}
						
					}
				}
					
			}).start();
		}
		
	}

	/**
	 * 开始录音，sec秒后自动停止并回调监听器
	 */
	public void startTimedRecord(Context context, int sec) {
		startRecord(context);
		timer = new Timer();
		// Runs on the Timer thread, so the listener is called off the main thread; path is null if
		// stopRecord was already called.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				String path=stopRecord();
				if (listener!=null){
					listener.onSuccess(path);
				}
			}

		}, sec * 1000);
	}

	/**停止录音并且返回录音文件路径，若当前没有在录音，则返回null*/
	public String stopRecord() {
	    String path=null;
		if (recorder != null) {
			if (timer != null)
				timer.cancel();
			timer = null;
			path=recorder.path;
			recorder.stop();
			recorder = null;
		}
		return path;
	}

	/**设置文件名字的前缀*/
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**录音成功监听器，onSuccess()中没有文件返回代表没有录到音*/
	public void setRecordListener(IRecordLisener listener) {
		this.listener = listener;
	}
}
