/*
 * Makes the application object reachable through a static accessor and sets up the shared
 * ImageLoader once at startup, before any screen can request an image. The bitmap loader in the
 * circle adapter calls ImageLoader.getInstance().loadImageSync, so it depends on this setup.
 */
package com.example.circleimagelist;

import android.app.Application;

import com.example.circleimagelist.utils.net.DownloadImageFromNetWork;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class CircleGroupApplication extends Application {
	/**
	 * 公共变量
	 */
	public static CircleGroupApplication instance = null;

	public static CircleGroupApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate()
	{
		// getInstance() returns null until this line has run.
		instance = this;
		super.onCreate();
		// ImageLoader throws IllegalStateException on loads made before init, so this call has to
		// finish before any image request.
		initImageLoader();
	}

	private void initImageLoader()
	{
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
		config.threadPoolSize(3);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		// The frequency-limited memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes.
		config.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
		config.memoryCacheSize(2 * 1024 * 1024);
		config.diskCacheSize(50 * 1024 * 1024);
		// Disk cache files are named by the MD5 of the image URI, so each URI maps to one file.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// With LIFO, the most recently queued display task runs first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The disk cache is capped both at 100 files and at 50 * 1024 * 1024 bytes.
		config.diskCacheFileCount(100);
		config.writeDebugLogs();
		DownloadImageFromNetWork imageDownloader = new DownloadImageFromNetWork(this, 5 * 1000, 30 * 1000);
		config.imageDownloader(imageDownloader);
		// writeDebugLogs() is called again on the builder before build.
		ImageLoaderConfiguration realconfig = config.writeDebugLogs().build();
		ImageLoader.getInstance().init(realconfig);
	}
}
