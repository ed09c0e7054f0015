package com.example.circleimagelist.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.circleimagelist.bean.BitmapSources;
import com.example.circleimagelist.utils.Utils;
import com.example.circleimagelist.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs off the UI thread to replace placeholder bitmaps with real images, then caches the list and
 * redraws on the UI thread.
 */
class CircleStringAdapter$3 implements Runnable {
	ArrayList sources;
	ArrayList bitmaps;
	String keyPrefix;
	String keySuffix;
	CircleImageView imageView;
	int count;
	CircleStringAdapter adapter;

	@Override
	public void run() {
		// An empty placeholder list does nothing: nothing is cached, the view is not updated and
		// the listener is not called.
		if (bitmaps.size() > 0) {
			Bitmap bitmap_demo = (Bitmap)bitmaps.get(0);

			// The target size is the size of the first placeholder divided by 2, or by 3 when
			// there are four or more images. For example, a 300x300 placeholder with 4 images
			// gives 100x100.
			int ratio = 2;
			if (bitmaps.size() >= 4) {
				ratio = 3;
			}

			ImageSize dst = new ImageSize(bitmap_demo.getWidth() / ratio, bitmap_demo.getHeight() / ratio);

			// count must not exceed sources.size(). Indexes past bitmaps.size() are ignored by
			// replaceBitmap.
			for (int index_bitmap = 0; index_bitmap < count; index_bitmap++) {
				BitmapSources source = (BitmapSources)sources.get(index_bitmap);
				if (source.isUrl()) {
					Bitmap bitmap_tmp = ImageLoader.getInstance().loadImageSync(source.getUrl(), dst);
					adapter.replaceBitmap(index_bitmap, bitmap_tmp, bitmaps);
				}
				else
					if (source.isBitmap()) {
						adapter.replaceBitmap(index_bitmap, source.getBitmap(), bitmaps);
					}
					else
						if (source.isResource()) {
							Bitmap bitmap_tmp = BitmapFactory.decodeResource(adapter.activity.getResources(), source.getResourceId());
							adapter.replaceBitmap(index_bitmap, bitmap_tmp, bitmaps);
						}
						else
							if (source.isFile()) {
								Bitmap bitmap_tmp = null;
								try {
									// A missing file or a failed decode leaves the placeholder in
									// place.
									if(new File(source.getFilePath()).exists()){
									bitmap_tmp = BitmapFactory.decodeFile(source.getFilePath());
									}else{
										bitmap_tmp = null;
									}
								} catch (Exception e) {
									
								}
								adapter.replaceBitmap(index_bitmap, bitmap_tmp, bitmaps);
							}
			}
			// The list is stored even if some entries are still placeholders.
			adapter.bitmapCache.put(keyPrefix + keySuffix, bitmaps);
			Utils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The view and listener are touched only on the UI thread.
					imageView.setImageBitmaps(bitmaps);
					imageView.invalidate();
					if (adapter.listener != null) {
						adapter.listener.onImageLoaded();
					}
				}
			}, 0, CircleStringAdapter$3.this.adapter.activity);
		}
	}
}
