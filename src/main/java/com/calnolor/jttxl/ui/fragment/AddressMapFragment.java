/*
 * Shows a contact and department list whose rows come from AddreessOptimizeUtil queries, with a
 * breadcrumb stack `history` drawn by navigationView. The bottom of `history` is a root entry with
 * id "1". Drilling down, tapping the breadcrumb and back presses push or pop entries and then
 * reload the top one. Search text arrives by broadcast, waits 500 ms on a Timer, and is passed to
 * the handler, which runs searchAddress. Loaded pages of 200 or more rows start further page
 * requests through loadMore. setBundle must be called before the view is created, because
 * setupData reads the bundle.
 */
package com.calnolor.jttxl.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.DailyContactsActivity;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.adpter.ContactsAdapter;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class AddressMapFragment extends BaseFragment {
	public static Boolean searching = false;
	private ListView listView;
	private ContactsAdapter adapter;
	private LinearLayout lineLayout;
	TimerTask timerTask;
	Timer timer;
	private Broad broadReceiver;
	private IntentFilter intentFilter;
	private EditText searchText;
	private AddressNavigationView navigationView;
	private Bundle bundle;
	private WeixinInfo currentInfo;
	private List<WeixinInfo> weixinInfos;
	private View headView;
	private List<WeixinInfo> contactList = new ArrayList<>();
	Stack<WeixinInfo> history = new Stack<>();
	WeixinService weixinService = new WeixinService();
	WeixinService dataService = new WeixinService();
	private boolean pollStopped = false;
	String currentKey = "";

	/**
	 * Message 0 puts the count in arg1 into the search hint, message 1 searches the current text,
	 * and message 2 comes from MyTimetask with the pending value in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:

					searchText.setHint("搜索" + msg.arg1 + "位企业联系人");
					break;
				case 1:

					dispatchSearch(searchText.getText().toString());
					break;
				case 2:

					dispatchSearch("" + msg.obj);

					// Nulling both fields lets the next type 1111 broadcast schedule a fresh task,
					// because Broad only schedules one when either field is null.
					if (timerTask != null && timer != null) {
						timerTask.cancel();
						timer.cancel();
						timerTask = null;
						timer = null;

					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

		private void dispatchSearch(String pendingValue) {
			// An empty query runs no search; while AddressMainActivity is searching it only
			// broadcasts searchhasdata 2.
			if (pendingValue.length() == 0) {
				if (AddressMainActivity.isSearching) {
					Intent s = new Intent("com.bramero.voipapp9");
					s.putExtra("searchhasdata", 2);
					VWeChatApplication.getInstance().sendBroadcast(s);
				}
			} else {
				navigationView.setVisibility(View.GONE);
				searchAddress(pendingValue, true);
			}

			if (timer != null) {
				timer.cancel();
			}

			if (timerTask != null) {
				timerTask.cancel();
			}

		}
	};
	/**
	 * Written by Broad and read on the Timer thread in MyTimetask, so volatile makes the latest
	 * text visible there.
	 */
	private volatile String pendingValue;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_addressmap, container, false);
		lineLayout = (LinearLayout) view.findViewById(R.id.linefragment_address);
		broadReceiver = new Broad();
		intentFilter = new IntentFilter("com.bramero.WeixinAddressActivity");
		getActivity().registerReceiver(broadReceiver, intentFilter);
		SDKInitializer.initialize(getActivity().getApplicationContext());
		listView = (ListView) view.findViewById(R.id.fragment_addressmap_lv);
		// The search box belongs to the host activity's layout, not this fragment's view.
		searchText = (EditText) getActivity().findViewById(R.id.search_text);
		navigationView = (AddressNavigationView) view.findViewById(R.id.navigation1);
		navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Position 0 clears the stack, so reloadCurrent falls through to refreshList, and
				// the block below is skipped.
				if (position == 0) {
					history.clear();

					Intent address = new Intent("com.bramero.voipapp9");
					address.putExtra("type", 16);
					address.putExtra("hidesearch", 0);
					getActivity().sendBroadcast(address);
					reloadCurrent();
					searching = false;
				}
				if (!history.isEmpty()) {
					// Pops until the size equals the position, then pushes the last popped entry
					// back. Example: [root,A,B,C] and position 1 pops C, B and A, then
					// pushAndLoad(A) leaves [root,A] and loads A. Tapping the last crumb changes
					// nothing.
					if (position + 1 < history.size()) {
						WeixinInfo next = null;
						while (history.size() > position) {
							next = history.pop();
						}

						pushAndLoad(next);
					}
				}

			}
		});
		setupData();
		final DailyContactsActivity dailyContacts = new DailyContactsActivity();
		headView = inflater.inflate(R.layout.daily_contact_head_layout, null);
		headView.findViewById(R.id.daily_search_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				headView.findViewById(R.id.daily_search_ll).setVisibility(View.GONE);
				dailyContacts.showSearchPopup();
			}
		});
		return view;
	}

	private void setupData() {

		adapter = new ContactsAdapter( weixinInfos, null, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WeixinInfo current = weixinInfos.get(position);
				// Type 8 rows do nothing, and types 1 and 7 open details. Any other type resets
				// the stack to the root entry and rebuilds the department path through navigateTo.
				if (current.getType() == 8) {
					return;
				}


				if (current.getType() == 1 || 7 == current.getType()) {
					openDetails(current);
				} else {
					history.clear();
					if (history.isEmpty()) {
						WeixinInfo weixinInfos = new WeixinInfo();
						weixinInfos.setParentId("0");
						weixinInfos.setId("1");
						weixinInfos.setMemberName("地图");
						history.add(weixinInfos);

					}
					navigateTo(current);
				}
			}
		});

		// "keyboolean" chooses between rebuilding the full department path for "key" (navigateTo)
		// and pushing it straight under the root.
		String key = getBundle().getString("key");
		boolean keyboolean = getBundle().getBoolean("keyboolean");
		currentKey = key;
		if (history.isEmpty()) {
			WeixinInfo weixinInfos = new WeixinInfo();
			weixinInfos.setParentId("0");
			weixinInfos.setId("1");
			weixinInfos.setMemberName("地图");
			history.add(weixinInfos);

		}

		String nameById = dataService.getDeptNameById(key);
		WeixinInfo weixinInfo = new WeixinInfo();
		weixinInfo.setParentId("1");
		weixinInfo.setId(key);
		weixinInfo.setMemberName(nameById);

		if (keyboolean) {
			navigateTo(weixinInfo);
		} else {
			pushAndLoad(weixinInfo);
		}
	}

	void onSearch(String corpId) {
	}

	private void searchAddress(final String searchCorpId, final boolean isSearch) {
		// The old rows are cleared before the query.
		if (weixinInfos != null) {
			weixinInfos.clear();
		}
		AddreessOptimizeUtil.getInstance().searchAddress(searchCorpId, 3, new AddreessOptimizeUtil.AddressCallback() {
			@Override
			public void onResult(List<WeixinInfo> result) {
				weixinInfos = result;
				for (WeixinInfo temp : weixinInfos) {
					// In search mode every row except types 0 and 8 becomes type 7, so tapping it
					// opens details instead of drilling down.
					if (isSearch && temp.getType() != 0 && temp.getType() != 8) {
						temp.setType(7);
					}
				}
				adapter.setItems(weixinInfos);
				adapter.notifyDataSetChanged();
				if (AddressMainActivity.isSearching) {
					// searchhasdata 1 means a non-empty query found nothing, 3 means it found
					// rows, and 2 means the query was empty.
					if (!StringUtils.isEmpty(searchCorpId) && (weixinInfos == null || weixinInfos.size() == 0)) {
						Intent intent1 = new Intent("com.bramero.voipapp9");
						intent1.putExtra("searchhasdata", 1);
						VWeChatApplication.getInstance().sendBroadcast(intent1);
					} else if (!StringUtils.isEmpty(searchCorpId)) {
						Intent s = new Intent("com.bramero.voipapp9");
						s.putExtra("searchhasdata", 3);
						VWeChatApplication.getInstance().sendBroadcast(s);
					} else {
						Intent s = new Intent("com.bramero.voipapp9");
						s.putExtra("searchhasdata", 2);
						VWeChatApplication.getInstance().sendBroadcast(s);
					}
				}
			}
		});
	}

	private void openDetails(WeixinInfo info) {

		Intent intent = new Intent(getActivity(), WeixinDetailsActivity.class);
		intent.putExtra("memberId", info.getId());

			intent.putExtra("orgName", "");
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		startActivity(intent);
	}

	private int pageIndex = 1;
	private boolean hasMore = true;

	private void loadAddressList(final String corpId) {
		VWeChatApplication.getInstance().needsReload = false;
		// pollStopped is reset so that paging, which a search stops, can run again for this
		// department.
		pageIndex = 1;
		hasMore = true;
		pollStopped = false;
		AddreessOptimizeUtil.getInstance().queryAddress(corpId, 0, pageIndex, new AddreessOptimizeUtil.AddressCallback() {
			@Override
			public void onResult(List<WeixinInfo> result) {
				// a full page of 200 means more pages follow
				if (result.size() >= 200) {
					hasMore = false;
					loadMore(corpId);
				} else {
					hasMore = true;
				}

				String corpid = "";
				weixinInfos = result;
				// An empty result leaves corpid empty, so the breadcrumb and type 17 broadcast are
				// not refreshed.
				if (weixinInfos.size() > 0) {
					corpid = weixinInfos.get(0).getCorpId();
				}
				adapter.setItems(weixinInfos);
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
				if (!TextUtils.isEmpty(corpid)) {
					onSearch(corpid);
					notifyNavigation(corpid);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreateView.
		if (broadReceiver != null) {
			getActivity().unregisterReceiver(broadReceiver);
		}
	}

	private void pushAndLoad(WeixinInfo info) {
		// currentInfo lets loadMore drop pages that belong to a department the user has left; info
		// must be non-null.
		currentInfo = info;
		history.add(info);
		loadAddressList(info.getId());
	}

	void refreshList() {
		weixinInfos = dataService.getRootEnterprises(getActivity());
		if (adapter == null) {
			adapter = new ContactsAdapter(weixinInfos, contactList, getActivity());
			adapter.loadEnterpriseInfo();
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(weixinInfos);
			adapter.setTopContacts(contactList);
			adapter.notifyDataSetChanged();
		}
		// With the stack empty, notifyNavigation pushes the root entry and removes this fragment.
		history.clear();
		notifyNavigation("");
	}

	protected void reloadCurrent() {

		if (history.isEmpty()) {
			refreshList();
		} else {
			// Reloads the top entry without popping it.
			WeixinInfo pop = history.peek();
			currentInfo = pop;
			loadAddressList(pop.getId());
		}

	}

	private void onBackPressed() {
		// With text in the search box, back only clears the text.
		if (searchText.getText() == null || "".equals(searchText.getText().toString().trim())) {

			// At root plus one level, back empties the stack, so reloadCurrent goes to refreshList
			// and the fragment is removed. Deeper levels pop one entry and reload the parent. A
			// size of 0 or 1 does nothing.
			if (history.size() == 2) {
				while (history.size() > 0) {
					history.pop();
				}

				Intent address = new Intent("com.bramero.voipapp9");
				address.putExtra("type", 16);
				address.putExtra("hidesearch", 0);
				getActivity().sendBroadcast(address);
				reloadCurrent();
				searching = false;
			}
			if (history.size() > 2) {
				history.pop();
				reloadCurrent();
			}
		} else {
			searchText.setText("");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (history != null && history.size() >= 1) {
			searching = true;
		}
		getActivity().findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			// Consumes the BACK key-up, so the default back handling does not run for this view.
			getView().setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		} else {
			// With no view yet, needsReload is set so the data is loaded later.
			VWeChatApplication.getInstance().needsReload = true;
		}
		if (userVisible) {
			searchText.setVisibility(View.VISIBLE);
		}
	}

	private void notifyNavigation(String corpId) {

		// An empty stack means the root level: the root entry is restored, the fragment removes
		// itself, and a broadcast goes out. The second putExtra uses the same key, so the receiver
		// sees type 10086.
		if (history.isEmpty()) {
			WeixinInfo weixinInfos = new WeixinInfo();
			weixinInfos.setParentId("0");
			weixinInfos.setId("1");
			weixinInfos.setMemberName("地图");
			history.add(weixinInfos);
			getActivity().findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

			Intent address = new Intent("com.bramero.voipapp9");
			address.putExtra("type", 16);
			address.putExtra("type", 10086);
			getActivity().sendBroadcast(address);
		} else {
			navigationView.setWeixinNotes(history);
			if (history.size() < 1) {

				Intent address = new Intent("com.bramero.voipapp9");
				address.putExtra("type", 16);
				getActivity().sendBroadcast(address);
			} else {

				// Type 17 carries the corp id of the loaded rows and is sent only while the
				// fragment is attached.
				navigationView.setVisibility(View.VISIBLE);
				Intent address = new Intent("com.bramero.voipapp9");
				address.putExtra("type", 17);
				address.putExtra("corpId", corpId);
				if (getActivity() != null) {
					getActivity().sendBroadcast(address);
				}
			}

		}
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	private void navigateTo(final WeixinInfo item) {

		if (item != null) {

			if (item != null) {

				// Page 1 of the target is queried only to find a row with an orgNum, whose
				// department path then fills the breadcrumb.
				AddreessOptimizeUtil.getInstance().queryAddress(item.getId(), 0, 1,new AddreessOptimizeUtil.AddressCallback() {
					@Override
					public void onResult(List<WeixinInfo> weixinInfos) {
						WeixinInfo infoTmp = null;
						for (WeixinInfo tmp : weixinInfos) {
							if (tmp.getOrgNum() != null) {
								infoTmp = tmp;
								break;
							}
						}
						String orgNum = "";
						
						if(infoTmp!=null&&infoTmp.getOrgNum()!=null){
							
						orgNum = infoTmp.getOrgNum();
						List<BaseContactBean> deptPath = dataService.getDeptPath(orgNum);
						WeixinInfo info = null;
						// Example: path [A,B,C] turns [root] into [root,A,B,C]. Without keyboolean
						// the entry at index 1 is removed, giving [root,B,C]. C is then popped and
						// re-pushed by pushAndLoad, so it becomes currentInfo and is loaded.
						for (BaseContactBean item2: deptPath) {

							info = new WeixinInfo();
							info.setParentId("0");
							info.setId(item2.getId());
							info.setMemberName(item2.getName());
							history.add(info);
						}
						if (!getBundle().getBoolean("keyboolean")) {
							if (deptPath.size() >= 3) {
								history.remove(1);
							}
						}
						history.pop();
						pushAndLoad(info);
						}else{
							
							dataService.getDeptPath(item.getOrgNum());
							pushAndLoad(item);
						}

					}
				});

			}
		} else {
			history.pop();
			if (item != null) {
				pushAndLoad(null);
			}
		}

	}

	public boolean handleBack() {
		// Always reports the back event as handled. While searching it does nothing more, and it
		// never changes the stack itself.
		if (AddressMainActivity.isSearching) {
			return true;
		}
		// Below root level it broadcasts type 17 with the logged-in enterprise corp id, and at
		// root it broadcasts type 16.
		if (history.size() >= 2) {
			VWeChatApplication.getInstance().needsReload = false;

			Intent intents = new Intent("com.bramero.voipapp9");
			intents.putExtra("type", 17);
			intents.putExtra("corpId", LoginUtil.getEnterpriseCorpId());
			VWeChatApplication.getInstance().sendBroadcast(intents);
			searching = false;
		} else {
			VWeChatApplication.getInstance().needsReload = true;

			Intent address = new Intent("com.bramero.voipapp9");
			address.putExtra("type", 16);
			address.putExtra("hidesearch", 0);
			VWeChatApplication.getInstance().sendBroadcast(address);
		}
		return true;
	}

	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == -2) {
				onBackPressed();
			} else if (type == 1111) {
				pollStopped = true;
				pendingValue = intent.getStringExtra("value");
				if (timer == null || timerTask == null) {
					timer = new Timer();
					timerTask = new MyTimetask();
					timer.schedule(timerTask, 500);
				}

			} else if (type == 3333) {
				reloadCurrent();
			}

		}
	}

	class MyTimetask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread, so the search is handed to the handler rather than run
			// here.
			Message message = new Message();
			message.what = 2;
			message.obj = pendingValue + "";
			handler.sendMessage(message);
		}
	}

	private void loadMore(final String parentId) {

		pageIndex += 1;
		AddreessOptimizeUtil.getInstance().queryAddress(parentId, 0, pageIndex, new AddreessOptimizeUtil.AddressCallback() {
			@Override
			public void onResult(List<WeixinInfo> weixinInfos) {
				if (weixinInfos.size() >= 200) {
					hasMore = false;
				} else {
					hasMore = true;
				}

				// Rows are added only while the same department is shown and no search has
				// started. Example: with 450 rows, pages 1 and 2 return 200 each and chain on, and
				// page 3 returns 50 and stops.
				if (parentId.equals(currentInfo.getId()) && !pollStopped) {

					AddressMapFragment.this.weixinInfos.addAll(weixinInfos);
					adapter.setItems(AddressMapFragment.this.weixinInfos);
					adapter.notifyDataSetChanged();
					if (!hasMore) {
						loadMore(parentId);
					}
				}

			}
		});
	}

}
