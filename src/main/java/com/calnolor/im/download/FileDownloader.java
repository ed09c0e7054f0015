/*
 * Splits a remote file into equal blocks, one per thread, and coordinates DownloadThread workers
 * that write into one preallocated local file. The constructor probes the URL with a GET to learn
 * its length and work out blockSize. download() then sizes the file, seeds or reuses per-thread
 * progress, starts threads for unfinished blocks and stores the record. Threads call back into
 * saveProgress and addDownloaded, which share this object's lock, to update the progress map, the
 * database and the running total.
 */
package com.calnolor.im.download;

import android.content.Context;

import com.calnolor.nim.manager.SystemManager;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {
	private Context context;
	/**
	 * Starts from the realDownloaded value passed in and grows as threads report chunks.
	 */
	private int totalDownloaded = 0;  // 不是线程的已发，而是真正的完整子包文件总和
	private DownloadThread[] threads;// 下载线程
	private String filePath;//文件路径
	private String url;//下载的url
	private int fileSize = 0;// 文件大小
	/**
	 * Keys are 1-based thread numbers and values are bytes done in that block; the constructor
	 * replaces this map with the caller's own map object.
	 */
	private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();//负责优化保存下载信息,threadId,downedLength
	private int blockSize; // 每个线程的平均大小

	public FileDownloader(Context context,String url,String filePath, int threadcount,Map<Integer, Integer> infoMap,int realDownloaded) {
		try {
			this.context  = context;
			this.url = url;
			this.threadProgress = infoMap;
			this.totalDownloaded = realDownloaded;
			this.filePath = filePath;
			URL downUrl = new URL(this.url);
			threads = new DownloadThread[threadcount];
			HttpURLConnection conn = (HttpURLConnection) downUrl
					.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			logHeaders(conn);
			// Any status other than 200 fails the constructor.
			int responseCode = conn.getResponseCode();
			if (responseCode== 200) {
				
			}else{
				throw new RuntimeException("server no response ");
			}
			// getContentLength gives -1 when the length is unknown, which the check below rejects.
			fileSize = conn.getContentLength();// 获取文件的大小
			if (fileSize <= 0) {
				throw new RuntimeException("Unkown file size ");
			}
			// Rounds up: 1000 bytes over 3 threads leaves remainder 1, so blockSize is 333 + 1 =
			// 334 and the last block holds 332; 1000 over 4 gives exactly 250.
			blockSize = (fileSize % threads.length) == 0 ? fileSize / threads.length : fileSize/ threads.length + 1;// 设置每条线程下载的大小
		} catch (Exception e) {
			e.toString();
			throw new RuntimeException("don't connection this url");
		}
	}

	/**
	 * Walks header fields by index until getHeaderField returns null; an entry with a null key,
	 * usually the status line, is rendered without a "key:" prefix.
	 */
	private static void logHeaders(HttpURLConnection conn) {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		String headerName = null;
		for (int i = 0; (headerName = conn.getHeaderField(i)) != null; ++i) {
			headers.put(conn.getHeaderFieldKey(i), headerName);
		}
		for (Map.Entry<String, String> e : headers.entrySet()) {

			String string;

			if (e.getKey() != null) {
				string = e.getKey() + ":";
			} else {
				string = "";
			}

			string += e.getValue();

		}
	}

	/**
	 * 开始下载文件
	 * @param listener 监听下载数量的变化
	 * 如果不需要了解实时下载的数量，可以设置为null
	 * @return 已下载文件大小
	 * @throws Exception
	 */
	public final int download(DownloadProgressListener listener) throws Exception {
			try {
				// Preallocating the full length lets every thread seek straight to its block
				// start.
				RandomAccessFile randOut = new RandomAccessFile(this.filePath, "rw");// 然后往这创建空文件，也就是说，大小空间都霸占了
				if (this.fileSize > 0){
					randOut.setLength(this.fileSize);
				}
				randOut.close();
				// 没有下载记录时，初始化每个线程的已下载长度
				if(this.threadProgress.size() == 0){
					this.threadProgress.clear();
					for (int i = 0; i < threads.length; i++) {
						this.threadProgress.put(i + 1, 0);
					}
				}
				for (int i = 0; i < threads.length; i++) { // 开启线程进行下载
					// Unboxing needs an entry for every thread number 1 to n.
					int downedLength = this.threadProgress.get(i + 1);
					if (downedLength < blockSize && this.totalDownloaded < fileSize) {// 该线程未完成下载时,继续下载
						threads[i] = new DownloadThread(this.context,this,listener,this.url,this.filePath,blockSize,downedLength,i + 1,threads.length,fileSize);
						threads[i].setPriority(Thread.NORM_PRIORITY + 2);
						threads[i].start();// 启动sub线程
					} else {
						threads[i] = null;
					}
				}
				
				//初始化完成，存入数据库
				SystemManager.getInstance().dbFactory.fileDownloadDAO.insertProgress(url, this.threadProgress, this.fileSize);
			} catch (Exception e) {
				e.printStackTrace();
				e.toString();
				throw new Exception("file download fail");
			}
		// Returns the total at start time; the threads keep running after this returns.
		return this.totalDownloaded;
	}

	/** 
	 * 无论是哪条子线程下载了多少，都累加到已下载总量中
	 * @param size
	 */
	protected synchronized final void addDownloaded(int size) {
		// Synchronized because several threads add to the total at once.
		totalDownloaded += size;
	}

	/** 
	 *  更新指定线程最后下载的位置
	 * @param threadId 线程id
	 * @param pos 最后下载的位置
	 */
	protected synchronized final void saveProgress(int threadId, int pos) {
		// The whole map is written to the database after every chunk from any thread.
		this.threadProgress.put(threadId, pos);//把指定线程ID的线程赋予最新的下载长度，以前的会被覆盖掉
		SystemManager.getInstance().dbFactory.fileDownloadDAO.saveProgress(url,  this.threadProgress);//实时更新数据库的下载信息
	}
}
