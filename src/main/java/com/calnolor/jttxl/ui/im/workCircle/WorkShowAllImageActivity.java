/*
 * Shows a swipeable full-screen pager over work-circle images passed in the launching Intent. One
 * view per image is built up front and loads its thumbnail and full image, and the pager opens at
 * the requested index. Each page change recomputes a save path from the current image's URL, and
 * saveHandler reports the outcome of a save by its what code. The activity registers with
 * ActivityManager on create and unregisters on destroy.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.im.workCircle.imageWatch.CommonLayout;
import com.calnolor.jttxl.util.Data;
import com.calnolor.jttxl.util.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkShowAllImageActivity extends Activity {

	private List<View> pageViews;
	private MyPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ArrayList<String> imageUrls;
	private ArrayList<String> thumbUrls;
	private int startIndex;

	TextView titleView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_show_image_1);
		ActivityManager.addActivity(this);
		initViews();
		bindPageListener();
	}

	private void initViews() {
		pagerAdapter = new MyPagerAdapter();
		
		titleView = (TextView) findViewById(R.id.detail_title);
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		startIndex = getIntent().getIntExtra("image_index", 0);
		// Both URL lists arrive wrapped in Data. image_urls must be present, and thumb_image_urls
		// must have at least as many entries, because the loop below indexes both by i.
		Data o = (Data) getIntent().getSerializableExtra("image_urls");
		if (o != null) {
			imageUrls = (ArrayList<String>) o.getObject();
		}
		o = (Data) getIntent().getSerializableExtra("thumb_image_urls");
		if (o != null) {
			thumbUrls = (ArrayList<String>) o.getObject();
		}
		pageViews = new ArrayList<View>();
		for (int i = 0; i < imageUrls.size(); i++) {
			CommonLayout wgViewPagerItem = new CommonLayout(this);
			pageViews.add(wgViewPagerItem);
			wgViewPagerItem.loadImage(thumbUrls.get(i), imageUrls.get(i));
		}
		// Keeps one page on each side of the current one attached.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(startIndex);
		prepareSavePath(startIndex);
	}

	/**
	 * The path is the user root folder plus ".WorkCircle/" plus the text after the URL's last
	 * slash; for example, "pics/a.jpg" gives ".WorkCircle/a.jpg". A null or empty URL gives just
	 * the folder, and index must lie within imageUrls.
	 */
	void prepareSavePath(int index) {
		String url = imageUrls.get(index);
		String path;
		String imgName = "";
		if (url != null && url.length() != 0) {
			imgName = url.substring(url.lastIndexOf("/") + 1);
		}
		path = Constant.getUserRootPath() + ".WorkCircle/" + imgName;
	}

	private void bindPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				prepareSavePath(position);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key closes the pager with the push animation, and
		// the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	/**
	 * Pages are the prebuilt views in pageViews. instantiateItem returns the view itself as the
	 * key, so isViewFromObject compares by identity. destroyItem only detaches the view, which
	 * stays in the list to be added again.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews != null ? pageViews.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// what 1 carries the saved file path in obj, and the scan broadcast lets the media
				// store pick up that file. what 2 means the image to save was not found.
				Toast.makeText(WorkShowAllImageActivity.this, "图片已保存到" + msg.obj.toString(), Toast.DURATION_SHORT).show();
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(new File(msg.obj.toString())));
				sendBroadcast(scanIntent);
				break;
			case 2:
				Toast.makeText(WorkShowAllImageActivity.this, "图片不存在", Toast.DURATION_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
