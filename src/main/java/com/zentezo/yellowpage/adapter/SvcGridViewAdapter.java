/*
 * Fills a grid with service entries, each showing a name and a logo; tapping the logo opens
 * H5Activity with the service's name, path and id plus fixed extras. When nearby is set, every
 * "附近" is removed from the displayed name, while the title sent on click keeps the full name.
 * Images load through the shared ImageLoader, cached both in memory and on disk.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 服务网格适配器
 */
public class SvcGridViewAdapter extends BaseAdapter {

	Context context;
	private ArrayList<ServiceEntity> services;
	/**
	 * Public and read on each bind, so a change takes effect at the next redraw.
	 */
	public boolean nearby = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public SvcGridViewAdapter(Context context,
			ArrayList<ServiceEntity> services, boolean nearby) {
		this.context = context;
		this.services = services;
		this.nearby = nearby;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));

		// A default service icon shows while loading, for an empty URI and on failure; unlike the
		// search adapters, disk caching is on here.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.asp_yp_quick_svc_default_icon)
				.showImageForEmptyUri(R.drawable.asp_yp_quick_svc_default_icon)
				.showImageOnFail(R.drawable.asp_yp_quick_svc_default_icon)
		.imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheInMemory(true).cacheOnDisk(true);
		displayOptions = builder.build();
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public TextView name;
		public ImageView icon;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view inflates and tags a new cell; a recycled view gives back its holder.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(
					R.layout.asp_yp_svc_grid_view_item, null);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Final so the click listener sends the entity bound at this moment, not one looked up
		// later by position.
		final ServiceEntity entity = services.get(position);
		if (nearby) {
			// String.replace removes every occurrence, so "附近附近A" becomes "A".
			String strName = entity.getName().replace("附近", "");
			holder.name.setText(strName);
		} else {
			holder.name.setText(entity.getName());
		}
		holder.icon.setClickable(true);
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Extras sent: "title" is the full name, "url" is the entity path, "urltype" is 0,
				// "lastPage" is "secondpage" and "serviceId" is the entity id.
				Intent intent = new Intent(context, H5Activity.class);
				Bundle data = new Bundle();// 新建Bundle
				data.putString("title", entity.getName());// Bundle对象中放入k，v
				data.putString("url", entity.getPath());
				data.putInt("urltype", 0);
				data.putString("lastPage", "secondpage");
				data.putString("serviceId", entity.getId());
				intent.putExtras(data);
				context.startActivity(intent);
			}
		});
		// Loaded after the listener is set; the placeholder shows until the logo arrives or fails.
		imageLoader.displayImage(entity.getLogo(), holder.icon, displayOptions);
		return view;
	}

}
