package com.calnolor.im.download;

 /**
  * Called from the download threads themselves, not the UI thread, once per buffer written.
  */
 public  interface DownloadProgressListener {
 	/** 实时显示下载进度
 	 * @param receivedBytes 当前线程已下载的字节数
 	 * */
 public void onProgress(int receivedBytes);
 }
