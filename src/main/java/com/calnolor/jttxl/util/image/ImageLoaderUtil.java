package com.calnolor.jttxl.util.image;

import android.widget.ImageView;

import com.calnolor.jttxl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用 Universal Image Loader 显示网络图片（内存、磁盘缓存；加载中和失败时显示默认图）
 */
public class ImageLoaderUtil {

	private static DisplayImageOptions options;

	private ImageLoaderUtil() {
	}

	/**
	 * Built once on first use and shared by every call; synchronized so two threads cannot both
	 * build it. Loading, empty-URI and failure states all show the same image.
	 */
	private static synchronized DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return options;
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getOptions());
	}
}
