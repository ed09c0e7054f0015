/*
 * Shows advertisement images in a CycleViewPager and moves on one page after 5 seconds without
 * touch. The touch listener stops auto-scroll on any event except ACTION_UP, which restarts it.
 * The page-change listener restarts it whenever scrolling becomes idle. ImageCycleAdapter supplies
 * the pages, reusing ImageViews removed by destroyItem, loading each banner image through this
 * view's ImageLoader and passing taps to an ImageCycleViewListener.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
	CycleViewPager pager = null;
	private ImageView firstDot = null;
	ImageView[] dots = null;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	/**
	 * Starts at 1 and is changed only by the auto-scroll task, not by user swipes.
	 */
	int currentPosition = 1;
	/**
	 * Holds the act id of the page most recently instantiated, which may be a neighbor the pager
	 * built ahead of time rather than the visible page.
	 */
	String actId = null;
	private ViewGroup dotGroup;
	private Context context;
	private float density;

	private Handler handler = new Handler();

	/**
	 * Advances one page per run. When the next index equals dots.length it wraps to 0. For
	 * example, with 5 dots it shows 2, 3, 4, then 0. The task never reposts itself; the listener
	 * restarts it each time scrolling settles.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// Nothing advances until dots has been assigned.
			if (dots != null) {
				currentPosition++;
				if (currentPosition == dots.length) {
					currentPosition = 0;
				}
				pager.setCurrentItem(currentPosition);
			}

		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initImageLoader();
		density = context.getResources().getDisplayMetrics().density;
		LayoutInflater.from(context).inflate(R.layout.asp_yp_view_banner_content, this);
		pager = (CycleViewPager) findViewById(R.id.pager_banner);
		pager.setOnPageChangeListener(new GuidePageChangeListener(this));
		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// 开始图片滚动
						startAutoScroll();
						break;
					default:
						// 停止图片滚动
						stopAutoScroll();
						break;
				}
				// Returning false lets the pager still handle the touch for swiping.
				return false;
			}
		});
		dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// INVISIBLE keeps the dot strip's space in the layout while hiding it.
		dotGroup.setVisibility(INVISIBLE);

	}

	/**
	 * 开始轮循
	 */
	final void startAutoScroll() {
		// Removing first makes repeated calls reset the 5-second delay instead of queuing extra
		// runs, so at most one task is pending.
		stopAutoScroll();
		handler.postDelayed(autoScrollTask, 5000);
	}

	/**
	 * 停止轮循
	 */
	final void stopAutoScroll() {
		handler.removeCallbacks(autoScrollTask);
	}

	/**
	 * This constructor skips inflation and listener setup, so pager, dotGroup and imageLoader stay
	 * null.
	 */
	public ImageCycleView(Context context) {
		super(context);
	}

	private void initImageLoader() {
		// 初始化异步加载Loader
		imageLoader = ImageLoader.getInstance();
		// 创建默认的ImageLoader配置参数
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this.context);

		// Initialize ImageLoader with configuration.
		imageLoader.init(configuration);

		// 创建配置过得DisplayImageOption对象
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.asp_yp_slideview_default_bg)
				.showImageOnFail(R.drawable.asp_yp_slideview_default_bg)
				.showImageForEmptyUri(R.drawable.asp_yp_slideview_default_bg)
				.imageScaleType(ImageScaleType.EXACTLY);
		// The slide-view background is used while loading, on failure and for an empty URI; images
		// are scaled exactly and cached in memory and on disk.
		options.cacheInMemory(true).cacheOnDisk(true);

		displayOptions = options.build();
	}

	static final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		final ImageCycleView cycleView;
		GuidePageChangeListener(ImageCycleView cycleView){
			this.cycleView = cycleView;
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
			// Restarting only on idle means a scroll started by the task itself also schedules the
			// next advance.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				cycleView.startAutoScroll();
			}
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public final void onPageSelected(int position) {
			// dots must hold at least position + 1 entries; the selected dot gets the ads focus
			// drawable and all others the blur drawable.
			cycleView.dots[position]
					.setBackgroundResource(R.drawable.asp_yp_ads_dot_focus);
			for (int i = 0; i < cycleView.dots.length; i++) {
				if (position != i) {
					cycleView.dots[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
				}
			}

		}
	}

	/**
	 * instantiateItem reads ads, listener and cycleView, so they must be set before the pager asks
	 * for pages; context may be null and then the container's context is used.
	 */
	static class ImageCycleAdapter extends PagerAdapter {

		/**
		 * 广告图片
		 **/
		ArrayList<ADsEntity> ads;
		private Context context;
		/**
		 * ImageViews removed by destroyItem, reused first in, first out by instantiateItem.
		 */
		private ArrayList<ImageView> recycledViews = new ArrayList<ImageView>();
		/**
		 * 图片点击事件接口
		 **/
		ImageCycleViewListener listener;
		ImageCycleView cycleView;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			final ImageView view = (ImageView) object;
			container.removeView(view);
			recycledViews.add(view);
		}

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final String actBannerId = ads.get(position).getAct_bannerId();
			ImageView imageView = null;
			if (recycledViews.isEmpty()) {
				imageView = new ImageView(this.context != null ? this.context : container.getContext());
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				// A reused view keeps the layout params and the FIT_XY scale it was given when
				// first made.
				imageView = recycledViews.remove(0);
			}
			try {
				cycleView.actId = ads.get(position).getAct_id();
			}catch (Exception e){
				e.printStackTrace();
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured for each instantiation, so each view reports the ad it
					// was bound to.
					listener.onItemClick(ads.get(position), position, v);
				}
			});
			// The banner id serves both as the view's tag and as the image URI passed to the
			// loader.
			imageView.setTag(actBannerId);
			container.addView(imageView);
			cycleView.imageLoader.displayImage(
					actBannerId, imageView,
					cycleView.displayOptions);
			return imageView;
		}

	}

	public interface ImageCycleViewListener {

		/**
		 * 单击图片事件
		 */
		public void onItemClick(ADsEntity advertisement, int position,
				View imageView);
	}
}
