package com.calnolor.im.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calnolor.im.download.FileDownloader;
import com.calnolor.nim.manager.SystemManager;

import java.io.File;
import java.io.IOException;

/**
 * Downloads into the image directory with FileDownloader. Failures, including a bad file name, are
 * reported as what 22.
 */
class ImageFileManager$3 extends Thread {
	final ImageFileManager manager;
	private final boolean isBig;
	private final String fileName;
	private final String url;
	private final int threadcount;
	private final Context context;
	private final Handler handler;

	ImageFileManager$3(ImageFileManager manager, String fileName, String url, Context context, Handler handler) {
		this.manager = manager;
		// isBig is always false, so the large path is always chosen.
		this.isBig = false;
		this.fileName = fileName;
		this.url = url;
		this.threadcount = 1; // 设置线程的个数
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String path = isBig ? ImageFileManager.getSmallPath(fileName) : ImageFileManager.getLargePath(fileName); // 存储路径
			// Rejects names that resolve outside the image directory, for example through ../
			// segments.
			if (!isInsideImageDir(path)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			manager.totalSize = SystemManager.getInstance().dbFactory.fileDownloadDAO.getFileSize(url);
			// pageSizes is filled here before it is passed on, so earlier progress is resumed.
			int downloadSize = manager.getDownloadedSize(url, threadcount);
			FileDownloader loader = new FileDownloader(context, url, path, threadcount, manager.pageSizes, downloadSize); // 初始化一个FileDownloader对象
			loader.download(new ImageFileManager$3$1(this, url, handler));
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 22;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	private static boolean isInsideImageDir(String path) throws IOException {
		// getLargePath("") gives a file inside the image directory, and its parent is the
		// directory itself.
		File base = new File(ImageFileManager.getLargePath("")).getParentFile().getCanonicalFile();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as Image2 from passing the prefix test.
		return target.startsWith(base.getPath() + File.separator);
	}
}
