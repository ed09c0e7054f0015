package com.zentezo.yellowpage.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageCycleView extends LinearLayout {
	CycleViewPager pager = null;
	private ImageView firstDot = null;
	ImageView[] dots = null;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	/**
	 * Auto-scroll starts advancing from this index.
	 */
	int currentPosition = 1;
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
		pager.setOnPageChangeListener(new ImageCycleView$GuidePageChangeListener(this));
		// Any touch action except UP stops auto-scroll, and UP restarts it. Returning false leaves
		// the touch to the pager, so swiping still works.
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
				return false;
			}
		});
		dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// INVISIBLE keeps the dot strip's space in the layout.
		dotGroup.setVisibility(INVISIBLE);

	}

	/**
	 * 开始轮循
	 */
	final void startAutoScroll() {
		// Removing first keeps at most one pending task, so repeated starts do not speed up
		// scrolling.
		stopAutoScroll();
		// Each run is delayed 5000 ms from the latest start.
		handler.postDelayed(autoScrollTask, 5000);
	}

	/**
	 * 停止轮循
	 */
	final void stopAutoScroll() {
		handler.removeCallbacks(autoScrollTask);
	}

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
		options.cacheInMemory(true).cacheOnDisk(true);

		displayOptions = options.build();
	}
}
