/*
 * Manages chat images on external storage: it builds paired _LARGE/_SMALL file paths in one image
 * directory, launches the camera and gallery pickers, writes thumbnails and compressed JPEG
 * copies, and moves files over HTTP. Static helpers work synchronously, and downloadFile and
 * uploadFile report failure as the string "false". Uploads run on FixedLengthUploadThread, which
 * fills a shared ChatMsgViewAdapter.UploadRunnable and posts it to the caller's Handler. Downloads
 * run on DownloadImageThread, which resumes from progress stored by fileDownloadDAO through the
 * instance fields pageSizes and totalSize. PercentProgressListener then turns byte counts into
 * percent messages against totalSize.
 */
package com.calnolor.im.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.calnolor.im.activity.ChatMsgViewAdapter;
import com.calnolor.im.download.DownloadProgressListener;
import com.calnolor.im.download.FileDownloader;
import com.calnolor.im.util.DateUtil;
import com.calnolor.nim.manager.SystemManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFileManager {
	
	private static final String TAG = ImageFileManager.class.getSimpleName();
	
	private static ImageFileManager instance = null;
	
	/**
	 * Bytes already downloaded per download thread, keyed from 1; getDownloadedSize fills it from
	 * stored progress and DownloadImageThread hands it to FileDownloader.
	 */
	Map<Integer, Integer> pageSizes = new ConcurrentHashMap<Integer, Integer>();
	
	/**
	 * Full file size from fileDownloadDAO; it is set before a download starts and used by
	 * PercentProgressListener as the percent denominator.
	 */
	int totalSize = 0 ;
	
	private ImageFileManager() {
	}
	
	public static ImageFileManager getInstance() {
		
		if (instance == null) {
			return new ImageFileManager();
		}
		return instance;
	}

	/**
	 * 合并数据库中记录的各线程已下载大小，返回前 threadCount 个线程的已下载总量
	 */
	int getDownloadedSize(String url, int threadCount) {
		int downloadSize = 0;
		// Stored entries overwrite any earlier values kept in pageSizes under the same thread
		// keys.
		Map<Integer, Integer> sizes = SystemManager.getInstance().dbFactory.fileDownloadDAO.loadProgress(url);
		if (sizes.size() > 0) {
			for (Map.Entry<Integer, Integer> entry : sizes.entrySet()) {
				this.pageSizes.put(entry.getKey(), entry.getValue());
			}
		}
		
		if (this.pageSizes.size() != 0) {
			// Sums keys 1 to threadCount, so every one of those keys must be present once the map
			// is non-empty; a missing key unboxes null and throws. With threadCount 1 and {1=4096}
			// the result is 4096.
			for (int j = 0; j < threadCount; j++) {
				downloadSize += this.pageSizes.get(j + 1);
			}
			return downloadSize;
		}
		// No stored or earlier progress means the download starts from byte 0.
		return 0;
	}

	/**
	 * 生成缩略图
	 * @return
	 */
	public static String createThumbnail(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//只读取原图的尺寸
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight, so the sample
		// size can be chosen before any pixels are loaded.
		BitmapFactory.decodeFile(path,options);
		//得到预设的缩小比例（按较短的边计算）
		options.inSampleSize = options.outWidth > options.outHeight ? (int)(options.outHeight/80f):(int)(options.outWidth/80f);
		//比例不大于0时取1
		if(options.inSampleSize <=0 ) options.inSampleSize = 1;
		options.inJustDecodeBounds = false;//真正的读取图片
		// A path ending in _LARGE keeps its pairing, so ".../img_X_LARGE.IMG" gets
		// ".../img_X_SMALL.IMG". Any other path gets a new timestamp name in the image directory.
		String smallPath = path.contains("_LARGE") ? path.replace("_LARGE", "_SMALL") : getSmallPath(generateImageName());
		// For a 1600x1200 source the shorter edge gives 1200/80 = 15. The decoder rounds that down
		// to a power of two, 8, and yields about 200x150.
		Bitmap bmp = BitmapFactory.decodeFile(path, options);  // 读出图片
		File smallImage = new File(smallPath);
		try {
			FileOutputStream out = new FileOutputStream(smallImage);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write yields null, not the string "false" used by downloadFile.
			return null;
		}
		return smallImage.getPath();
	}
	
	/**
	 * 下载文件
	 * @param path
	 * @param savePath
	 * @return
	 */
	public static String downloadFile(String path, String savePath) {
		
		// Streams the response body in 10 KB chunks into savePath, first deleting any file already
		// there, so an earlier copy never survives a new attempt.
		try {
			URL url = new URL(path);
			URLConnection connection = url.openConnection();
	         
		    InputStream in = connection.getInputStream();
		    byte[] buffer = new byte[1024*10];
		    int bytesRead = 0;
		    File file=new File(savePath);
			if(file.exists()){
				file.delete();
			}
			   file.createNewFile();
		    FileOutputStream fo = new FileOutputStream(file);
		      	connection.getContentLength();
		    while ((bytesRead = in.read(buffer)) != -1) {
		    	fo.write(buffer, 0, bytesRead);
		    	fo.flush();
		    }
			
			fo.close();
			in.close();
			// An empty body counts as failure: the empty file is removed so it is not later taken
			// for a valid image.
			if (file.length() == 0) {
				file.delete();
				return "false";
			}
			return savePath;
        } catch (Exception e) {
        	e.printStackTrace();
			// Any exception also returns "false". Callers such as DownloadFileRunnable compare
			// against that string rather than checking for null.
			return "false";
		}
	}
	
	//选择图片按钮点击
	public static void pickImage(Activity activity) {
		Intent it = new Intent(Intent.ACTION_PICK);
		it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");// 设置类型，我这里是任意类型，任意后缀的可以这样写。
		// The chosen image comes back through the activity's onActivityResult under request code
		// 25.
		activity.startActivityForResult(it, 25);
	}

	/**
	 * 生成图片文件名
	 */
	private static  String generateImageName() {
		// The name has one-second resolution, so two calls in the same second produce the same
		// name and thus the same paths.
		return "img_" + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
	}
	
	/**
	 * 拍照并返回存储路径
	 * @param activity
	 * @return
	 */
	public static String takePhoto(Activity activity) {
		String largePath = getLargePath(generateImageName());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo straight to largePath. The file only exists once
		// the activity gets its result for request code 24.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(largePath)));
		activity.startActivityForResult(cameraIntent, 24);
		// The path is returned before the photo exists, so the caller must keep it until that
		// result arrives.
		return largePath;
	}

	/**
	 * get imageName from path
	 * @return
	 */
	public static String getImageName(String path) {
		int start = path.lastIndexOf("/");
		if (start != -1) {
			// Strips the size suffix, so "/dir/img_1_LARGE.IMG" gives "img_1". The unescaped dot
			// in the pattern matches any character.
			return path.substring(start + 1).replaceAll("(_LARGE|_SMALL).IMG", "");
		}
		// A path without a slash is returned unchanged, suffix included.
		return path;
		
	}
	
	/**
	 * Re-encodes the image at path as JPEG quality 50 into the large path for imageName. If that
	 * file already exists, no work is done and its path is returned as is.
	 */
	public static String saveCompressedBitmap(String path, String imageName) {
		try {
			String largePath = ImageFileManager.getLargePath(imageName);
			//file is not exist
			if (!new File(largePath).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			FileOutputStream outStream = new FileOutputStream(largePath);
			BufferedOutputStream bos = new BufferedOutputStream(outStream);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			bos.flush();
			bos.close();
			outStream.close();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			}
	        return largePath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * get image store dir
	 */
	private static String getImageDir() {
		String str = Environment.getExternalStorageDirectory() + "/Jttxl/Image/";
		// Every path getter runs this, so the directory exists before any file is written to it.
		new File(str).mkdirs();
		return str;
	}
		
	/**
	 * get image largepath according to imagename
	 * @param imageName
	 * @return
	 */
	public static String getLargePath(String imageName) {
		// isInsideImageDir calls this with "" and takes the parent to find the image directory
		// itself.
		return new StringBuilder(getImageDir()).append(imageName).append("_LARGE.IMG").toString();
	}
	
	/**
	 * get image smallpath according to imagename
	 * @param imageName
	 * @return
	 */
	public static String getSmallPath(String imageName) {
		return new StringBuilder(getImageDir()).append(imageName).append("_SMALL.IMG").toString();
	}
	
	/**
	 * 富媒体上传,采取普通方式实现
	 * @param uploadURL
	 * @param largeFile
	 */
	public static String uploadFile(String uploadURL, String largeFile) {
		String responseMsg = "false";
		try {
			URL url = new URL(uploadURL);
			URLConnection conn = url.openConnection();
			// Enabling output on an HTTP connection makes the request a POST whose body is the raw
			// file bytes.
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			FileInputStream fis = new FileInputStream(new File(largeFile));
			fis.available();
			byte[] buffer = new byte[1024*10];
			int read = -1;
			while((read = fis.read(buffer)) > 0) {
				os.write(buffer, 0, read);
			}
		    fis.close();
		    os.flush();
		    os.close();
			
		    // Reading the response completes the exchange; the server's reply text becomes the
		    // return value.
		    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			StringBuffer str = new StringBuffer();
			while ((read = in.read(buffer)) != -1) {
				str = str.append(new String(buffer, 0, read));
			}
			responseMsg = str.toString();
			in.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			responseMsg = "false";
		} 
		
		return responseMsg;
	}
		
	/**
	 * 富媒体文件上传
	 */
	public final void uploadImage(final String uploadURL,final String largeFile,
			final Handler handler,
			final ChatMsgViewAdapter.UploadRunnable mRunnable) {
		// Returns at once; progress, the server reply or an error reach the caller only through
		// mRunnable posted on handler.
		new FixedLengthUploadThread(this, uploadURL, largeFile, mRunnable, handler).start();
	}


	
	/**
	 * 富媒体文件下载
	 * @param context
	 * @param url
	 * @param fileName
	 * @param handler
	 */
	public final void downloadImage(final Context context, final String url ,
			final String fileName , final Handler handler) {
		
		// Without mounted external storage nothing starts and no message is sent to handler.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
			new DownloadImageThread(this, fileName, url, context, handler).start();
		}
	}

	static class ChunkedUploadThread extends Thread {
		private String url ;
		private String filePath;
		private Handler handler ;

		ChunkedUploadThread(String uploadURL, String largeFile, Handler handler) {
			this.url = uploadURL;
			this.filePath = largeFile;
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				URL murl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)murl.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				FileInputStream fis = new FileInputStream(new File(filePath));
				int count = fis.available();
				//有分块了
				conn.setChunkedStreamingMode(count);
				OutputStream os = conn.getOutputStream();
				byte[] buffer = new byte[1024*100];
				int read = -1;

				int lastCount = 0;
				int totalSize = 0;
				int percent = 0;
				while((read = fis.read(buffer)) > 0) {
				    os.write(buffer, 0, read);
				    totalSize += read;
			        // With count 250000, the first 102400-byte read gives 40. A message goes out
			        // only when the whole percent rises.
			        percent = (totalSize * 100) / count;
				    if (percent > lastCount) {
				    	Message msg = handler.obtainMessage(20, percent);
					    handler.sendMessage(msg);
					}
				    lastCount = percent;
				}
				fis.close();
			   	os.flush();
			   	os.close();

			   	BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				StringBuffer str = new StringBuffer();
				while ((read = in.read(buffer)) != -1) {
					str = str.append(new String(buffer, 0, read));
				}
				in.close();
				Message msg = handler.obtainMessage(18, str.toString());
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage(19, e.getMessage());
				handler.sendMessage(msg);
			}
		}


	}

	static class FixedLengthUploadThread extends Thread {

		final ImageFileManager manager;
		private final String url;
		private final String filePath;
		private final ChatMsgViewAdapter.UploadRunnable mRunnable;
		private final Handler handler;

		FixedLengthUploadThread(ImageFileManager manager, String uploadURL, String largeFile,
				ChatMsgViewAdapter.UploadRunnable mRunnable, Handler handler) {
			this.manager = manager;
			this.url = uploadURL;
			this.filePath = largeFile;
			this.mRunnable = mRunnable;
			this.handler = handler;
		}

		@Override
		public void run() {
			int time = 0;
			// Allows two attempts. The first failure is silent and retried from the start of the
			// file; only a second failure posts what 19.
			while (time < 2) {
				time++;
				try {
					URL murl = new URL(this.url);
					HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					FileInputStream fis = new FileInputStream(new File(this.filePath));
					int count = fis.available();
					conn.setRequestProperty("Content-Length", count + "");
					// Fixed-length mode requires the body to be exactly count bytes, taken from
					// available() as the file length.
					conn.setFixedLengthStreamingMode(count);
					OutputStream os = conn.getOutputStream();
					byte[] buffer = new byte[1024 * 100];
					int lastCount = 0;
					int read = -1;
					int totalSize = 0;
					int percent = 0;
					while ((read = fis.read(buffer)) > 0) {
						os.write(buffer, 0, read);
						totalSize += read;
						// With count 300000 and 102400 bytes sent this gives 34. The product
						// totalSize * 100 exceeds int range once more than about 21 MB have been
						// sent.
						percent = (totalSize * 100) / count;
						if (percent > lastCount) {
							mRunnable.setProgress(percent);
							mRunnable.setWhat(20);
							// The runnable is one shared mutable object, so removing it before
							// posting keeps at most one copy queued. When it runs, it sees
							// whatever progress was last set.
							handler.removeCallbacks(mRunnable);
							handler.post(mRunnable);
						}
						lastCount = percent;
					}
					fis.close();
					os.flush();
					os.close();
					BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
					StringBuffer str = new StringBuffer();
					while ((read = in.read(buffer)) != -1) {
						str = str.append(new String(buffer, 0, read));
					}
					in.close();
					mRunnable.setProgress(100);
					mRunnable.setWhat(18);
					mRunnable.setResult(str.toString());
					handler.removeCallbacks(mRunnable);
					// The final post carries progress 100, what 18 and the response body.
					handler.post(mRunnable);
					// Returning here ends the retry loop after a successful attempt.
					return;

				} catch (Exception e) {
					e.printStackTrace();
					if (time != 1) {
						mRunnable.setWhat(19);
						mRunnable.setResult(e.getMessage());
						handler.removeCallbacks(mRunnable);
						handler.post(mRunnable);
					}
				}
			}
		}
	}

	static class DownloadImageThread extends Thread {
		final ImageFileManager manager;
		private final boolean isBig;
		private final String fileName;
		private final String url;
		private final int threadcount;
		private final Context context;
		private final Handler handler;

		DownloadImageThread(ImageFileManager manager, String fileName, String url, Context context, Handler handler) {
			this.manager = manager;
			// isBig is always false, so the target in run is always the large path.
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
				// Names that resolve outside the image directory, such as "../x", are rejected and
				// reported as what 22.
				if (!isInsideImageDir(path)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				manager.totalSize = SystemManager.getInstance().dbFactory.fileDownloadDAO.getFileSize(url);
				// totalSize is set first, then the resumed byte count is summed over threadcount
				// entries of pageSizes.
				int downloadSize = manager.getDownloadedSize(url, threadcount);
				FileDownloader loader = new FileDownloader(context, url, path, threadcount, manager.pageSizes, downloadSize); // 初始化一个FileDownloader对象
				loader.download(new PercentProgressListener(this, url, handler));
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// Any failure, including a rejected name, reaches handler as what 22 with the
				// exception message.
				msg.what = 22;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
		}

		private static boolean isInsideImageDir(String path) throws IOException {
			// Canonical forms resolve ".." and links, so both the directory and the target are
			// compared as real locations.
			File base = new File(ImageFileManager.getLargePath("")).getParentFile().getCanonicalFile();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling such as ".../Image2/x" from passing as inside
			// ".../Image".
			return target.startsWith(base.getPath() + File.separator);
		}
	}

	static class PercentProgressListener implements DownloadProgressListener {
		final DownloadImageThread downloadThread;
		private final String url;
		private final Handler handler;

		PercentProgressListener(DownloadImageThread downloadThread, String url, Handler handler) {
			this.downloadThread = downloadThread;
			this.url = url;
			this.handler = handler;
		}

		@Override
		public final void onProgress(int downloadSize) {
			// A size that was still 0 when the download began is looked up again here.
			if (this.downloadThread.manager.totalSize == 0) {
				this.downloadThread.manager.totalSize = SystemManager.getInstance().dbFactory.fileDownloadDAO.getFileSize(this.url);
			}
			// With 51200 of 204800 bytes done, percent is 25. Truncation means 100 appears only
			// when downloadSize reaches totalSize.
			int percent = (int) ((float) downloadSize / (float) this.downloadThread.manager.totalSize * 100);
			Message msg = this.handler.obtainMessage();
			msg.what = 23;
			msg.obj = percent;
			this.handler.sendMessage(msg);

			if (percent == 100) {
				msg = new Message();
				// A full download sends what 21 after the what 23 progress message for 100.
				msg.what = 21;
				this.handler.sendMessage(msg);
			}
		}
	}

	static class DownloadFileRunnable implements Runnable {
		ImageFileManager manager;
		private String url;
		private String filePath;
		private Handler handler;
		private ImageView imageView;

		DownloadFileRunnable(ImageFileManager manager, String url, String filePath, Handler handler, ImageView imageView) {
			this.manager = manager;
			this.url = url;
			this.filePath = filePath;
			this.handler = handler;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			String bitMapPath = ImageFileManager.downloadFile(url, filePath);
			// On failure no message is sent. On success handler receives what 1001 with the
			// ImageView as obj and the saved file under key "path".
			if (!bitMapPath.equals("false")) {
				Message msg = this.handler.obtainMessage();
				msg.what = 1001;
				Bundle data = new Bundle();
				data.putString("path", bitMapPath);
				msg.obj = imageView;
				msg.setData(data);
				msg.sendToTarget();
			}
		}
	}
}
