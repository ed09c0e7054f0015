/*
 * Lets the user pick a business-card template from four pages in a JazzyViewPager. The chosen page
 * index is saved in ACache under the current member id plus "_TP_SKIN". onCreate sizes the pager,
 * binds the back and submit listeners, then builds the pages and jumps to the saved index. Swiping
 * updates selectedIndex and shows the skin_select marker only on the saved page. Submit stores
 * selectedIndex and closes.
 */
package com.calnolor.jttxl.ui.theother;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.adapter.ViewPagerAdapter;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.view.CirclePageIndicator;
import com.calnolor.jttxl.view.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ChoiceThemeActivity extends BaseActivity {

	private LinearLayout backLayout;
	private JazzyViewPager viewPager;
	private List<View> pages = new ArrayList<View>();
	ImageView skinSelect;
	Button submitButton;
	JazzyViewPager.TransitionEffect[] effects ={JazzyViewPager.TransitionEffect.Standard,JazzyViewPager.TransitionEffect.Tablet,
			JazzyViewPager.TransitionEffect.CubeIn,JazzyViewPager.TransitionEffect.CubeOut,
			JazzyViewPager.TransitionEffect.FlipVertical,JazzyViewPager.TransitionEffect.FlipHorizontal,
			JazzyViewPager.TransitionEffect.Stack,JazzyViewPager.TransitionEffect.ZoomIn,
			JazzyViewPager.TransitionEffect.ZoomOut,JazzyViewPager.TransitionEffect.RotateUp,
			JazzyViewPager.TransitionEffect.RotateDown,JazzyViewPager.TransitionEffect.Accordion};

	/**
	 * Index of the page currently shown. onPageSelected updates it and submit persists it.
	 */
	int selectedIndex = 0;// 选中的模板
	String savedSkin = "0";// 保存的皮肤
	ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tanping_select);
		cache = ACache.get(this);
		initViews();
		bindListeners();
		setupPages(); // 装载页面
	}

	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The index is stored as a string, so page 2 is saved as "2".
                cache.put(LoginUtil.getCurrentMemberId() + "_TP_SKIN", selectedIndex + "");
                showToast("名片样式设置成功");
				finish();
			}
		});
	}

	private void initViews() {

		backLayout = (LinearLayout) findViewById(R.id.more_back_btn);
		viewPager = (JazzyViewPager) findViewById(R.id.id_viewPager);
		skinSelect = (ImageView) findViewById(R.id.skin_select);
		submitButton = (Button) findViewById(R.id.btn_submit);

		adjustPagerSize(selectedIndex);

	}

	/**
	 * The pager gets the pixel width and height of the template_bg_1 drawable, so every template
	 * page has that fixed size. The cast requires the pager's parent to be a FrameLayout; any
	 * other parent throws ClassCastException.
	 */
	private void adjustPagerSize(int i) {
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)viewPager.getLayoutParams();
		Bitmap bitmap  = BitmapFactory.decodeResource(getResources(),R.drawable.template_bg_1);
		params.height = bitmap.getHeight();
		params.width = bitmap.getWidth();
		viewPager.setLayoutParams(params);
	}

	/**
	 * The adapter must be set before setCurrentItem and before the indicator is attached,
	 * otherwise there are no pages to select or draw.
	 */
	public void setupPages() {
				pages.add(new CommonLayout(this, R.layout.template0));
				pages.add(new CommonLayout(this, R.layout.template1));
				pages.add(new CommonLayout(this, R.layout.template2));
				pages.add(new CommonLayout(this, R.layout.template3));
		ViewPagerAdapter adapter = new ViewPagerAdapter(pages, viewPager);
		viewPager.setAdapter(adapter);
		savedSkin = cache.getAsString(LoginUtil.getCurrentMemberId() + "_TP_SKIN");
        // A missing or empty cache value means page 0. Any other value is parsed as an integer,
        // and a non-numeric value would throw NumberFormatException.
        if (StringUtils.isEmpty(savedSkin)){
        	selectedIndex = 0;
        }else{
        	selectedIndex = new Integer(savedSkin);
		}
        // The marker starts visible because the page opened first is the saved one.
        skinSelect.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(selectedIndex);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		adapter.notifyDataSetChanged();
		// Page changes reach this listener through the indicator, not through the pager directly.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selectedIndex = arg0;
				// The saved value is re-read on every selection. With "1" saved, landing on page 1
				// shows the marker and landing on page 2 hides it.
				savedSkin = cache.getAsString(LoginUtil.getCurrentMemberId() + "_TP_SKIN");
				int saveSelection = 0;
                if(!StringUtils.isEmpty(savedSkin)){
                	saveSelection = new Integer(savedSkin);
				}
				if(arg0 == saveSelection){
					skinSelect.setVisibility(View.VISIBLE);
				}else{
					skinSelect.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


}
