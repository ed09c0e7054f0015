/*
 * Downloads one numbered block of a remote file into a shared local file at that block's offset,
 * resuming after the bytes already fetched. Each chunk read is written through RandomAccessFile,
 * then passed to the FileDownloader (saveProgress, then addDownloaded) and to the optional
 * listener. A static flag set by cancel() stops every running instance at its next chunk. The
 * constructor resets that flag, so building a new thread undoes an earlier cancel.
 */
package com.calnolor.im.download;

import android.content.Context;

import com.calnolor.nim.manager.SystemManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	/**
	 * Shared by all instances and checked only after a chunk is written, so a cancel takes effect
	 * once the current read returns.
	 */
	public static boolean cancelled = false;
	private URL url = null ;
	private String downloadUrl;
	private String filePath;
	private int blockSize; //  每一部分的大小
	private int threadIndex = -1;
	private int downloaded;
	private boolean finished = false;
	private int threadCount;
	private int fileSize;
	private FileDownloader downloader;
	private Context context;
	private DownloadProgressListener  listener;
	/**
	 * Static, so all instances read and write this one reference.
	 */
	private static HttpURLConnection conn = null;
	public DownloadThread(Context context,FileDownloader downloader,DownloadProgressListener  listener,
			String  downloadUrl, String filePath, 
			int blockSize, int downloaded,int threadIndex,int threadCount,int fileSize) {
		this.downloadUrl = downloadUrl;
		this.filePath = filePath;
		this.blockSize = blockSize;
		this.downloader = downloader;
		this.threadIndex = threadIndex;
		this.downloaded = downloaded;
		this.threadCount = threadCount;
		this.fileSize  = fileSize;
		this.listener = listener;
		this.context = context;
		cancelled = false;
	}
	public static void cancel(){
		cancelled = true ;
	}
    
	public void run() {
		// A block whose saved count already equals blockSize is skipped without opening a
		// connection.
		if (downloaded < blockSize) {// downloaded<blockSize 未下载完成
			InputStream inStream = null;
			RandomAccessFile threadfile = null;
				try {
					url = new URL(downloadUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15 * 1000); // 15s 连接超时
					conn.setFixedLengthStreamingMode(fileSize);
					conn.setReadTimeout(15 * 1000);
					conn.setRequestMethod("GET");
					//开始断点位置 start
					int start = blockSize * (threadIndex - 1) + downloaded;// blockSize * (threadId - 1)
					//结束断点位置 end
					int end = threadIndex != threadCount ? blockSize * threadIndex - 1 : fileSize;//如果是最后个块就等于文件的最大尺寸
					// With fileSize 1000 and 3 threads, blockSize is 334; thread 2 with 10 bytes
					// saved gets start 344 and end 667, while thread 3, the last, gets end 1000.
					conn.setRequestProperty("Ranges", "" + start + "-" + end);// 请求本线程负责的字节范围
					inStream = conn.getInputStream();
					byte[] buffer = new byte[1024 * 10];// 10k
					int offset = 0;

					String tip = "Thread " + threadIndex
							+ " start download from position " + start
							+ " end with " + end;
					threadfile = new RandomAccessFile(this.filePath, "rw");
					// The file was already sized by FileDownloader.download, so seeking to any
					// block start stays inside it.
					threadfile.seek(start);
					while ((offset = inStream.read(buffer, 0, buffer.length)) != -1) {
						threadfile.write(buffer, 0, offset);
						downloaded += offset;
						// The per-thread count is stored and persisted before the shared total
						// grows, so a restart resumes from the last written chunk.
						downloader.saveProgress(this.threadIndex, downloaded);
						// 把实时下载到的文件大小 传递到download中，这样可将多个线程的下载子进度 马上传递到主进度
						downloader.addDownloaded(offset);
						if(listener!=null) {
							listener.onProgress(downloaded);
						}
						if(cancelled){
							try {
								if (inStream != null) {
									inStream.close();
								}
								if(conn != null) {
									conn.disconnect();
								}
								threadfile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						//判断是完成下载
						if(downloaded == fileSize){
							finished = true;//表示完成下载
		        			SystemManager.getInstance().dbFactory.fileDownloadDAO.deleteProgress(downloadUrl);
							try {
								if (inStream != null) {
									inStream.close();
								}
								if(conn != null) {
									conn.disconnect();
								}
								threadfile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
				} catch (Exception e) {
					// A count of -1 marks this thread as failed.
					this.downloaded = -1;
					String tip = "Thread " + this.threadIndex + ":" +e;
				} finally {
					// Runs after a normal end, a cancel or a failure alike; streams already closed
					// inside the loop are closed again here.
					try {
						if (inStream != null) {
							inStream.close();
						}
						if(conn != null) {
							conn.disconnect();
						}
						if (threadfile != null) {
							threadfile.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
		}
	}
 
}
