/*
 * Feeds a GridView with one cell per image folder, showing the folder's top image, its name and
 * its image count. Each bind asks NativeImageLoader for the top image, passing imageSize, one
 * Point shared by all cells that each cell's MyImageView overwrites once measured. A bitmap
 * returned at once is drawn directly; otherwise the placeholder stays until the loader's callback
 * finds the cell by its path tag.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.ImageBean;
import com.calnolor.jttxl.util.NativeImageLoader;
import com.calnolor.jttxl.view.MyImageView;

import java.util.List;

public class ImageGroupAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	private List<ImageBean> groups;
	private GridView gridView;
	/**
	 * Shared by all cells; stays (0, 0) until the first MyImageView reports its size, so early
	 * load requests carry 0 by 0.
	 */
	private Point imageSize = new Point(0, 0);

	public ImageGroupAdapter(Context context, List<ImageBean> groups, GridView gridView) {

		this.groups = groups;
		this.gridView = gridView;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		ImageBean folder = groups.get(i);
		final String path = folder.getTopImagePath();
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_group_item, null);
			holder.image = (MyImageView) convertView.findViewById(R.id.group_image);
			holder.title = (TextView) convertView.findViewById(R.id.group_title);
			holder.count = (TextView) convertView.findViewById(R.id.group_count);
			// Set only on newly inflated cells; every measurement overwrites the shared size, so
			// later requests use the last measured cell's size.
			holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onSizeMeasured(int width, int height) {
					imageSize.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			// 恢复成默认的背景，防止出现重复的图片。
			holder = (ViewHolder) convertView.getTag();
			holder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		holder.title.setText(folder.getFolderName());
		holder.count.setText(Integer.toString(folder.getImageCounts()));
		// 给ImageView设置路径Tag，这是异步加载图片的小技巧
		holder.image.setTag(path);
		// 利用NativeImageLoader类加载本地图片
		Bitmap bitmap = NativeImageLoader.getInstance().loadImage(path, imageSize, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String path) {
				// The callback can arrive after this cell was recycled for another folder, so the
				// view is found by its path tag; if no view carries the path now, nothing is
				// drawn.
				ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});

		// A null result leaves the placeholder until the callback above fills it in.
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			holder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}

		return convertView;
	}

	public static class ViewHolder {
		public MyImageView image;
		public TextView title;
		public TextView count;
	}

}
