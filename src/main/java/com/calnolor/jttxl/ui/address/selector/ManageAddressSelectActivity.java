/*
 * Lets the signed-in user drill down from a list of group customers, through departments, to
 * members. It lets them pick members who share one role and returns those members to the caller
 * once the server accepts them. A stack of WeixinInfo nodes records the path (type -1 root, 0
 * customer, 1 department), and its top node decides which request loadByType, onResume and the
 * search box issue. Each request runs in an AsyncTask, refills the shared infos list in
 * onPostExecute and ends in refreshViews, which redraws the list, breadcrumb, selection strip and
 * submit button. The selection is kept twice: as '#'-joined strings in selectedNames for display
 * and ids, and as ManagerMemberInfo objects in selectedMembers for the result.
 */
package com.calnolor.jttxl.ui.address.selector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.createcompany.bean.HttpResponseNew;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.selector.adapter.ManagerSelectorAdpter;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.model.ManagerMemberInfo;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.other.HorizontalListView;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ManageAddressSelectActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Rows of the current level or search; every loader clears and refills this same list and then
	 * hands it to the adapter, so it is only touched on the UI thread.
	 */
	private List<WeixinInfo> infos = new ArrayList<WeixinInfo>();

	/**
	 * Breadcrumb of opened levels; the bottom entry is always the root node pushed in onCreate, so
	 * peek() never runs on an empty stack.
	 */
	private Stack<WeixinInfo> navStack = new Stack<WeixinInfo>();

	/**
	 * Login user name, sent as "telnum" in every request and also used to look up the AES key that
	 * decrypts each response.
	 */
	private String telNum = "";

	private ListView listView;
	private Button submitButton;
	private ManagerSelectorAdpter adapter;
	private LinearLayout searchLayout, topSearchLayout;
	private EditText searchText;
	private TextView titleText;
	/**
	 * True only while a loadDeptMembers request is in flight; row taps are ignored meanwhile so a
	 * second drill-down cannot start.
	 */
	private boolean loading = false;
	/**
	 * One "name#tel#id#avatar#email" string per selected member, or the single placeholder "暂无"
	 * entry when nothing is selected, so the strip always has one cell.
	 */
	public List<String> selectedNames = new ArrayList<String>();
	/**
	 * Kept in step with selectedNames (same members, minus the placeholder) and sent back as
	 * "memberList" on submit.
	 */
	private List<ManagerMemberInfo> selectedMembers = new ArrayList<ManagerMemberInfo>();


	private SendNameAdapter sendNameAdapter;
	private HorizontalListView horizontalList;
	private AddressNavigationView navigationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_select_activity);
		telNum = LoginUtil.getUserName(ManageAddressSelectActivity.this);
		// Root node of type -1; its presence makes the first load fetch the customer list.
		WeixinInfo weixinNote = new WeixinInfo();
		weixinNote.setMemberName("集团客户列表");
		weixinNote.setType(-1);
		navStack.add(weixinNote);
		// Seeded before any view exists so the selection strip shows the placeholder cell from the
		// start.
		selectedNames.add("暂无");
		initViews();
		setListeners();
	}

	private void setListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				WeixinInfo weixinNote = infos.get(position);
				if (loading) {
					return;
				}
				// Type 0 is a customer: its id is passed as the corp id, and its corpId field
				// (filled from firstDeptId) as the department to open.
				if (infos.get(position).getType() == 0) {
					navStack.add(weixinNote);
					titleText.setText(weixinNote.getMemberName());
					// After the push, peek() is weixinNote itself, so this matches loadByType's
					// call for type 0.
					loadDeptMembers(weixinNote.getId(), weixinNote.getCorpId(),
							navStack.peek().getId());
				} else if (infos.get(position).getType() == 1) {
					navStack.add(weixinNote);
					loadDeptMembers(weixinNote.getReserveField1(),
							weixinNote.getId(), weixinNote.getReserveField1());
				} else {

					// Members (type 2) are only selectable if their keyUserFlag matches that of
					// the first member already chosen.
					if (isSameRoleAsSelected(weixinNote)) {

						// provinceFlag "0" and monthFirstFlag "0" each block selection with a
						// toast before the checkbox is touched.
						if (weixinNote.getReserveField2().equals("0")) {
							showToast("非安徽移动用户，无法赠送");
						} else {
							if (weixinNote.getReserveField3().equals("0")) {
								showToast("一个客户每月只能赠送一次！");
							} else {
								// The checkbox state is read from the row's view holder, so the
								// tap toggles whatever the adapter last drew.
								ManagerSelectorAdpter.ViewHolder holder = (ManagerSelectorAdpter.ViewHolder) view.getTag();

								boolean isChecked = holder.checkBox.isChecked();

								// selection entry format: name#tel#id#avatar#email
								String selectionKey = weixinNote.getMemberName() + "#"
										+ weixinNote.getTelNum() + "#"
										+ weixinNote.getId() + "#"
										+ weixinNote.getAvatar() + "#"
										+ weixinNote.getEmail();

								if (isChecked) {
									holder.checkBox.setChecked(false);
									holder.checkBox
											.setButtonDrawable(R.drawable.check_unremember);

									// Removal uses the same key string that the add built, so the
									// member must have identical name, tel, id, avatar and email
									// fields.
									selectedNames.remove(selectionKey);
									selectedMembers
											.remove(toManagerMemberInfo(weixinNote));

								} else {
									// The placeholder must go before the first real entry is
									// added, or the strip would show both.
									selectedNames.remove("暂无");

									holder.checkBox.setChecked(true);
									holder.checkBox
											.setButtonDrawable(R.drawable.check_remember);

									selectedNames.add(selectionKey);
									addSelectedMember(weixinNote);
								}
								// Restores the placeholder when the last member was unticked,
								// which also keeps updateSubmitButton's disabled case.
								if (selectedNames == null
										|| selectedNames.isEmpty()) {
									selectedNames.add("暂无");
								}
								refreshViews();
							}
						}
					} else {
						showToast("不能选择不同的角色成员");
					}
				}
			}


		});
		findViewById(R.id.btn_edit).setOnClickListener(
				ManageAddressSelectActivity.this);
		navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// With only the root on the stack there is nothing to go back to.
				if (navStack.isEmpty() || navStack.size() == 1) {
					return;
				}

				// Pops down to the tapped breadcrumb: tapping position 0 on a stack of 3 pops
				// twice, leaving only the root, which is then reloaded.
				while (navStack.size() != position + 1) {
					navStack.pop();
				}
				loadByType(navStack.peek());
			}

		});
		topSearchLayout.setOnClickListener(this);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Clearing the box reloads the current level instead of searching.
				if (searchText.getText().length() == 0) {
					loadByType(navStack.peek());

				} else {
					// At the root the text filters customers; inside a customer or department it
					// searches members of that corp, using id for type 0 and reserveField1 for
					// type 1.
					if (navStack.peek().getType() == -1) {
						loadCorps(searchText.getText().toString());
					} else if (navStack.peek().getType() == 0) {
						searchMembers(navStack.peek().getId(),
								searchText.getText().toString());
					} else if (navStack.peek().getType() == 1) {
						searchMembers(navStack.peek().getReserveField1(),
								searchText.getText().toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whatever level is on top each time the screen returns, so the list matches the
		// stack after resume; same mapping as loadByType.
		int type = navStack.peek().getType();
		if (type == -1) {
			loadCorps("");
		} else if (type == 1) {
			loadDeptMembers(navStack.peek().getReserveField1(), navStack.peek().getId(),
					navStack.peek().getReserveField1());
		} else if (type == 0) {

			loadDeptMembers(navStack.peek().getId(), navStack.peek()
							.getCorpId(),
					navStack.peek().getId());

		}
	}


	private void loadCorps(final String searchParam) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("telnum", telNum);
				// A blank term leaves searchParam out of the request, which loadByType relies on
				// to fetch the full customer list.
				if (StringUtils.isNotBlank(searchParam)) {
					map.put("searchParam", searchParam);
				}
				return HttpUtil.getInstance().requestAesDouble(map, "FLOWCARD18");
			}

			protected void onPostExecute(String result) {
				if (StringUtils.isNotBlank(result)) {
					HttpResponseNew httpResponse = JSON.parseObject(result, HttpResponseNew.class);
					String responseCode = httpResponse.getResponseCode();
					// Only response code "000000" leads to parsing; any other code, an empty
					// result or a parse failure leaves an empty list.
					if (responseCode.equals("000000")) {
						try {
							String encode = httpResponse.getResponseBody();
							String aesKey = AESUtil.getAesKey(ManageAddressSelectActivity.this, telNum);
							JSONObject value = AllUtil.decryptJson(aesKey, encode);
							JSONArray array = JSON.parseArray(value.getString("corpList"));
							infos.clear();
							for (int i = 0; i < array.size(); i++) {
								JSONObject jsonobject = array.getJSONObject(i);
								WeixinInfo noteInfo = new WeixinInfo();
								// Each customer becomes a type 0 node whose corpId field holds
								// firstDeptId, the department opened when the customer is tapped.
								noteInfo.setType(0);
								noteInfo.setMemberName(jsonobject.getString("corpName"));
								noteInfo.setId(jsonobject.getString("corpId"));
								noteInfo.setParentId("1");
								noteInfo.setCorpId(jsonobject.getString("firstDeptId"));
								infos.add(noteInfo);
							}
						} catch (Exception e) {
							infos.clear();
						}
					} else {
						infos.clear();
					}
				}
				else {
					infos.clear();
				}
				refreshViews();
			}
		}.execute();
	}

	/**
	 * Issues request FLOWCARD19 for one department of a corp. parentId is stored into every
	 * returned department node's reserveField1 so deeper levels reuse the corp id. For a customer
	 * with id C and firstDeptId D, loadByType calls this as (C, D, C); a department E under it is
	 * later opened with (C, E, C).
	 */
	private void loadDeptMembers(final String corpId, final String deptId, final String parentId) {
		loading = true;
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("corpId", corpId);
				map.put("deptId", deptId);
				map.put("telnum", telNum);
				return HttpUtil.getInstance().requestAesDouble(map, "FLOWCARD19");
			}

			protected void onPostExecute(String result) {
				if (StringUtils.isNotBlank(result)) {
					HttpResponseNew httpResponse = JSON.parseObject(result, HttpResponseNew.class);
					String responseCode = httpResponse.getResponseCode();
					if (responseCode.equals("000000")) {
						try {
							String encode = httpResponse.getResponseBody();
							String aesKey = AESUtil.getAesKey(ManageAddressSelectActivity.this, telNum);
							JSONObject value = AllUtil.decryptJson(aesKey, encode);
							JSONArray array = JSON.parseArray(value.getString("deptList"));
							JSONArray array2 = JSON.parseArray(value.getString("memberList"));
							// Members are added before departments, so members list first in each
							// level.
							infos.clear();
							for (int i = 0; i < array2.size(); i++) {
								WeixinInfo noteInfo = new WeixinInfo();
								JSONObject jsonobject = array2.getJSONObject(i);
								noteInfo.setId(jsonobject.getString("memId"));
								noteInfo.setMemberName(jsonobject.getString("memberName"));
								noteInfo.setPartName(jsonobject.getString("partName"));
								noteInfo.setDuty(jsonobject.getString("duty"));
								noteInfo.setEmail(jsonobject.getString("email"));
								noteInfo.setJobNum(jsonobject.getString("jobNum"));
								noteInfo.setTelNum(jsonobject.getString("telNum"));
								noteInfo.setSort(jsonobject.getInteger("sort"));
								noteInfo.setAvatar(jsonobject.getString("avatar"));
								noteInfo.setReserveField1(jsonobject.getString("keyUserFlag"));
								noteInfo.setReserveField2(jsonobject.getString("provinceFlag"));
								noteInfo.setReserveField3(jsonobject.getString("monthFirstFlag"));
								// Type 2 routes taps on these rows into the selection branch;
								// keyUserFlag, provinceFlag and monthFirstFlag land in
								// reserveField1 to 3 for the role and eligibility checks.
								noteInfo.setType(2);
								infos.add(noteInfo);
							}
							for (int i = 0; i < array.size(); i++) {
								WeixinInfo noteInfo = new WeixinInfo();
								JSONObject jsonobject = array.getJSONObject(i);
								noteInfo.setId(jsonobject.getString("deptId"));
								noteInfo.setParentId(jsonobject.getString("parentDeptNum"));
								noteInfo.setMemberName(jsonobject.getString("partName"));
								noteInfo.setPartFullName(jsonobject.getString("partFullName"));
								noteInfo.setSort(jsonobject.getInteger("sort"));
								noteInfo.setReserveField1(parentId);
								noteInfo.setType(1);
								infos.add(noteInfo);
							}
						} catch (Exception e) {
							loading = false;
							infos.clear();
						}
					} else {
						loading = false;
						infos.clear();
					}
				}
				else {
					loading = false;
					infos.clear();
				}
				refreshViews();
				loading = false;
			}
		}.execute();
	}

	private void searchMembers(final String corpId, final String searchName) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("corpId", corpId);
				map.put("searchName", searchName);
				map.put("telnum", telNum);
				// Searches members of one corp by name; unlike the other loaders, the decrypted
				// body is parsed directly as an array of members.
				return HttpUtil.getInstance().requestAesDouble(map, "FLOWCARD21");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (StringUtils.isNotBlank(result)) {
					HttpResponseNew httpResponse = JSON.parseObject(result, HttpResponseNew.class);
					String responseCode = httpResponse.getResponseCode();
					if (responseCode.equals("000000")) {
						try {
							String encode = httpResponse.getResponseBody();
							String aesKey = AESUtil.getAesKey(ManageAddressSelectActivity.this, telNum);
							String decode = AESUtil.decode(aesKey, encode);
							JSONArray array = JSON.parseArray(decode);
							infos.clear();
							// Same member mapping as in loadDeptMembers, so search results can be
							// selected just like browsed ones.
							for (int i = 0; i < array.size(); i++) {
								WeixinInfo noteInfo = new WeixinInfo();
								JSONObject jsonobject = array.getJSONObject(i);
								noteInfo.setId(jsonobject.getString("memId"));
								noteInfo.setMemberName(jsonobject.getString("memberName"));
								noteInfo.setPartName(jsonobject.getString("partName"));
								noteInfo.setDuty(jsonobject.getString("duty"));
								noteInfo.setEmail(jsonobject.getString("email"));
								noteInfo.setJobNum(jsonobject.getString("jobNum"));
								noteInfo.setTelNum(jsonobject.getString("telNum"));
								noteInfo.setSort(jsonobject.getInteger("sort"));
								noteInfo.setAvatar(jsonobject.getString("avatar"));
								noteInfo.setReserveField1(jsonobject.getString("keyUserFlag"));
								noteInfo.setReserveField2(jsonobject.getString("provinceFlag"));
								noteInfo.setReserveField3(jsonobject.getString("monthFirstFlag"));
								noteInfo.setType(2);
								infos.add(noteInfo);
							}
						} catch (Exception e) {
							infos.clear();
						}
					} else {
						infos.clear();
					}
				}
				else {
					infos.clear();
				}
				refreshViews();
			}
		}.execute();
	}

	/**
	 * Called at the end of every load and every selection change. It reuses the adapter after the
	 * first call, rebuilds the breadcrumb from navStack, and updates the divider and search hint
	 * for root versus inner levels.
	 */
	private void refreshViews() {
		if (adapter == null) {
			adapter = new ManagerSelectorAdpter(infos,
					ManageAddressSelectActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setData(infos);
		}
		navigationView.setWeixinNotes(navStack);
		if (navStack.peek().getType() == -1) {
			findViewById(R.id.line_bottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
		}

		// Rebinds the field to a new list; SendNameAdapter reads the field each time, so it sees
		// the deduplicated list.
		selectedNames = removeDuplicates(selectedNames);
		if (sendNameAdapter == null) {
			sendNameAdapter = new SendNameAdapter(ManageAddressSelectActivity.this);
			horizontalList.setAdapter(sendNameAdapter);
		} else {
			sendNameAdapter.notifyDataSetChanged();
		}
		if (navStack.peek().getType() == -1) {
			searchText.setHint("请输入集团客户名称");
		} else {
			searchText.setHint("请输入该企业人员姓名");
		}
		updateSubmitButton();
	}

	private void updateSubmitButton() {
		// Disabled when the list is empty or holds only the placeholder; any real entry enables
		// submit.
		if (selectedNames.size() == 0
				|| (selectedNames.get(0).equals("暂无") && selectedNames.size() == 1)) {
			submitButton.setTextColor(Color.parseColor("#BDBDBD"));
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
			submitButton.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * Back order: first leave search mode and restore the normal header, then pop one level, and
	 * only finish at the root.
	 */
	private void goBack() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchText.setText("");
			searchLayout.setVisibility(View.GONE);
			topSearchLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.navigation_container).setVisibility(View.VISIBLE);
			findViewById(R.id.title_container).setVisibility(View.VISIBLE);
			// Search results replaced the list, so the current level is reloaded when search
			// closes.
			loadByType(navStack.peek());
			return;
		}
		if (navStack.size() > 1) {
			navStack.pop();
			loadByType(navStack.peek());
		} else {
			finish();
		}

	}

	/**
	 * Maps the node type to its loader: root reloads the full customer list and resets the title;
	 * member nodes (type 2) are never on the stack, so they have no case.
	 */
	private void loadByType(WeixinInfo noteInfo) {
		int type = noteInfo.getType();
		if (type == -1) {
			loadCorps("");
			titleText.setText("集团客户");
		} else if (type == 0) {
			loadDeptMembers(noteInfo.getId(), noteInfo.getCorpId(),
					noteInfo.getId());
		} else if (type == 1) {
			loadDeptMembers(noteInfo.getReserveField1(), noteInfo.getId(),
					noteInfo.getReserveField1());
		}
	}


	private void initViews() {

		listView = (ListView) findViewById(R.id.lv_list);
		navigationView = (AddressNavigationView) findViewById(R.id.navigation);
		searchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
		topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
		searchText = (EditText) findViewById(R.id.search_text);

		horizontalList = (HorizontalListView) findViewById(R.id.listviews);
		submitButton = (Button) findViewById(R.id.btn_submit);
		titleText = (TextView) findViewById(R.id.detail_title);
		// The search bar starts hidden; tapping the top search area swaps it in (see onClick).
		searchLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retrun = false;
		// Back is always consumed here so it walks the stack instead of closing the screen
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			retrun = true;
		} else {
			retrun = super.onKeyDown(keyCode, event);
		}
		return retrun;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_edit) {
			goBack();
		} else if (id == R.id.ll_topsearch) {
			// Search mode hides the breadcrumb and title; goBack reverses every one of these
			// changes.
			topSearchLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.navigation_container).setVisibility(View.GONE);
			findViewById(R.id.title_container).setVisibility(View.GONE);
			searchText.setText("");
			if (navStack.peek().getType() == -1) {
				searchText.setHint("请输入集团客户名称");
			} else {
				searchText.setHint("请输入该企业人员姓名");
			}
		} else if (id == R.id.btn_submit) {

			submitSelection();
		}
	}

	/**
	 * Sends the chosen ids as FLOWCARD23. On "000000" it returns the server's saveToken together
	 * with selectedMembers to the caller under result code 1234 and closes; other known codes only
	 * show a toast, and the screen stays open.
	 */
	private void submitSelection() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				Map map = new HashMap();
				map.put("telnum", telNum);
				map.put("memberIds", getMemberIds());
				return HttpUtil.getInstance().requestAesDouble(map, "FLOWCARD23");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (StringUtils.isNotBlank(result)) {
					HttpResponseNew httpResponse = JSON.parseObject(result, HttpResponseNew.class);
					String responseCode = httpResponse.getResponseCode();
					if (responseCode.equals("000000")) {
						try {
							String encode = httpResponse.getResponseBody();
							String aesKey = AESUtil.getAesKey(ManageAddressSelectActivity.this, telNum);
							JSONObject value = AllUtil.decryptJson(aesKey, encode);
							String saveToken = value.getString("saveToken");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("saveToken", saveToken);
							map.put("memberList", selectedMembers);
							Intent intent = new Intent();
							// The HashMap is cast to Serializable for the extra; the
							// ManagerMemberInfo list inside it must serialize as well.
							intent.putExtra("data", (Serializable) map);
							setResult(1234, intent);
							finish();
						} catch (Exception e) {
						}
					} else if (responseCode.equals("210001")) {
						showToast("一个客户每月只能赠送一次！");
					} else if (responseCode.equals("210002")) {
						showToast("不能选择不同的角色成员");
					}
				}
			}
		}.execute();
	}

	/**
	 * Takes field index 2 of each '#'-joined key, so "n#t#m7#a#e" yields "m7"; the result has one
	 * id per selectedNames entry, in order.
	 */
	private String[] getMemberIds() {
		String[] ids = new String[selectedNames.size()];
		for (int i = 0; i < selectedNames.size(); i++) {
			String[] ss = selectedNames.get(i).split("#");
			ids[i] = ss[2];
		}
		return ids;
	}

	/**
	 * Keeps the first occurrence of each element in order, using equals and hashCode: [a, b, a]
	 * becomes [a, b].
	 */
	private List removeDuplicates(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	/**
	 * Always appends a fresh copy built from the row, so selectedMembers holds new objects rather
	 * than the list rows.
	 */
	private void addSelectedMember(WeixinInfo info) {
		ManagerMemberInfo v = toManagerMemberInfo(info);
		selectedMembers.add(v);
	}

	/**
	 * Copies the display fields and maps reserveField1 to 3 back to keyUserFlag, provinceFlag and
	 * monthFirstFlag, reversing what the loaders stored.
	 */
	private ManagerMemberInfo toManagerMemberInfo(WeixinInfo info) {
		ManagerMemberInfo v = new ManagerMemberInfo();
		v.setId(info.getId());
		v.setMemerName(info.getMemberName());
		v.setParName(info.getPartName());
		v.setDuty(info.getDuty());
		v.setEmail(info.getEmail());
		v.setJobNum(info.getJobNum());
		v.setTelNum(info.getTelNum());
		v.setSort(info.getSort());
		v.setAvatar(info.getAvatar());
		v.setKeyUserFlag(info.getReserveField1());
		v.setProvinceFlag(info.getReserveField2());
		v.setMonthFirstFlag(info.getReserveField3());
		return v;
	}

	/**
	 * With nothing selected any member passes; otherwise only the first selected member's flag is
	 * compared, since each later one had to match it too.
	 */
	private boolean isSameRoleAsSelected(WeixinInfo info) {
		if (selectedMembers == null || selectedMembers.size() == 0
				|| selectedMembers.isEmpty()) {
			return true;
		} else {
			return selectedMembers.get(0).getKeyUserFlag()
					.equals(info.getReserveField1());
		}
	}

	/**
	 * Feeds the horizontal strip of selected members straight from selectedNames; one avatar cell
	 * per entry, and the placeholder gets a default image.
	 */
	class SendNameAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public SendNameAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return selectedNames.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolders holders = null;
			if (convertView == null) {
				holders = new ViewHolders();
				convertView = inflater.inflate(R.layout.add_person_img, null);
				holders.imageView = (ImageView) convertView.findViewById(R.id.image_person);
			} else {
				holders = (ViewHolders) convertView.getTag();
			}
			if (selectedNames.get(position).equals("暂无")) {
				holders.imageView.setImageResource(R.drawable.person_img);
			} else {
				String[] ss = selectedNames.get(position).split("#");
				// Key fields 1, 0 and 3 are tel, name and avatar, as built in the row tap handler.
				HeadIconLoader.getInstance().loadHeadIcon(ss[1], ss[0], ss[3], holders.imageView);
			}

			// Tapping an avatar deselects that member from both lists; the placeholder cell
			// ignores taps.
			holders.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedNames.get(position).equals("暂无")) {
						return;
					} else {
						String[] removed = selectedNames.get(position).split("#");
						selectedNames.remove(selectedNames.get(position));
						for (Iterator<ManagerMemberInfo> it = selectedMembers.iterator(); it.hasNext(); ) {
							// Matches on id (key field 2), since the strip only holds the string
							// form of the member.
							if (removed[2].equals(it.next().getId())) {
								it.remove();
							}
						}
						// Puts the placeholder back when the strip would be empty, as the row tap
						// handler does.
						if (selectedNames == null || selectedNames.isEmpty()) {
							selectedNames.add("暂无");
						}
						refreshViews();
					}

				}
			});

			// The tag is set on every call, including for recycled views, so the holder stays
			// attached.
			convertView.setTag(holders);

			return convertView;
		}

		class ViewHolders {
			ImageView imageView;
		}

	}

}
