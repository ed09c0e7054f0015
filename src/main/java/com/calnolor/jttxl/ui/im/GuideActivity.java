/*
 * Shows a three-page full-screen image guide before login, and does some startup work first: it
 * seeds a default server URL in the cache, checks the APK signature, and sets up crash reporting.
 * It then logs out or checks the device, depending on the launch flag. onCreate must run initViews
 * before initPages, because initViews creates the page list and the adapter that initPages fills
 * and attaches. Reaching the end of the guide opens a login or phone-verification screen, in one
 * of two ways: a button on the last page, or an idle scroll state on the last page. Either way,
 * isFirst is stored in the "first" preferences, and a later launch reads it.
 */
package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennodor.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.adapter.GuideViewPagerAdapter;
import com.calnolor.jttxl.androidrn.preload.ReactNativePreLoader;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.shortcututil.ShortCutUtil;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.ui.password.VerifyPhoneNumActivity;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.view.GuideViewPager;
import com.calnolor.jttxl.view.OnViewChangeListener;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnViewChangeListener {
    private Button loginButton;
    private RelativeLayout welcomeLayout;
    private LinearLayout indicatorLayout;
    private LinearLayout loginLayout;
    /**
     * Each entry becomes one full-screen pager page, in this order, so the array length sets the
     * page count that the adapter reports.
     */
    private static final int[] guideImages = new int[] {
    		R.drawable.bg_01,
    		R.drawable.bg_02,
    		R.drawable.bg_03
    };
    private SharedPreferences prefs;
    private GuideViewPager viewPager;
    
    private ArrayList<View> pageViews;    
    private GuideViewPagerAdapter pagerAdapter;
    private int pageCount;
    /**
     * Set false when a drag starts and true once the pager settles or goes idle; the idle handler
     * reads it to tell a bare drag from a page change.
     */
    private boolean pageSettled;
    private int currentPage;
    
    /**
     * Compared in milliseconds against the time elapsed since the cached login_time value.
     */
    private long loginTimeout = 1753032704;
    /**
     * A value of "1" makes onCreate log out and makes the back key finish only this activity; it
     * is null when the intent has no "flag" extra.
     */
    private String launchFlag = "";
    
    @Override  
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);  
        
        // A default server URL is written only when none is cached, and any cache failure is
        // swallowed so startup continues.
        try {
            String sysUrl = ACache.getInstance().getAsString("sysUrl");
            if (StringUtils.isEmpty(sysUrl)) {
                ACache.getInstance().put("sysUrl", "http://203.0.113.10:8081/");
            }
        } catch (Exception e) { }
        ReactNativePreLoader.preLoad(GuideActivity.this, "DvaStarter");
        // Only shows a dialog on mismatch and returns at once, so the rest of onCreate still runs
        // behind the dialog.
        checkSignature(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setUserId("s:"+LoginUtil.getUserId());
    	prefs = getSharedPreferences("first",0);
    	
        long lll = 0;
        launchFlag = getIntent().getStringExtra("flag");
        try {
            // If login_time is missing or not numeric, the exception is ignored and lll stays 0.
            String ltStr = ACache.get(this.getApplicationContext()).getAsString("login_time");
            lll = Long.parseLong(ltStr);
        } catch (Exception e) {
        }
        if (System.currentTimeMillis() - lll >= loginTimeout) {
        }
        
        // isFirst becomes non-empty only after a guide exit has stored "1", so the device check
        // runs from the second launch on, and never when flag is "1".
        if ("1".equals(launchFlag)) {
            LoginUtil.logout();            
        } else {
            String isFirst = prefs.getString("isFirst", "");
             if (!isFirst.equals("")) {
                 DeviceUtil.checkDevice(this, true);
             }
        }
        
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.guide);
        
        initViews();
        initPages();
        initData();
        
        ShortCutUtil.getInstance();
        ShortCutUtil.saveCorpId(this);
    }
    
    private void initPages() {    	
    	// The same two params objects are reused by every page and image, which is fine because
    	// the values are identical.
    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);    	
		// 创建图片资源
		for (int i = 0; i < guideImages.length; i++) {
			LinearLayout layout = new LinearLayout(this);			
			layout.setLayoutParams(params1);
			layout.setGravity(Gravity.CENTER);
			
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params2);	
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(guideImages[i]);
			// 将图片资源装入layout中
            layout.addView(iv);
            // 将layout装入页面中
            pageViews.add(layout);
		}

		// The adapter wraps the same pageViews list, so attaching it after the loop gives it all
		// three pages at once.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
    }
    
    /**  
     * 初始化UI组件  
     */  
    private void initViews() { 
    	loginButton = (Button) findViewById(R.id.btn_login);
    	loginLayout = (LinearLayout) findViewById(R.id.guide_login);
    	welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeRLayout);
    	indicatorLayout = (LinearLayout) findViewById(R.id.ll_iv);  
    	pageViews = new ArrayList<View>();
    	viewPager = (GuideViewPager) findViewById(R.id.viewpager);
    	pagerAdapter = new GuideViewPagerAdapter(pageViews);
    	// With three pages, a limit of two keeps every page alive from any position, so no image
    	// is rebuilt while swiping.
    	viewPager.setOffscreenPageLimit(2);
    	if ("1".equals(getIntent().getStringExtra("flag"))) {
    	}
    }  
    
    private void initData() {
    }

	@Override
	public void onViewChanged(int i) {
		setCurrentPage(i);
	}
    
	/**
	 * 设置当前的引导页
	 * @param position
	 */
	private void setCurrentPage(int position) {
		// Out-of-range positions and repeats of the current page are ignored, and currentPage
		// changes only for a new valid index.
		if (position < 0 || position > pageCount - 1 || currentPage == position) {
			return;
		}
		currentPage = position;
	}
	
    @Override
    public void onClick(View v) {   
        // The login button opens LoginActivity; any other view routed here opens
        // VerifyPhoneNumActivity with type "1".
        Intent intent = new Intent();
        if (v.getId() == R.id.btn_login) {
            intent.setClass(GuideActivity.this, LoginActivity.class);
        } else {
            intent.setClass(GuideActivity.this, VerifyPhoneNumActivity.class);
            intent.putExtra("type", "1");
        }
        startActivity(intent);
        SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("isFirst", "1");
    	// commit writes synchronously, so isFirst is saved before finish tears the activity down.
    	editor.commit();
        finish();
    }  
    
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	// Only the first back press counts, because repeated key events from a held key are
    	// skipped.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  {
    		if ("1".equals(launchFlag)) {
    			finish();
    		} else {
    			ActivityManager.finishAll();
    			finish();
    		}
    	}
		// False is returned for every key, including back, so the event still falls through to
		// default handling.
		return false;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
	protected void onStop() {
		super.onStop();
		
		// Sent on every stop, not only when the activity is finishing.
		Intent intent = new Intent("com.rennodor.vwechat");
		this.sendBroadcast(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//状态改变时调用 
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING: //手势滑动 
			pageSettled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING: //界面切换 
			pageSettled = true;
			break;
		// Example: a drag on the last page, then IDLE with no SETTLING in between, leaves
		// pageSettled false and opens login. DRAGGING then SETTLING then IDLE sets it true and
		// stays.
		case ViewPager.SCROLL_STATE_IDLE: //滑动结束
			//自动切换，或者由于滑动设置界面不处理
			if ((viewPager.getCurrentItem() == (viewPager.getAdapter()
					.getCount() - 1))
					&& !pageSettled) {
				Intent intent = new Intent();
		        intent.setClass(GuideActivity.this, LoginActivity.class);
		        startActivity(intent);
		        SharedPreferences.Editor editor = prefs.edit();
		    	editor.putString("isFirst", "1");
		    	editor.commit();
		    	finish();
			}
			// Reset after each idle, so an IDLE that arrives without a fresh drag cannot trigger
			// navigation.
			pageSettled = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//当前页面，及页面当前提供的偏移量 
	}

	@Override
	public void onPageSelected(int position) {		
		//第几页被选中 
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			// Every child of the indicator row is cast to ImageView. For example, position 1 gives
			// child 1 the selected circle and the other children the plain one.
			ImageView iv = (ImageView) indicatorLayout.getChildAt(i);
			if (i == position) {
				iv.setBackgroundResource(R.drawable.icon_circle_select);
			} else {
				iv.setBackgroundResource(R.drawable.icon_circle);
			}
			
            // The login panel shows only on the third page, index 2, which is the last of
            // guideImages; this switch runs once per indicator child but always depends on position
            // alone.
            switch (position) {
            case 2:
            	loginLayout.setVisibility(View.VISIBLE);
                break;
            default:
            	loginLayout.setVisibility(View.GONE);
            }
		}
	}
	
	/**
	 * 签名校验，签名不一致时提示并退出程序
	 */
	public  static void checkSignature(final Context context) {
		// The hash of the package signature is compared with a fixed constant; only a mismatch
		// shows the dialog.
		int signatureHashCode = ApkUtil.getSignatureHash(context, context.getPackageName());
		if (signatureHashCode != -519552790){
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
			builder.setTitle("温馨提示");
			builder.setMessage("检测到程序签名不一致，该程序被重新打包过！");
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
							// Ends the whole process, not just this activity, once the user
							// confirms the dialog.
							System.exit(0);
						}
					});
			builder.create().show();
		 }
	}
}
