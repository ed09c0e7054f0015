/*
 * Shows a guide screen as a ViewPager whose pages come from the pageViews list through
 * MyPagerAdapter. initViews creates the list and hands that same list object to the adapter. It
 * then sizes the indicator array from the list, attaches the adapter and blocks swipes, so paging
 * can only be driven from code.
 */
package com.calnolor.jttxl.mail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnolor.jttxl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件用来做第一次登录时候显示的引导页代码
 * 
 */
public class MailFirstActivity extends Activity {
	/** 用来做引导页面的控件 */
	private ViewPager guideViewPager;

	/** 引导页中加载的页面 */
	private List<View> pageViews;
	private MyPagerAdapter pagerAdapter;
	/** 分页指示器控件 */
	private LinearLayout indicatorLayout;
	/** 指示图片 */
	private ImageView[] indicators;

	boolean initialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_first_activity);
		initViews();
	}

	/**
	 * 初始化android控件
	 */
	private void initViews() {
		guideViewPager = ((ViewPager) this.findViewById(R.id.guide_viewPager));
		indicatorLayout = (LinearLayout) this.findViewById(R.id.linearlayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();

		pagerAdapter = new MyPagerAdapter(this,pageViews);
		// The indicator array is sized from pageViews at this point; views added to the list later
		// do not grow it.
		indicators = new ImageView[pageViews.size()];

		//引导页中加载ViewPager的适配器
		guideViewPager.setAdapter(pagerAdapter);
		// 拦截所有触摸事件，禁止手动翻页
		guideViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	class MyPagerAdapter extends PagerAdapter {
		private List<View> pages = null;
		private Activity activity;

		public MyPagerAdapter(Activity activity,List<View> pages) {
			this.pages = pages;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough here.
			return (arg0 == arg1);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default PagerAdapter result keeps existing pages in place when the data set
			// changes.
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page at arg1 from the pager. The view stays in pages and can be added again
		 * by instantiateItem.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pages.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pages.get(arg1), 0);
			return pages.get(arg1);
		}
	}
}
