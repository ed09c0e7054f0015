/*
 * Places round-cropped images into ImageViews from an ImageDownLoader cache and keeps the pictures
 * still waiting for a download in pendingPics. setImage shows a cached bitmap at once, or a
 * placeholder while queuing the picture. The two nested listeners handle download callbacks: one
 * sets the round bitmap and asks for a single closing refresh, the other refreshes its adapter on
 * each load.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.ui.im.workplatform.model.PicModel;
import com.calnolor.jttxl.ui.setting.subscribe.util.ImageDownLoader;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

	/**
	 * Pictures shown with a placeholder because their bitmap was not cached; an entry leaves when
	 * a later setImage finds its bitmap.
	 */
	ArrayList<PicModel> pendingPics = new ArrayList<PicModel>();
	PicModel currentPic;
	/**
	 * Set when a bitmap arrives but no ImageView is attached to the callback; cleared after the
	 * refresh at the last pending index.
	 */
	boolean needsRefresh = false;
	private boolean loadImages = true;
	private ImageDownLoader imageLoader;
	Context context;

	public GridAdapter(Context context) {
		this.context=context;
		imageLoader =new ImageDownLoader(context);
	}
	public void setImage(ImageView iv, int resId, String url) {
		// Any url containing the text null gets only the resource image and is never queued.
		if (url.contains("null")) {
			iv.setImageResource(resId);
		} else {
			currentPic = new PicModel(resId, url);
			iv.setTag(url);
			Bitmap bitmap = imageLoader
					.getBitmap(url);
			if (bitmap != null) {
				iv.setImageBitmap(ImageUtils.toRound(bitmap));
				// indexOf compares with equals, so whether a new PicModel matches a queued one
				// depends on how PicModel defines equality.
				int index = pendingPics.indexOf(currentPic);
				if (index > -1) {
					pendingPics.remove(index);
				}
			} else {
				iv.setImageResource(resId);
				if (pendingPics.indexOf(currentPic) == -1) {
					pendingPics.add(currentPic);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	static class RoundImageLoadedListener implements ImageDownLoader.onImageLoaderListenerNext {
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
			// The refresh fires only on the callback whose position is the last index of
			// pendingPics, for example position 4 with five pending pictures, and only if some
			// earlier image found no view.
			if (position == gridAdapter.pendingPics.size() - 1&&gridAdapter.needsRefresh) {
				Log.e("ImageView未找到最后刷新View", position + "");
				gridAdapter.needsRefresh = false;
				adapter.notifyDataSetChanged();
			}
		}
	}

	static class RefreshOnLoadListener implements ImageDownLoader.onImageLoaderListenerNext {
		ImageView imageView;
		BaseAdapter adapter;

		@Override
		public void onImageLoaded(int position, Bitmap bitmap, String imageUrl) {
			// Each loaded bitmap with a view triggers a full adapter refresh rather than setting
			// the image directly.
			if (imageView != null && bitmap != null) {
				adapter.notifyDataSetChanged();
			} else if (imageView == null && bitmap != null) {
				Log.e("ImageView未找到", imageUrl);
			}
		}
	}
}
