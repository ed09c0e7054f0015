/*
 * Shows the paths from the PhotoList extra in a swipeable pager, one ImageView per path, with a
 * "(current/total)" title. pageViews and photoPaths are parallel lists that must stay aligned by
 * index. Deleting a photo removes the file from disk and the entry from both lists. The edit
 * button, the first back key press, and deleting the last photo all return the remaining list as
 * PhotoList with result code 100 and finish.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import com.calnolor.im.activity.ViewPagerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostTalkPhotoDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;

	// 页面内容列表
	private List<View> pageViews = new ArrayList<View>();
	public int currentPosition;
	private List<String> photoPaths;
	private ViewPagerAdapter pagerAdapter;

	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The screen size is read before initPhotoViews because the page layout params are built
		// from it.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;

		setContentView(R.layout.activity_photo_detail);

		// initPhotoViews must run first, because it sets photoPaths and titleText, which
		// initTitleAndButtons uses.
		initPhotoViews();

		initTitleAndButtons();
	}

	private void initTitleAndButtons() {
		titleText.setText("(1/" + photoPaths.size() + ")");
		findViewById(R.id.ll_deletes).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		setupPager();
	}

	int screenWidth = 0;
	int screenHeight = 0;

	private void initPhotoViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		photoPaths = getIntent().getStringArrayListExtra("PhotoList");
		titleText = (TextView) findViewById(R.id.detail_title);

		// Every bitmap is decoded up front. Each page is 40 px narrower and 80 px shorter than the
		// screen.
		for (int i = 0; i < photoPaths.size(); i++) {
			ImageView image =  new ImageView(this);
			Bitmap bitmap = ImageUtils.getBitmap(photoPaths.get(i), Constant.ImageValue.getDecodeConfig(), 1572864L);
			ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(screenWidth-40, screenHeight-80);
			image.setLayoutParams(lp);
			image.setImageBitmap(bitmap);
			pageViews.add(image);
		}

		viewPager.setOnPageChangeListener(this);
	}

	private void setupPager() {
		// Each call builds a new adapter from the current pageViews and moves to the position
		// extra (0 when absent).
		pagerAdapter = new ViewPagerAdapter((ArrayList<View>) pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		titleText.setText("(" + (position + 1) + "/" + photoPaths.size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			returnPhotoList();
			break;
		case R.id.ll_deletes:
			deleteCurrentPhoto();
			break;
		}
	}

	private void deleteCurrentPhoto() {
		// With 3 photos, deleting index 1 leaves 2, so the title becomes "(2/2)" and the pager
		// moves to 0. Deleting index 2 takes the else branch, giving "(2/2)" and page 1. Deleting
		// the only photo empties the lists and returns at once.
		int _position = viewPager.getCurrentItem();

		File f = new File(photoPaths.get(_position));
		if (f.exists()) {
			f.delete();
		}
		pageViews.remove(_position);
		photoPaths.remove(_position);

		setupPager();

		if (_position != pageViews.size()) {
			titleText.setText("(" + (_position + 1) + "/" + photoPaths.size() + ")");
			viewPager.setCurrentItem(_position - 1);
		} else {
			if (pageViews.size() == 0) {
				returnPhotoList();
			} else {
				titleText.setText("(" + (_position) + "/" + photoPaths.size() + ")");
				viewPager.setCurrentItem(_position - 1);
			}
		}
	}

	/**
	 * Returns photoPaths, the same list the deletions edited, so the caller sees only what
	 * remains.
	 */
	public void returnPhotoList() {
		Intent i = new Intent();
		i.putStringArrayListExtra("PhotoList", (ArrayList<String>) photoPaths);
		setResult(100, i);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeated events from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnPhotoList();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
