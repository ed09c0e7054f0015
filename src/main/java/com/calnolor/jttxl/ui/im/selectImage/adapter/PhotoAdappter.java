/*
 * Feeds a grid of photo thumbnails, each row showing an image loaded from a local file path and,
 * in album mode, a checkbox icon. The row source is chosen by whether the items list is null: a
 * non-null list is used as is, otherwise the album's bit list is read. getCount, getPhotoItem and
 * getView all apply the same null test, so counts and positions always refer to one list.
 */
package com.calnolor.jttxl.ui.im.selectImage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.selectImage.entities.PhotoAibum;
import com.calnolor.jttxl.ui.im.selectImage.entities.PhotoItem;

import java.util.ArrayList;

/**
 * Grid adapter over photos; shows items when set, otherwise the album's bit list.
 */
public class PhotoAdappter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private PhotoAibum album;
	/**
	 * When null, the adapter falls back to album.getBitList() for counts, items and select state,
	 * so album must then be non-null.
	 */
	private ArrayList<PhotoItem> items;
	DisplayImageOptions displayOptions;

	public PhotoAdappter(Context context, PhotoAibum album, ArrayList<PhotoItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.album = album;
		this.items = items;
	}

	/**
	 * Caches the two image views of a row so recycled views skip the findViewById lookups.
	 */
	static class ViewHolder {
		private ImageView imageView;
		private ImageView selectBox;
	}

	@Override
	public Object getItem(int position) {
		return getPhotoItem(position);
	}

	@Override
	public int getCount() {
		if (items == null) {
			return album.getBitList().size();
		} else {
			return items.size();
		}
	}

	public PhotoItem getPhotoItem(int position) {
		if (items == null) {
			return album.getBitList().get(position);
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.photoalbum_gridview_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.photo_img_view);
			holder.selectBox = (ImageView) convertView
					.findViewById(R.id.photo_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the same entry as getPhotoItem(position), so the image matches the row's item.
		String url = "file://" + getPhotoItem(position).getPath();
		// Builds a loader configuration on each bind: three worker threads, LIFO task order so the
		// most recently requested rows load first, a weak-reference memory cache, and 2 * 1024 *
		// 1024 = 2,097,152 bytes as cache size.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(
						2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.build();

		// Universal Image Loader keeps the first configuration it was initialised with; later init
		// calls on the same singleton leave it unchanged.
		ImageLoader.getInstance().init(configuration);
		ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions);
		holder.imageView.setTag(url);
		// Only album mode draws the checkbox from the entry's select flag; with an items list the
		// select box image is not touched here.
		if (items == null) {
			boolean select = album.getBitList().get(position).isSelect();
			holder.selectBox
					.setImageResource(select ? R.drawable.cb_on : R.drawable.cb_normal);
		}
		return convertView;
	}

}
