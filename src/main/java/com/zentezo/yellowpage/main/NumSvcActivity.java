/*
 * Lists the services and phone numbers under one catalog and opens a page for the tapped row.
 * onCreate reads the extras, which also starts a job on App.executor that builds the rows with
 * loadServices. If that yields nothing, the job fetches index data for the user's city, reloads
 * local numbers and builds the rows again. The result goes to the handler as message 1020, or 1016
 * on failure. The handler copies it into the services list shared with the adapter and dismisses
 * the progress dialog that initList showed. Row order comes from text files read through
 * readDataFile, which prefers the cached copy over the asset.
 */
package com.zentezo.yellowpage.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.api.YellowPageApi;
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
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 常用号码 || 生活服务分类 显示页activity
 * 
 *
 */
public class NumSvcActivity extends CustomActionBarActivity {
	private CustomActionBar actionBar;
	private ListView listView;
	/**
	 * Created in initList over the services field, so the handler must change that same list
	 * object.
	 */
	NumberSvcAdapter adapter;
	Intent intent;
	String catalogId;
	String title = "返回";
	private ArrayList<CatalogEntity> catalogs;
	ArrayList<SvcsEntity> services = new ArrayList<SvcsEntity>();
	String baseUrl = CommonConstants.yellowPageUrl;
	ProgressDialog progressDialog = null;
	private String lastPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_common_layout);
		readIntentExtras();
		initActionBar();
		initList();

		// 统计secondpage页面加载情况
		UsageLogger.logLoaded("secondpage", catalogId, lastPage, null);
	}

	/**
	 * Builds the flat list the adapter shows. Type 0 rows are services, type 2 rows are section
	 * headers, and type 1 rows are numbers. The result is a new list; the handler copies it into
	 * the adapter's services list on the UI thread.
	 */
	final ArrayList<SvcsEntity> loadServices(String catalogId) {
		final ArrayList<SvcsEntity> tempServices = new ArrayList<SvcsEntity>();

		ArrayList<ServiceEntity> serviceUnits = ServiceDao.getInstance(this)
				.loadByCatalogId(catalogId);

		// The catalogs field is overwritten on every call, and this method runs on the executor
		// thread.
		catalogs = CatalogDao
				.getInstance(App.getContext()).findByParentId(catalogId);
		if (serviceUnits != null && !serviceUnits.isEmpty()) {
			SvcsEntity typeSvcsEntity ;
			ServiceEntity entity ;
			// Moves services into the order of the index ids. For each index at position i, the
			// first service whose id ends the index string is swapped into position i. Example:
			// indexes ["x3","x7"] and ids [7,12,3] give [3,12,7] after i=0, then [3,7,12] after
			// i=1. Services that no index names keep the remaining slots.
			ArrayList<String> indexIds = loadIndexIds(catalogId);
			if (indexIds != null && indexIds.size() > 0) {
				for (int i = 0; i < indexIds.size(); i++) {
					String index = indexIds.get(i);
					// The i < size check stops the swapping once there are more index ids than
					// services.
					for (int j = 0; j < serviceUnits.size() && i < serviceUnits.size(); j++) {
						entity = serviceUnits.get(j);
						if (index.endsWith(entity.getId())) {
							serviceUnits.set(j, serviceUnits.get(i));
							serviceUnits.set(i, entity);
							break;
						}
					}
				}

			}

			// Service rows come first, in the reordered order, before any header or number rows.
			for (int k = 0; k < serviceUnits.size(); k++) {
				entity = serviceUnits.get(k);

				typeSvcsEntity = new SvcsEntity();
				typeSvcsEntity.setServiceEntity(entity);
				typeSvcsEntity.setType(0);
				tempServices.add(typeSvcsEntity);
			}

		}

		// For each child catalog that has numbers, the numbers are reordered by page id with the
		// same suffix-swap, and then a type 2 header carrying the child's name is added, followed
		// by its type 1 rows. Child catalogs with no numbers add nothing.
		if (catalogs != null && catalogs.size() > 0) {
			for (int i = 0; i < catalogs.size(); i++) {
				String catalogtemp = catalogs.get(i).getCatalogId();
				ArrayList<NumberEntity> numberEntities = NumberDao
						.getInstance(this).queryByCatalogId(catalogtemp);
				if (numberEntities != null && numberEntities.size() > 0) {
					ArrayList<String> pageIds = loadNumberPageIds(catalogtemp);
					if (pageIds != null && pageIds.size() > 0) {
						for (int j = 0; j < pageIds.size(); j++) {
							String pageId = pageIds.get(j);
							for (int k = 0; k < numberEntities.size()
									&& j < numberEntities.size(); k++) {
								NumberEntity entity = numberEntities.get(k);
								if (pageId.endsWith(entity.getPageId())) {
									numberEntities.set(k,
											numberEntities.get(j));
									numberEntities.set(j, entity);
									break;
								}
							}
						}
					}
					SvcsEntity typeSvcsEntity = new SvcsEntity();
					typeSvcsEntity.setType(2);
					typeSvcsEntity.setTypeName(catalogs.get(i).getName());
					tempServices.add(typeSvcsEntity);
					for (int k = 0; k < numberEntities.size(); k++) {

						NumberEntity numberItem = numberEntities.get(k);
						typeSvcsEntity = new SvcsEntity();
						typeSvcsEntity.setNumberEntity(numberItem);
						typeSvcsEntity.setType(1);
						tempServices.add(typeSvcsEntity);
					}
				}
			}

		} else {
			// When there are no child catalogs, the header is added only when the catalog has
			// numbers.
			ArrayList<NumberEntity> numbers = NumberDao.getInstance(this)
					.queryByCatalogId(catalogId);
			if (numbers != null && numbers.size() > 0) {
				SvcsEntity typeSvcsEntity = new SvcsEntity();
				typeSvcsEntity.setType(2);
				// A fixed header name is used because there is no child catalog to take a name
				// from.
				typeSvcsEntity.setTypeName("常用号码");
				tempServices.add(typeSvcsEntity);
				for (int k = 0; k < numbers.size(); k++) {
					NumberEntity numberItem = numbers.get(k);
					typeSvcsEntity = new SvcsEntity();
					typeSvcsEntity.setNumberEntity(numberItem);
					typeSvcsEntity.setType(1);
					tempServices.add(typeSvcsEntity);
				}
			}
		}
		return tempServices;
	}

	private ArrayList<String> loadNumberPageIds(String catalog) {
		ArrayList<String> pageIds = null;
		// The whole numbers file is read and parsed once per child catalog that has numbers. The
		// result is null when the file text is empty or cannot be read.
		String dataJsonString = readDataFile("asp_yp_numbers.txt");

		if (!TextUtils.isEmpty(dataJsonString)) {
			DataParser parser = new DataParser();
			pageIds = parser.parseNumberPageIds(dataJsonString, catalog);
		}

		return pageIds;
	}

	/*
	 * 读取intent extra
	 */
	private void readIntentExtras() {
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		// getExtras() is dereferenced directly, so this activity expects to be started with
		// extras.
		lastPage = intent.getExtras().getString("lastPage");
		catalogId = intent.getExtras().getString("catalogId");
		// Started before initList creates the adapter and dialog. Handler messages are processed
		// on the main thread only after onCreate returns, so both exist by the time the result
		// arrives.
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<SvcsEntity> tempServices = loadServices(catalogId);
				// An empty list is taken to mean that no local data exists yet for this catalog,
				// which triggers a server refresh.
				if (tempServices.size() <= 0) {
					String citycode = "";
					String provincecode = "";
					String city = YellowPageSharePreferences
							.getInstance(App.getContext()).getCity();
					// For these four city names, the id is looked up as a province id and used as
					// both the city code and the province code.
					if (city.contains("北京") || city.contains("上海")
							|| city.contains("天津") || city.contains("重庆")) {
						citycode = ProvinceDao.getInstance(App.getContext())
								.getProvinceId(city);
						provincecode = citycode;

					} else {
						citycode = CityDao.getInstance(App.getContext())
								.findCityIdByName(city);
						if (!TextUtils.isEmpty(citycode)) {
							provincecode = CityDao
									.getInstance(App.getContext())
									.findProvinceIdByCityId(citycode);
						} else {
							// Fixed fallback codes are used when the city name is not found in
							// CityDao.
							citycode = "1131";
							provincecode = "200";
						}
					}
					YellowPageApi api = new YellowPageApi();
					api.fetchIndex("1", citycode, provincecode);
					// The update time is recorded before loadNumbers runs, whether or not it
					// succeeds.
					YellowPageSharePreferences.getInstance(NumSvcActivity.this)
							.setLastUpdateDataTime(System.currentTimeMillis());
					boolean status = true;
					InitLocalData iLocalData = new InitLocalData(
							NumSvcActivity.this);
					status = iLocalData.loadNumbers();
					// After a successful reload, the list is rebuilt and sent even if it is still
					// empty; only a false result from loadNumbers sends 1016.
					if (status) {
						tempServices = loadServices(catalogId);
						handler.obtainMessage(1020, tempServices).sendToTarget();
					} else {
						handler.sendEmptyMessage(1016);
					}
				} else {
					handler.obtainMessage(1020, tempServices).sendToTarget();
				}
			}
		});

	}

	/**
	 * 读取分类下服务的排序id列表
	 * 
	 * @param catalog
	 *            分类id
	 * @return 排序id列表
	 */
	private ArrayList<String> loadIndexIds(String catalog) {
		ArrayList<String> pageIds = null;
		String dataJsonString = readDataFile("asp_yp_index.txt");
		// A null result is possible here, and loadServices checks it before reordering.
		if (!TextUtils.isEmpty(dataJsonString)) {
			DataParser parser = new DataParser();
			pageIds = parser.parseIndexIds(dataJsonString, catalog);
		}
		return pageIds;
	}

	/**
	 * 给actionbar一系列控件设置监听
	 */
	private void initActionBar() {

		actionBar = getCustomActionBar();
		actionBar.setTextTitle(title);
		actionBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	/**
	 * 读取数据文件
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件内容
	 */
	private String readDataFile(String fileName) {
		// 首先读取本地缓存的数据
		FileStorage storage = FileStorage.getInstance(this);
		String data = storage.readFile(fileName);
		if (data == null || "".equals(data)) {
			// 本地无缓存数据, 读取asset数据
			data = readAssetText(fileName);
		}
		return data;
	}

	private void initList() {
		// showProgressDialog only builds the dialog; it is shown here, and the handler or onStop
		// dismisses it.
		this.showProgressDialog();
		progressDialog.show();
		listView = (ListView) findViewById(R.id.lv_num_svc);
		adapter = new NumberSvcAdapter(this, services);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position indexes services, the list the adapter displays, so row positions
				// match the entries.
				int type = services.get(position).getType();
				if (2 == type) {
					return; // 大标题类型直接跳过
				} else if (0 == type) {
					// 服务
					ServiceEntity item = services.get(position).getServiceEntity();
					// The telbill branch adds no entity or url. Its title extra is whatever the
					// title field currently holds.
					if ("telbill".equals(item.getType())) {
						UsageLogger.logEvent("secondpage", "service",
								item.getId());
						intent = new Intent(NumSvcActivity.this,
								StartFeiXinCheckActivity.class);
					} else {
						UsageLogger.logEvent("secondpage", "service",
								item.getId());
						intent = new Intent(NumSvcActivity.this,
								H5Activity.class);
						title = item.getName();
						intent.putExtra("entity", services.get(position)
								.getServiceEntity());
						String url = item.getPath();
						intent.putExtra("url", url);
						intent.putExtra("urltype", 0);
					}
				} else {

					// Only the first catalog id of the number decides the page title.
					String catalogid = services.get(position).getNumberEntity()
							.getCatalogIds()[0];

					CatalogEntity catalog = CatalogDao.getInstance(
							NumSvcActivity.this).findByCatalogId(catalogid);

					title = catalog.getName();

					if (title == null || "".equals(title)) {
						title = "服务热线";
					}

					// 有网络时跳转网页并传入pageId，否则进入本地详情页
					String pageId = services.get(position).getNumberEntity()
							.getPageId();
					if (TelephonyUtils.isNetworkAvailable()) {
						UsageLogger.logEvent("secondpage", "number_net", pageId);
						// The pageId is appended to baseUrl as is, with no separator added.
						String url = baseUrl + pageId;
						intent = new Intent(NumSvcActivity.this,
								H5Activity.class);
						intent.putExtra("urltype", 2);
						intent.putExtra("url", url);
						intent.putExtra("pageId", pageId);
					} else {
						UsageLogger.logEvent("secondpage", "number_local",
								pageId);
						intent = new Intent(NumSvcActivity.this,
								NumSvcDetailActivity.class);
						intent.putExtra("entity", services.get(position)
								.getNumberEntity());
					}
				}
				// Header rows returned earlier, so every path that reaches this point has assigned
				// intent.
				intent.putExtra("lastPage", "secondpage");
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
	}

	/**
	 * asset文件读取
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件内容
	 */
	private String readAssetText(String fileName) {
		StringBuilder appDataBuild = new StringBuilder("");
		try {
			InputStreamReader isr = new InputStreamReader(getResources()
					.getAssets().open(fileName));
			BufferedReader br = new BufferedReader(isr);
			String lineTxt = null;
			// readLine drops line breaks, so the lines are joined with no separator. Any
			// exception, such as a missing asset, returns null, and readDataFile then passes that
			// null on.
			while ((lineTxt = br.readLine()) != null) {
				appDataBuild.append(lineTxt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return appDataBuild.toString();
	}

	/**
	 * 创建等待框
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(NumSvcActivity.this);
		progressDialog.setMessage("正在拼命加载...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Created during construction on the main thread, so the handler runs on the main looper and
	 * may touch the views and the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1016) {
				progressDialog.dismiss();
				CenterToast.getInstance(NumSvcActivity.this).showCustomToast(
						"数据加载失败...");
			}
			if (msg.what == 1020) {
				// Clear and addAll keep the same list object that the adapter holds, so
				// notifyDataSetChanged can see the change.
				services.clear();
				// The cast matches the ArrayList the worker passes to obtainMessage(1020, ...).
				services.addAll((ArrayList<SvcsEntity>) msg.obj);
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}

		}
	};

	@Override
	protected void onStop() {
		// Dismisses a dialog still showing when the activity stops before a result arrives.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

}
