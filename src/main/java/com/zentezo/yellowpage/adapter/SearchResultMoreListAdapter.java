/*
 * Shows NumberEntity results as a flat list of rows, each with a name, its first phone number and
 * a dial icon that calls that number. The constructor caches the screen width and sets up the
 * shared ImageLoader and display options. getView then reuses rows through a holder and cuts names
 * to 12 or 10 characters depending on the cached width.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SearchResultMoreListAdapter extends BaseAdapter {

	Context context;
	private ArrayList<NumberEntity> entities;
	private int screenWidth;
	private YellowPageSharePreferences prefs;

	public SearchResultMoreListAdapter(Context context,
			ArrayList<NumberEntity> entitys) {
		this.context = context;
		this.entities = entitys;
		// The width is read once here; these image options have no rounded displayer and cache in
		// memory only.
		prefs = YellowPageSharePreferences.getInstance(this.context);
		screenWidth = prefs.getWidth();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon)
				.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon)
				.showImageOnFail(R.drawable.asp_yp_detail_svc_icon)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheInMemory(true).cacheOnDisk(false);
		displayOptions = builder.build();

	}

	public void setEntities(ArrayList<NumberEntity> entitys) {
		// Kept by reference, so the caller's later edits show on the next redraw.
		entities = entitys;
		notifyDataSetChanged();
	}

	public int getCount() {
		return entities.size();
	}

	public Object getItem(int position) {
		return entities.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;

	}

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	class ViewHolder {
		RelativeLayout rootLayout;
		TextView name, number;
		ImageView dialIcon;
		public View line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A null convertView inflates and tags a new row; otherwise the tag holds the holder built
		// when that view was first inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(
					R.layout.asp_yp_search_result_more_list_item, null);
			holder.rootLayout = (RelativeLayout) view
					.findViewById(R.id.rl_svc_content);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.dialIcon = (ImageView) view.findViewById(R.id.iv_dial);
			holder.number = (TextView) view.findViewById(R.id.tv_number);
			holder.line = view.findViewById(R.id.v_line);
			holder.line = view.findViewById(R.id.v_vertical_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String namestring = entities.get(position).getName();
		// Assumes each entity has a phone list; an empty list leaves the number blank.
		final String phone = entities.get(position).getPhones().isEmpty() ? ""
				: entities.get(position).getPhones().get(0).getPhone();
		// Above width 500 names keep 12 characters, otherwise 10; at exactly 500 a 13-character
		// name becomes 10 characters plus "...".
		if (screenWidth > 500) {
			// 大于500的大屏幕
			int newLength = 12;
			if (namestring.length() > newLength) {
				namestring = namestring.substring(0, newLength) + "...";// 多余
																		// 的字符所以取前面那些，加上3个点
			}

		} else {
			// 小屏幕截断
			int newLength = 10;
			if (namestring.length() > newLength) {
				namestring = namestring.substring(0, newLength) + "...";// 多余 的字符所以取前面那些，加上3个点
			}
		}
		holder.name.setText(namestring);
		holder.number.setText(phone);
		// phone is final, so the listener captures this bind's number; rebinding a recycled view
		// sets a new listener, so a click dials the number the row currently shows.
		holder.dialIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationUtils.callPhone(context,phone);
			}
		});

		return view;
	}

}
