/*
 * Shows pages of services in a swipeable pager, where each page is a grid of cells with an icon
 * and a name. setDatas makes one dot image per page. It then installs a GridCycleViewAdapter or
 * refills the one already set. That adapter builds a CustomGridView for each page, backed by a
 * GridViewAdapter that loads each entity's logo through ImageLoader and opens H5Activity when an
 * icon is tapped. Layout settings come from XML attributes in the two-argument constructor and are
 * read back by the adapters each time a page is built.
 */
package com.zentezo.yellowpage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GridCycleView extends LinearLayout {
	private AutoNotifyViewPager pager;
	private ViewGroup dotGroup;
	private ImageView dotView = null;
	/**
	 * Holds one entry per page and is rebuilt on every setDatas call; highlightDot indexes it by
	 * page position, so it must be at least as long as the adapter's page count.
	 */
	private ImageView[] dots = null;
	private GridCycleViewAdapter adapter;
	Context context;
	int currentPage = 0;
	/**
	 * The adapter reads these layout fields when it builds a page, so pages created after a change
	 * use the new values while attached pages keep their old layout.
	 */
	public int columns = 4;
	public int leftPadding = 0;
	public int rightPadding = 0;
	public int topPadding = 0;
	public int bottomPadding = 0;
	int rowsPadding = 0;
	public boolean hideNearby = false;
	/**
	 * Drawable shown while a logo loads, when it fails and when its URI is empty.
	 */
	int iconResId;
	public GridCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.GridCycleView);

		// Each attribute falls back to the same default as the field initializer, for example 4
		// columns and 0 padding.
		columns = attrArray.getInt(R.styleable.GridCycleView_asp_yp_columns, 4);

		// getDimension returns pixels as a float, and the int cast truncates it, so 7.5px becomes
		// 7.
		leftPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_leftPadding, 0);
		rightPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_rightPadding, 0);
		topPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_topPadding, 0);
		bottomPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_bottomPadding, 0);
		rowsPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_rawsPadding, 0);
		hideNearby = attrArray.getBoolean(R.styleable.GridCycleView_asp_yp_deleteNear, false);
		iconResId = attrArray.getResourceId(R.styleable.GridCycleView_asp_yp_icon,R.drawable.asp_yp_quick_svc_default_icon);
		LayoutInflater.from(context).inflate(R.layout.asp_yp_view_banner_content, this);
		pager = (AutoNotifyViewPager) findViewById(R.id.pager_banner);
		dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// The dot strip stays hidden in this view.
		dotGroup.setVisibility(View.GONE);
	}

	/**
	 * This constructor reads no attributes, so the layout fields keep their initializer defaults.
	 */
	public GridCycleView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.asp_yp_view_banner_content, this);
		pager = (AutoNotifyViewPager) findViewById(R.id.pager_banner);
		dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		dotGroup.setVisibility(View.GONE);
	}

	/**
	 * 刷新轮循广告位图片Dot
	 */
	final void highlightDot(int position) {
		// Gives the selected dot the focus drawable and every other dot the blur drawable;
		// position must be a valid index into dots.
		dots[position].setBackgroundResource(R.drawable.asp_yp_dot_focus);
		for (int i = 0; i < dots.length; i++) {
			if (position != i) {
				dots[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
			}
		}
	}

	/**
	 * Each inner list becomes one page. On the first call the adapter keeps the given outer list
	 * itself. Later calls copy the new lists into that first list, so the caller's first list
	 * object is cleared and refilled.
	 */
	public void setDatas(ArrayList<ArrayList<ServiceEntity>> datas) {
		dotGroup.removeAllViews();
		int datasize = datas.size();
		// For N pages a fresh array of N dots is made; an empty list gives a zero-length array.
		dots = new ImageView[datasize];
		for (int i = 0; i < datasize; i++) {

			dotView = new ImageView(context);
			dots[i] = dotView;
		}
		if (adapter != null) {
			adapter.updateData(datas);
		} else {
			adapter = new GridCycleViewAdapter(this,context, datas);
			pager.setAdapter(this.adapter);
		}

		 // A new listener replaces the previous one on each call.
		 pager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}

	static class GridCycleViewAdapter extends PagerAdapter {

		private Context context;
		private ArrayList<ArrayList<ServiceEntity>> datas;
		final GridCycleView gridView;

		public GridCycleViewAdapter(GridCycleView gview, Context context, ArrayList datas) {
			this.gridView = gview;
			this.context = context;
			this.datas = datas;

		}

		public void updateData(ArrayList<ArrayList<ServiceEntity>> datas) {
			// The copy is taken before clearing because datas may be the very list this adapter
			// holds; clearing first would then leave nothing to add back.
			ArrayList<ArrayList<ServiceEntity>> copy = new ArrayList<ArrayList<ServiceEntity>>(datas);
			this.datas.clear();
			this.datas.addAll(copy);
			GridCycleViewAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((CustomGridView) object);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on
			// notifyDataSetChanged, so updated lists and layout fields are picked up.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// This local gridView shadows the field; this.gridView below is the owning
			// GridCycleView whose settings are applied.
			CustomGridView gridView = new CustomGridView(context);
			gridView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			gridView.setNumColumns(this.gridView.columns);
			gridView.setPadding(this.gridView.leftPadding, this.gridView.topPadding,
					this.gridView.rightPadding, this.gridView.bottomPadding);

			gridView.setVerticalSpacing(this.gridView.rowsPadding);
			// A transparent selector removes the default highlight on pressed cells.
			gridView.setSelector(new ColorDrawable(0));
			ArrayList<ServiceEntity> dataList = datas.get(position);
			gridView.setAdapter(new GridViewAdapter(this.gridView, context, dataList));
			gridView.setGravity(Gravity.CENTER);
			container.addView(gridView);
			return gridView;
		}

	}

	@SuppressWarnings("unchecked")
	static class GridViewAdapter extends BaseAdapter {

		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;
		final GridCycleView gridView;
		Context context;
		private ArrayList<ServiceEntity> entities;

		public GridViewAdapter(GridCycleView grid, Context context, ArrayList entities) {
			this.gridView = grid;
			this.context = context;
			this.entities = entities;
			// 初始化异步加载Loader
			imageLoader = ImageLoader.getInstance();
			imageLoader
					.init(ImageLoaderConfiguration
							.createDefault(this.context));
			DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
					.showImageOnLoading(grid.iconResId)
					.showImageForEmptyUri(grid.iconResId)
					.showImageOnFail(grid.iconResId)
					.imageScaleType(ImageScaleType.EXACTLY);
			// Logos are cached in memory and on disk, so rebuilt pages reuse images already
			// loaded.
			options.cacheInMemory(true).cacheOnDisk(true);
			displayOptions = options.build();
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A cell is inflated only when no recycled view is passed; a recycled view carries its
			// holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder(GridViewAdapter.this);
				convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_grid_view_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ServiceEntity entity = entities.get(position);
			// When hideNearby is set, every occurrence of 附近 is removed from the shown name only;
			// the click handler still passes the full name as the title.
			if (gridView.hideNearby) {
				String name = entity.getName();
				name = name.replace("附近", "");
				holder.nameView.setText(name);
			} else {
				holder.nameView.setText(entity.getName());
			}
			holder.iconView.setClickable(true);
			// A new listener is attached on each bind, so a recycled cell opens the entity now at
			// this position.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UsageLogger.logEvent("firstpage", "service", entity.getId());
					// Opens H5Activity with the entity's name as title, its path as url, urltype
					// 0, the source page and the service id.
					Intent intent = new Intent(gridView.context, H5Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", entity.getName());
					bundle.putString("url", entity.getPath());
					bundle.putInt("urltype", 0);
					bundle.putString("lastPage", "firstpage");
					bundle.putString("serviceId", entity.getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			// A null or empty logo shows iconResId, per showImageForEmptyUri.
			imageLoader.displayImage(entity.getLogo(), holder.iconView, displayOptions);
			return convertView;
		}

		static class ViewHolder {
			public TextView nameView;
			public ImageView iconView;

			final GridViewAdapter adapter;
			ViewHolder(GridViewAdapter adapter){
				this.adapter = adapter;
			}

		}
	}

	static final class GuidePageChangeListener implements
			AutoNotifyViewPager.OnPageChangeListener {

		final GridCycleView cycleView;
		GuidePageChangeListener(GridCycleView gridCycleView) {
			cycleView = gridCycleView;
		}

		@Override
		public final void onPageScrollStateChanged(int state) {

		}

		@Override
		public final void onPageSelected(int position) {
			// Records the page and moves the highlight to its dot.
			cycleView.currentPage = position;
			cycleView.highlightDot(position);
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}
}
