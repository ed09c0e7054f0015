package com.calnolor.im.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.calnolor.im.activity.ChatMsgViewAdapter;
import com.calnolor.im.util.DateUtil;
import com.calnolor.nim.manager.SystemManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds image and file paths, thumbnails, uploads and downloads for chat media. All image files
 * live under the Jttxl/Image directory of external storage with a _LARGE.IMG or _SMALL.IMG suffix.
 */
public class ImageFileManager {
	
	private static final String TAG = ImageFileManager.class.getSimpleName();
	
	private static ImageFileManager instance = null;
	
	/**
	 * Per-thread downloaded byte counts, keyed from 1 upward. It is handed to FileDownloader and
	 * filled from the download table.
	 */
	Map<Integer, Integer> pageSizes = new ConcurrentHashMap<Integer, Integer>();
	
	/**
	 * Total file size as read from the download table. It is shared with the progress listener,
	 * which reloads it while it is zero.
	 */
	int totalSize = 0 ;
	
	private ImageFileManager() {
	}
	
	public static ImageFileManager getInstance() {
		
		// instance is never assigned, so every call returns a new manager with empty pageSizes and
		// totalSize.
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
		Map<Integer, Integer> sizes = SystemManager.getInstance().dbFactory.fileDownloadDAO.loadProgress(url);
		// Saved entries are merged into pageSizes and overwrite keys that are already there.
		if (sizes.size() > 0) {
			for (Map.Entry<Integer, Integer> entry : sizes.entrySet()) {
				this.pageSizes.put(entry.getKey(), entry.getValue());
			}
		}
		
		if (this.pageSizes.size() != 0) {
			// Keys 1..threadCount must all be present once any entry exists. A missing key unboxes
			// null and throws.
			for (int j = 0; j < threadCount; j++) {
				downloadSize += this.pageSizes.get(j + 1);
			}
			return downloadSize;
		}
		return 0;
	}

	/**
	 * 生成缩略图
	 * @return
	 */
	public static String createThumbnail(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//只读取原图的尺寸
		BitmapFactory.decodeFile(path,options);
		//得到预设的缩小比例（按较短的边计算）
		options.inSampleSize = options.outWidth > options.outHeight ? (int)(options.outHeight/80f):(int)(options.outWidth/80f);
		//比例不大于0时取1
		if(options.inSampleSize <=0 ) options.inSampleSize = 1;
		options.inJustDecodeBounds = false;//真正的读取图片
		// A path holding _LARGE gets its matching _SMALL path, so the pair shares one image name.
		// Other paths get a fresh time-stamped name.
		String smallPath = path.contains("_LARGE") ? path.replace("_LARGE", "_SMALL") : getSmallPath(generateImageName());
		Bitmap bmp = BitmapFactory.decodeFile(path, options);  // 读出图片
		File smallImage = new File(smallPath);
		try {
			FileOutputStream out = new FileOutputStream(smallImage);
			// The stream is only flushed and closed when compression succeeds.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null return means the write failed. An unreadable source also ends here, because
			// bmp is null.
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
		
		try {
			URL url = new URL(path);
			URLConnection connection = url.openConnection();
	         
		    InputStream in = connection.getInputStream();
		    byte[] buffer = new byte[1024*10];
		    int bytesRead = 0;
		    File file=new File(savePath);
			// Any existing file is replaced rather than appended to.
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
			// An empty result is removed so a zero-byte file is never left behind. Callers test
			// for the literal "false", not null.
			if (file.length() == 0) {
				file.delete();
				return "false";
			}
			return savePath;
        } catch (Exception e) {
        	e.printStackTrace();
			return "false";
		}
	}
	
	//选择图片按钮点击
	public static void pickImage(Activity activity) {
		Intent it = new Intent(Intent.ACTION_PICK);
		it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");// 设置类型，我这里是任意类型，任意后缀的可以这样写。
		// Request code 25 marks gallery picks. The camera uses 24.
		activity.startActivityForResult(it, 25);
	}

	/**
	 * 生成图片文件名
	 */
	private static  String generateImageName() {
		// Names have second precision, so two images made in the same second get the same name.
		return "img_" + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
	}
	
	/**
	 * 拍照并返回存储路径
	 * @param activity
	 * @return
	 */
	public static String takePhoto(Activity activity) {
		// The camera writes straight to the large path. The caller keeps the returned path,
		// because the result intent does not carry it.
		String largePath = getLargePath(generateImageName());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(largePath)));
		activity.startActivityForResult(cameraIntent, 24);
		return largePath;
	}

	/**
	 * get imageName from path
	 * @return
	 */
	public static String getImageName(String path) {
		int start = path.lastIndexOf("/");
		if (start != -1) {
			// The dot in the pattern matches any character. Only _LARGE or _SMALL followed by one
			// character and IMG is stripped.
			return path.substring(start + 1).replaceAll("(_LARGE|_SMALL).IMG", "");
		}
		return path;
		
	}
	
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
		// Each call creates the directory if it is missing, so callers get a usable path.
		String str = Environment.getExternalStorageDirectory() + "/Jttxl/Image/";
		new File(str).mkdirs();
		return str;
	}
		
	/**
	 * get image largepath according to imagename
	 * @param imageName
	 * @return
	 */
	public static String getLargePath(String imageName) {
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
		// Returns the server body on success, or "false" on any failure. An empty body returns "".
		String responseMsg = "false";
		try {
			URL url = new URL(uploadURL);
			URLConnection conn = url.openConnection();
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
		// The upload runs on its own thread. Progress and the result reach the UI through
		// mRunnable posted on handler.
		new ImageFileManager$2(this, uploadURL, largeFile, mRunnable, handler).start();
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
		
		// Nothing is started and no message is sent when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
			new ImageFileManager$3(this, fileName, url, context, handler).start();
		}
	}
	
}
