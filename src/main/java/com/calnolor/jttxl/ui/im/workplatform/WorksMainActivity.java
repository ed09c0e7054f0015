/*
 * Shows a workbench screen whose tabs come from a label list fetched off the UI thread. onCreate
 * wires the title bar, two horizontal tab strips and a ViewPager, then starts GetlabelTask. When
 * the request returns, the task, back on the UI thread, either shows the empty view or rebuilds
 * the text tabs, the indicator strip and one NewsFragment per label, all in label order so index i
 * means the same label everywhere. Tab clicks, page swipes and push jumps all end in
 * setCurrentItem or selectTab, which keep currentIndex and both strips' selection in step, while a
 * package-change receiver refreshes packageStates and signals a NewsFragment.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.service.Utils;
import com.calnolor.jttxl.network.task.AppManageReceive;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.adapter.NewsFragmentPagerAdapter;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.fragment.NewsFragment;
import com.calnolor.jttxl.ui.im.workplatform.model.LabelInfoDTO;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.BaseTools;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.view.ColumnHorizontalScrollView;
import com.calnolor.jttxl.view.ColumnHorizontalScrollView.OnScrollChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WorksMainActivity extends FragmentActivity implements OnClickListener {

    /**
     * Assigned on the worker thread and read on the UI thread only after runOnUiThread, stays null
     * until a response carries labelInfoList, and its order defines every tab and page index.
     */
    protected List<LabelInfoDTO> labelList; // 分类列表
    private int screenWidth = 0; // 屏幕宽度
    /**
     * A quarter of the screen, so four tabs fit across; e.g. a 1080 px screen gives 270 px per
     * tab.
     */
    private int itemWidth = 0; // 一个标签宽度
    /**
     * Read only while tabs are built, to pre-select one, and updated by selectTab.
     */
    private int currentIndex = 0; // 选中tab
    private AppManageReceive appManageReceiver;
    private IntentFilter packageFilter;
    private boolean labelChecked;
    protected ViewPager viewPager;
    private NewsFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    
    private LoadingDialog loadingDialog;//加载进度显示条
    
    //软件包变化状态
    public ConcurrentHashMap<String, Boolean> packageStates = new ConcurrentHashMap<String, Boolean>();
    
    @Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before initTopViews, which looks up views in this layout.
		setContentView(R.layout.activity_works_main);
        initTopViews();
        initPlaceholder();
        new TitleBar().init(WorksMainActivity.this);
        ActivityManager.addActivity(this);
        initViewPager();
        // Started after initViewPager because its UI callback hands fragments to pagerAdapter and
        // may move viewPager.
        new GetlabelTask().start();
        appManageReceiver=new AppManageReceive(this);
        appManageReceiver.register();
        // The "package" data scheme is needed for the filter to match, since install and removal
        // broadcasts carry a package: URI as their data.
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
	}

	/**
     * 用于推送的应用
     */
    private void jumpToPushLabel() {
    	// Only intents whose "datajumpTYPE" extra equals "pushdata" jump; a missing labelId counts
    	// as 0.
    	String jumpType = getIntent().getStringExtra("datajumpTYPE");
    	if("pushdata".equals(jumpType)){
    		int labelId = getIntent().getIntExtra("labelId",0);
    		int labelIndex = -1;
    		// Takes the first label whose id matches; e.g. ids [5, 9, 12] with labelId 9 give
    		// index 1, and no match leaves -1 so nothing moves.
    		for(int i=0;i<labelList.size();i++){
    			if(labelList.get(i).getLabelId()==labelId){
    				labelIndex = i;
    				break;
    			}
    		}
    		if(labelIndex>=0){
    			final int moveIndex = labelIndex; 
    			//延迟200毫秒后切换到推送的标签
                Utils.runOnUiThreadDelayed(new Runnable() {  
                    @Override  
                    public void run() {  
                    	viewPager.setCurrentItem(moveIndex);
            	    	// Called directly because setCurrentItem fires no page change when the
            	    	// pager already shows that index, e.g. index 0.
            	    	selectTab(moveIndex);
                    }  
                }, 200, this);
    		}
    	}
    }
	private void initPlaceholder() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag limits this check to the first resume of each activity instance.
		if(!labelChecked){
			labelChecked = true;
			if(VWeChatApplication.getInstance().isPackageSignAlt(this)){
				
			}
		}
	}
	 /**
	  * Uses the last NewsFragment in the fragment manager's list; state is 1 after an install and
	  * 2 after a removal, and any exception, including finding no such fragment, is caught and
	  * printed.
	  */
	 private void notifyNewsFragments(int state) {
	        NewsFragment mNewsDetailFragment = null;
	        List<Fragment> fragList = getSupportFragmentManager().getFragments();
	        for (Fragment fragment : fragList) {
	            if (fragment instanceof NewsFragment){
	            	mNewsDetailFragment = (NewsFragment) fragment;
	            }
	        }
	        try {
	        	mNewsDetailFragment.getHandler().sendEmptyMessage(state);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	@Override
	protected void onDestroy() {
        // Unregisters both receivers and leaves the activity list before super.onDestroy.
        unregisterReceiver(packageReceiver);
		appManageReceiver.unregister();
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}


	 private TextView noDataView;
	 private View categoryLine; 
	 private TextView titleView;
	 private LinearLayout rightIconLayout;
	 /** 头部 */
	 private void initTopViews() {
		 categoryLine = findViewById(R.id.category_line);
		 categoryLine.setVisibility(View.GONE);
		 noDataView = (TextView) findViewById(R.id.no_data_layout);
		 noDataView.setVisibility(View.GONE);
		 titleView = (TextView) findViewById(R.id.titlebar_title);
		 titleView.setText("工作台应用");
		 View leftIconView = findViewById(R.id.a_topbar_left_btn);
		 rightIconLayout = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
		 leftIconView.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
			 }
		 });

		 rightIconLayout.setOnClickListener(this);

		 screenWidth = BaseTools.getScreenWidth(this);
		 itemWidth = screenWidth / 4;// 一个Item宽度
		 fragments = new ArrayList<Fragment>();
		 categoryContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		 categoryScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		 leftShade = (ImageView) findViewById(R.id.shade_left);
		 rightShade = (ImageView) findViewById(R.id.shade_right);
		 categoryLayout = (RelativeLayout) findViewById(R.id.rl_column);

		 // Keeps the indicator strip scrolled in lockstep with the text strip above it.
		 categoryScrollView.setOnScrollChangedListener(new OnScrollChangedListener() {
			 @Override
			 public void onScrollChanged(int scrollPosition) {
				 lineScrollView.scrollTo(scrollPosition, 0);
			 }

		 });

		 lineContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content_line);
		 lineScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView_line);
		 leftShadeLine = (ImageView) findViewById(R.id.shade_left_line);
		 rightShadeLine = (ImageView) findViewById(R.id.shade_right_line);
		 lineLayout = (RelativeLayout) findViewById(R.id.rl_column_line);
	 }

	 private void initViewPager() {
		 // 滚动内容区域
		 viewPager = (ViewPager) findViewById(R.id.mViewPager);
		 pagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager());
		 // Keeps one page on each side of the current one alive.
		 viewPager.setOffscreenPageLimit(1);
		 viewPager.setAdapter(pagerAdapter);
		 // pageChangeListener is set up where it is declared, so it already exists here.
		 viewPager.setOnPageChangeListener(pageChangeListener);
	 }

	 protected ImageView leftShade;
	 protected ImageView rightShade;
	 protected RelativeLayout categoryLayout;
	 /** 滚动滑块 */
	 protected LinearLayout lineContainer;
	 protected ColumnHorizontalScrollView lineScrollView;
	 protected ImageView leftShadeLine;
	 protected ImageView rightShadeLine;
	 protected RelativeLayout lineLayout;
	 /** 新闻分类列表 */
	 protected LinearLayout categoryContainer;
	 protected ColumnHorizontalScrollView categoryScrollView;
	 
	 /**
	  * The jump runs last because it needs labelList searched and the tabs and pages already
	  * built.
	  */
	 private void refreshAllTabs() {
		 buildCategoryTabs();
		 buildLineTabs();
		 buildFragments();
		 jumpToPushLabel();
	 }

	 /** 构造顶部标签栏 */
	 @SuppressWarnings("deprecation")
	 private void buildCategoryTabs() {
		 // Clearing first means a rebuild replaces the tabs instead of adding a second set.
		 categoryContainer.removeAllViews();
		 int count = labelList.size();

		 categoryScrollView.setParam(this, screenWidth, categoryContainer,
				 leftShade, rightShade, categoryLayout);

		 for (int i = 0; i < count; i++) {
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			 TextView tabView = new TextView(this);
			 tabView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
			 tabView.setGravity(Gravity.CENTER);
			 // The view id equals the index, but clicks find their tab by comparing views, not
			 // ids.
			 tabView.setId(i);
			 tabView.setText(labelList.get(i).getLabelIdName());
			 //工作台应用（标签 - 应用 改名）
			 if(VWeChatApplication.getInstance().isPackageSignAlt(this) &&  labelList.get(i).getLabelIdName().equals("企业应用")){
				 tabView.setText("应用");
			 }
			 tabView.setTextColor(getResources().getColorStateList(
					 R.color.top_category_scroll_text_color_day));
			 if (currentIndex == i) {
				 tabView.setSelected(true);
			 }
			 tabView.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Finds the clicked tab's index by identity and moves the pager;
					 // onPageSelected then calls selectTab to scroll both strips.
					 for (int i = 0; i < categoryContainer.getChildCount(); i++) {
						 View child = categoryContainer.getChildAt(i);
						 if (child != v){
							 child.setSelected(false);
						 } else {
							 child.setSelected(true) ;
							 viewPager.setCurrentItem(i);
						 }
					 }
				 }
			 });
			 categoryContainer.addView(tabView, i, params);
		 }
	 }

	 private void buildLineTabs() {
		 lineContainer.removeAllViews();
		 int count = labelList.size();
		 lineScrollView.setParam(this, screenWidth, lineContainer,
				 leftShadeLine, rightShadeLine, lineLayout);

		 for (int i = 0; i < count; i++) {
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			 TextView lineView = new TextView(this);
			 // These views carry no text; their background drawable shows whether each one is
			 // selected.
			 lineView
			 .setBackgroundResource(R.drawable.radio_line_bg);
			 lineView.setGravity(Gravity.CENTER);
			 lineView.setId(i);
			 if (currentIndex == i) {
				 lineView.setSelected(true);
			 }
			 lineContainer.addView(lineView, i, params);
		 }
	 }

	 private void buildFragments() {
		 fragments.clear();
		 for (int i = 0, len = labelList.size(); i < len; i++) {
			 Fragment fragment = new NewsFragment();
			 Bundle bundle = new Bundle();
			 // Any reader of this argument must use this exact key, spelled "lableId".
			 bundle.putInt("lableId", labelList.get(i).getLabelId());
			 fragment.setArguments(bundle);
			 ((NewsFragment)fragment).setAppManageReceive(appManageReceiver);
			 fragments.add(fragment);
		 }
		 // One fragment per label, in label order, so page i belongs to tab i.
		 pagerAdapter.setFragments(fragments);
	 }

	/**
	 * 选择Tab
	 */
	private void selectTab(int tab_position) {
		currentIndex = tab_position;
		for (int i = 0; i < categoryContainer.getChildCount(); i++) {
			View checkView = categoryContainer.getChildAt(tab_position);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centres the chosen tab; e.g. left 810, width 270, screen 1080 give 810 + 135 - 540 =
			// 405, and a tab near the start gives a negative value that the scroll view clamps to
			// 0.
			int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
			categoryScrollView.smoothScrollTo(scrollX, 0);
		}
		// Leaves exactly the chosen tab selected and clears all others.
		for (int j = 0; j < categoryContainer.getChildCount(); j++) {
			View checkView = categoryContainer.getChildAt(j);
			boolean ischeck;
			if (tab_position == j) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}

		// Same centring and selection as above, for the indicator strip, so both strips stay
		// aligned.
		for (int i = 0; i < lineContainer.getChildCount(); i++) {
			View checkView = lineContainer.getChildAt(tab_position);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
			lineScrollView.smoothScrollTo(scrollX, 0);
		}
		for (int j = 0; j < lineContainer.getChildCount(); j++) {
			View checkView = lineContainer.getChildAt(j);
			boolean ischeck;
			if (tab_position == j) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	 @Override
	 public void onClick(View v) {
		 // Only the right title-bar icon is handled; it opens the app search screen.
		 switch (v.getId()) {
		 case R.id.ll_titlebar_ricon: {
			 startActivity(new Intent(WorksMainActivity.this , AppSearchActivity.class));
			 break;
		 }
		 default:
	 }
	 }

    /**
     * success is written on this worker thread and read in the runnable it posts back to the UI
     * thread.
     */
    class GetlabelTask extends Thread {
        boolean success = false;

        public void run(){

        	// Posted before the request, so the dialog is queued ahead of the hide posted after
        	// it.
        	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoading();
			}
		});
        	
        	
            super.run();
            success = false;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", LoginUtil.getCurrentMemberId());

            // Sends the current member id under request code "1908" and gets the reply back as a
            // JSON string.
            String phpHost = 	 HttpUtil.getInstance().requestAes(map, "1908");
            try {

                com.alibaba.fastjson.JSONObject buom = JSON.parseObject(phpHost);
                // Only response_code "0000" counts as success; the body is decrypted only when
                // present, so a success without a body keeps the previous labelList, and any parse
                // or decrypt exception counts as failure.
                if ("0000".equals(buom.getString("response_code"))) {
                	if(buom.containsKey("response_body")){
                		buom = AllUtil.decryptResponse(WorksMainActivity.this, buom);
                		labelList = JSON.parseArray(buom.getString("labelInfoList"), LabelInfoDTO.class);
                	}
                    success = true;
                }
            } catch (Exception e) {

                success = false;
            }
            
            runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (!success) {
		                UIHelper.showToast(WorksMainActivity.this,
		                        "数据加载失败！");
		            }
					// The empty view appears for a null or empty list even when the request
					// succeeded.
					if (labelList == null || labelList.isEmpty()) {
		                noDataView.setVisibility(View.VISIBLE);
		            } else {
		            	categoryLine.setVisibility(View.VISIBLE);
		                refreshAllTabs();
		            }

		             // Runs on every path, so the dialog shown before the request is always closed
		             // unless the activity is finishing.
		             hideLoading();
				}
			});
            
            

        }
    }

    /**
     * ViewPager
     */
    public OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // Keeps the pager and the strips on the same index whether the change came from a
            // swipe or a tab click.
            viewPager.setCurrentItem(position);
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
	
	
    //检测软件包的变化
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both actions rebuild the installed-package map from SNManage before notifying, so
        	// the fragment sees the new state.
        	if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        		packageStates = SNManage.getInstance().getUserInstalledPackages(WorksMainActivity.this);
        		notifyNewsFragments(1);
        	}
        	if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
        		packageStates = SNManage.getInstance().getUserInstalledPackages(WorksMainActivity.this);
        		notifyNewsFragments(2);
        	}
        	
        }
   };
   
   public void showLoading(){
   	if(WorksMainActivity.this == null){
   		return;
   	}
   	// Skips showing the dialog while the activity is closing.
   	if(WorksMainActivity.this.isFinishing()){//窗口关闭中不再显示
   		return;
   	}
   	// Created once and reused on later calls.
   	if(loadingDialog == null){
   		loadingDialog = new LoadingDialog(WorksMainActivity.this,R.style.dialogNeed,"正在努力加载.....");
   	}
   	loadingDialog.show();
   }
   
   public void hideLoading(){
	   if(WorksMainActivity.this == null){
	   		return;
	   	}
	   	if(WorksMainActivity.this.isFinishing()){//窗口关闭中不再处理
	   		return;
	   	}
	   // Dismisses only a dialog that is showing; it was created by showLoading, which the task
	   // posted before this.
	   if(loadingDialog.isShowing()){
		   loadingDialog.dismiss();
	   }
   }

}
