/*
 * An activity for browsing a department tree and picking departments. onCreate reads any initial
 * ids from the intent, then loads the root through WeixinService and opens it with enterPart.
 * openPart asks for page 1 of the children: a non-empty answer pushes the pending item onto
 * navStack, makes it current and shows its children, while an empty answer marks the tapped item
 * as selected. Pages hold up to 200 items, and a full page starts loadNextPage, which appends
 * results while that level is still current. The navigation bar and back both pop navStack and
 * reload a level. Confirm returns "name#id" strings.
 */
package com.calnolor.jttxl.ui.address.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.selector.adapter.PartSelectorAdapter;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class PartSelectorActivity extends Activity {
	// 部门导航栏，显示部门结构
	private AddressNavigationView navigationView;
	private View editButton;
	private View confirmView;
	private View closeView;
	// 部门列表
	private ListView partListView;

	private PartSelectorAdapter adapter;
	// 部门返回列表内容
	List<WeixinInfo> partInfos = new ArrayList<WeixinInfo>();
	/**
	 * Filled by taps on items that have no children; in single mode it holds at most one.
	 */
	public List<WeixinInfo> selectedParts = new ArrayList<WeixinInfo>();
	public boolean singleSelect = true;
	/**
	 * These ids only allow confirming without a new pick; they are not added to the returned list.
	 */
	public ArrayList<String> initialPartIds = new ArrayList<String>();
	// 导航栈的内容
	Stack<WeixinInfo> navStack = new Stack<WeixinInfo>();

	/**
	 * currentInfo is the level whose children are shown; pendingInfo is the level last asked for,
	 * and it becomes current only when it has children.
	 */
	private WeixinInfo currentInfo;
	private WeixinInfo pendingInfo;
	private ACache cache;
	WeixinService weixinService;

	/**
	 * false while a full 200-item page has arrived and the next page is being fetched; true once a
	 * shorter page ends the level.
	 */
	private boolean hasMore = true;
	private int pageNo = 1;
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_selector);
		cache = ACache.get(this);
		weixinService = new WeixinService(this);
		findViews();
		initData();
		setListeners();
	}

	private void findViews() {
		editButton = findViewById(R.id.btn_edit);
		closeView = findViewById(R.id.ll_close);
		confirmView = findViewById(R.id.rl_confirm);
		navigationView = (AddressNavigationView) findViewById(R.id.navigationView);
		partListView = (ListView) findViewById(R.id.lv_part_address);
	}

	private void initData() {
		// RNCommonModel puts the ids as a string ArrayList
		ArrayList<String> partIds = getIntent().getStringArrayListExtra("partIds");
		if (partIds != null) {
			initialPartIds.addAll(partIds);
		}
		adapter = new PartSelectorAdapter(partInfos, this);
		partListView.setAdapter(adapter);
		loadCurrentPart();
	}

	private void setListeners() {
		// 部门资料列表
		partListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WeixinInfo part = partInfos.get(position);
				// Only type 0 items are opened; taps on other types do nothing.
				if (part != null && part.getType() == 0) {
					enterPart(part);
				}
			}
		});

		// 导航栏
		navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (navStack.isEmpty())
					return;
				// Example with stack [A, B, C]: tapping position 1 pops C and B, then re-enters B,
				// so its answer pushes it back and gives [A, B]. Tapping position 2, the last
				// crumb, does nothing.
				if (position + 1 < navStack.size()) {
					WeixinInfo info = null;
					while (navStack.size() > position) {
						info = navStack.pop();
					}
					enterPart(info);
					updateNavigation(info.getCorpId());
				}

			}

		});

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ArrayList<String> parts = new ArrayList<String>();
				// With only initial ids and no new pick, confirming returns an empty list.
				if (selectedParts.size() > 0 || initialPartIds.size() > 0) {
					for (WeixinInfo p : selectedParts) {
						// Each entry is the name and id joined by '#', for example "Sales#17".
						parts.add(p.getMemberName() + "#" + p.getId());
					}
					intent.putStringArrayListExtra("parts", parts);
					setResult(124, intent);
					finish();
				} else {
					Toast.makeText(PartSelectorActivity.this, "请选择一个部门", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	void loadCurrentPart() {
		String corpId = LoginUtil.getCorpIdFromCache(cache);
		// If no root is found for the cached corp id, or it is not type 0, the list stays empty.
		WeixinInfo part = weixinService.getRootEnterpriseInfo(corpId);
		if (part != null && part.getType() == 0) {
			enterPart(part);
		}
	}

	private void enterPart(WeixinInfo part) {
		pendingInfo = part;
		openPart(part.getId());
	}

	protected void goUp() {
		if (!navStack.isEmpty()) {
			// Reloads the level now on top of the stack; loadChildren, unlike openPart, does not
			// push anything.
			loadChildren(navStack.peek().getId());
			updateNavigation("");
		}
	}

	private void loadChildren(final String parentId) {
		// Paging restarts for the reloaded level before the query is sent.
		pageNo=1;
		hasMore=true;
		loading = false;
		AddreessOptimizeUtil.getInstance().queryPartAddress(parentId, 0, 1, new AddreessOptimizeUtil.AddressCallback() {

			@Override
			public void onResult(List<WeixinInfo> infos) {
				if (infos.size() == 0) {
					WeixinInfo p = null;
					for (WeixinInfo info : partInfos) {
						if (parentId != null && parentId.equals(info.getId())) {
							p = info;
						}
					}
					if (singleSelect && p != null) {
						selectedParts.clear();
						selectedParts.add(p);
					} else {
						if (p != null && !selectedParts.contains(p)) {
							selectedParts.add(p);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// A full page means more items may follow, so page 2 is fetched right away.
					if(infos.size()>=200){
						hasMore=false;
						loadNextPage(parentId);
					}else{
						hasMore=true;
					}
					partInfos = infos;
					adapter.setData(partInfos);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void openPart(final String parentId) {
		AddreessOptimizeUtil.getInstance().queryPartAddress(parentId, 0, 1, new AddreessOptimizeUtil.AddressCallback() {

			@Override
			public void onResult(List<WeixinInfo> infos) {
				// No children: the tapped item counts as a pick, and the shown level and the stack
				// stay as they were.
				if (infos.size() == 0) {
					WeixinInfo p = null;
					for (WeixinInfo info : partInfos) {
						if (parentId != null && parentId.equals(info.getId())) {
							p = info;
						}
					}
					if (singleSelect && p != null) {
						selectedParts.clear();
						selectedParts.add(p);
					} else {
						if (p != null && !selectedParts.contains(p)) {
							selectedParts.add(p);
						}
					}
					adapter.notifyDataSetChanged();
					// This query cancelled the page of the shown level still loading (hasMore=false):
					// ask for that page again.
					if (!hasMore && currentInfo != null) {
						pageNo--;
						loadNextPage(currentInfo.getId());
					}
				} else {
					// A new level starts its paging from page 1 before any next-page fetch.
					pageNo=1;
					hasMore=true;
					loading = false;
					currentInfo = pendingInfo;
					navStack.add(currentInfo);
					updateNavigation(currentInfo.getCorpId());

					if(infos.size()>=200){
						hasMore=false;
						loadNextPage(parentId);
					}else{
						hasMore=true;
					}

					partInfos = infos;
					adapter.setData(partInfos);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	protected void updateNavigation(String corpId) {
		if (navStack.isEmpty()) {

		}

		navigationView.setWeixinNotes(navStack);
		// The bar is hidden while the stack is empty.
		if (navStack.size() < 1) {
			navigationView.setVisibility(View.GONE);
		} else {
			navigationView.setVisibility(View.VISIBLE);
		}
	}

	// 返回上一级目录
	void back() {
		// Example: [Root, A] pops A, makes Root current and reloads its children; with only Root
		// left, back closes the activity.
		if(navStack.size()>1 && !navStack.isEmpty()) {
			navStack.pop();
			currentInfo = navStack.peek();
			updateNavigation(currentInfo.getCorpId());
			goUp();
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key goes through back(), so it climbs levels before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadNextPage(final String parentId){
		// pageNo moves forward before the request; openPart steps it back when it has to ask for a
		// page again.
		pageNo++;
		AddreessOptimizeUtil.getInstance().queryPartAddress(parentId, 0, pageNo, new AddreessOptimizeUtil.AddressCallback() {

			@Override
			public void onResult(List<WeixinInfo> infos) {
				if(infos.size()<200){
					hasMore=true;
				}else{
					hasMore=false;
				}

				// Pages for a level that is no longer shown are dropped.
				if(parentId.equals(currentInfo.getId())){
					partInfos.addAll(infos);
					adapter.setData(partInfos);
					adapter.notifyDataSetChanged();
					// Keeps fetching while pages are full. For example, 450 items come as 200, 200
					// and 50, and the 50-item page sets hasMore to true and stops the loop.
					if(!hasMore){
						loadNextPage(parentId);
					}
				}
			}
		});
	}
}
