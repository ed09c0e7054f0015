/*
 * Single-callback listener that receives the path of a finished recording.
 */
package com.calnolor.jttxl.ui.dialog;

public interface IRecordLisener {
	/**录音完成后回调，path=null，表示没有录到音*/
	abstract void onSuccess(String path);
}
