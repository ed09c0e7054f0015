/*
 * Feeds a ViewPager from a fragment list that can be replaced as a whole, and forces every page to
 * be rebuilt when the list changes.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private final FragmentManager fragmentManager;
	public NewsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
	}
	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments.clear();
		// After clear the list is empty, and containsAll on an empty list is true only for an
		// empty argument, so the add runs whenever the argument has any fragment.
		if (!this.fragments.containsAll(fragments) && fragments.size() > 0) {
			this.fragments.addAll(fragments);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
		// pages are rebuilt from the new list.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int currentPosition = position;
		// Positions at or past the end wrap around, e.g. with 3 fragments position 4 maps to 1.
		if (fragments.size() <= position)
			currentPosition = position % fragments.size();
		return super.instantiateItem(container, currentPosition);
	}
}
