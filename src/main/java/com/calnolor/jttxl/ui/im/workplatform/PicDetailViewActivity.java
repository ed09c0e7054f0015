/*
 * Shows a full-screen pager of images whose URLs arrive in the "urls" extra, opening at the
 * "index" extra, with a "current/total" counter that updates on each page change.
 * SamplePagerAdapter builds one PhotoView per page and loads it through Universal Image Loader.
 * The shared options show a placeholder while loading, for an empty URI and on failure, and cache
 * images in memory and on disk. The title bar's left icon finishes the activity.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.workCircle.imageWatch.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PicDetailViewActivity extends BaseActivity implements
		View.OnClickListener {

	private HackyViewPager viewPager;
	private TextView pageText, titleText;
	private ImageView backIcon;
	private int index = 0;
	private ArrayList<String> urls;

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_default_detail_intro)
			.showImageForEmptyUri(R.drawable.app_default_detail_intro)
			.showImageOnFail(R.drawable.app_default_detail_intro).cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_detail_view);

		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		pageText = (TextView) findViewById(R.id.tv_page);
		titleText = (TextView) findViewById(R.id.titlebar_title);
		backIcon = (ImageView) findViewById(R.id.titlebar_licon);
		backIcon.setOnClickListener(this);

		// Without extras, urls stays null and index stays 0, so the pager gets no adapter and the
		// counter keeps its layout text.
		if(getIntent().getExtras() != null){
			@SuppressWarnings("unchecked")
			ArrayList<String> urls = getIntent().getExtras().getStringArrayList(
					"urls");
			this.urls = urls;
			index = getIntent().getExtras().getInt("index");
		}

		if (urls != null && urls.size() > 0) {
			viewPager.setAdapter(new SamplePagerAdapter(this, urls));
			viewPager.setCurrentItem(index);
			// Positions are zero-based, so the counter adds one: index 2 of 5 URLs reads "3/5".
			pageText.setText((index + 1) + "/" + urls.size());
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageSelected(int i) {
							pageText.setText((i + 1) + "/" + urls.size());
						}

						@Override
						public void onPageScrollStateChanged(int i) {

						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_licon:
			finish();
			break;
		}
	}

	class SamplePagerAdapter extends PagerAdapter {

		private Context context;
		private ArrayList<String> urls;

		public SamplePagerAdapter(Context context, ArrayList<String> urls) {
			this.context = context;
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		/**
		 * Creates the page view, starts the asynchronous image load into it and adds it to the
		 * container at full size. The same view is returned as the page key, which
		 * isViewFromObject compares by identity and destroyItem removes.
		 */
		public View createPhotoView(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			if (urls != null && urls.size() > 0) {
				ImageLoader.getInstance().displayImage(urls.get(position), photoView,
						displayOptions);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return photoView;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
