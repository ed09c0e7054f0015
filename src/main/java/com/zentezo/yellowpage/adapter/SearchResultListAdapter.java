/*
 * Binds a list of NumberEntity search results to four row layouts chosen by each entity's
 * data-source string: a dialable contact row, a nearby row with address and distance, a title row
 * and a "more" row. getItemViewType maps the source string to a type, getView switches on that
 * type, and getViewTypeCount keeps four recycle pools so a converted view comes back with the
 * holder class its type created. Logos load through the process-wide ImageLoader using
 * rounded-corner options built once in the constructor. setEntities swaps in a new list and asks
 * the list view to redraw.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class SearchResultListAdapter extends BaseAdapter {

	Context context;
	ArrayList<NumberEntity> entities;
	private YellowPageSharePreferences prefs;
	/**
	 * Read once at construction from preferences; every bind compares it with 500 to pick
	 * truncation lengths, so a width saved later is not seen by this adapter.
	 */
	private int screenWidth;
	private String sourceTag;

	public SearchResultListAdapter(Context context, ArrayList<NumberEntity> entities) {
		this.context = context;
		this.entities = entities;
		prefs = YellowPageSharePreferences.getInstance(this.context);
		screenWidth = prefs.getWidth();
		// Every construction re-inits the shared loader with the default configuration.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
		// The same placeholder icon shows while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel, images scale to exactly fit the view, corners are rounded with
		// radius 18, and bitmaps are cached in memory only.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon)
				.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon)
				.showImageOnFail(R.drawable.asp_yp_detail_svc_icon)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(18));
		builder.cacheInMemory(true).cacheOnDisk(false);
		displayOptions = builder.build();
	}
	
	public SearchResultListAdapter(Context context, ArrayList<NumberEntity> entities, String sourceTag){
		// Delegates first so loader and option setup run before the tag is stored.
		this(context,entities);
		this.sourceTag = sourceTag;
	}

	public void setEntities(ArrayList<NumberEntity> entities) {
		// The caller's list is kept by reference, so later changes the caller makes to it appear
		// on the next redraw.
		this.entities = entities;
		notifyDataSetChanged();
	}

	public int getCount() {
		return entities.size();
	}

	public Object getItem(int position) {
		return entities.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	/**
	 * Field, not local: holds the phone of the last row bound, and the dial listener tests this
	 * field rather than its own lookup.
	 */
	String phone = null;

	@Override
	public int getItemViewType(int position) {
		// Maps "more" to 1, "dianping" to 3, "dadiantitle" to 2, and "platform", any other value
		// or null to 0; calling equals on the literal keeps a null source from throwing.
		String dataFrom = entities.get(position).getDataFrom();
		return "more".equals(dataFrom) ? 1 : "dianping".equals(dataFrom) ? 3
				: "dadiantitle".equals(dataFrom) ? 2
						: "platform".equals(dataFrom) ? 0 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 3, or the list could hand a
		// view of one type to a row of another.
		return 4;
	}

	class ViewHolder {
		RelativeLayout rootLayout;
		ImageView logo, arrow;
		TextView name, detail;
		public View line;
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Types 0 and 3 reuse convertView through their own holder classes, while types 2 and 1
		// inflate a fixed layout on every call and ignore convertView.
		if (getItemViewType(position) == 0) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(
						R.layout.asp_yp_search_result_list_cy_item, null);
				holder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.rl_svc_content);
				holder.logo = (ImageView) view
						.findViewById(R.id.iv_svc_item_logo);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.detail = (TextView) view.findViewById(R.id.tv_detail);
				holder.arrow = (ImageView) view
						.findViewById(R.id.iv_into_arrow);
				holder.line = view.findViewById(R.id.v_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Only the first row hides its divider.
			if (position == 0) {
				holder.line.setVisibility(View.INVISIBLE);
			}
			NumberEntity entity = entities.get(position);
			String namevalue = entity.getName();
			if (namevalue != null) {
				// Widths above 500 keep 12 characters, 500 or less keep 10; for example, a
				// 15-character name at width 720 becomes its first 12 characters plus "...", 15 in
				// all, while a 10-character name at width 480 is shown whole.
				if (screenWidth > 500) {
					// 大于500的大屏幕
					int newLength = 12;
					if (namevalue.length() > newLength) {
						namevalue = namevalue.substring(0, newLength) + "...";// 多余
																				// 的字符所以取前面那些，加上3个点
					}

				} else {
					// 小屏幕截断
					int newLength = 10;
					if (namevalue.length() > newLength) {
						namevalue = namevalue.substring(0, newLength) + "...";// 多余
																				// 的字符所以取前面那些，加上3个点
					}
				}
				holder.name.setText(namevalue);
			}

			imageLoader.displayImage(entity.getLogo(), holder.logo, displayOptions);
			// Reset before the lookup so an entity without phones shows an empty detail instead of
			// the previous row's number.
			phone = null;
			if (entity.getPhones() != null && entity.getPhones().size() > 0) {
				phone = entity.getPhones().get(0).getPhone();
			}
			holder.detail.setText(phone == null ? "" : phone);
			holder.arrow.setImageResource(StytleConfig.dialIcon);
			// A new listener replaces the one left from the row this view showed before; it looks
			// the entity up again by position at click time, and the catch absorbs a missing phone
			// list or index.
			holder.arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String phone = entities.get(position).getPhones().get(0)
								.getPhone();
						if (!TextUtils.isEmpty(SearchResultListAdapter.this.phone)) {
							ApplicationUtils.callPhone(context,phone);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} else if (getItemViewType(position) == 3) {
			ViewHolder2 holder;
			if (view == null) {
				holder = new ViewHolder2();
				view = LayoutInflater
						.from(this.context)
						.inflate(
								R.layout.asp_yp_search_result_list_near_item,
								null);
				holder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.rl_svc_content);
				holder.logo = (ImageView) view
						.findViewById(R.id.iv_svc_item_logo);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.detail = (TextView) view.findViewById(R.id.tv_detail);
				holder.distance = (TextView) view.findViewById(R.id.tv_near);
				holder.arrow = (ImageView) view
						.findViewById(R.id.iv_into_arrow);
				holder.line = view.findViewById(R.id.v_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}
			NumberEntity entity = entities.get(position);
			String namevalue = entity.getName();
			// Same 12 or 10 character cut as the contact row.
			if (screenWidth > 500) {
				// 大于500的大屏幕
				int newLength = 12;
				if (namevalue.length() > newLength) {
					namevalue = namevalue.substring(0, newLength) + "...";// 多余
																			// 的字符所以取前面那些，加上3个点
				}

			} else {
				// 小屏幕截断
				int newLength = 10;
				if (namevalue.length() > newLength) {
					namevalue = namevalue.substring(0, newLength) + "...";// 多余
																			// 的字符所以取前面那些，加上3个点
				}
			}
			imageLoader.displayImage(entity.getLogo(), holder.logo,
					displayOptions);
			holder.name.setText(namevalue);
			String address = entity.getAddress();
			// Addresses keep two more characters than names: 14 above width 500, otherwise 12; for
			// example, a 20-character address at width 480 shows 12 characters plus "...".
			if (screenWidth > 500) {
				// 大于500的大屏幕
				int newLength = 14;
				if (address.length() > newLength) {
					address = address.substring(0, newLength) + "...";// 多余
																		// 的字符所以取前面那些，加上3个点
				}

			} else {
				// 小屏幕截断
				int newLength = 12;
				if (address.length() > newLength) {
					address = address.substring(0, newLength) + "...";// 多余
																		// 的字符所以取前面那些，加上3个点
				}
			}
			holder.detail.setText(address);
			// The distance is shown as a bare number with an "m" suffix, so 350 becomes "350m".
			holder.distance.setText(entity.getDistance() + "m");

		} else if (getItemViewType(position) == 2) {
			// Title and "more" rows carry no per-entity data, so they need no holder.
			view = LayoutInflater
					.from(context)
					.inflate(
							R.layout.asp_yp_search_result_list_near_title_item,
							null);
		} else {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.asp_yp_search_result_list_cy_more_item, null);
		}
		return view;

	}

	/**
	 * Holder for nearby rows; its extra distance field is why type 3 views need their own recycle
	 * pool apart from type 0.
	 */
	class ViewHolder2 {
		RelativeLayout rootLayout;
		ImageView logo, arrow;
		TextView name, detail, distance;
		public View line;
	}
	
	

}
