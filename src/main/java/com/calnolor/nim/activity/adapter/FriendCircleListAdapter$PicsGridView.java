package com.calnolor.nim.activity.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnolor.nim.R;
import com.calnolor.nim.utily.ServerUtil;

import java.util.List;

 /**
  * Grid adapter for dynamics that have two or more pictures. It uses the outer adapter's inflater
  * and bitmap cache.
  */
 class FriendCircleListAdapter$PicsGridView extends BaseAdapter {

    final FriendCircleListAdapter adapter;
	private List<String> pictures;

	public FriendCircleListAdapter$PicsGridView(FriendCircleListAdapter friendcirclelistadapter,
			List<String> pictures) {
		super();
		adapter = friendcirclelistadapter;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each cell is inflated fresh, so the drawable is null at first and the cached bitmap, if
		// any, is applied at once.
		View view = adapter.inflater.inflate(R.layout.photo_list_item, null);
		final ImageView photos = (ImageView) view
				.findViewById(R.id.photo_item_image_view);
		// Stored picture paths are turned into absolute URLs before the cache is looked up.
		String pictureUrl = ServerUtil.absoluteUrl(pictures.get(position));
		System.out.println("##gridview picture:" + pictureUrl);
		// 获取缓存的图片
		Bitmap picturesBitmap = adapter.bitmapCache.fetchBitmap(pictureUrl,
				new FriendCircleListAdapter$PicsGridView$1(this, photos));
		// 设置当前图片
		if (photos.getDrawable() == null) {
			photos.setImageBitmap(picturesBitmap);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
