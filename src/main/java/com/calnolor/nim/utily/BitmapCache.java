/*
 * Loads bitmaps by URL or local path through three levels: an in-memory map of soft references, a
 * file cache keyed by the URL, and an AsyncTask. The task downloads or decodes the image, stores
 * it in both caches, and hands it to a listener on the main thread. fetchBitmap returns a cached
 * bitmap at once, or null after starting the background load.
 */
package com.calnolor.nim.utily;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class BitmapCache {
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
	 * entry reads as null and causes a reload.
	 */
	HashMap<String, SoftReference<Bitmap>> softCache;

	public BitmapCache() {
		super();
		softCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Returns null when the URL is malformed or the connection or read fails; the stream is closed
	 * in every case. The connect timeout is 3500 ms.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			URL imageUrl = new URL(url);
			// 打开网络输入流
			URLConnection connection = imageUrl.openConnection();
			connection.setConnectTimeout(3500);
			connection.connect();
			inputStream = connection.getInputStream();
			bitmap = BitmapUtils.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * A hit in the file cache is not copied back into the memory map. A null return means the
	 * listener is called later, and only if the load succeeds.
	 */
	public final Bitmap fetchBitmap(String url, BitmapLoadListener listener) {
		SoftReference<Bitmap> reference;
		Bitmap bitmap = null;
		if (softCache.containsKey(url)) {
			reference = softCache.get(url);
			bitmap = reference.get();
		}
		// 如果缓存中不存在此图片
		if (bitmap == null) {
			bitmap = FileCache.loadCached(url);
			if (bitmap == null) {
				new BitmapCache.ImageLoader(this, listener)
						.execute(new String[] { url });
				bitmap = null;
			}
		}
		return bitmap;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public static interface BitmapLoadListener {
		void onBitmapLoaded(Bitmap bitmap);
	}

	/*********************************************
	 * 异步加载图片
	 *******************************************/
	static class ImageLoader extends AsyncTask {
		private BitmapLoadListener listener;
		final BitmapCache cache;

		public ImageLoader(
				BitmapCache bitmapCache, BitmapLoadListener bitmapLoadListener) {
			super();
			cache = bitmapCache;
			listener = bitmapLoadListener;
		}

		private Bitmap loadBitmap(String... urls) {
			String url = urls[0];
			Bitmap bitmap = null;
			try {
				if (url.startsWith("http://") || url.startsWith("https://"))
					bitmap = BitmapCache.loadBitmap(url);
				else
					bitmap = BitmapUtils.decodeFile(url);
				if (bitmap != null) {
					SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
					cache.softCache.put(urls[0], softRef);
				}
			} catch (Exception ex) {
			}
			if (bitmap != null) {
				FileCache.save(bitmap, url);
			}
			return bitmap;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			super.onPostExecute(bitmap);
			if (listener != null && bitmap != null) {
				listener.onBitmapLoaded(bitmap);
				// The listener is dropped after one delivery, so each task calls it at most once.
				listener = null;
			}
		}
	}
}
