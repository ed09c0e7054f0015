/*
 * Lists overflow search results handed over in the "moreData" extra and pages further results in
 * batches of 40. initData derives the page count from totalCount, onLoadMore fetches the next page
 * on App.executor, and the handler appends it on the main thread and shows the footer again while
 * pages remain. Tapping a row dials that entity's first phone number.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zentezo.yellowpage.adapter.SearchResultMoreListAdapter;
import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.LoadMoreListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchResultMoreActivity extends CustomActionBarActivity 
		implements LoadMoreListView.ILoadMoreListener {

	private CustomActionBar titleBar;

	LoadMoreListView listView;
	ArrayList<NumberEntity> entities;
	SearchResultMoreListAdapter adapter;
	String keyword, city;
	private int totalCount = 0;
	int totalPages = 0;
	int loadedPages = 0;

	private void initData() {
		Intent intent = getIntent();
		entities = (ArrayList<NumberEntity>) intent.getExtras().getSerializable("moreData");
		totalCount = intent.getExtras().getInt("totalCount");
		// The handed-over data counts as the first page: totalCount 95 gives 95 / 40 = 2 plus 1
		// for the remainder, so 3 pages with 1 loaded. With 40 or fewer both stay 0 and the footer
		// never appears.
		if (totalCount > 40) {
			totalPages = totalCount / 40 + (totalCount % 40 == 0 ? 0 : 1);
			loadedPages++;
		}
		keyword = intent.getExtras().getString("content");
		// The city comes from shared preferences, not from the intent.
		city = YellowPageSharePreferences.getInstance(this).getCity();
		adapter = new SearchResultMoreListAdapter(this, entities);
	}

	private void initActionBar() {
		titleBar = getCustomActionBar();
		titleBar.setTextTitle("搜索");
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initListView() {
		listView = (LoadMoreListView) findViewById(R.id.lv_search_result_more);
		listView.setLoadMoreListener(this);
		if (loadedPages < totalPages) {
			listView.showFooter();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NumberEntity entity = entities.get(position);
				if (entity != null) {
					// Expects each entity to have at least one phone entry.
					ApplicationUtils.callPhone(SearchResultMoreActivity.this, entity.getPhones().get(0).getPhone());
				}
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_result_more_layout);
		
		initData();
		initActionBar();
		initListView();
		
		UsageLogger.logLoaded("moresearch", null, "searchpage", keyword);
	}

	@Override
	public void onLoadMore() {
		// Loading needs remaining pages, a keyword and an available network. Otherwise the footer is
		// hidden.
		if (loadedPages < totalPages && !TextUtils.isEmpty(keyword) && TelephonyUtils.isNetworkAvailable()) {
			App.executor.execute(new Runnable() {
				@Override
				public void run() {
					YellowPageApi api = new YellowPageApi();
					DataParser parser = new DataParser();
					String responseJson = api.hybridSearch(keyword, city, "sougou", loadedPages, 0);
					ArrayList<NumberEntity> moreEntities = null;
					if (responseJson != null) {
						moreEntities = parser.parseEntities(responseJson, true);
					}
					loadedPages++;
					handler.obtainMessage(ADAPTER_REFRESH, moreEntities).sendToTarget();
				}
			});
		} else {
			listView.hideFooter();
		}
	}

	static final int ADAPTER_REFRESH = 1017;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {						
			if (msg.what == ADAPTER_REFRESH) {
				// A null page adds nothing, but the adapter and footer are still updated.
				if (msg.obj != null) {
					entities.addAll((ArrayList<NumberEntity>) msg.obj);
				}
				adapter.setEntities(entities);
				listView.hideFooter();
				// With 3 pages the footer returns after the second load (2 < 3) and stays hidden
				// after the third.
				if (loadedPages < totalPages) {
					listView.showFooter();
				}
			}
		}
	};
}
