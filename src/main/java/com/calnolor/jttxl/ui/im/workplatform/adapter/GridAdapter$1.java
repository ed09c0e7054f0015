package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.ui.setting.subscribe.util.ImageDownLoader;

class GridAdapter$1 implements ImageDownLoader.onImageLoaderListenerNext {
	ImageView imageView;
	BaseAdapter adapter;
	GridAdapter gridAdapter;

	@Override
	public void onImageLoaded(int position, Bitmap bitmap, String imageUrl) {
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(ImageUtils.toRound(bitmap));
		} else if (imageView == null && bitmap != null) {
			Log.e("ImageView未找到", imageUrl);
			gridAdapter.needsRefresh = true;
		}
		if (position == gridAdapter.pendingPics.size() - 1&&gridAdapter.needsRefresh) {
			Log.e("ImageView未找到最后刷新View", position + "");
			gridAdapter.needsRefresh = false;
			adapter.notifyDataSetChanged();
		}
	}
}
