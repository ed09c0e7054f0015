package com.example.circleimagelist.bean;

import android.graphics.Bitmap;

/**
 * Where one picture of a circle image comes from: a URL, a bitmap, a drawable resource or a
 * file.
 */
public class BitmapSources {
	private String url;
	private Bitmap bitmap;
	private int resourceId;
	private String filePath;

	/**
	 * Each factory sets one field. If the argument is a null url, bitmap or path, or a 0 id, no
	 * is* test is true.
	 */
	public static BitmapSources fromUrl(String url) {
		BitmapSources source = new BitmapSources();
		source.url = url;
		return source;
	}

	public static BitmapSources fromBitmap(Bitmap bitmap) {
		BitmapSources source = new BitmapSources();
		source.bitmap = bitmap;
		return source;
	}

	public static BitmapSources fromResource(int resourceId) {
		BitmapSources source = new BitmapSources();
		source.resourceId = resourceId;
		return source;
	}

	public static BitmapSources fromFile(String filePath) {
		BitmapSources source = new BitmapSources();
		source.filePath = filePath;
		return source;
	}

	public boolean isUrl() {
		return url != null;
	}

	public String getUrl() {
		return url;
	}

	public boolean isBitmap() {
		return bitmap != null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isResource() {
		// 0 means no resource, so a resource id of 0 cannot be represented.
		return resourceId != 0;
	}

	public int getResourceId() {
		return resourceId;
	}

	public boolean isFile() {
		return filePath != null;
	}

	public String getFilePath() {
		return filePath;
	}
}
