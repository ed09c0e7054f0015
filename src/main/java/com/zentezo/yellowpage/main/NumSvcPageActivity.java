/*
 * Shows the services and phone numbers of one catalog as up to three swipeable tab pages. onCreate
 * reads the intent extras and starts a worker on App.executor. The worker builds pageLists with
 * loadSvcList from the local DAOs. If nothing is found locally, it fetches the index remotely,
 * reloads the local numbers and rebuilds. It then posts 1020 (ready) or 1016 (failed) to the
 * handler, which on the main thread runs setupTabs and then setupPager. The cursor geometry
 * computed in initCursor is shared with the page-change listener, which slides cursor1 and
 * recolours the titles.
 */
package com.zentezo.yellowpage.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.FileStorage;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.dao.ProvinceDao;
import com.zentezo.yellowpage.dao.ServiceDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 二级页面activity
 *
 */
public class NumSvcPageActivity extends CustomActionBarActivity {
	
	/**
	 * 标题
	 */
	private String actionBarTitle = "返回";
	/**
	 * actionBar
	 */
	private CustomActionBar actionBar;
	/**
	 * 上一个页面路径
	 */
	private String lastPage;
	/**
	 * 分类id
	 */
	String catalogId;
	/**
	 * 服务列表
	 */
	ArrayList<SvcsEntity> svcList = new ArrayList<SvcsEntity>();
	/**
	 * 分页数据
	 */
	private ArrayList<ArrayList<SvcsEntity>> pageLists = new ArrayList<ArrayList<SvcsEntity>>();
	/**
	 * 每页对应的子分类下标
	 */
	private ArrayList<Integer> pageCatalogIndexes = new ArrayList<Integer>();
	private String defaultTitle = CommonConstants.yellowPageUrl;
	/**
	 * 页面fragment
	 */
	private NumSvcPageFragment fragment;
	/**
	 * 加载框
	 */
	ProgressDialog loadingDialog = null;

	/**
	 * 分页数
	 */
	int pageCount = 0;
	
	/**
	 * 子分类
	 */
	private ArrayList<CatalogEntity> catalogs;
	/**
	 * Holds the three tab titles; it is hidden when there is only one page.
	 */
	private LinearLayout tabStrip;
	/**
	 * Labels for pages 0, 1 and 2; each click switches the pager to its own page.
	 */
	TextView title1, title2, title3;
	/**
	 * The only cursor that is animated: it slides under the selected title.
	 */
	ImageView cursor1;
	/**
	 * Only its visibility is toggled: invisible with three pages, gone with two.
	 */
	private ImageView cursor3;
	/**
	 * 动画图片宽度
	 */
	int cursorWidth;
	ViewPager viewPager;
	
	/**
	 * Holds one null slot until setupTabs replaces the array; onPause and onResume index it inside
	 * try blocks that swallow the exception from the null slot.
	 */
	Fragment[] fragments = new Fragment[1];

	/**
	 * 动画图片偏移量
	 */
	int cursorOffset = 0;
	/**
	 * 当前页卡编号
	 */
	int currentPage = 0;
	private String tabTitle;
	/**
	 * Created with the activity on the main thread, so its messages run on the main thread after
	 * the worker posts them.
	 */
	Handler handler = new Handler(){
    	
    	public void handleMessage(android.os.Message msg) {
    		// 1016 means the remote refresh failed, and 1020 means pageLists is ready; both close
    		// the loading dialog first.
    		if(msg.what == 1016){
    			loadingDialog.dismiss();
				CenterToast.getInstance(NumSvcPageActivity.this).showCustomToast("数据加载失败...");
    		}if(msg.what == 1020){
    			loadingDialog.dismiss();
    			setupTabs();
    			setupPager();
    		}
        };
    };


	/**
	 * Rebuilds pageLists, pageCatalogIndexes and the flat svcList from scratch, so it can be
	 * called a second time after a remote refresh. Services become type 0 entries, catalog headers
	 * become type 2 dividers, and numbers become type 1 entries. Page 0 holds the common services
	 * plus the first sub-catalog; each later non-empty sub-catalog gets its own page.
	 */
	final ArrayList<SvcsEntity> loadSvcList(String catalogId) {

		pageLists.clear();
		pageCatalogIndexes.clear();

		ArrayList<SvcsEntity> svcArray = new ArrayList<SvcsEntity>();

		ArrayList<ServiceEntity> services = ServiceDao.getInstance(this).loadByCatalogId(catalogId);

		ArrayList<SvcsEntity> commonList = new ArrayList<SvcsEntity>();

		HashMap<String,SvcsEntity> special = new HashMap<String,SvcsEntity>();

		catalogs = CatalogDao.getInstance(App.getContext()).findByParentId(catalogId);

		if (services != null && !services.isEmpty()) {
			// Reorders services to match the stored index: each index entry pulls the service
			// whose id ends it into slot i. Example: index ["a12","a7"] and ids [7,12,3] become
			// [12,7,3].
			ArrayList<String> indexs = readIndex(catalogId);
			if (indexs != null && indexs.size() > 0) {
				for (int i = 0; i < indexs.size(); i++) {
					String id = indexs.get(i);
					// The i < size check stops the swaps once the index has more entries than
					// there are services.
					for (int j = 0; j < services.size() && i < services.size(); j++) {
						ServiceEntity s = services.get(j);
						if (id.endsWith(s.getId())) {
							services.set(j, services.get(i));
							services.set(i, s);
							break;
						}
					}
				}
			}
			// 对应的服务
			for (int i = 0; i < services.size(); i++) {
				ServiceEntity serviceEntity = services.get(i);
				SvcsEntity numEntity = new SvcsEntity();
				numEntity.setServiceEntity(serviceEntity);
				numEntity.setType(0);
				svcArray.add(numEntity);
				// The "代驾" service is kept off the common page and set aside so it can be attached
				// to the matching sub-catalog page.
				if(!serviceEntity.getName().equals("代驾")){
					commonList.add(numEntity);
				}else{
					special.put("代驾", numEntity);
				}
				//增添周边娱乐tab页
				if(serviceEntity.getName().equals("附近休闲娱乐")){
					special.put("附近休闲娱乐", numEntity);
				}
			}
		}


		if(catalogs != null && catalogs.size() > 0){
		//对应的分类号码
			for (int i = 0; i < catalogs.size(); i++) {
				ArrayList<SvcsEntity> list = new ArrayList<SvcsEntity>();
				String cataId = catalogs.get(i).getCatalogId();
				// Catalog pages whose names contain these keywords get the set-aside service at
				// their top, before the divider.
				if(catalogs.get(i).getName().contains("代驾")){
					list.add(special.get("代驾"));
				}
				if(catalogs.get(i).getName().contains("咖啡厅") || catalogs.get(i).getName().contains("KTV")){
					list.add(special.get("附近休闲娱乐"));
				}
				
				ArrayList<NumberEntity> nums = NumberDao.getInstance(this).queryByCatalogId(cataId);
				if (nums != null && nums.size() > 0) {
					// Same suffix-swap reordering as for services, but matching each number's page
					// id against that catalog's number index.
					ArrayList<String> indexs = readNumbers(cataId);
					// 如果有索引的话才读
					if (indexs != null && indexs.size() > 0) {
						for (int k = 0; k < indexs.size(); k++) {
							String id = indexs.get(k);
							for (int j = 0; j < nums.size() && k < nums.size(); j++) {
								NumberEntity s = nums.get(j);
								if (id.endsWith(s.getPageId())) {
									nums.set(j, nums.get(k));
									nums.set(k, s);
									break;
								}
							}
						}
					}
					
					// The header row carrying the catalog name goes into both the flat list and
					// this catalog's page.
					SvcsEntity devider = new SvcsEntity();
					devider.setType(2);
					devider.setTypeName(catalogs.get(i)
							.getName());
					svcArray.add(devider);
					list.add(devider);
					
					for (int j = 0; j < nums.size(); j++) {
						NumberEntity numberEntity = nums.get(j);
						SvcsEntity numEntity = new SvcsEntity();
						numEntity.setNumberEntity(numberEntity);
						numEntity.setType(1);
						svcArray.add(numEntity);
						list.add(numEntity);
					}
				}
				// The first catalog always merges into the common page, even when empty, so
				// pageLists always has a page 0 in this branch.
				if(i == 0){
					commonList.addAll(list);
					pageLists.add(commonList);
					pageCatalogIndexes.add(i);
				}else{
					// Later empty catalogs are skipped, while pageCatalogIndexes keeps the real
					// catalog index for each page.
					if(list.size() > 0){
						pageLists.add(list);
						pageCatalogIndexes.add(i);
					}
				}
			}
		}else {
			//没有子分类时
			ArrayList<NumberEntity> numbers = NumberDao.getInstance(this)
					.queryByCatalogId(catalogId);

			if (numbers != null && numbers.size() > 0) {
				SvcsEntity devider = new SvcsEntity();
				devider.setType(2);
				devider.setTypeName("常用号码");
				svcArray.add(devider);
				for (int j = 0; j < numbers.size(); j++) {
					NumberEntity numberEntity = numbers.get(j);
					SvcsEntity numEntity = new SvcsEntity();
					numEntity.setNumberEntity(numberEntity);
					numEntity.setType(1);
					svcArray.add(numEntity);
				}
			}
			pageLists.add(svcArray);
		}
		// svcList is the field the worker checks to decide whether a remote fetch is needed.
		svcList.clear();
		svcList.addAll(svcArray);
		return svcList;

	}

	/**
	 * 读本地文件中所有的pageid索引
	 */
	private ArrayList<String> readNumbers(String catalogid) {
		ArrayList<String> arrayList = null;
		String text = readConfigText("asp_yp_numbers.txt");
		if (!TextUtils.isEmpty(text)) {
			DataParser dataParser = new DataParser();
			arrayList = dataParser.parseNumberIndex(text, catalogid);
		}
		return arrayList;
	}
	
    /**
     * 读界面参数
     */
	private void readIntent(){
		Intent intent = getIntent();
		actionBarTitle = intent.getStringExtra("title");
		this.lastPage = intent.getExtras().getString("lastPage");
		catalogId = intent.getExtras().getString("catalogId");
		// loadSvcList runs off the main thread; the UI reads its results only after the handler
		// message that follows, so building always happens before display.
		App.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 获取服务
				loadSvcList(catalogId);
				// An empty local result triggers a remote refresh.
				if (svcList.size() <= 0) {
					String city = YellowPageSharePreferences.getInstance(App.getContext()).getCity();
					String cityId;
					String provinceId;
					// For these four city names the province id is used as both the city id and
					// the province id.
					if(city.contains("北京") || city.contains("上海") || city.contains("天津") || city.contains("重庆")){
						cityId = ProvinceDao.getInstance(App.getContext()).getProvinceId(city);
						provinceId = cityId;
					}else{
						cityId = CityDao.getInstance(App.getContext()).findCityIdByName(city);
						if(!TextUtils.isEmpty(cityId)){
							provinceId = CityDao.getInstance(App.getContext()).findProvinceIdByCityId(cityId);
						}else{
							// When the city name is not found, fixed default city and province ids
							// are used.
							cityId = "1131";
							provinceId = "200";
						}
					}
					YellowPageApi yellowPageApi = new YellowPageApi();
					yellowPageApi.fetchIndex("1", cityId, provinceId);
					// The update time is recorded before knowing whether loadNumbers succeeds.
					YellowPageSharePreferences.getInstance(NumSvcPageActivity.this).setLastUpdateDataTime(System.currentTimeMillis());
					InitLocalData initLocalData = new InitLocalData(NumSvcPageActivity.this);
					boolean isSuccess = initLocalData.loadNumbers();
					// On success the lists are rebuilt from the refreshed local data before
					// posting 1020.
					if(isSuccess){
						loadSvcList(catalogId);
						handler.sendEmptyMessage(1020);
					}else{
						handler.sendEmptyMessage(1016);
					}
				}else{
					handler.sendEmptyMessage(1020);
				}
			}
		});
	}

	/**
	 * 从本地读索引
	 */
	private ArrayList<String> readIndex(String catalogid) {
		ArrayList<String> arrayList = null;
		String text = readConfigText("asp_yp_index.txt");
		if (!TextUtils.isEmpty(text)) {
			DataParser dataParser = new DataParser();
			arrayList = dataParser.parseServiceIndex(text, catalogid);
		}
		return arrayList;
	}

    /**
     * 设置标题和返回按钮
     */
	private void initActionBar() {
		actionBar = getCustomActionBar();
		actionBar.setTextTitle(actionBarTitle);
		actionBar.setBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Prefers the stored copy and falls back to the bundled asset of the same name when the stored
	 * text is null or empty. It can still return null if the asset read fails.
	 */
	private String readConfigText(String filePath) {
		FileStorage fileStorage = FileStorage.getInstance(NumSvcPageActivity.this);
		String text = fileStorage.readFile(filePath);
		if (text == null || "".equals(text)) {
			text = readAssetFile(filePath);
		}
		return text;
	}

    /**
     * 初始化控件和加载框
     */
	private void initViews() {
		initLoadingDialog();
		
		// Shown before any data exists; it is dismissed by either handler message or by onStop.
		loadingDialog.show();

		tabStrip = (LinearLayout) findViewById(R.id.tabstrip);
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title3);
		// Page 0 is selected first, so its title starts in the accent colour.
		title1.setTextColor(StytleConfig.accentColor);
		title1.setOnClickListener(new TitleOnClickListener(0));
		title2.setOnClickListener(new TitleOnClickListener(1));
		title3.setOnClickListener(new TitleOnClickListener(2));
		cursor1 = (ImageView) findViewById(R.id.cursor1);
		cursor3 = (ImageView) findViewById(R.id.cursor3);
		cursor1.setImageResource(StytleConfig.tabLineColor);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	/**
     * 动态改变tab
     */
	final void setupTabs() {
		// Clamps the page count to 1–3. Fewer than 2 pages hides the strip, and more than 2 caps
		// it at 3, so a fourth or later page list is never shown; exactly 2 hides the third title.
		// pageLists is never empty after loadSvcList, so get(0) is in range.
		pageCount = pageLists.size();
		if (pageCount < 2) {
			pageCount = 1;
			tabStrip.setVisibility(View.GONE);
		} else if (pageCount > 2) {
			pageCount = 3;
			tabStrip.setVisibility(View.VISIBLE);
			title3.setVisibility(View.VISIBLE);
			cursor3.setVisibility(View.INVISIBLE);
		} else {
			tabStrip.setVisibility(View.VISIBLE);
			title3.setVisibility(View.GONE);
			cursor3.setVisibility(View.GONE);
		}
		fragments = new Fragment[pageCount];

		for (int i = 0; i < pageCount; i++) {
			fragment = new NumSvcPageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("catalogId", catalogId);
			bundle.putInt("pageId", i);
			bundle.putSerializable("svclist", pageLists
					.get(i));
			fragment.setArguments(bundle);
			fragments[i] = fragment;
			// Tab titles come from the catalog that produced each page, so a skipped empty
			// catalog does not shift the titles out of line with the pages.
			if(pageLists != null && pageLists.size() > 1 && catalogs != null && catalogs.size() > 0){
				tabTitle = catalogs.get(pageCatalogIndexes.get(i)).getName();
				if (tabTitle.contains("热线")) {
					tabTitle = tabTitle.replace("热线", "");
				}
				if(tabTitle.equals("租车")){
					tabTitle = "打车" + tabTitle;
				}
				if (i == 0) {
					title1.setText(tabTitle);
				} else if (i == 1) {
					title2.setText(tabTitle);
				} else if (i == 2) {
					title3.setText(tabTitle);
				}
			}
		}

		// Must run after pageCount is set, because the cursor offset divides the screen width by
		// it.
		initCursor();

	}

	/**
	 * 动态加载内容
	 */
	final void setupPager() {

		viewPager.setAdapter(new SvcPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new SvcOnPageChangeListener());

	}

	/**
	 * 初始化动画
	 */
	private void initCursor() {
		// Centres a 60dp cursor within one tab's width. Example: a 1080px width, 3 pages and a
		// 180px cursor give (360 − 180) / 2 = 90.
		cursorWidth = ApplicationUtils.dpToPx(this, 60);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		cursorOffset = ((dm.widthPixels / pageCount) - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursor1.setImageMatrix(matrix);// 设置动画初始位置

	}

	/**
     * 页卡切换监听
     *
     */
	 public class SvcOnPageChangeListener implements OnPageChangeListener {

		 /**
		  * One tab width, because the offset on both sides plus the cursor spans a tab: 90·2 + 180
		  * = 360 in the example. The value is taken when the listener is built, which setupPager
		  * does after setupTabs has run initCursor.
		  */
		 float tab1Offset = cursorOffset * 2 + cursorWidth;
         float tab2Offset = 2 * tab1Offset;

		 @Override
		 public void onPageScrolled(int arg0, float arg1, int arg2) {

		 }

		 @Override
		 public void onPageScrollStateChanged(int arg0) {

		 }

		 /**
		  * Picks the slide from the previous page to the new one, dims the previous title and
		  * accents the new one. currentPage is updated before the animation starts, so the next
		  * selection knows where the cursor is.
		  */
		 @Override
		 public void onPageSelected(int position) {
			 Animation animation = null;
			 switch (position) {
				 case 0:
					 if (currentPage == 1) {
						 animation = new TranslateAnimation(tab1Offset, 0, 0, 0);
						 title2.setTextColor(StytleConfig.dividerColor);
					 } else if (currentPage == 2) {
						 animation = new TranslateAnimation(tab2Offset, 0, 0, 0);
						 title3.setTextColor(StytleConfig.dividerColor);
					 }
					 title1.setTextColor(StytleConfig.accentColor);
					 break;
				 case 1:
					 if (currentPage == 0) {
						 animation = new TranslateAnimation(cursorOffset, tab1Offset, 0, 0);
						 title1.setTextColor(StytleConfig.dividerColor);
					 } else if (currentPage == 2) {
						 animation = new TranslateAnimation(tab2Offset, tab1Offset, 0, 0);
						 title3.setTextColor(StytleConfig.dividerColor);
					 }
					 title2.setTextColor(StytleConfig.accentColor);
					 break;
				 case 2:
					 if (currentPage == 0) {
						 animation = new TranslateAnimation(cursorOffset, tab2Offset, 0, 0);
						 title1.setTextColor(StytleConfig.dividerColor);
					 } else if (currentPage == 1) {
						 animation = new TranslateAnimation(tab1Offset, tab2Offset, 0, 0);
						 title2.setTextColor(StytleConfig.dividerColor);
					 }
					 title3.setTextColor(StytleConfig.accentColor);
					 break;
			 }
			 currentPage = position;
			 animation.setFillAfter(true);// True:图片停在动画结束位置
			 // Each slide lasts 300 ms.
			 animation.setDuration(300);
			 cursor1.startAnimation(animation);
		 }

	 }
	
	/**
     * 页卡适配器
     *
     */
	public class SvcPagerAdapter extends FragmentPagerAdapter {

		public SvcPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Matches the length of the fragments array that setupTabs built, so every position
			// has a fragment.
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			if (position < 0 || position >= fragments.length) {
				throw new IllegalStateException("No fragment at position " + position);
			}
			return fragments[position];
		}

	}
	
	private void initLoadingDialog() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在拼命加载...");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
    /**
     * 页卡头标点击监听
     *
     */
	 public class TitleOnClickListener implements OnClickListener {
		 /**
		  * Fixed at construction: 0, 1 or 2 for title1, title2 or title3.
		  */
		 private int pageIndex = 0;

		 public TitleOnClickListener(int pageNum) {
			 pageIndex = pageNum;
		 }

		 @Override
		 public void onClick(View arg0) {

			 viewPager.setCurrentItem(pageIndex);
		 }
	 }
	
	/**
	 * Joins the lines without newlines, so the parsers receive one continuous string. Any
	 * exception, such as a missing asset, yields null instead of partial text.
	 */
	private String readAssetFile(String fileName) {
		// 读取asset里的文件
		StringBuilder stb = new StringBuilder("");
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(getResources().getAssets().open(
					fileName));
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				stb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return stb.toString();
	}
	

	/**
	 * Adds the exit transition after every finish, including the one from the back button.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
	

	/**
	 * readIntent starts the worker before initViews has run. This is safe because the worker's
	 * handler message can only be handled on the main thread after onCreate returns, by which time
	 * the views exist.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.asp_yp_numsvc_pager_layout);
		readIntent();
		initActionBar();
		initViews();
		// catalogId and lastPage are already set by readIntent at this point.
		UsageLogger.logLoaded("secondpage", catalogId, lastPage, null);
	}

	/**
	 * Forwards the pause to the visible fragment; failures, such as the null slot before loading
	 * finishes, are ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			fragments[viewPager.getCurrentItem()].onPause();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Forwards the resume to the visible fragment on the same terms as onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			fragments[viewPager.getCurrentItem()].onResume();
		} catch (Exception e) {

		}
	}
	

	/**
	 * Closes a still-showing loading dialog once the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onStop();
	}


	/**
	 * Applies the enter transition to every activity started from here.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

}
