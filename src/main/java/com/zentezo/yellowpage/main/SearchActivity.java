/*
 * Search entry screen: the user types a keyword, or picks a hot word or a history entry, and goes
 * to SearchResultActivity with that keyword and the city shown. onCreate runs initData first,
 * which reads the intent extras and preferences and refreshes the hot words on App.executor. Then
 * initViews binds the widgets that use them, and onResume reloads the stored history. Work that
 * must touch views goes through handler codes: 1019 shows history, 1018 refreshes hot words, 1004
 * copies a word into the input and 1005 clears history. History lives in preferences as one
 * comma-separated string with the newest entry first.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.SearchHistoryListAdapter;
import com.zentezo.yellowpage.adapter.SearchHotListAdapter;
import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.view.CenterToast;

import java.util.ArrayList;

@SuppressLint("NewApi") public class SearchActivity extends Activity implements
		View.OnClickListener {
	
	EditText searchInput;
	private ImageView backButton;
	private ImageView searchButton;
	private LinearLayout cityPress;
	private TextView cityNameView;
	private String cityName;
	private String provinceName;
	private String lastPage;
	ListView historyList;
	LinearLayout historyLayout;
	GridView hotGrid;
	private ScrollView scrollView;
	SearchHotListAdapter hotAdapter;
	SearchHistoryListAdapter historyAdapter;
	InputMethodManager inputMethodManager;
	ArrayList<String> hotWords;
	String keyword;
	String[] historyArray;
	private YellowPageApi searchHistory;
	boolean keyboardWasActive = false;
	YellowPageSharePreferences sharePrefs;

	/**
	 * Built with no Looper while the activity is constructed, so it runs on the main thread. This
	 * lets the executor task in initData update the grid by sending 1018.
	 */
	Handler handler = new Handler(){
		@SuppressLint("NewApi") 
		public void handleMessage(Message msg)
		{
			if (msg.what == 1019) {
				if (historyArray != null && historyArray.length > 0) {

					// The history adapter is created on the first 1019 and reused after that. It
					// is given the handler so it can post messages back here.
					if (historyAdapter == null) {
						historyAdapter = new SearchHistoryListAdapter(
								SearchActivity.this, historyArray, handler);
						historyList.setAdapter(historyAdapter);
						historyLayout.setVisibility(View.VISIBLE);
						// The history list sits inside a ScrollView, so after each data change its
						// height is set to the full height of its rows.
						setListViewHeight(historyList);
					} else {
						historyAdapter.setHistory(historyArray);
						historyLayout.setVisibility(View.VISIBLE);
						setListViewHeight(historyList);
					}

				}
			}

			if (msg.what == 1018) {
				if (hotAdapter == null) {
					hotAdapter = new SearchHotListAdapter(
							SearchActivity.this, hotWords);
					hotGrid.setAdapter(hotAdapter);
				} else {
					hotAdapter.setKeywords(hotWords);
				}
			}
			// Expects the message data to hold a "content" string; the cursor is then placed at
			// the end of that word.
			if (msg.what == 1004) {
				Bundle data = msg.getData();
				String word = data.getString("content");
				searchInput.setText(word);
				searchInput.setSelection(word.length());
			}
			if (msg.what == 1005) {
				
				// An empty string counts as no history in both loadHistory and saveKeyword.
				sharePrefs.setHistory("");
				
				keyboardWasActive = inputMethodManager.isActive();
				if (keyboardWasActive)
					inputMethodManager.hideSoftInputFromWindow(
							searchInput.getWindowToken(), 0);
				historyLayout.setVisibility(View.GONE);
			}
		}
	};

	AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes historyArray, which has to be in the same order as the
			// adapter's rows.
			keyword = historyArray[position];
			saveKeyword();
			openResultPage();
			
			if (inputMethodManager.isActive())
				inputMethodManager.hideSoftInputFromWindow(
						searchInput.getWindowToken(), 0);
		}
	};

	AdapterView.OnItemClickListener hotItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			keyword = hotWords.get(position);
			saveKeyword();
			openResultPage();
			
			if (inputMethodManager.isActive())
				inputMethodManager.hideSoftInputFromWindow(
						searchInput.getWindowToken(), 0);
		}
	};

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView,
				int actionId, KeyEvent event) {

			boolean handled = false;
			// Runs on the keyboard's search action or the Enter key. For Enter, only ACTION_UP
			// searches, so one press does not search twice.
			if ((actionId == EditorInfo.IME_ACTION_SEARCH)
					|| ((event != null)
							&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				// the IME search action may arrive without a key event
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					String str = searchInput.getText().toString().trim();
					if ("".equals(str)) {
						CenterToast.getInstance(SearchActivity.this)
								.showToast("亲，请先输入搜索关键字！！");
					} else {
						search();
					}

				}

				// Returns true for both the down and the up event, so the editor consumes the
				// whole key press.
				handled = true;

			}

			return handled;

		}
	};

	private void initData() {
		sharePrefs = YellowPageSharePreferences.getInstance(this);
		Intent intent = this.getIntent();

		Bundle b = intent.getExtras();
		// "city" may be absent; initViews then leaves the label's default text, which search later
		// reads as the city.
		cityName = b.getString("city");
		lastPage = b.getString("lastPage");
		searchHistory = new YellowPageApi();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Filled right away so the grid built in initViews has entries. The task below then
		// replaces the contents of this same list and posts 1018 to refresh the adapter.
		hotWords = new ArrayList<String>();
		hotWords.add("中国移动");
		hotWords.add("肯德基");
		hotWords.add("顺丰");
		hotWords.add("银行");
		hotWords.add("酒店");
		hotWords.add("保险");
		App.executor.execute(new Runnable() {

			@Override
			public void run() {
                ArrayList<String> words = new ArrayList<String>();
                words.add("中国移动");
                words.add("肯德基");
                words.add("顺丰");
                words.add("银行");
                words.add("酒店");
                words.add("保险");
                hotWords.clear();
                hotWords.addAll(words);
					handler.sendEmptyMessage(1018);

			}
		});
	}

	private void initViews() {
        findViewById(R.id.layout_title_content_layout).setBackgroundColor(StytleConfig.primaryColor);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		cityPress = (LinearLayout) findViewById(R.id.layout_city_press);
		cityPress.setOnClickListener((LinearLayout.OnClickListener) this);
		cityNameView = ((TextView) findViewById(R.id.tv_city_name));
		if (!TextUtils.isEmpty(cityName))
			cityNameView.setText(cityName);
		scrollView = (ScrollView) findViewById(R.id.sv_search);

		// Touching the scroll area drops focus and hides the keyboard. Returning false lets the
		// ScrollView still scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				searchInput.clearFocus();
				if (inputMethodManager.isActive())
					inputMethodManager
							.hideSoftInputFromWindow(
									searchInput.getWindowToken(), 0);
				
				return false;
			}
		});

		searchInput = (EditText) findViewById(R.id.et_search_input);
		searchInput.setOnEditorActionListener(this.editorActionListener);
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Showing the keyboard is tied to focus, so the requestFocus below opens it when
				// the screen starts.
				if(hasFocus)
					SearchActivity.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}});
		searchInput.requestFocus();

		searchButton = (ImageView) findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);

		hotGrid = (GridView) findViewById(R.id.gv_search_hot);

		// Created during onCreate, before the main thread can handle 1018, so that message always
		// finds the adapter and takes the setKeywords branch.
		hotAdapter = new SearchHotListAdapter(this, hotWords);
		hotGrid.setAdapter(hotAdapter);

		hotGrid.setOnItemClickListener(this.hotItemClickListener);

		historyList = (ListView) findViewById(R.id.lv_search_history);
		historyList.setOnItemClickListener(historyItemClickListener);

		historyLayout = (LinearLayout) findViewById(R.id.ll_search_history);
	}
	
	
	/**
	 * Splits the stored string, for example "bank,hotel" into two entries, and posts 1019. When
	 * nothing is stored, the history views keep their current state.
	 */
	private void loadHistory()
	{
		String history = sharePrefs.getHistory();

		if (history.length() > 0) {

			historyArray = history.split(",");
			
			handler.sendEmptyMessage(1019);
		}
	}
	
	/**
	 * Prepends the keyword only if it is not already stored. For example, history "kfc,bank" with
	 * keyword "hotel" becomes "hotel,kfc,bank", while "bank" leaves it unchanged. A keyword
	 * containing a comma is split into separate entries on the next load.
	 */
	final void saveKeyword() {
		String history = sharePrefs.getHistory();
		if (!history.isEmpty()) {
			historyArray = history.split(",");
			if (!ApplicationUtils.containsString(keyword,
					historyArray))
				history = keyword + "," + history;
		} else {
			history = keyword;
		}

		sharePrefs.setHistory(history);
	}

	/**
	 * Takes the keyword from the input and the city from the label, so a city picked in
	 * ChooseCityActivity is used once it is shown there.
	 */
	final void search() {

		keyword = searchInput.getText().toString().trim();
		cityName = cityNameView.getText().toString().trim();
		if (keyword.isEmpty()) {
			CenterToast.getInstance(this).showToast("亲，请先输入搜索关键字！！");
			return;
		}
		saveKeyword();
		if (inputMethodManager.isActive())
			inputMethodManager.hideSoftInputFromWindow(
					searchInput.getWindowToken(), 0);
		openResultPage();
	}

	
	/**
	 * Sends the current keyword and cityName fields, with "firstpage" as the lastPage extra.
	 */
	final void openResultPage() {
		Intent intent = new Intent(this, SearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("content", keyword);
		bundle.putString("city", cityName);

		bundle.putString("lastPage", "firstpage");

		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Measures each row with unspecified size and adds the dividers between rows. For example,
	 * three 40px rows with a 1px divider give 3*40 + 2*1 = 122.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	

	@Override
	public void finish() {
		super.finish();
		// The closing animation is set right after finish so it replaces the default exit
		// transition.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the chosen-city result is handled, and requestCode is not checked. The district
		// suffix is trimmed before the city is shown, saved and logged, and then search reruns;
		// with empty input, search only shows the toast.
		if (resultCode == ChooseCityActivity.RESULT_CITY_CHOSEN) {
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");

            cityName = ApplicationUtils.trimDistrictSuffix(cityName);
			cityNameView.setText(cityName);

			sharePrefs.setCity(cityName);
			sharePrefs.setProvince(provinceName);

            UsageLogger.logCitySwitch("searchpage",provinceName,cityName);

			search();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
		if (v.getId() == R.id.iv_search) {
			search();
		}
		if (v.getId() == R.id.layout_city_press) {
			searchInput.clearFocus();
			if (inputMethodManager.isActive())
				inputMethodManager
						.hideSoftInputFromWindow(
								searchInput.getWindowToken(), 0);
			Intent intent = new Intent(this, ChooseCityActivity.class);
			// The result comes back to onActivityResult, which acts on the result code alone.
			startActivityForResult(intent, 10001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_history_layout);
        StatusBarUtils.setStatusBarColor(this, StytleConfig.primaryColor);
		initData();
		initViews();

		UsageLogger.logLoaded("searchpage",null,lastPage,"");
	}

	@Override
	protected void onPause() {
		
		// Hides the keyboard before the screen leaves, for example when the results page opens.
		if (inputMethodManager.isActive())
			inputMethodManager.hideSoftInputFromWindow(
					searchInput.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Puts the last searched keyword back in the input when returning, and reloads history so
		// a keyword saved during the last search appears.
		if(searchInput!=null&&!TextUtils.isEmpty(keyword)){
        	searchInput.setText(keyword);
        	searchInput.setSelection(keyword.length());
        }
    loadHistory();
		super.onResume();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

}
