package com.example.circleimagelist.utils.net;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader of the circle image list: Universal Image Loader's downloader with the
 * given connect and read timeouts (ms).
 */
public class DownloadImageFromNetWork extends BaseImageDownloader {

	public DownloadImageFromNetWork(Context context, int connectTimeout, int readTimeout) {
		// Adds nothing beyond fixing both timeouts at construction.
		super(context, connectTimeout, readTimeout);
	}
}
