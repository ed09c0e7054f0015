/*
 * Shows the enterprise address book as a drill-down list: navStack holds the path of opened
 * folders, mirrored in a breadcrumb view, and currentList holds the rows of the top folder.
 * Entering a folder pushes it and loads its rows page by page; back presses and breadcrumb taps
 * pop the stack and reload the new top, and loadRoot rebuilds the root from enterprises plus five
 * fixed shortcut rows. A receiver on its own action routes broadcasts by an int "type" extra, and
 * a Handler runs delayed work on the main thread. The adapter also gets contactList, the frequent
 * contacts, as its top contacts.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.view.impl.ManageEntranceActivity;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.adpter.ContactsAdapter;
import com.calnolor.jttxl.ui.address.weixin.model.PbWeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 企业名片通讯录列表管理类
 *
 */
public class WeixinAddressActivity extends Activity {

	private TextView managementButton;
	private EnterpriseInfo enterpriseInfo;
	
	/**
	 * 通讯录搜索定时任务
	 *
	 */
	class MyTimetask extends TimerTask {
		/**
		 * Posts what=2 with the pending search text, the same message the debounced search uses;
		 * message and activity must be assigned before the task is scheduled.
		 */
		private Message message;
		WeixinAddressActivity activity;

		@Override
		public void run() {
			message.what = 2;
			message.obj = "" + activity.pendingSearch;
			activity.handler.sendMessage(message);
		}
	}

	public class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			//更新管理按钮的显示和隐藏
			updateManagementButton();
			// A missing "type" extra reads as 0, which reruns the search for the current text; -1
			// is handled separately as a back press.
			int flag = intent.getIntExtra("type", 0);
			if (flag == 0) {
				onSearchChanged();

			}else if (flag == 1001){
				// 1001 only redraws when the current folder is empty but members exist, so a
				// populated list is left alone.
				if (currentList.size() <= 0) {
					if (totalContacts > 0) {
						if(contactsAdapter != null){
							contactsAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (flag == 1002) {
				refreshAdapter();
			} else if (flag == 1003) {
				if (contactsAdapter != null) {
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (flag == 1004) {
				// 1004 reloads the root, the frequent contacts and the adapter's enterprise info,
				// in that order, before redrawing.
				loadRoot();
				loadRecentContacts();
				if(contactsAdapter != null ){
					contactsAdapter.loadEnterpriseInfo();
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (flag == 1005) {
			} else if (flag == 1006) {
				loadRoot();
			} else if (flag == 1007) {
				int flagPosition = intent.getIntExtra("position", -1);
				if (flagPosition != -1) {
				}
			} else if (flag == 1111) {
				// 1111 debounces search: each broadcast replaces pendingSearch and restarts a 500
				// ms delay for message 2, so a burst of keystrokes runs one search, for the last
				// value.
				String id = intent.getStringExtra("value");
				pendingSearch = id;
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 500);
			} else if (1011 == flag) {
				// 1011 jumps to the folder of a search hit, which arrives as a parcelable and is
				// converted to a WeixinInfo.
				PbWeixinInfo info = intent.getParcelableExtra("SeachJump");
				WeixinInfo weixinInfo = info.syntoWeixinInfo();
				navigateTo(weixinInfo);
			} else if ( flag == -1 ) {
				handleBack();
			}
		}
	}

	/**
	 * Frequent contacts, cleared and refilled from preferences and then from the server;
	 * CancelFavoriteClickListener also removes entries from it by index.
	 */
	List<WeixinInfo> contactList = new ArrayList<>();
	protected EditText searchEdit;
	public ListView listView;
	LinearLayout rootLayout;
	LoadingDialog loadingDialog;
	/** 通讯录导航层级 */
	public Stack<WeixinInfo> navStack = new Stack<WeixinInfo>();
	/**
	 * searchAndMark swaps in the search result list as a new reference, while loadContacts clears
	 * and refills this list in place.
	 */
	List<WeixinInfo> currentList = new ArrayList<WeixinInfo>();
	private ContactsAdapter contactsAdapter;
	WeixinService service = new WeixinService();
	private IntentFilter intentFilter;
	private Broad broadReceiver;
	/**
	 * Member count from the service, written by loadTotalCount on a worker thread and by
	 * onSearchChanged.
	 */
	int totalContacts = 0;
	/**
	 * When set, the next back press clears it and reloads the count and root instead of
	 * navigating.
	 */
	boolean resetOnBack = false;
	boolean pendingFlag = false;
	/**
	 * Caps the number of pops in popToRoot.
	 */
	int countdown = 0;
	private AddressNavigationView navigationView;
	private LinearLayout groupLayout;
	private String keyword;
	/**
	 * Latest search text from a 1111 broadcast, read when message 2 runs; empty text restores the
	 * current folder.
	 */
	private volatile String pendingSearch;

	public static interface OnRedDouInitListener {

		public void onRootReached();

	}

	/**
	 * Static, so one listener serves every instance; it is called when navigation reaches or nears
	 * the root.
	 */
	protected static OnRedDouInitListener redDouListener;
	public static void setOnRedDouinitListener(OnRedDouInitListener listener) {
		redDouListener = listener;
	}

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 carries the count from loadTotalCount, which counts off the main thread and
				// relies on this message to touch the views.
				Intent intent2 = new Intent("com.bramero.voipapp9");
				intent2.putExtra("type",
						1111);
				intent2.putExtra("value", msg.arg1);
				sendBroadcast(intent2);
				searchEdit.setHint("搜索" + msg.arg1 + "位企业联系人");
				break;
			case 1:
				if (searchEdit.getText().length() == 0) {
					refreshCurrent();
				} else {
					search(searchEdit.getText().toString());
				}
				if(refreshTimer!=null){
					refreshTimer.cancel();
				}
				if(refreshTask!=null){
					refreshTask.cancel();
				}
	
				break;
			case 2:
				// An empty query restores the current folder and reports searchhasdata 2; the
				// breadcrumb is shown again unless the parent screen is searching.
				if(pendingSearch.length()==0){
					refreshCurrent();
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("searchhasdata", 2);
					VWeChatApplication.getInstance().sendBroadcast(intent);
					if(!AddressMainActivity.isSearching){
						navigationView.setVisibility(View.VISIBLE);
					}
				}else{
					// A non-empty query searches with marking, so hits other than folders are
					// opened as members on tap.
					searchAndMark(pendingSearch, true);
				}
				break;
			case 3:
				try {
					// Pops the top entry, reloads, then lets popToRoot unwind the rest, since the
					// breadcrumb tap that posts this message set mapReturnFlag.
					VWeChatApplication.getInstance().needsReload = true;
					WeixinInfo logoutInfo = navStack.pop();
					notifyCorpChanged(logoutInfo.getCorpId());
					refreshCurrent();
					popToRoot();
				} catch (Exception e) {
					Toast.makeText(WeixinAddressActivity.this,
							"通讯录出现异常，请重新下载通讯录", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	Timer refreshTimer;
	TimerTask refreshTask;
	int pageIndex=0;
	int retryCount=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_list_total);

		enterpriseInfo = LoginUtil.findCurrentEnterpriseInfo();

		registerBroadcast();
		// initViews finds the views that updateManagementButton, setupListeners and initData use,
		// so it must run before them.
		initViews();
		updateManagementButton();
		setupListeners();
		initData();
	}

	protected void registerBroadcast() {
		broadReceiver = new Broad();
		// Unregistered in onDestroy; Broad dispatches on the "type" extra.
		intentFilter = new IntentFilter("com.bramero.WeixinAddressActivity");
		registerReceiver(broadReceiver, intentFilter);
	}

	private void setupListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An out-of-range position or a missing row ends the click quietly.
				try {
					if (currentList == null || currentList.get(position) == null) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				// 缓存当前导航状态
				if (!navStack.isEmpty() && navStack.peek() != null
						&& listView != null) {
					// Saves the scroll position in the top entry's sort field; loadContacts
					// restores it with setSelection when this folder is shown again.
					WeixinInfo peek = navStack.peek();
					peek.setSort(listView.getFirstVisiblePosition());
				}
				if (currentList.get(position) != null) {
					if (currentList.size() > 0) {
						WeixinInfo info = currentList.get(position);
						int type = info.getType();
						// Type 8 rows are ignored entirely.
						if (info.getType() != 8) {
							// Reads as (position >= 1 and type 5) or type 6, so a type 5 row at
							// position 0 falls to the branches below and matches none of them.
							if (position >= 1 && 5 == type || info.getType() == 6) {
								popToSubgroup(position, info, type);
								//从企业收藏中进入收藏界面
								handleFavoriteTap(info);
							} else if (StringUtils.isEmpty(keyword)) {
								//查看企业的下级组织
								if (type == 0) {
									// Type 0 is a folder and is pushed; types 1 and 7 are members
									// opened in the detail screen.
									enterFolder(info);
								} else if (1 == type || 7 == type) {
									//查看指定员工的详细信息
									openMemberDetail(info);
								}
							} else {
								// With a keyword set, anything that is not a member jumps to its
								// folder through navigateTo.
								if (7 == type || 1 == type) {
									openMemberDetail(info);
								} else {
									navigateTo(info);
								}

							}
						}
					}
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	/**
	 * 如果点击收藏则进入收藏界面
	 * @param info
	 */
	private void handleFavoriteTap(WeixinInfo info) {
		if (info.getType() == 6) {
			openDetails();
		}
	}

	/**
	 * Resets navigation to a single root entry labelled 地图, the label the breadcrumb click checks
	 * for the map root, then enters the department with the given id, taking its name from the
	 * local service.
	 */
	protected void navigateToId(String id) {
		navStack.clear();
		if (navStack.isEmpty()) {
			WeixinInfo info = new WeixinInfo();
			info.setParentId("0");
			info.setId("1");
			info.setMemberName("地图");
			navStack.add(info);
		}
		// Id "1", the root id used elsewhere, is replaced by a fixed department id before the name
		// lookup.
		if (id.equals("1")) {
			id = "f85103133e37c252013e3828a93a0021";
		}
		String deptNameById = service.getDeptNameById(id);
		WeixinInfo info = new WeixinInfo();
		info.setParentId("1");
		info.setId(id);
		info.setMemberName(deptNameById);
		enterFolder(info);
	}


	/** 加载我的收藏详情或列表 */
	public void openDetails() {

		// Opens the favorites screen with an empty orgName and no other extras.
		Intent intent = new Intent(WeixinAddressActivity.this,
				WeixinSCdetailsActivity.class);
		intent.putExtra("orgName", "");
		intent.putExtras(new Bundle());
		startActivity(intent);

	}

	private void onSearchChanged() {
		// Reruns the search for the current text, then recounts members on the calling thread,
		// updates the hint and broadcasts 12 when there are none or 13 otherwise.
		String s = searchEdit.getText().toString();
		if (s.length() == 0) {
			refreshCurrent();
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("searchhasdata", 2);
			VWeChatApplication.getInstance().sendBroadcast(intent);
		} else {
			search(s.toString());
		}
		totalContacts = service.countMembers(WeixinAddressActivity.this);
		searchEdit.setHint("搜索" + totalContacts + "位企业联系人");
		if (totalContacts == 0) {
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type", 12);
			sendBroadcast(intent);
		} else {
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type", 13);
			sendBroadcast(intent);
		}
	}

	/** 地图返回到指定层级 */
	public void navigateTo(WeixinInfo info) {
		// Clears search mode and resets the stack to one root entry, then queries page 1 for the
		// target's id; the department path is pushed later, in the callback.
		AddressMainActivity.isSearching = false;
		 navStack.clear();
			WeixinInfo info1 = new WeixinInfo();
			info1.setParentId("0");
			info1.setId("1");
			info1.setMemberName("通讯录");
			navStack.add(info1);
		// 根据员工Id 获取所在的部门 将所在部门加入navistack当中
		if(info!= null){
			if (info != null) {
			final WeixinInfo finalInfo = info;
			AddreessOptimizeUtil.getInstance().queryAddress(info.getId(), 0,1, new AddreessOptimizeUtil.AddressCallback() {
				@Override
				public void onResult(List<WeixinInfo> result) {
					WeixinInfo requestInfo = null;
					for(WeixinInfo dept :result){
						if(dept.getOrgNum()!= null){
							requestInfo = dept;
							break;
						}
					}
					if(requestInfo == null || requestInfo.getOrgNum() == null){//没有获取到，直接给默认值
						requestInfo = new WeixinInfo();
						// Falls back to the target's own id as the orgNum, with an empty corpId,
						// so the path lookup still runs.
						requestInfo.setOrgNum(finalInfo.getId());
						requestInfo.setCorpId("");
					}
					String orgNum = requestInfo.getOrgNum();
					WeixinInfo parentInfo = null;
					// Each department is pushed in the order getDeptPath returns it, all carrying
					// the result's corpId.
					List<BaseContactBean> deptPath = service.getDeptPath(orgNum);
					for (BaseContactBean item : deptPath) {
						parentInfo = new WeixinInfo();
						parentInfo.setParentId("0");
						parentInfo.setId(item.getId());
						parentInfo.setMemberName(item.getName());
						parentInfo.setCorpId(requestInfo.getCorpId());
						navStack.add(parentInfo);
					}
					// Removes the last path entry because enterFolder pushes it again; with an
					// empty path parentInfo stays null and nothing is entered.
					if (parentInfo != null) {
						navStack.pop();
						enterFolder(parentInfo);
					}
				}
			});
		}

		}else{
			navStack.pop();
			if (info != null) {
				enterFolder(null);
			}
			
			
		}
		
		
	}

	/** 点击我的部门时进入当前用户所在的部门 */
	private void popToSubgroup(int position, WeixinInfo info, int type) {
		try {
			// Sets mapReturnFlag so the next back press unwinds to the root through popToRoot.
			if (position >= 1 && 5 == type) {
				if (type == 5) {
					mapReturnFlag = true;
				}
				
				
				//如果是我的部门，不能按照之前的逻辑进行，点击我的部门应该进入自己的部们而不是通讯录的第一级
				WeixinInfo parentInfo = null;
				
				if(info != null && info.getType() == 5){
					// If the member is not found, nothing is pushed and nothing is entered;
					// otherwise the deepest path entry is popped and pushed again by enterFolder.
					String id = LoginUtil.getCurrentMemberId();
					WeixinInfo memberInfo = service.getMemberById(id, this);
					if(memberInfo != null){
						String orgNum = memberInfo.getOrgNum();
						List<BaseContactBean> deptPath = service.getDeptPath(orgNum);
						for (BaseContactBean item : deptPath) {
							parentInfo = new WeixinInfo();
							parentInfo.setParentId("0");
							parentInfo.setId(item.getId());
							parentInfo.setMemberName(item.getName());
							navStack.add(parentInfo);
						}
					}
					
					if (parentInfo != null) {
						navStack.pop();
						enterFolder(parentInfo);
					}
				}else{
					navStack.pop();
					if (info != null) {
						enterFolder(null);
					}
				}
				

			}
		} catch (Exception e) {
		}
	}

	/** 查看成员详情 */
	private void openMemberDetail(WeixinInfo info) {
		Intent intent = new Intent(WeixinAddressActivity.this,
				WeixinDetailsActivity.class);
		intent.putExtra("memberId", info.getId());
		intent.putExtra("orgName", "");
		intent.putExtras(new Bundle());
		startActivity(intent);
	}

	/** 进入指定分类 */
	private void enterFolder(WeixinInfo info) {
		// Pushes the entry, so callers that pop an entry before calling this get it back on top; a
		// null corpId or id becomes "" so the loader and broadcasts get strings.
		navStack.add(info);

		if (info.getCorpId() == null) {
			info.setCorpId("");
		}
		if (info.getId() == null) {
			info.setId("");
		}
		// currentInfo lets loadNextPage drop pages that arrive after the user has left this
		// folder.
		currentInfo = info;
		loadContacts(info.getId());
		notifyCorpChanged(info.getCorpId());
	}

	private WeixinInfo currentInfo;

	/** 加载通讯录列表分类类型 */
	private void loadContacts(final String id) {

		// Resets paging to page 1 and clears both application flags while this folder loads.
		VWeChatApplication.getInstance().needsReload = false;
        VWeChatApplication.getInstance().initDone = false;
        pageNumber = 1;
        hasMore = true;
		if (listView != null) {
			listView.setFocusableInTouchMode(true);
			listView.requestFocus();
			// Page 1 of the folder; later pages are appended by loadNextPage.
			AddreessOptimizeUtil.getInstance().queryAddress(id, 0,pageNumber, new AddreessOptimizeUtil.AddressCallback() {
				@Override
				public void onResult(List<WeixinInfo> result) {
					currentList.clear();
					// 满一页（200 条）时继续加载下一页
					if(result.size() >= 200){
						hasMore = false;
						loadNextPage(id);
					}else{
						hasMore = true;
					}
					currentList.addAll(result);
					// At the root, rows from other enterprises are dropped and the five shortcut
					// rows appended, matching loadRoot.
					if("1".equals(id)){
						Iterator<WeixinInfo> iterator = currentList.listIterator();
			
						while(iterator.hasNext()){
							WeixinInfo item = iterator.next();
							if(!LoginUtil.getEnterpriseCorpId().equals(item.getCorpId())){
								iterator.remove();
							}
						}
						currentList.add(createDeptItem());
						currentList.add(createGroupItem());
						currentList.add(createFavoriteItem());
						currentList.add(createBackupItem());
						currentList.add(createYellowPagesItem());
					}
					String  corpId = "";
					if(currentList.size() > 0){
						WeixinInfo infos = currentList.get(0);
						corpId = infos.getCorpId();
					}
					contactsAdapter.setItems(currentList);
					contactsAdapter.notifyDataSetChanged();
					// Restores the scroll position the item click saved in the top entry's sort
					// field.
					if (!navStack.isEmpty() && navStack.peek() != null
							&& listView != null) {
						WeixinInfo peek = navStack.peek();
						listView.setSelection((int) peek.getSort());// 设置显示的位置
					} else {
						listView.setSelection(0);
					}
				}

			});
		}
	}

	/**
	 * Shortcut rows carry only a type and a label, and the item click routes on the type: 5 opens
	 * the member's own department, 6 the favorites screen.
	 */
	private WeixinInfo createDeptItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(5);
		info.setMemberName("我的部门");
		return info;
	}

	private WeixinInfo createYellowPagesItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(3);
		info.setMemberName("企业黄页");
		return info;
	}

	private WeixinInfo createBackupItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(9);
		info.setMemberName("个人通讯录备份");
		return info;
	}

	private WeixinInfo createGroupItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(4);
		info.setMemberName("我的群组");
		return info;
	}

	private WeixinInfo createFavoriteItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(6);
		info.setMemberName("我的收藏");
		return info;
	}

	/** 更新导航栏并广播当前企业 */
	protected void notifyCorpChanged(final String currentcorpId) {
		// An empty stack is re-seeded with the root entry labelled 通讯录, so the breadcrumb has at
		// least one item after this call.
		if (navStack.isEmpty()) {
			WeixinInfo info = new WeixinInfo();
			info.setParentId("0");
			info.setId("1");
			info.setMemberName("通讯录");
			navStack.add(info);
		}
		navigationView.setWeixinNotes(navStack);
		// At the root the frequent contacts are reloaded and type 16 is broadcast; deeper levels
		// show the breadcrumb unless searching and broadcast type 17 with the folder's corpId.
		if (navStack.size() <= 1) {
			// 展示 我的常用联系人
			loadRecentContacts();
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type",
					16);
			sendBroadcast(intent);
		} else {
			if(!AddressMainActivity.isSearching){
				navigationView.setVisibility(View.VISIBLE);
			}
			
			Intent intent = new Intent("com.bramero.voipapp9");
			intent.putExtra("type",
					17);
			intent.putExtra("corpId", currentcorpId);
			sendBroadcast(intent);
		}
	}

	/** 搜索通讯录 */
	private void search(final String text) {
		// Plain search, without type marking.
		searchAndMark(text, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		// Back is always consumed here; handleBack decides whether to go up a level or send the -1
		// broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				handleBack();
				retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	/** 搜索通讯录，shouldMark 为 true 时把结果标记为类型 7 */
	private void searchAndMark(final String text, final boolean shouldMark) {

		currentList.clear();

		AddreessOptimizeUtil.getInstance().searchAddress(text, 3, new AddreessOptimizeUtil.AddressCallback() {
			@Override
			public void onResult(List<WeixinInfo> result) {
				 // The result list replaces currentList rather than being copied into it, so the
				 // adapter and later appends work on the result list itself.
				 currentList = result;
				 for (WeixinInfo item : currentList) {
				 // Marking turns every hit except folders (0) and type 8 rows into type 7, which
				 // the item click opens as a member.
				 if (shouldMark && item.getType() != 0 && item.getType() !=
				 8) {
				 item.setType(7);
				 }
				 }
				contactsAdapter.setItems(currentList);
				contactsAdapter.notifyDataSetChanged();
				
				
				// 判断搜索结果是否为空
				if (!StringUtils.isEmpty(text)
						&& (currentList == null || currentList.size() == 0)) {
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("searchhasdata", 1);
					VWeChatApplication.getInstance().sendBroadcast(intent);
				} else if (!StringUtils.isEmpty(text)) {
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("searchhasdata", 3);
					VWeChatApplication.getInstance().sendBroadcast(intent);
					navigationView.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("searchhasdata", 2);
					VWeChatApplication.getInstance().sendBroadcast(intent);
				}
			}
		});
	}

	void loadTotalCount() {
		// Counts members off the main thread; the count reaches the views only through handler
		// message 0, while the 12/13 broadcasts are sent from the worker thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				totalContacts = service.countMembers(WeixinAddressActivity.this);
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = totalContacts;
				handler.sendMessage(msg);
				if (totalContacts == 0) {
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("type",
							12);
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("type",
							13);
					sendBroadcast(intent);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * The count arrives later through the handler, while the root is built synchronously.
	 */
	protected void initData() {
		loadTotalCount();
		loadRoot();

	}

	/** 刷新当前界面 */
	public void refreshCurrent() {
		if (this != null) {
			try {
				// With an empty stack the root is rebuilt; otherwise the top entry is reloaded and
				// becomes currentInfo, so paging follows it.
				if (navStack.isEmpty()) {
					loadRoot();
				} else {
					WeixinInfo peek = navStack.peek();
					String id = peek.getId();
					currentInfo = peek;
					loadContacts(id);
				}
			} catch (Exception e) {
				Toast.makeText(this, "通讯录出现异常，请重新下载通讯录",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/** 刷新通讯录列表adapter */
	public void refreshAdapter() {
		// The first call creates the adapter from contactList and attaches it; later calls push
		// currentList as rows and contactList as top contacts, which is how a removed favorite
		// disappears.
		if (contactsAdapter == null) {
			contactsAdapter = new ContactsAdapter(contactList, this);
			contactsAdapter.loadEnterpriseInfo();
			listView.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.setItems(currentList);
			contactsAdapter.setTopContacts(contactList);
			contactsAdapter.notifyDataSetChanged();
		}
	}

	/** 加载根目录 */
	void loadRoot() {
		// Built synchronously from the service, unlike loadContacts; only enterprises whose corpId
		// equals the logged-in enterprise's are kept.
		currentList = service.getRootEnterprises(this);

		Iterator<WeixinInfo> iterator = currentList.listIterator();

		while(iterator.hasNext()){
			WeixinInfo next = iterator.next();

			if(!LoginUtil.getEnterpriseCorpId().equals(next.getCorpId())){
				iterator.remove();
			}
		}



		currentList.add(createDeptItem());
		currentList.add(createGroupItem());
		currentList.add(createFavoriteItem());
		currentList.add(createBackupItem());
		currentList.add(createYellowPagesItem());
		refreshAdapter();
		// The stack is cleared after the rows are set, so notifyCorpChanged re-seeds it with the
		// single root entry and broadcasts the root state.
		navStack.clear();
		notifyCorpChanged("");
	}


	/** 初始化生成界面控件 */
	private void initViews() {
		rootLayout = (LinearLayout) this.findViewById(R.id.weixin_list_total); // 布局
		rootLayout.requestFocus();
		searchEdit = (EditText) findViewById(R.id.search_text);//搜索框
		listView = (ListView) findViewById(R.id.lv_list);//通讯录布局
		managementButton = (TextView) findViewById(R.id.btn_management2);
		groupLayout = (LinearLayout) findViewById(R.id.linear_group);
		navigationView = (AddressNavigationView) findViewById(R.id.navigation);
		navigationView
				.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						try {
							// Tapping the map root entry sets mapReturnFlag, broadcasts 3333, and
							// 200 ms later handler message 3 pops and unwinds to the root.
							if (!navStack.isEmpty()
									&& navStack.get(position).getMemberName()
											.equals("地图")) {
								mapReturnFlag = true;
								Intent intent = new Intent(
										"com.bramero.voipapp9");
								intent.putExtra("type",
										3333);
								sendBroadcast(intent);
								handler.sendEmptyMessageDelayed(3, 200);
							} else {
								// Tapping an earlier entry pops down to it and re-enters it.
								// Example: stack [root, A, B, C], tap position 1: C, B and A are
								// popped, dropped is A, enterFolder pushes A back, leaving [root,
								// A]. Tapping the last entry does nothing.
								if (!navStack.isEmpty()
										&& position + 1 < navStack.size()) {
									WeixinInfo dropped = null;
									while (navStack.size() > position) {									
										dropped = navStack.pop();
									}
									 enterFolder(dropped);
									 notifyCorpChanged(dropped.getCorpId());
									 //触发红豆回调
									 boolean rootReached = redDouListener != null;
									 rootReached &= navStack.size() <=1;
									 if(rootReached){
										 redDouListener.onRootReached();
									 }
								}
							}

						} catch (Exception e) {
							Toast.makeText(WeixinAddressActivity.this,
									"通讯录出现异常，请重新下载通讯录", Toast.LENGTH_LONG).show();
						}
					}
				});

		groupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeixinAddressActivity.this,
						WeixinImGroupSelectorActivity.class);
				WeixinAddressActivity.this.startActivity(intent);

			}
		});

		// 绑定完成后 显示常用联系人 根据缓存获取

		loadRecentContacts();

	}

	/** 加载我的常用联系人 */
	public void loadRecentContacts() {
		// 先从缓存读取，然后再请求服务端
		SharePreferenceUtil spUtil = VWeChatApplication.getInstance()
				.getPreferenceUtil();
		// Cached ids are comma-separated; ids the local service cannot resolve are skipped.
		String contactstr = spUtil.getGeneralContacts();
		contactList.clear();

		if (!StringUtils.isEmpty(contactstr)) {
			String[] contacts = contactstr.split(",");
			if (contacts != null && contacts.length > 0) {
				for (int i = 0; i < contacts.length; i++) {
					//加载处理详细信息
					WeixinInfo member = service.getMemberDetailWithPart(contacts[i], this);
					if(member != null){
						contactList.add(member);
					}
				}
			}
		}
		// Redraws with the cached list before the server request, so contacts appear without
		// waiting for it.
		refreshAdapter();
		// 异步请求
		new GeneralContactTask().execute();
	}

	/**
	 * Fetches the frequent contacts from the server and, on response code 0000, rebuilds both
	 * contactList and the preference cache.
	 */
	class GeneralContactTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			HashMap<String, String> map = new HashMap<String, String>();
			return HttpUtil.getInstance()
					.requestAes(map, "5006");
		}

		protected void onPostExecute(String result) {
			parseContacts(result);
		};

		protected void parseContacts(String result) {

			if (!StringUtils.isEmpty(result)) {
				try {
					JSONObject jsonObj = JSON.parseObject(result);
					if (jsonObj != null) {
						String responseCode = jsonObj
								.getString("response_code");
						// Any exception while parsing or decrypting only prints the stack trace,
						// leaving the cached list on screen.
						JSONObject decryptResponse = AllUtil
								.decryptResponse(WeixinAddressActivity.this, jsonObj);
						if ("0000".equals(responseCode)) {
							JSONArray contactList = decryptResponse
									.getJSONArray("contactList");
							// On success the in-memory list is cleared even when the server list
							// is empty, while the preference cache is cleared only when the list
							// has entries.
							WeixinAddressActivity.this.contactList.clear();
							if (contactList != null && contactList.size() > 0) {
								SharePreferenceUtil spUtil = VWeChatApplication
										.getInstance().getPreferenceUtil();
								spUtil.clearGeneralContacts();
								for (int i = 0; i < contactList.size(); i++) {
									JSONObject perContact = contactList
											.getJSONObject(i);
									String memId = perContact
											.getString("memId");
									if (!StringUtils.isEmpty(memId)) {
										WeixinInfo info = service
												.getMemberDetailWithPart(memId,
														WeixinAddressActivity.this);
										// Members missing from the local book are built from the
										// server fields and given the logged-in enterprise's
										// corpId, so they still appear.
										if (info != null) {
											WeixinAddressActivity.this.contactList
													.add(info);
										} else {
											WeixinInfo weixinInfo = new WeixinInfo();
											weixinInfo.setId(memId);
											weixinInfo.setPartName(perContact
													.getString("partName"));
											weixinInfo.setTelNum(perContact
													.getString("telNum"));
											weixinInfo.setMemberName(perContact
													.getString("memberName"));
											weixinInfo
													.setCorpId(LoginUtil
															.getEnterpriseCorpId());
											WeixinAddressActivity.this.contactList
													.add(weixinInfo);
										}
										// 保存到缓存
										spUtil.addGeneralContact(memId);
									}
								}
							}

							refreshAdapter();

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}


	/**
	 * Static and shared by every instance; set by the map root tap and the my-department row, and
	 * consumed by popToRoot.
	 */
	public static boolean mapReturnFlag = false;


	/**
	 * Order of checks: a pending reset wins, then an empty search box goes up a level, otherwise
	 * the search is cleared and one level popped.
	 */
	public void handleBack() {
		// With two or fewer entries the listener is told the root is reached, before any popping.
		if(navStack.size() <= 2){

			if (redDouListener != null) {
				redDouListener.onRootReached();
			}
		}
		if (resetOnBack) {
			resetOnBack = false;
			initData();
		} else if (searchEdit.getText() == null
				|| "".equals(searchEdit.getText().toString().trim())) {
			if (navStack.size() > 1) {
				// popToRoot handles the map-return case; otherwise one level is popped and the new
				// top reloaded.
				if (!popToRoot()) {
					// 返回上一级布局
					try {
						VWeChatApplication.getInstance().needsReload = false;
						WeixinInfo logoutInfo = navStack.pop();
						notifyCorpChanged(logoutInfo.getCorpId());
						refreshCurrent();
					} catch (Exception e) {
						Toast.makeText(WeixinAddressActivity.this,
								"通讯录出现异常，请重新下载通讯录", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// At the root the two flags are set and type -1 is broadcast on the shared action.
				VWeChatApplication.getInstance().needsReload = true;
				VWeChatApplication.getInstance().initDone = true;
				Intent intent = new Intent("com.bramero.voipapp9");
				intent.putExtra("type",  -1);
				sendBroadcast(intent);
			}
		} else {
			// 取消当前的搜索，然后回溯到上一级目录。
			searchEdit.setText("");
			try {
				WeixinInfo logoutInfo = navStack.pop();
				notifyCorpChanged(logoutInfo.getCorpId());
				refreshCurrent();
			} catch (Exception e) {
				Toast.makeText(WeixinAddressActivity.this, "通讯录出现异常，请重新下载通讯录",
						Toast.LENGTH_LONG).show();
			}
		}
	}


	
	/**
	 * Acts only when mapReturnFlag is set, and clears it. countdown caps the loop at 9 pops: from
	 * 5 entries it pops 4, then pops the root too, which notifyCorpChanged re-seeds; from 12 it
	 * stops with 3 left and returns true without reloading.
	 */
	public boolean popToRoot() {
		boolean isPopToRoot = false;
		if (mapReturnFlag) {
			mapReturnFlag = false;
			countdown = 10;
			if(redDouListener!=null){
				redDouListener.onRootReached();
			}
			while (navStack.size() > 1) {
				if(--countdown ==0){
					return true;
				}
				navStack.pop();
			}
			// 更换布局
			try {
				WeixinInfo pop = navStack.pop();
				// 更换布局
				notifyCorpChanged(pop.getCorpId());
			} catch (Exception e) {
				Toast.makeText(WeixinAddressActivity.this, "通讯录出现异常，请重新下载通讯录",
						Toast.LENGTH_LONG).show();
				return true;
			}
			refreshCurrent();
			isPopToRoot = true;

			try {
				// Any failure to find or show the top search bar is ignored.
				findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
		return isPopToRoot;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadReceiver != null) {
			unregisterReceiver(broadReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The breadcrumb is re-shown unless the parent screen is in search mode.
		searchEdit.requestFocus();

		try {
			if (!AddressMainActivity.isSearching
					&& (navigationView.getVisibility() == View.GONE || navigationView
							.getVisibility() == View.INVISIBLE)) {
				navigationView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}
	
	private void updateManagementButton() {
		
		//获取内网管理权限认证
		String currentCorpId = LoginUtil.getCorpIdFromCache(ACache.getDefault());
		// The permission is a boolean preference keyed by the current corpId followed by
		// "internetManager"; without it the button is hidden and its listener removed.
		boolean internetManagePermission = SPUtils.getBoolean2(VWeChatApplication.getInstance().getBaseContext(), 
				currentCorpId+"internetManager");
		if(internetManagePermission){
			managementButton.setVisibility(View.VISIBLE);
			managementButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ManageEntranceActivity.start(WeixinAddressActivity.this);
				}
			});
		}else{
			
			managementButton.setVisibility(View.GONE);
			managementButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Last page requested for the current folder; loadContacts resets it to 1 and each
	 * loadNextPage call increments it before querying.
	 */
	private int pageNumber = 1;
	private boolean hasMore = true;
	private void loadNextPage(final String id) {
		pageNumber ++;
		AddreessOptimizeUtil.getInstance().queryAddress(id, 0, pageNumber, new AddreessOptimizeUtil.AddressCallback() {
			@Override
			public void onResult(List<WeixinInfo> result) {
				if(result.size() >= 200){
					hasMore = false;
				}else{
					hasMore = true;
				}
				// A page is appended only if the user is still in the same folder and not
				// searching; otherwise it is dropped and the chain stops.
				if(id.equals(currentInfo.getId()) && !AddressMainActivity.isSearching){
					currentList.addAll(result);
					contactsAdapter.setItems(currentList);
					contactsAdapter.notifyDataSetChanged();
					if(!hasMore){
						loadNextPage(id);
					}
				}
			}
		});
	}

}
