package com.rennodor.component.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnolor.jttxl.VWeChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图：交给系统相册选择（可多选），结果由 parseResult 取出图片路径
 */
public class Album {

	/** 列表显示方式：系统样式 */
	public static final int ANDROIDTYPE = 1;

	/**
	 * Static helpers only; no instances.
	 */
	private Album() {
	}

	/**
	 * 打开相册选图
	 *
	 * @param activity    结果回到它的 onActivityResult
	 * @param requestCode 请求码
	 * @param limit       最多选几张（大于 1 时可多选）
	 * @param spanCount   每行列数（系统相册自行排版）
	 * @param viewMode    显示方式
	 */
	public static void startAlbum(Activity activity, int requestCode, int limit, int spanCount, int viewMode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Only switches multi-select on when more than one image is allowed; the chooser itself
		// does not cap how many are picked.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
		activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
	}

	/**
	 * 打开相册选图（带标题栏颜色、标题与拍照选项；系统相册不使用这些外观设置）
	 */
	public static void startAlbum(Activity activity, int requestCode, int limit, int spanCount, int toolbarColor,
			int statusBarColor, int viewMode, String title, boolean camera, boolean preview) {
		startAlbum(activity, requestCode, limit, spanCount, viewMode);
	}

	/**
	 * 选中图片的文件路径（取不到路径的略过）
	 */
	public static List<String> parseResult(Intent data) {
		List<String> paths = new ArrayList<String>();
		if (data == null) {
			return paths;
		}
		List<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		// A multi-select result arrives in ClipData; when it is present, getData() is not read,
		// and the paths keep the ClipData order.
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		// The application context is used, so parseResult does not need the calling activity.
		Context context = VWeChatApplication.getAppContext();
		for (Uri uri : uris) {
			String path = toPath(context, uri);
			if (path != null) {
				paths.add(path);
			}
		}
		return paths;
	}

	private static String toPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Any query failure, empty cursor or missing column yields null, and parseResult
				// then leaves that image out.
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// 取不到路径
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
