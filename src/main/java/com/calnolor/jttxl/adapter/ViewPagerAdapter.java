package com.calnolor.jttxl.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jttxl.view.JazzyViewPager;

import java.util.List;

/**
 * 页面列表的适配器：每个位置一个现成的页面，并把各页交给 JazzyViewPager 做翻页特效
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * The caller's list is used directly, so the page count follows any change to it.
	 */
	private final List<View> views;
	private final JazzyViewPager viewPager;

	public ViewPagerAdapter(List<View> views, JazzyViewPager viewPager) {
		this.views = views;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// A page still attached from an earlier instantiate is not added again. Android throws if
		// a view that already has a parent is added.
		if (page.getParent() == null) {
			container.addView(page);
		}
		if (viewPager != null) {
			// JazzyViewPager needs the position-to-page mapping to draw its transition.
			viewPager.setObjectForPosition(page, position);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so identity is the test.
		return view == object;
	}
}
