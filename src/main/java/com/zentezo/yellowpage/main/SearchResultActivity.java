/*
 * Shows search results for a keyword and city passed in the launching intent, querying a remote
 * hybrid search when the network is up and a local number database otherwise. search() shows the
 * spinner and picks the source; the remote and local workers run on App.executor, fill the shared
 * entities list and post SEARCH_SUCCESS to the handler, which builds or refreshes the adapter and
 * switches between the list, loading and fail layouts. Row taps open a local detail page or a web
 * page, chosen by dataSource and each entity's dataFrom marker. Reaching the list end calls
 * onLoadMore, which appends the next page through ADAPTER_REFRESH or stops paging through
 * FOOTER_GONE.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.adapter.SearchResultListAdapter;
import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 搜索结果界面
 * 
 */
@SuppressLint("NewApi")
public class SearchResultActivity extends Activity implements OnClickListener,
		LoadMoreListView.ILoadMoreListener {
	private ImageView backButton;
	private TextView searchContentView;
	private RelativeLayout searchContentLayout;

	private RelativeLayout loadingLayout;
	private RelativeLayout failLayout;
	private ImageView loadingImage;
	private Animation loadingAnimation;

	String searchContent, city;
	String responseJson;
	/**
	 * Rows currently shown; refilled by both search workers and read by position in the click
	 * listener, so it must match what the adapter displays.
	 */
	ArrayList<NumberEntity> entities = new ArrayList<NumberEntity>();
	/**
	 * Holds every platform result plus the dadian header and rows, while entities shows at most
	 * four platform rows; it replaces entities when the "more" row is tapped.
	 */
	ArrayList<NumberEntity> allEntities = new ArrayList<NumberEntity>();
	EditText searchEdit;
	LoadMoreListView listView;
	SearchResultListAdapter adapter;

	YellowPageApi searchApi;
	
	/**
	 * Set by search() and by the remote fallback; the click listener reads it to choose the detail
	 * page for local rows or the web page for network rows.
	 */
	int dataSource = 0;// 0代表网络，1代表本地
	boolean loading = false;
	String urlPrefix = CommonConstants.yellowPageUrl;
	int totalCount = 0;
	/**
	 * Page number sent with remote requests; onLoadMore increments it before each follow-up, so
	 * the first extra request asks for page 2.
	 */
	int pageIndex = 1;
	private String lastPage;

	private YellowPageSharePreferences preferences;

	/**
	 * Reads content, city and lastPage from the intent extras and expects the extras bundle to be
	 * present; must run before initView, whose final search() call uses searchContent and city.
	 */
	private void initData() {
		preferences = YellowPageSharePreferences.getInstance(this);
		Intent intent = getIntent();
		searchContent = intent.getExtras().getString("content");
		city = intent.getExtras().getString("city");
		lastPage = intent.getExtras().getString("lastPage");
		searchApi = new YellowPageApi();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		findViewById(R.id.layout_title_content_layout).setBackgroundColor(
				StytleConfig.primaryColor);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		searchContentView = (TextView) findViewById(R.id.tv_search_content);
		searchContentView.setText(searchContent);
		searchContentLayout = (RelativeLayout) findViewById(R.id.rl_search_content);
		searchContentLayout.setOnClickListener(this);

		// loading
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_repeat_animation_layout);
		loadingImage = (ImageView) findViewById(R.id.iv_load_animation);
		loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.asp_yp_rotate_left);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);

		listView = (LoadMoreListView) findViewById(R.id.lv_search_result);
		listView.setOnItemClickListener(itemClickListener);
		listView.setLoadMoreListener(this);
		failLayout = (RelativeLayout) findViewById(R.id.rl_search_fail_notice);

		search();
	}

	/**
	 * Local rows open NumSvcDetailActivity with the entity; network rows are routed by dataFrom to
	 * the H5 page, an in-place list expansion, or nothing for header rows.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			if (dataSource == 1) {
				UsageLogger.logEvent("searchpage", "number_local", entities.get(position).getPageId());
				intent = new Intent(SearchResultActivity.this,
						NumSvcDetailActivity.class);
				NumberEntity entity = entities.get(position);
				intent.putExtra("entity", entity);
				intent.putExtra("title", entity.getName());
			} else {
				NumberEntity entity = entities.get(position);
				if (entity == null) {
					return;
				}
				intent = new Intent(SearchResultActivity.this,
						H5Activity.class);
				intent.putExtra("title", entity.getName());
				// The header row added by searchRemote carries "dadiantitle" and matches here, so
				// tapping it does nothing.
				if ("dadiantitle".endsWith(entity.getDataFrom())) {
					return;
				} else if ("platform".equals(entity.getDataFrom())) {
					String pageId = entity.getPageId();
					UsageLogger.logEvent("searchpage", "number_net", pageId);
					String url2 = urlPrefix + pageId;
					intent.putExtra("urltype", 2);
					intent.putExtra("url", url2);
					intent.putExtra("pageId", pageId);
				} else if ("more".equals(entity.getDataFrom())) {
					// Refilling entities as well as the adapter keeps later position lookups in
					// this listener aligned with the expanded list.
					entities.clear();
					entities.addAll(allEntities);
					adapter.setEntities(allEntities);
					return;
				} else if ("dianping".equals(entity.getDataFrom())) {
					UsageLogger.logEvent("searchpage", "service", " ");
					intent.putExtra("url", entity.getWebsite());
					intent.putExtra("urltype", 1);
				}
			}
			// Every page launched from here receives "searchpage" as the page it came from.
			intent.putExtra("lastPage", "searchpage");
			startActivity(intent);
		}
	};

	/**
	 * Logs the query, marks loading and shows the spinner before either worker starts, so the list
	 * and fail notice stay hidden until SEARCH_SUCCESS.
	 */
	private void search() {
		UsageLogger.logSearch("searchpage", searchContent);
		loading = true;
		showLoading();
		// Network availability picks the source: remote when available, local otherwise.
		if (TelephonyUtils.isNetworkAvailable()) {
			dataSource = 0;
			searchRemote();
		} else {
			dataSource = 1;
			searchLocal();
		}
	}

	/**
	 * A null response falls back to the local search on the same worker thread. Otherwise platform
	 * rows come first, capped at four plus a "more" marker: six platform results give rows p0 to
	 * p3 and "more", while allEntities keeps all six. Dadian rows follow behind a "dadiantitle"
	 * header in both lists.
	 */
	private void searchRemote() {
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				responseJson = searchApi.hybridSearch(searchContent, city, "", 0, pageIndex);
				if (responseJson == null) {
					dataSource = 1;
					searchLocal();
				} else {
					DataParser parser = new DataParser();
					entities.clear();
					ArrayList<NumberEntity> dadianEntities = parser.parseDadianList(responseJson);
					ArrayList<NumberEntity> platformEntities = parser.getPlatformEntities();
					if (platformEntities != null && platformEntities.size() > 0) {
						if (platformEntities.size() > 4) {
							entities.add(platformEntities.get(0));
							entities.add(platformEntities.get(1));
							entities.add(platformEntities.get(2));
							entities.add(platformEntities.get(3));
							NumberEntity entity = new NumberEntity();
							entity.setDataFrom("more");
							entities.add(entity);
						} else {
							entities.addAll(platformEntities);
						}
						allEntities.addAll(platformEntities);
					}
					
					if (dadianEntities != null
							&& dadianEntities.size() > 0) {
						// Only dadian results turn on paging; a search with platform results alone
						// never shows the load-more footer.
						hasMore = true;
						NumberEntity entity = new NumberEntity();
						entity.setDataFrom("dadiantitle");
						entities.add(entity);
						entities.addAll(dadianEntities);
						allEntities.add(entity);
						allEntities.addAll(dadianEntities);
					}
					handler.sendEmptyMessage(SEARCH_SUCCESS);
				}
			}
		});

	}

	/**
	 * Reached when search() finds no network or the remote request returns null; queries NumberDao
	 * by name on the executor.
	 */
	final void searchLocal() {
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<NumberEntity> localEntities = NumberDao.getInstance(SearchResultActivity.this).queryByName(searchContent);
				// A null local result leaves the list empty, so the fail notice is shown.
				entities.clear();
				if (localEntities != null) {
					entities.addAll(localEntities);
				}
				handler.sendEmptyMessage(SEARCH_SUCCESS);
			}
		});
	}

	/**
	 * Hides the list and fail notice, shows the loading layout and starts the rotation that
	 * showList and showFail later cancel.
	 */
	private void showLoading() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.INVISIBLE);
		}

		if (failLayout.getVisibility() == View.VISIBLE) {
			failLayout.setVisibility(View.INVISIBLE);
		}

		if (loadingLayout.getVisibility() == View.INVISIBLE
				|| loadingLayout.getVisibility() == View.GONE) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		loadingImage.startAnimation(loadingAnimation);
	}

	/**
	 * Stops the spinner and leaves only the list visible.
	 */
	final void showList() {
		loadingAnimation.cancel();
		if (listView.getVisibility() == View.INVISIBLE
				|| listView.getVisibility() == View.GONE) {
			listView.setVisibility(View.VISIBLE);
		}

		if (failLayout.getVisibility() == View.VISIBLE) {
			failLayout.setVisibility(View.GONE);
		}

		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the spinner and leaves only the fail notice visible.
	 */
	final void showFail() {
		loadingAnimation.cancel();
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}

		if (failLayout.getVisibility() == View.INVISIBLE
				|| failLayout.getVisibility() == View.GONE) {
			failLayout.setVisibility(View.VISIBLE);
		}

		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_result_layout);
		StatusBarUtils.setStatusBarColor(this, StytleConfig.primaryColor);
		initData();
		initView();
		UsageLogger.logLoaded("searchpage", null, lastPage, "");
 	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
		if (v.getId() == R.id.rl_search_content) {
			finish();
		}
	}

	/**
	 * Set by remote results that include dadian rows or by a successful page load, and cleared on
	 * FOOTER_GONE; together with the row count it gates the footer.
	 */
	boolean hasMore = false;
	@Override
	public void onLoadMore() {
		// Loading more needs a non-empty keyword, an available network and hasMore. In any other case the
		// footer is just hidden.
		if (!TextUtils.isEmpty(searchContent) && TelephonyUtils.isNetworkAvailable() && hasMore) {
			App.executor.execute(new Runnable() {
				@Override
				public void run() {
					pageIndex = pageIndex + 1;
					// 加载更多
					YellowPageApi api = new YellowPageApi();
					DataParser parser = new DataParser();
					String responseJson = api.hybridSearch(searchContent, city, "", 1, pageIndex);
					if (responseJson != null) {
						ArrayList<NumberEntity> moreEntities = parser.parseEntities(responseJson, true);
						if (moreEntities != null && moreEntities.size() > 0) {
							hasMore = true;
							handler.obtainMessage(ADAPTER_REFRESH, moreEntities).sendToTarget();
						} else {
							handler.sendEmptyMessage(FOOTER_GONE);
						}
					} else {
						handler.sendEmptyMessage(FOOTER_GONE);
					}
				}
			});
		} else {
			listView.hideFooter();
		}
	}

	static final int SEARCH_SUCCESS = 1006;
	static final int ADAPTER_REFRESH = 1017;
	static final int FOOTER_GONE = 1021;
	ArrayList<NumberEntity> moreEntities;
	/**
	 * Created with the activity on the main thread, so workers post here to touch views and the
	 * adapter.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SEARCH_SUCCESS) {
				// An empty result with a non-empty moreEntities list opens
				// SearchResultMoreActivity with the total count and keyword instead of showing the
				// fail notice.
				if (entities != null && entities.size() <= 0) {
					if (moreEntities != null && moreEntities.size() > 0){
						entities.clear();
						showList();
						loading = false;
						searchEdit.requestFocus();
						Intent intent = new Intent(SearchResultActivity.this, SearchResultMoreActivity.class);;
						intent.putExtra("moreData", moreEntities);
						intent.putExtra("totalCount", totalCount);
						intent.putExtra("content", searchContent);
						startActivity(intent);
						return;
					}
				} 
				showList();
				if (entities != null && entities.size() > 0) {
					// The first success creates the adapter on entities; later ones only notify
					// it, since it already holds that list.
					if (adapter == null) {
						adapter = new SearchResultListAdapter(
								SearchResultActivity.this, entities, searchContent);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// The footer needs hasMore and more than ten rows: four platform rows, "more",
					// the header and five dadian rows give 11 rows and show it; otherwise loading
					// is disabled.
					if (hasMore && entities.size() > 10) {
						listView.showFooter();
					} else {
						listView.setLoadDisabled(true);
					}
				} else {
					showFail();
				}
				loading = false;
			}
			if (msg.what == ADAPTER_REFRESH) {
				// Appends the fetched page and hands the grown list to the adapter, then hides the
				// footer until the next scroll.
				entities.addAll((ArrayList<NumberEntity>) msg.obj);
				adapter.setEntities(entities);
				listView.hideFooter();
			}
			if (msg.what == FOOTER_GONE) {
				// Clears hasMore and disables loading, so no further page requests are made after
				// an empty or failed page.
				hasMore = false;
				Toast.makeText(SearchResultActivity.this, "无更多的查询结果...", Toast.LENGTH_SHORT).show();
				listView.hideFooter();
				listView.setLoadDisabled(true);
			}
		}
	};
	
	/**
	 * Applies the start animation to every launch from this screen, including those from the click
	 * listener and the handler.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	/**
	 * Applies the finish animation to every close, including both onClick paths.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}
}
