/*
 * Lists photo albums, each row showing a cover image loaded from the album's local path and a
 * caption of its name followed by its count in brackets. getCount and getItem index straight into
 * the albums list, and getView builds or reuses a row view and binds it through a view holder. The
 * albums list must be non-null, since every method reads it without a check.
 */
package com.calnolor.jttxl.ui.im.selectImage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.selectImage.entities.PhotoAibum;

import java.util.List;

public class PhotoAibumAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoAibum> albums;
	DisplayImageOptions displayOptions;

	public PhotoAibumAdapter(Context context, List<PhotoAibum> albums) {
		this.context = context;
		this.albums = albums;
	}

	
	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photoalbum_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.photoalbum_item_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.photoalbum_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = "file://" + albums.get(position).getPath();
		// Same loader settings as the photo grid: three threads, LIFO order, weak memory cache.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(
						2 * 1024 * 1024).memoryCacheSizePercentage( 13)
				.build();

		ImageLoader.getInstance().init(configuration);
		ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions);

		// Caption format is name(count), e.g. an album named Camera holding 12 photos shows
		// Camera(12).
		holder.nameView.setText(albums.get(position).getName() + "("
				+ albums.get(position).getCount() + ")");

		return convertView;
	}

	/**
	 * Holds the cover and caption views so recycled rows skip the view lookups.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView nameView;
	}

}
