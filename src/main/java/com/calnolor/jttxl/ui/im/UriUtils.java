/*
 * Static helpers that turn image URIs into file paths and decode a bitmap scaled to the screen
 * width. getFilePathFromUri maps only file: URIs under a few external-storage prefixes and returns
 * null otherwise. getPathFromContentUri reads the media DATA column and returns an empty string
 * when no row matches. SetChatBgActivity calls the first and falls back to the second.
 */
package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.calnolor.jttxl.VWeChatApplication;

import java.io.File;

public class UriUtils {
    

	public static String getPathFromContentUri(Activity activity, Uri photoURI) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String photoPath = "";
		// getColumnIndexOrThrow throws if the provider's result has no DATA column.
		Cursor cursor = activity.managedQuery(photoURI, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				photoPath = cursor.getString(column_index);
			}
		}
		return photoPath;
	}
	public static String getFilePathFromUri(Uri uri) {
		String filePath = null;
		// Decoding first lets percent-escaped characters match the prefixes and appear literally
		// in the path.
		String uriStr = android.net.Uri.decode(uri.toString());
		String normalizedPrefix = "file:///mnt/sdcard" + File.separator;
		String emulatedPrefix = "file:///sdcard" + File.separator;
		String externalStoragePrefix = "file://"
				+ Environment.getExternalStorageDirectory().getPath();
		if (uriStr.startsWith(normalizedPrefix)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ uriStr.substring(normalizedPrefix.length());
		} else if (uriStr.startsWith(emulatedPrefix)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ uriStr.substring(emulatedPrefix.length());
		} else if (uriStr.startsWith("file:///storage/sdcard0/")) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ uriStr.substring("file:///storage/sdcard0/".length());
		} else if (uriStr.startsWith(externalStoragePrefix)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ uriStr.substring(externalStoragePrefix.length());
		}
		return filePath;
	}
	
	public static Bitmap decodeSampledBitmap(String path, Context context) {
		Bitmap bitmap ; 
		BitmapFactory.Options options;
		//防止无sd卡仅仅有缓存路径时
		File imageFile = new File(path);
		// A bounds-only decode reads the image size without allocating pixels; then the real
		// decode runs with the computed sample size.
		if(imageFile.exists()){
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(path,options);
			
			int w = options.outWidth;
			int h = options.outHeight;
			// This is integer division, so the float cast keeps no fraction. A 2160-wide image on
			// a 1080 screen gives 2, 1600 gives 1, and 1000 gives 0, which BitmapFactory treats as
			// 1.
			int sampleSize = (int) (float) ( w / ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}else if(new File(VWeChatApplication.getInstance().getFilesDir()+path).exists()){
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(VWeChatApplication.getInstance().getFilesDir()+path,options);
			
			int w = options.outWidth;
			int h = options.outHeight;
			int sampleSize = (int) (float) ( w / ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(VWeChatApplication.getInstance().getFilesDir()+path, options);
		}else{
			bitmap = null;
		}
		return bitmap;
	}
}
