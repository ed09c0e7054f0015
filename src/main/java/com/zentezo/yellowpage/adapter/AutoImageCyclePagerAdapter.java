/*
 * Supplies the pages of an image carousel from a list of ad entities. Each page is one ImageView
 * whose picture is fetched by URL through the shared Universal Image Loader, and tapping it opens
 * H5Activity with that ad's name and URL. The constructor and setEntities cache the list size in
 * count. getCount uses count to choose between the plain list size and a practically endless page
 * count when setLoop(true) is chained after construction. getView folds any page position back
 * onto the list with a modulo.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.RecyclingPagerAdapter;

import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AutoImageCyclePagerAdapter extends RecyclingPagerAdapter {

	Context context;
	List<ADsEntity> entities;
	private int count;
	private boolean loop;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public AutoImageCyclePagerAdapter(Context context,
			List<ADsEntity> entities) {
		this.context = context;
		this.entities = entities;
		// The size is cached here and in setEntities; getView divides by it, so an empty list
		// reports no pages, even with loop on.
		this.count = entities.size();
		this.loop = false;
		initImageLoader();
	}

	/**
	 * The loader is a process-wide singleton, and the library applies only its first init call.
	 * What this adapter controls is therefore the display options built here. All three
	 * placeholder cases (loading, failure, empty URL) show the same default banner, and images are
	 * cached in memory and on disk.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
		displayBuilder.showImageOnLoading(R.drawable.asp_yp_slideview_default_bg);
		displayBuilder.showImageOnFail(R.drawable.asp_yp_slideview_default_bg);
		displayBuilder.showImageForEmptyUri(R.drawable.asp_yp_slideview_default_bg);
		displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
		displayBuilder.cacheInMemory(true).cacheOnDisk(true);
		displayOptions = displayBuilder.build();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A recycled page carries its ViewHolder as its tag, so only a fresh page builds a new
		// ImageView.
		if (view == null) {
			holder = new ViewHolder();
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			view = holder.image;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Maps the virtual position onto a list index; for example, with 3 entities page 7 shows
		// entity 1. The index is final so the click listener below can capture it.
		final int index = position % count;
		String imageUrl = null;
		try {
			imageUrl = entities.get(index).getAct_bannerId();
			String act_id = entities.get(index).getAct_id();
		} catch (Exception e) {
			e.printStackTrace();
		}

		imageLoader.displayImage(imageUrl, holder.image, displayOptions);
		// The listener is replaced on every bind, so a recycled page always opens the ad it
		// currently shows rather than the one it showed before.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String act_id = entities.get(index).getAct_id();
				String url = entities.get(index).getAct_URL();
				String title = entities.get(index).getAct_name();

				Intent intent = new Intent(context, H5Activity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				intent.putExtra("urltype", 1);
				context.startActivity(intent);
			}
		});

		return view;
	}

	public AutoImageCyclePagerAdapter setLoop(boolean loop) {
		this.loop = loop;
		return this;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages let the pager scroll without reaching an end. Otherwise the live
		// list size is returned.
		if (loop && count > 0) {
			return Integer.MAX_VALUE;
		}
		return entities.size();
	}

	/**
	 * Replaces the list and refreshes the cached count before notifying, because both getView and
	 * getCount read count.
	 */
	public void setEntities(List<ADsEntity> entities) {
		this.entities = entities;
		this.count = entities.size();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView image;
	}
}
