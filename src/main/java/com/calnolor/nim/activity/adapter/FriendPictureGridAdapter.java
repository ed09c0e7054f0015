package com.calnolor.nim.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.nim.manager.ImgCacheManager;

import java.util.List;

/**
 * Pictures of a new friend-circle post: one cell per picture, then the "ADD" and "REMOVE"
 * cells. In edit mode a tap on the cross of a picture takes it out.
 */
public class FriendPictureGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> uris;
	private boolean editMode = false;

	public FriendPictureGridAdapter(Context context, List<String> uris) {
		this.context = context;
		this.uris = uris;
	}

	/** Shows or hides the remove crosses on the pictures. */
	public void toggleEditMode() {
		editMode = !editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return uris.size();
	}

	@Override
	public Object getItem(int position) {
		return uris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 80 dp square cells; at density 2.0 that is 160 px a side.
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
		String uri = uris.get(position);
		// "ADD" and "REMOVE" are marker entries in the list, not picture paths, and match in any
		// case.
		if ("ADD".equalsIgnoreCase(uri) || "REMOVE".equalsIgnoreCase(uri)) {
			TextView button = new TextView(context);
			// In edit mode the REMOVE cell reads "完成" (done) instead of "-".
			button.setText("ADD".equalsIgnoreCase(uri) ? "+" : (editMode ? "完成" : "-"));
			button.setTextSize(24);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundColor(Color.parseColor("#DDDDDD"));
			button.setTextColor(Color.parseColor("#333333"));
			cell.addView(button, new FrameLayout.LayoutParams(size, size));
			return cell;
		}
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String displayUri = uri.contains("://") ? uri : "file://" + uri;
		ImgCacheManager.getImageLoader().displayImage(displayUri, image, ImgCacheManager.getDisplayOptions());
		cell.addView(image, new FrameLayout.LayoutParams(size, size));
		if (editMode) {
			TextView cross = new TextView(context);
			cross.setText("×");
			cross.setTextColor(Color.WHITE);
			cross.setBackgroundColor(Color.parseColor("#CC3333"));
			cross.setGravity(Gravity.CENTER);
			// The cross is a quarter of the cell, so a 160 px cell gets a 40 px cross.
			int crossSize = size / 4;
			cell.addView(cross, new FrameLayout.LayoutParams(crossSize, crossSize, Gravity.TOP | Gravity.RIGHT));
			cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This removes from the caller's own list, since the list is kept by
					// reference. notifyDataSetChanged rebuilds every cell, so the later cells get
					// their new positions.
					uris.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return cell;
	}
}
