package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnolor.jttxl.ui.setting.subscribe.util.ImageDownLoader;

class GridAdapter$2 implements ImageDownLoader.onImageLoaderListenerNext {
	ImageView imageView;
	BaseAdapter adapter;

	@Override
	public void onImageLoaded(int position, Bitmap bitmap, String imageUrl) {
		if (imageView != null && bitmap != null) {
			adapter.notifyDataSetChanged();
		} else if (imageView == null && bitmap != null) {
			Log.e("ImageView未找到", imageUrl);
		}
	}
}
