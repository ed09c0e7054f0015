/*
 * Drives the directory home screen: it shows an ad carousel, two paged service grids and a catalog
 * table, all filled from lists read through the DAOs. On API 23 and up, view creation first
 * requires storage and phone-state permissions. If local numbers already exist, the views are
 * filled at once; otherwise needReload is set and a pull-to-refresh starts the load. A refresh
 * either seeds local data in the background or posts 1014 to the handler. That starts a background
 * fetch of ads and index data for the current city, and the worker posts 1015 on success or 1022
 * on failure back to the main thread. Location permission and locating come after the first
 * successful render, and a located city that differs from the shown one offers a switch that
 * triggers another refresh.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.FileStorage;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.dao.ProvinceDao;
import com.zentezo.yellowpage.dao.ServiceDao;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.location.LocationUtils.LocationCallBack;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.pullableview.PullToRefreshLayout;
import com.zentezo.yellowpage.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.zentezo.yellowpage.pullableview.PullableScrollView;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.AutoImageCycleView;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.GridCycleView;
import com.zentezo.yellowpage.view.SvcTableLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Serves as its own click listener for the search bar and the city selector, and as the
 * LocationCallBack that receives onLocated.
 */
public class MainFragment extends Fragment implements OnClickListener,LocationCallBack {

	View rootView;
	Context context;
	//加载数据页面
	
	YellowPageSharePreferences prefs;
	
	private RelativeLayout searchLayout;
	private LinearLayout cityLayout;
	private PullableScrollView scrollView;
	PullToRefreshLayout refreshLayout;
	
	TextView cityNameView;
	AutoImageCycleView adsView;
	private GridCycleView svcGrid,nearGrid;
	private LinearLayout quickMoreLayout,nearMoreLayout;
	
	
	private LinearLayout allSvcContainer;
	private SvcTableLayout svcTableLayout;
	private TableLayout svcTable;
	
	Intent intent;

	ArrayList<ServiceEntity> svcList;
	ArrayList<ServiceEntity> nearSvcList;
	ArrayList<ADsEntity> adsList;
	
	
	/**
	 * Defaults for the city fields; cityName is replaced from prefs in onCreate. The codes are
	 * replaced before each index fetch only when a lookup finds an id, so a city unknown to
	 * CityDao keeps the previous codes.
	 */
	String cityName = "广州",cityCode = "1131",areaCode = "200";
	private String provinceName = "广东省";
	ArrayList<CatalogEntity> catalogList = new ArrayList<>();
	
	private LocationUtils locationUtils;
	
	/**
	 * Number of columns passed to buildTable for the catalog table.
	 */
	private final int spanCount = 2;//每排显示个数
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.asp_yp_main_layout, container, false);
		// initViews also starts the permission check or data load, so this runs again each time
		// the view is recreated.
		initViews(rootView);
		
		return rootView;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here and read by the background runnables as well as by UI code.
		context = getActivity();
		loadPrefs();
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		handlePermissionResult(requestCode, permissions, grantResults);
	}
	
	private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, for example from an interrupted request, only shows a toast;
		// nothing is requested again.
		if (grantResults.length <= 0) {
			Toast.makeText(context, "未获取到SD卡或手机状态权限，请手动开启~", Toast.LENGTH_LONG).show();
			return;
		}

		// Request 101 asks for storage and then phone state, so indexes 0 and 1 match that order;
		// if either is denied, the app's system settings page is opened.
		if (requestCode == 101) { // 存储和电话状态权限
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				loadLocalData();
			} else {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				startActivity(intent);
				Toast.makeText(context, "请手动开启应用需要的权限~", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 100) { // 定位权限
			boolean locationGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if (locationGranted) {
				startLocating();
			} else {
				Toast.makeText(context, "未获取到定位权限，请手动开启定位权限~", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	private void initViews(View rootView){

		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_root);
		refreshLayout.setOnRefreshListener(new MainPullToRefreshListener());
		// Only pull-down refresh is used; onLoadMore is empty.
		refreshLayout.setEnablePullUp(false);
		
		scrollView = (PullableScrollView)rootView.findViewById(R.id.sv_layout);
		
		searchLayout = (RelativeLayout)rootView.findViewById(R.id.rl_main_search_click);
		searchLayout.setOnClickListener(this);
		
		cityLayout = (LinearLayout)rootView.findViewById(R.id.layout_city_press);
		cityLayout.setOnClickListener(this);
		
		cityNameView = (TextView)rootView.findViewById(R.id.tv_city_name);
		cityNameView.setText(cityName);
		
		// Kept hidden until fillViews makes it visible, so the empty layout is not shown during
		// the first load.
		scrollView.setVisibility(View.GONE);
		
		// Below API 23 permissions are granted at install time, so local data loads directly.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			requestStoragePermissions();
		}else{
			loadLocalData();
		}
		
	}
	
	private boolean hasPermission(String permission) {
		int result = ContextCompat.checkSelfPermission(getActivity(), permission);
		return result == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Looks up and stores the ad, grid and table views that refreshViews later reuses, so this
	 * must run once before any refreshViews call. Everything is inside one try, so an exception
	 * leaves the remaining views unbound.
	 */
	final void fillViews(View rootView){
		try {
			
			if(scrollView.getVisibility()==View.GONE||scrollView.getVisibility()==View.INVISIBLE){
				scrollView.setVisibility(View.VISIBLE);
			}
			
			//广告轮播
			adsView = (AutoImageCycleView)rootView.findViewById(R.id.slideShowView_ads);
			
			// Only replaces adsList when the cached ads.txt is non-empty and has no "error";
			// otherwise any earlier list stays.
			loadAds();

			
			if(adsList!=null && adsList.size()>0){
				adsView.setImageResources(adsList);
				adsView.setVisibility(View.VISIBLE);
			}
			
			svcGrid = (GridCycleView)rootView.findViewById(R.id.slideShowView_svcs);
			
			View svcGridRoot = svcGrid.getRootView();
			
			svcGridRoot.setBackgroundColor(Color.parseColor("#ffffff"));
			
			// With more than 7 services, rows hold 8 each (19 gives rows of 8, 8 and 3); with 7 or
			// fewer, all go in a single row.
			if(svcList!=null&&svcList.size()>0){
				if(svcList.size()>7){
					svcGrid.setDatas(splitIntoRows(svcList,8));
				}else{
					svcGrid.setDatas(splitIntoRows(svcList,svcList.size()));
				}
			}
			
			nearGrid = (GridCycleView)rootView.findViewById(R.id.slideShowView_near_svcs);
			
			View nearGridRoot = nearGrid.getRootView();
			
			nearGridRoot.setBackgroundColor(Color.parseColor("#ffffff"));
			
			// Same pattern with 5 per row: 12 near services give 5, 5 and 2; 4 or fewer form one
			// row.
			if(nearSvcList!=null&&nearSvcList.size()>0){
				if(nearSvcList.size()>4){
					nearGrid.setDatas(splitIntoRows(nearSvcList,5));
				}else{
					nearGrid.setDatas(splitIntoRows(nearSvcList,nearSvcList.size()));
				}
			}

			allSvcContainer = (LinearLayout)rootView.findViewById(R.id.ll_all_svc);
			// Cleared first so that repeated calls replace the table rather than stacking another
			// one.
			allSvcContainer.removeAllViews();
			svcTableLayout = new SvcTableLayout(context);
			svcTableLayout.setTextSize(15);
			svcTableLayout.setTextColor(Color.parseColor("#3c3c3c"));
			svcTableLayout.setDividerColor(Color.parseColor("#dbdbdb"));
			svcTable = svcTableLayout.buildTable(catalogList,spanCount);
			allSvcContainer.addView(svcTable);
			
			
			
			quickMoreLayout = (LinearLayout)rootView.findViewById(R.id.ll_quick_more_ll);
			// Dims the first two children on press; on release it restores them and opens the
			// "quick" list. Returning false leaves the event unconsumed.
			quickMoreLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						setPressedAlpha((ViewGroup)v,true);
				    }else if (event.getAction()==MotionEvent.ACTION_UP) {
				    	setPressedAlpha((ViewGroup)v,false);
				    	intent = new Intent(context, MoreSvcTableActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("lastPage", "firstpage");
						bundle.putString("serviceType", "quick");
						intent.putExtras(bundle);
						startActivity(intent);
				    }
					return false;
				}
			});
			
			nearMoreLayout = (LinearLayout)rootView.findViewById(R.id.ll_near_more_ll);
			// Same as the quick listener, but opens the "near" service list.
			nearMoreLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						setPressedAlpha((ViewGroup)v,true);
				    }else if (event.getAction()==MotionEvent.ACTION_UP) {
				    	setPressedAlpha((ViewGroup)v,false);
				    	intent = new Intent(context, MoreSvcTableActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("lastPage", "firstpage");
						bundle.putString("serviceType", "near");
						intent.putExtras(bundle);
						startActivity(intent);
				    }
					return false;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	

	private void loadPrefs(){
		prefs = YellowPageSharePreferences.getInstance(context);
		cityName = prefs.getCity();
		
		saveScreenSize();
	}
	
	
	
	/**
	 * Reuses the views found by fillViews. Unlike fillViews, it hides the carousel when adsList is
	 * empty, while a null adsList leaves it untouched.
	 */
	final void refreshViews(View rootView){

		try {
			
			if(adsList!=null)
			if(adsList.size()>0){
				adsView.setImageResources(adsList);
				adsView.setVisibility(View.VISIBLE);
			}else{
				adsView.setVisibility(View.GONE);
			}
			
			if(svcList!=null&&svcList.size()>0){
				if(svcList.size()>7){
					svcGrid.setDatas(splitIntoRows(svcList,8));
				}else{
					svcGrid.setDatas(splitIntoRows(svcList,svcList.size()));
				}
			}
			
			if(nearSvcList!=null&&nearSvcList.size()>0){
				if(nearSvcList.size()>4){
					nearGrid.setDatas(splitIntoRows(nearSvcList,5));
				}else{
					nearGrid.setDatas(splitIntoRows(nearSvcList,nearSvcList.size()));
				}
			}
			allSvcContainer.removeAllViews();
			svcTableLayout = new SvcTableLayout(context);
			svcTableLayout.setTextSize(15);
			svcTableLayout.setTextColor(Color.parseColor("#3c3c3c"));
			svcTableLayout.setDividerColor(Color.parseColor("#dbdbdb"));
			svcTable = svcTableLayout.buildTable(catalogList,spanCount);
			allSvcContainer.addView(svcTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefers the stored asp_yp_index.txt and falls back to the bundled asset of the same name
	 * when that is null or empty. Lines are joined without separators. A read failure is ignored,
	 * leaving an empty string that is still passed to both parse calls.
	 */
	final void loadIndexFile(){
		DataParser parser = new DataParser();

		String fileName = "asp_yp_index.txt";
		String json = "";
		FileStorage fs = FileStorage.getInstance(context);
		json = fs.readFile(fileName);
		
		if(json==null||"".equals(json)){
			try {
				InputStreamReader isr = new InputStreamReader(getResources()
				.getAssets().open(fileName));
				BufferedReader br = new BufferedReader(isr);
				String line;
				StringBuilder builder = new StringBuilder("");
				while ((line = br.readLine()) != null) {
					builder.append(line);
				}
				json = builder.toString();
			} catch (Exception e) {
			}
		}

		parser.parseServices(json);
		parser.parseCatalogs(json);
	}
	
	final void loadAds(){
			FileStorage fs = FileStorage.getInstance(context);
			String json = fs.readFile("ads.txt");
			if(!TextUtils.isEmpty(json)&&!json.contains("error")){
				DataParser parser = new DataParser();
				adsList = DataParser.parseAds(json);
				
			}
		
		
		
	}
	
	
	
	
	/**
	 * Stores the display's pixel width and height in prefs; it is called from onCreate through
	 * loadPrefs.
	 */
	private void saveScreenSize(){
		DisplayMetrics dm=new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int mScreenWidth=dm.widthPixels;
	    int mScreenHeight=dm.heightPixels;
	    
	    prefs.setWidth(mScreenWidth);
	    prefs.setHeight(mScreenHeight);
	}
	
	
	
	/**
	 * On API 23 and up, a refresh without storage and phone-state permission finishes as FAIL at
	 * once. When needReload is false, locating starts here; when it is true, the handler starts it
	 * after the first successful load.
	 */
	class MainPullToRefreshListener implements OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			
			if(adsView!=null){
				adsView.stopAutoPlay();
			}
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
						hasPermission(Manifest.permission.READ_PHONE_STATE)){
					loadData();
					if(!needReload){
						requestLocationPermission();
					}
				}else{
					if(refreshLayout!=null){
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}
					Toast.makeText(context, "未获取到SD卡或手机状态权限，请手动开启~", Toast.LENGTH_LONG).show();
					
				}
			}else{
				loadData();
				if(!needReload){
					startLocating();
				}
			}
			
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 上拉刷新操作
			
		}
		
	}

	/**
	 * Set only by loadLocalData when no local numbers exist. The next 1015 message then calls
	 * fillViews instead of refreshViews and clears it.
	 */
	boolean needReload = false;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that creates the fragment;
	 * background runnables post their outcome here so that view updates run on that thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Failure only ends the refresh animation; the views keep their previous content.
			if (msg.what == 1022) {
				//加载失败
				if(refreshLayout!=null){
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}
			} else if (msg.what == 1015) {
				//加载成功
				if(refreshLayout!=null){
					refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				// First successful load: the views have never been bound, so they are built in
				// full and location handling begins.
				if(needReload){
					fillViews(rootView);
					needReload = false;
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
						requestLocationPermission();
					}else{
						startLocating();
					}
				}else{
					refreshViews(rootView);
				}
				// Each successful load uploads usage logs and checks whether the weekly number
				// update is due.
				syncStats();
				
				refreshIfStale();
				
			}else if(msg.what == 1014){
				//加载完成
				App.executor.execute(new Runnable() {

					@Override
					public void run() {
						YellowPageApi api = new YellowPageApi();
						DataParser parser = new DataParser();
						if(TelephonyUtils.isNetworkAvailable()){
							String json = "";
							json = api.fetchActivities("2");
							if(!TextUtils.isEmpty(json)&&!json.contains("error")){
								adsList = DataParser.parseAds(json);
								
							}
							
							// For names containing any of these four, the province id serves as
							// both the city code and the area code.
							if(cityName.contains("北京")||cityName.contains("上海")||cityName.contains("天津")||cityName.contains("重庆")){
								cityCode = areaCode = ProvinceDao.getInstance(context).getProvinceId(cityName);
								
							}else{
								// Otherwise the city id and its province id are looked up; when no
								// id is found, the codes stay as they were.
								String cityId = CityDao.getInstance(context).findCityIdByName(cityName);
								if(!TextUtils.isEmpty(cityId)){
									cityCode = cityId;
									areaCode = CityDao.getInstance(context).findProvinceIdByCityId(cityId);
								}
							}
							json = api.fetchIndex("0",cityCode ,areaCode);
							if(!TextUtils.isEmpty(json)&&!json.contains("error")){
								parser.parseCatalogs(json);
								parser.parseServices(json);
								
								// After parsing, the lists are re-read from the DAOs rather than
								// taken from the parser.
								catalogList = CatalogDao.getInstance(context).findByParentId("0");
								svcList = ServiceDao.getInstance(context).loadByShowType("1");
								nearSvcList = ServiceDao.getInstance(context).loadByType("near");
								
								handler.sendEmptyMessage(1015);
								// The index timestamp is written only on the success path.
								prefs.setIndexDataLastTime(System.currentTimeMillis());
							}else{
								handler.sendEmptyMessage(1022);
							}
							
							
						}else{
							// Offline: if catalogs already exist locally, 1022 ends the refresh
							// while the views keep their content. Only when none exist is the
							// index file loaded and 1015 posted.
							catalogList = CatalogDao.getInstance(context).findByParentId("0");
							if(catalogList==null||catalogList.size()<=0){
								loadIndexFile();
								catalogList = CatalogDao.getInstance(context).findByParentId("0");
								svcList = ServiceDao.getInstance(context).loadByShowType("1");
								nearSvcList = ServiceDao.getInstance(context).loadByType("near");
								
								handler.sendEmptyMessage(1015);
							}else{
								handler.sendEmptyMessage(1022);
							}
							
						}
						
						
					}
				});
				
			}else if (msg.what == 1013){
				//广告，用于更新
				loadAds();
				// A null or empty list leaves the carousel showing its current images.
				if(adsList!=null && adsList.size()>0){
					adsView.setImageResources(adsList);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 7*1000*60*60*24 is 604,800,000 ms, or seven days, which still fits in an int. The timestamp
	 * advances only when loadNumbers returns true, so a failed update is tried again after the
	 * next successful load.
	 */
	final void refreshIfStale(){
		SimpleDateFormat format = new SimpleDateFormat("dd");
		if(System.currentTimeMillis()>=prefs.getLastUpdateDataTime()+7*1000*60*60*24){
			App.executor.execute(new Runnable() {

				@Override
				public void run() {
					YellowPageApi api = new YellowPageApi();
					String json = "";
					if(cityName.contains("北京")||cityName.contains("上海")||cityName.contains("天津")||cityName.contains("重庆")){
						cityCode = areaCode = ProvinceDao.getInstance(context).getProvinceId(cityName);
						
					}else{
						String cityId = CityDao.getInstance(context).findCityIdByName(cityName);
						if(!TextUtils.isEmpty(cityId)){
							cityCode = cityId;
							areaCode = CityDao.getInstance(context).findProvinceIdByCityId(cityId);
						}
					}
					json = api.fetchIndex("1", cityCode, areaCode);
					
					
					InitLocalData initLocalData = new InitLocalData(context);
					if(initLocalData.loadNumbers()){
						prefs.setLastUpdateDataTime(System.currentTimeMillis());
					}
				}
			});
		}
		
	}
	
	/**
	 * Device registration runs in the background until registerDevice returns true; a failure
	 * leaves the flag unset, so it is tried again on the next online loadData.
	 */
	private void checkFirstLocation(){
		if(!prefs.getHasRegisterDevice()){
			App.executor.execute(new Runnable() {

				@Override
				public void run() {
					YellowPageApi api = new YellowPageApi();
					boolean b = api.registerDevice(context);
					if(b){
						prefs.setHasRegisterDevice(true);
					}
				}
			});
		}
	}
	
	private void logFirstPage(){
		UsageLogger.logLoaded("firstpage", null,null,null);//打开应用时统计
	}
	
	/**
	 * Both network branches choose the same way: with any stored numbers, 1014 starts the fetch;
	 * with none, initLocalData seeds the data first. Only the online branch attempts device
	 * registration.
	 */
	final void loadData(){
		
		int count = NumberDao.getInstance(context).getCount();
		
		if(TelephonyUtils.isNetworkAvailable()){//有网络
			
			checkFirstLocation();
			if(count>0){
				handler.sendEmptyMessage(1014);
			}else{
				initLocalData();
			}
		}else{//无网络
			if(count>0){
				handler.sendEmptyMessage(1014);
				
			}else{
				initLocalData();
			}
		}
	}
	
	/**
	 * Numbers present: the lists are read and rendered immediately, then location begins. None
	 * present: needReload is set and autoRefresh routes through onRefresh and loadData.
	 */
	private void loadLocalData(){
		logFirstPage();
		//加载本地数据
		int catalogCount = NumberDao.getInstance(context).getCount();
		
		if(catalogCount>0){
			catalogList = CatalogDao.getInstance(context).findByParentId("0");
				svcList = ServiceDao.getInstance(context).loadByShowType("1");
				nearSvcList = ServiceDao.getInstance(context).loadByType("near");
				fillViews(rootView);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					requestLocationPermission();
				}else{
					startLocating();
				}
		}else{
			needReload = true;
			refreshLayout.autoRefresh();
		}
	}
	
	private void requestStoragePermissions() {
		
		boolean hasStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean hasPhonePermission = hasPermission(Manifest.permission.READ_PHONE_STATE);
		if (hasStoragePermission && hasPhonePermission) {
			loadLocalData();
		} else {
			// The user's answer comes back through onRequestPermissionsResult with code 101.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 101);
		}
	}
	
	final void requestLocationPermission() {
		boolean hasLocationPermission = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (hasLocationPermission) {
			startLocating();
		} else {
			// Handled in handlePermissionResult with code 100.
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
		}
	}
	
	final void syncStats(){
		App.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				//上传统计日志
				UsageLogger logger = UsageLogger.getInstance(context);
				logger.uploadLogs();
			}
		});
	}
	
	private void initLocalData(){
		// The timestamp is set before seeding starts, so refreshIfStale will not run another
		// update for seven days.
		prefs.setLastUpdateDataTime(System.currentTimeMillis());
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
				InitLocalData initLocalData = new InitLocalData(context);
				initLocalData.loadLocalData();
				initLocalData.loadNumbers();
				// Posted after seeding whatever its outcome, so the normal fetch path always
				// follows.
				handler.sendEmptyMessage(1014);
			}
		});
	}
	
	/**
	 * rowCount is the number of items per row. For 10 items and rowCount 8: yushu is 2 and shang
	 * is 1, giving 2 rows; row 0 takes indexes 0 to 7 and row 1 takes 8 and 9. Callers pass 8, 5
	 * or a non-zero list size, so there is no division by zero.
	 */
	private ArrayList<ArrayList<ServiceEntity>> splitIntoRows(ArrayList<ServiceEntity> svcList,int rowCount){
		ArrayList<ArrayList<ServiceEntity>> list = new ArrayList<>();
		int yushu = svcList.size()%rowCount;
		int shang = svcList.size()/rowCount;
		
		int rows = shang + (yushu>0?1:0);
		for (int i = 0; i < rows; i++) {
			ArrayList<ServiceEntity> row = new ArrayList<>();
			if(yushu>0 && i==rows-1){
				for (int j = 0; j < yushu; j++) {
					row.add(svcList.get(i*rowCount+j));
				}
			}else{
				for (int j = 0; j < rowCount; j++) {
					row.add(svcList.get(i*rowCount+j));
				}
			}
			list.add(row);
		}
		
		return list;
		
	}
	
	
	
	@SuppressLint("NewApi")
	protected void setPressedAlpha(ViewGroup v,boolean isPressed) {
		// Only the first two children are changed, so a group with fewer than two children is left
		// as it is.
		if(v==null||v.getChildCount()<2){
			return;
		}
        if(isPressed) {
            v.getChildAt(0).setAlpha(0.5f);
            v.getChildAt(1).setAlpha(0.5f);
        }else {
            v.getChildAt(0).setAlpha(0.9f);
            v.getChildAt(1).setAlpha(0.9f);
        }
    }
	
	private void promptLocationChange(){
		//弹出提示
		final String fixedLoc = ApplicationUtils.trimDistrictSuffix(prefs.getLocCity());
		if(TextUtils.isEmpty(fixedLoc)) return;
		
		if(!cityNameView.getText().toString().equals(fixedLoc)){

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("GPS定位到您当前在"+fixedLoc+",一键切换吗？");
			
			builder.setNegativeButton("取消", null);
			
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cityName = ApplicationUtils.trimDistrictSuffix(fixedLoc);
					String oldCityName = cityNameView.getText().toString();
					cityNameView.setText(cityName);
					
					prefs.setCity(cityName);
					prefs.setProvince(prefs.getLocProvince());
					
					// Reloads only when no first load is pending and the confirmed name differs
					// from the one shown before.
					if(!needReload){
						if(cityName!=null&&!cityName.equals(oldCityName)){
							needReload = false;
							refreshLayout.autoRefresh();
						}
					}
				}
			});
			builder.show();
			
			
		}
	}
	
	@Override
	public void onResume() {
		// The saved city may differ from the shown one; a change triggers a reload unless the
		// first load is still pending through needReload.
		cityName = prefs.getCity();
		String oldCityName = cityNameView.getText().toString();
		cityNameView.setText(cityName);
		cityNameView.requestFocus();
		super.onResume();
		if(adsView!=null){
			adsView.startAutoPlay();
		}
		
		
		
		if(needReload) return;
		if(cityName!=null&&!cityName.equals(oldCityName)){
			needReload = false;
			refreshLayout.autoRefresh();
		}
	}
	
	
	/**
	 * Creates a new LocationUtils with this fragment as its callback on each call.
	 */
	public void startLocating() {
		locationUtils = LocationUtils.createInstance(this);
		locationUtils.start();
		
		
		
	}

	public void stopLocating() {
		if (locationUtils != null) {
			locationUtils.stop();
		}

	}
	
	@Override
	public void onLocated(boolean success, Location location) {
		
		if(success){
			// A successful fix only offers a city switch; the location argument itself is not
			// read.
			promptLocationChange();
		}else{
			CenterToast.getInstance(context).showCustomToast("定位失败，请检查GPS功能是否正常开启!");
		}
	}
	
	@Override
	public void onPause() {
		if(adsView!=null){
			// Ad autoplay is stopped while paused and restarted in onResume.
			adsView.stopAutoPlay();
		}
		
		super.onPause();
	};

	@Override
	public void onDestroy() {
		try {
			// Any exception from stopping location is ignored so that super.onDestroy still runs.
			stopLocating();
		} catch (Exception e) {
			
		}
		super.onDestroy();
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode rather than requestCode; only
		// ChooseCityActivity.RESULT_CITY_CHOSEN is handled, and data is read without a null check.
		switch (resultCode) {
		case ChooseCityActivity.RESULT_CITY_CHOSEN:
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.trimDistrictSuffix(cityName);
			String oldCityName = cityNameView.getText().toString();
			cityNameView.setText(cityName);
			prefs.setCity(cityName);
			prefs.setProvince(provinceName);
			
			UsageLogger.logCitySwitch("firstpage", provinceName, cityName);
			
			if(cityName!=null&&!cityName.equals(oldCityName)){
				needReload = false;
				// needReload is cleared before the refresh so that a success uses refreshViews.
				refreshLayout.autoRefresh();
			}
			
			break;
		default:
			break;
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_main_search_click){
			intent = new Intent(context, SearchActivity.class);
			Bundle b = new Bundle();
			// Passes the current city so the search screen can use it.
			b.putString("city", cityName);
			b.putString("lastPage", "firstpage");
			intent.putExtras(b);
			startActivity(intent);
		}
		
		if(v.getId() == R.id.layout_city_press){
			intent = new Intent(context, ChooseCityActivity.class);
			// Request code 1000; the chosen city comes back through onActivityResult.
			startActivityForResult(intent, 1000);
		}
	}

	
}
