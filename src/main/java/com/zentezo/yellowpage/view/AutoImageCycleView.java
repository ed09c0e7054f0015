/*
 * Banner that shows ad images in an auto-scrolling pager, with one indicator dot per image. The
 * constructor inflates the banner layout, finds the pager and the dot container, and hides the
 * dots until data arrives. setImageResources rebuilds the dots, gives the entities to a looping
 * adapter, and installs a page listener. That listener folds each pager position back onto a dot
 * index and highlights that dot. startAutoPlay and stopAutoPlay toggle scrolling afterwards, and
 * play runs only when more than one dot exists.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.zentezo.yellowpage.adapter.AutoImageCyclePagerAdapter;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * 图片轮播控件
 * 
 */
public class AutoImageCycleView extends LinearLayout {
	
	/**
	 * Kept from the two-argument constructor, which the one-argument constructor calls.
	 */
	private Context context;
	private float density;
	private AutoScrollViewPager autoPager = null;// 图片轮播视图
	private ImageView dotView = null;
	private ViewGroup dotContainer;
	private AutoImageCyclePagerAdapter pagerAdapter;
	int currentPosition = 1;
	private String label=null;
	
	public AutoImageCycleView(Context context) {
		this(context, null);
	}

	public AutoImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		LayoutInflater.from(context).inflate(R.layout.asp_yp_auto_view_banner_content,this);
		autoPager = (AutoScrollViewPager) findViewById(R.id.auto_pager_banner);
		dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
		dotContainer.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Focuses the dot at position and blurs all others; position must lie in 0..dots.length-1.
	 */
	final void highlightDot(int position) {
		dots[position].setBackgroundResource(R.drawable.asp_yp_ads_dot_focus);
		for (int i = 0; i < dots.length; i++) {
			if (position != i) {
				dots[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
			}
		}	
	}

	public void stopAutoPlay() {
		if (autoPager != null) {
			autoPager.stopAutoScroll();
		}
	}

	/**
	 * 开始播放
	 */
	public void startAutoPlay() {
		if (autoPager != null) {
			// Zero or one dot leaves nothing to cycle through, so scrolling is kept stopped.
			if(dots==null || dots.length<=1){
				autoPager.stopAutoScroll();
			}else{
				autoPager.startAutoScroll();
			}
		}
	}
	
	/**
	 * Indicator dots, one per entity; null until the first setImageResources call, then rebuilt on
	 * every call.
	 */
	ImageView dots[] = null;
	public void setImageResources(ArrayList<ADsEntity> entities) {
		if(autoPager!=null){
			autoPager.stopAutoScroll();
		}
		dotContainer.removeAllViews();
		dots = null;
		int count = entities.size();
		dots = new ImageView[count];
		for (int i = 0; i < count; i++) {
			// dotView is only a scratch reference; each pass creates a fresh dot, a 6 dp square
			// with 7 dp margins on the left and right.
			dotView = new ImageView(context);
			int dimension = ApplicationUtils.dpToPx(context, 6.0f);
			LayoutParams imgSize = new LayoutParams(
					dimension,
					dimension);

			int imgMargin = ApplicationUtils.dpToPx(context, 7.0f);
			imgSize.setMargins(imgMargin, 0, imgMargin, 0);
			dotView.setLayoutParams(imgSize);
			dots[i] = dotView;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.asp_yp_ads_dot_focus);
			} else {
				dots[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
			}
			dotContainer.addView(dots[i]);
		}
		// The adapter is created once, with looping on; later calls swap its entities and
		// re-highlight the last selected dot.
		if(pagerAdapter!=null){
			pagerAdapter.setEntities(entities);
			// Skips the highlight when the new list is too short: with currentPosition 2 and two
			// entities nothing is changed, so dot 0 stays focused from the loop above.
			if(dots.length>currentPosition){
				highlightDot(currentPosition);
			}
		}else{
			pagerAdapter= new AutoImageCyclePagerAdapter(context,entities).setLoop(true);
			autoPager.setAdapter(pagerAdapter);
		}
		autoPager.setOnPageChangeListener(new MyOnPageChangeListener(this));
		autoPager.setStopScrollWhenTouch(true);
		// A single entity shows no dots and does not cycle. The same 3500 value goes to
		// setInterval and startAutoScroll(...).
		if(count>1){
			dotContainer.setVisibility(View.VISIBLE);
			autoPager.setOnlyOne(false);
			autoPager.setInterval(3500);
			autoPager.startAutoScroll(3500);
		}else{
			dotContainer.setVisibility(View.INVISIBLE);
			autoPager.setOnlyOne(true);
			autoPager.stopAutoScroll();
		}
	}
	
	public static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		final AutoImageCycleView owner;
		
		public MyOnPageChangeListener(AutoImageCycleView owner){
			this.owner=owner;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Looped positions run past the entity count, and the modulo maps them back: with 3
			// dots, position 7 selects dot 1. dots must be non-empty here.
			int pos = position%owner.dots.length;
			owner.currentPosition=pos;
			owner.highlightDot(pos);
		}
		
	}

}
