package com.jalvilio;

/**
 * 任务所属的工程(记录任务日志)
 */
public class TaskProject {

	public void log(String message) {
		// Goes to logcat only, under the tag TaskProject; nothing is stored.
		android.util.Log.d("TaskProject", message);
	}
}
