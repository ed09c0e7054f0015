package com.calnolor.jttxl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.calnolor.jttxl.netty.util.ACache;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片：存进 ACache（以地址为键，列表下次直接取），并显示到给定的 ImageView
 * （或 convertView 里的某个 ImageView）。
 */
public class DownImgUtil extends AsyncTask<String, Void, Bitmap> {

	private final Context context;
	private final WeakReference<ImageView> imageViewRef;
	private String url;

	public DownImgUtil(Context context, ImageView imageView) {
		// The application context is held so a running download does not keep an activity alive.
		this.context = context.getApplicationContext();
		// The weak reference lets a closed screen's view be collected while the download runs.
		this.imageViewRef = new WeakReference<ImageView>(imageView);
	}

	public DownImgUtil(Context context, View convertView, int imageViewId) {
		this(context, (ImageView) convertView.findViewById(imageViewId));
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		// The resolved address is downloaded, but the cache key stays the original params[0].
		url = URLConnect.resolveUrl(params[0]);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null, and nothing is cached.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// Undecodable data is not cached.
				if (bitmap != null) {
					ACache.get(context, true).put(params[0], bitmap);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The view may already be gone. In that case the bitmap is only cached.
		ImageView imageView = imageViewRef.get();
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
