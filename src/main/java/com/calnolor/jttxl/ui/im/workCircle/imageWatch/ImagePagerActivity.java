/*
 * Pages through a list of image URLs, one ImageDetailFragment per page, with a text indicator that
 * shows the page number and the total. The list comes from a Data extra named image_urls and the
 * start page from image_index; after recreation, a saved STATE_POSITION overrides that start page.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.util.Data;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity
{
	
	private HackyViewPager pager;
	private TextView indicator;
	private ArrayList<String> imageUrls;
	private int currentPosition;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new TitleBar().applyTo(this);
		setContentView(R.layout.image_detail_pager);

		
		currentPosition = getIntent().getIntExtra("image_index", 0);
		Data data = (Data) getIntent().getSerializableExtra("image_urls");
		if (data != null)
		{
			// The cast assumes the Data object holds a list of URL strings; a missing extra leaves
			// imageUrls null, and the pager shows no pages.
			imageUrls = ((ArrayList) data.getObject());
		}
	
		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
		pager.setAdapter(adapter);
		indicator = (TextView) findViewById(R.id.indicator);

		// The indicator starts at page 1; when setCurrentItem below moves to another page, the
		// listener registered next rewrites it.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
		indicator.setText(text);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}


			@Override
			public void onPageSelected(int position)
			{
				CharSequence text = getString(R.string.viewpager_indicator, position + 1,
						pager.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		if (savedInstanceState != null)
		{
			currentPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		pager.setCurrentItem(currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter destroys fragments that move away from the current page and saves
	 * their state, which keeps memory bounded for long lists.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{
		public ArrayList<String> urls;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls)
		{
			super(fm);
			this.urls = urls;
		}

		@Override
		public int getCount()
		{
			return this.urls == null ? 0 : this.urls.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			String url = this.urls.get(position);
			return ImageDetailFragment.newInstance(url);
		}
	}

	private static final String STATE_POSITION = "STATE_POSITION";
}
