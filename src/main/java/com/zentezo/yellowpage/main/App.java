package com.zentezo.yellowpage.main;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 黄页SDK的全局上下文与后台线程池
 */
public class App {

	/**
	 * 网络、数据库等耗时任务的线程池
	 */
	public static final ExecutorService executor = Executors.newFixedThreadPool(4);

	/**
	 * Holds the application context rather than an Activity. It is null until init runs, so
	 * getContext callers such as LocationUtils and DataParser depend on a page having started
	 * first.
	 */
	private static Context context;

	/**
	 * 进入黄页时由页面设置(保存ApplicationContext)
	 */
	public static void init(Context c) {
		if (c != null) {
			context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		}
	}

	public static Context getContext() {
		return context;
	}
}
