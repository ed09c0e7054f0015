/*
 * Shows a list of picture URLs as rows of the friend_msg_list_item layout, loading each image
 * through the loader held by SystemManager's ImgCacheManager. getView reuses recycled rows through
 * a ViewHolder kept as the view tag and resets both image views to a placeholder before starting a
 * load. PictureLoadingListener then sets the loaded bitmap, or puts the placeholder back on
 * failure.
 */
package com.calnolor.nim.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.nim.R;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.SystemManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class FriendMsgListAdapter extends BaseAdapter {
	private Context context;
	private List<String> pictures;
	private LayoutInflater inflater;
	private ImgCacheManager imgCacheManager;
	private SystemManager systemManager;

	public FriendMsgListAdapter(Context context, List<String> pictures) {
		this.context = context;
		systemManager = SystemManager.getInstance();
		// Taken from the SystemManager singleton, so this adapter uses the loader and display
		// options held there.
		imgCacheManager = this.systemManager.imgCacheManager;
		this.pictures = pictures;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		// Only a new row pays for inflation and view lookups; a recycled row gets its views from
		// the holder stored as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_msg_list_item, null);

			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.first_name_text);
			holder.pictureView = (ImageView) convertView
					.findViewById(R.id.last_message_text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String messageType = pictures.get(position);
		// Reset before loading because a recycled row still shows the images of the position it
		// held before.
		holder.iconView.setImageResource(R.drawable.unkonw_head);
		holder.pictureView.setImageResource(R.drawable.unkonw_head);
		// 设置图片
		if (!TextUtils.isEmpty(messageType)) {
			imgCacheManager.getImageLoader().displayImage(messageType,
					holder.pictureView, imgCacheManager.getDisplayOptions(),
					new PictureLoadingListener(this));

		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	static class PictureLoadingListener extends SimpleImageLoadingListener
	{

		final FriendMsgListAdapter adapter;

		@Override// 加载完成后显示图片
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			ImageView imageView = (ImageView)view;
			// view is the pictureView passed to displayImage, which is why the cast to ImageView
			// holds.
			imageView.setImageBitmap(loadedImage);
		}

		@Override// 加载失败时显示默认img
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView)view;
			// A failed load falls back to the same placeholder set in getView.
			imageView.setImageResource(R.drawable.unkonw_head);
		}

		PictureLoadingListener(FriendMsgListAdapter listAdapter)
		{
			super();
			adapter = listAdapter;
		}
	}

	static class ViewHolder {
		public TextView timeText;
		public TextView contentText;
		public TextView nameText;
		public ImageView pictureView;
		public ImageView iconView;
	}
}
