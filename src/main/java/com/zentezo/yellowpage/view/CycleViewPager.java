/*
 * ViewPager whose swiping can be switched off, and which wraps both its adapter and its page
 * listener. setAdapter places the caller's adapter inside InnerPagerAdapter, which forwards item
 * calls and relays data changes to the pager. setOnPageChangeListener always installs
 * InnerOnPageChangeListener. That wrapper records the selected position and forwards each callback
 * to the caller's listener, if one was given.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可禁止滑动的定制Viewpager
 */
public class CycleViewPager extends ViewPager {
	private InnerPagerAdapter innerAdapter;
	private boolean canScroll = true;

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installs the wrapper with no client listener, so the selected position is recorded from
		// the start.
		setOnPageChangeListener(null);
	}

	public CycleViewPager(Context context) {
		super(context);
		setOnPageChangeListener(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(canScroll){
			return super.onInterceptTouchEvent(ev);
		}else{
			// With canScroll off, touches are neither intercepted nor handled, so user swipes are
			// ignored.
			return false;
		} 
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(canScroll){
			return super.onTouchEvent(ev);
		}else{
			return false;
 		} 
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// adapter must be non-null, since the wrapper registers an observer on it; each call adds
		// another observer to the given adapter.
		innerAdapter = new InnerPagerAdapter(this,adapter);
		super.setAdapter(innerAdapter);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new InnerOnPageChangeListener(this,listener));
	}
	
	public void setCanScroll(boolean canScroll){
		this.canScroll = canScroll;
	}

	static class InnerOnPageChangeListener implements OnPageChangeListener{
		final CycleViewPager pager;
		private OnPageChangeListener listener;
		private int position;
		
		public InnerOnPageChangeListener(CycleViewPager pager, OnPageChangeListener listener) {
			this.pager=pager;
			this.listener = listener;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// listener is null when set through the constructors or with a null argument, hence
			// the checks.
			if (listener != null)
				listener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener != null)
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			if (listener != null)
				listener.onPageSelected(position);
		}
	}
	
	static class InnerPagerAdapter extends PagerAdapter{

		private PagerAdapter wrappedAdapter;
		final CycleViewPager pager;
		
		public InnerPagerAdapter(CycleViewPager pager,PagerAdapter wrappedAdapter) {
			this.pager=pager;
			this.wrappedAdapter = wrappedAdapter;
			
			// The pager observes only this wrapper, so changes to the wrapped adapter are relayed
			// here; without this the pager would not see them.
			wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
			wrappedAdapter.destroyItem(container, position, object);
        }
		
		@Override
		public int getCount() {
			return wrappedAdapter.getCount();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return wrappedAdapter.isViewFromObject(view, o);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return wrappedAdapter.instantiateItem(container, position);
		}
	}
}
