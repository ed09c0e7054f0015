/*
 * Shows one service-account conversation. It loads paged messages through MessageManager and
 * replaces the usual text input with a bar of menu buttons parsed from cached JSON; their child
 * entries open in a popup. A tap on a menu item either opens an in-app browser page or posts
 * request "1906" to the server. initViews relies on chatId, appName and snType, which initExtras
 * sets, and menu URLs depend on chatStatus, which onResume normalises. Outgoing messages are sent
 * or uploaded on a worker thread, and a Handler then updates the stored entity and reloads the
 * list. A broadcast receiver registered in initExtras closes the screen, refreshes it or appends
 * older pages.
 */
package com.calnolor.jttxl.ui.im.serverno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.ui.im.BaseIMActivity;
import com.calnolor.jttxl.ui.im.BaseIMAdapter;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.model.MenuModel;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.Base64;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.WorkGridActivity;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.UtilTest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务号会话消息列表
 */
public class ServiceNoIMActivity extends BaseIMActivity implements OnClickListener {

	/**
	 * Bar holding footerButton; shown when snType is "1" or "2" and a collection app exists, or
	 * when appName is the SMS-approval service.
	 */
	protected LinearLayout bottomLayout2;

	/**
	 * Footer that opens the steps ranking page; made visible only when appName is "健康计步".
	 */
	protected LinearLayout stepFootLayout;

	private Button footerButton;

	/**
	 * SERVICE_TYPE extra, passed through to BaseIMAdapter unchanged.
	 */
	private String serviceType;


	/**
	 * Progress dialog shown while submitMenuClick waits for the server; dismissed first thing in
	 * onPostExecute.
	 */
	LoadingDialog loadingDialog3;

	/**
	 * Same instance as the inherited messageManager field; both are set together in initExtras.
	 */
	public MessageManager messageManager3;

	/**
	 * Toggle between keyboard input and the menu bar; each tap flips viewMode and swaps its icon.
	 */
	LinearLayout serverLayout;

	LinearLayout serviceMenuLayout;

	LinearLayout newsMsgLayout;

	ImageView serverImageView;

	@Override
	protected void initExtras() {
		super.initExtras();
		// appName is read before anything else so the 139 mailbox case can hand off to the
		// collection app and close this screen.
		appName = getIntent().getStringExtra("app_name");
		if(StringUtils.isNotBlank(appName)&&appName.equals("139邮箱")){
			CommonReq.getInstance(this).sendModuleLog("3");
			SNManage.getInstance().openCollectionApp(ServiceNoIMActivity.this,WorkGridActivity.info139.getCollectionApp());
			// finish() only schedules closing, so the rest of initExtras still runs, including the
			// receiver registration that onDestroy undoes.
			finish();
		}


		messageManager3 = MessageManager.getInstance(this);
		messageManager = messageManager3;
		// The receiver listens on an action equal to this class's name, so broadcasters must use
		// that exact string.
		intentFilter = new IntentFilter(ServiceNoIMActivity.class.getName());
		registerReceiver(messageReceiver, intentFilter);
		chatId = getIntent().getStringExtra("app_id");
		pendingText = getIntent().getStringExtra("app_url");
		// Normalising to "" keeps the many appName.equals calls below from throwing when the extra
		// is absent.
		if (appName == null) {
			appName = "";
		}
		snType = getIntent().getStringExtra("SN_TYPE");
		// Entry is logged as operation "1" only when the inherited requestType is set.
		if (!StringUtils.isEmpty(requestType)) {
			checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(this), "服务号", "1",
					requestType, chatId);
		}
		// Marking the chat read runs off the UI thread; any failure is only printed and the screen
		// opens regardless.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					messageManager3.markAllRead(ServiceNoIMActivity.this, chatId, currentUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void initViews() {
		super.initViews();
		bottomLayout2 = (LinearLayout) findViewById(R.id.app_or_h5_bottom);
		stepFootLayout = (LinearLayout) findViewById(R.id.step_foot_ll);
		// Hidden by default; initViews shows it later only for the step-count service.
		stepFootLayout.setVisibility(View.GONE);
		footerButton = (Button) this.findViewById(R.id.footer_btn);
		footerButton.setOnClickListener(this);

		serverLayout = (LinearLayout) findViewById(R.id.ll_server);
		newsMsgLayout = (LinearLayout) findViewById(R.id.ll_show_newsmsg);
		serverLayout.setVisibility(View.VISIBLE);
		newsMsgLayout.setVisibility(View.GONE);
		// Service accounts start in menu mode, so the emoji, attach and send buttons are hidden.
		expressButton.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		sendMessageButton.setVisibility(View.GONE);

		serviceMenuLayout = (LinearLayout) findViewById(R.id.ll_show3);
		normalInputLayout.setVisibility(View.GONE);
		serviceMenuLayout.setVisibility(View.VISIBLE);

		serverImageView = (ImageView) findViewById(R.id.msg_server);
		serverImageView.setBackgroundResource(R.drawable.im_server_jp);

		senderText.setText(appName);

		// Loads the first page of size pageSize; lastMsgKey takes the time of the first entity,
		// which later paging starts from.
		chatEntities = messageManager3.getChatEntitiesByPage(chatId, currentUserId, 1, pageSize);
		if (chatEntities.size() > 0) {
			lastMsgKey = chatEntities.get(0).getTvInfoTime();
		}

		messageListView.setService(true);
		messageListView.removeHeaderView();
		messageListView.addHeaderView();
		// A short first page means there is nothing older: with pageSize 20 and 12 rows, loading
		// is marked over.
		messageListView.setLoadOver(chatEntities.size() < pageSize);
		serviceType = getIntent().getStringExtra("SERVICE_TYPE");
		adapter = new BaseIMAdapter(this, chatEntities, messageListView, "", chatId, currentUserId, requestType, serviceType);
		messageListView.setAdapter(adapter);
		// Selecting the position equal to the item count scrolls to the newest message.
		messageListView.setSelection(adapter.getCount());

		refreshChatList(chatName);

		// Menu definitions are read from the cache under chatId plus "_SN"; nothing here fetches
		// them from the network.
		String menuJson = cache.getString(chatId + "_SN");

		cancelLayout.setVisibility(View.VISIBLE);

		// Null, empty or unparsable JSON all fall back to markEnterpriseMessagesRead, which shows
		// the plain input instead of a menu; a non-empty list is sorted by MenuModel's own
		// ordering first.
		try {
			List<MenuModel> list = JSON.parseArray(menuJson, MenuModel.class);
			if (list != null && list.size() > 0) {
				Collections.sort(list);
				buildServiceMenu(list);
			} else {
				markEnterpriseMessagesRead();
			}
		} catch (Exception e) {
			markEnterpriseMessagesRead();
		}
		// The app-name checks below run in sequence and later ones override earlier visibility,
		// e.g. the SMS-approval case re-shows bottomLayout2 after refreshBottomButton.
		if ("冲浪新闻".equals(appName) || "移动审计".equals(appName)) {
			rlBottomLayout.setVisibility(View.GONE);
		}else {
			rlBottomLayout.setVisibility(View.VISIBLE);
		}

		if("健康计步".equals(appName)){
			rlBottomLayout.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.GONE);
			stepFootLayout.setVisibility(View.VISIBLE);
		}

		refreshBottomButton();

		// The payroll service keeps the toggle but replaces the menu bar with newsMsgLayout, which
		// opens the password page.
		if ("工资条".equals(appName)) {
			serverLayout.setVisibility(View.VISIBLE);
			normalInputLayout.setVisibility(View.GONE);
			newsMsgLayout.setVisibility(View.VISIBLE);
		}
 		if (appName.equals("运营短信审批")){
			footerButton.setText("进入"+appName+"首页");
			bottomLayout2.setVisibility(View.VISIBLE);
			rlBottomLayout.setVisibility(View.GONE);
		}
	}

	private void refreshBottomButton(){

		// Only snType "1" or "2" gets the footer button, and it is hidden again if SNManage has no
		// collection app for chatId.
		if("1".equals(snType)||"2".equals(snType)){
			bottomLayout2.setVisibility(View.VISIBLE);
			rlBottomLayout.setVisibility(View.GONE);
			if(appName.equals("工作审批")){
				footerButton.setText("进入"+appName);
			}else {
				footerButton.setText("进入"+appName);
			}

			CollectionAppDTO appDTO = SNManage.getInstance().getCollectionApp(chatId);
			if(appDTO==null){
				bottomLayout2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only changes visibility: hides the toggle and the menu bar and shows normal text input. It
	 * is used when no menu could be built.
	 */
	void markEnterpriseMessagesRead() {
		serverLayout.setVisibility(View.GONE);
		normalInputLayout.setVisibility(View.VISIBLE);
		serviceMenuLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		detailLayout.setBackgroundResource(0);
		// viewMode 0 means the menu bar (or the payroll panel) is showing, and 1 means keyboard
		// input. Each tap first closes any popup, then switches to the other mode.
		serverLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopups();
				if (viewMode == 0) {
					normalInputLayout.setVisibility(View.VISIBLE);
					if (appName.equals("工资条")) {
						newsMsgLayout.setVisibility(View.GONE);
					} else {
						serviceMenuLayout.setVisibility(View.GONE);
					}

					viewMode = 1;
					serverImageView.setBackgroundResource(R.drawable.im_server_list);
				} else {
					normalInputLayout.setVisibility(View.GONE);
					if (appName.equals("工资条")) {
						newsMsgLayout.setVisibility(View.VISIBLE);
					} else {
						serviceMenuLayout.setVisibility(View.VISIBLE);
					}

					viewMode = 0;
					serverImageView.setBackgroundResource(R.drawable.im_server_jp);
					// The soft keyboard is hidden when returning to the menu so it does not cover
					// the bar.
					inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
				}
			}
		});
		// Closes this screen and starts the home tab host with extras telling it to switch to the
		// home tab index.
		cancelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
				Intent intent = new Intent(ServiceNoIMActivity.this, HomeTabHostAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean(Constant.KEY_SWITCH_TAB, true);
				bundle.putInt(Constant.KEY_TAB_INDEX, Constant.HOME_TAB_INDEX);
				intent.putExtras(bundle);
				startActivity(intent);

				// 页面转场动画
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		newsMsgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Blocks the UI thread for 300 ms before starting the React Native host.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Intent rnIntent = new Intent(ServiceNoIMActivity.this, RNReceiveActivity.class);
				startActivity(rnIntent);
				// 参数
				WritableNativeMap params = new WritableNativeMap();
				// The route is sent right after startActivity, with empty parameters, to open the
				// payroll password page.
				RNCommonModel.sendMsgToRN("salary/salaryInputPwd", params);
			}
		});

		stepFootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// selectDay is today's local date as yyyy-MM-dd; selectUser is left empty and
				// isPush is "0" for the steps ranking route.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String toDayDate = formatter.format(new Date());
				Intent rnIntent = new Intent(ServiceNoIMActivity.this, RNReceiveActivity.class);
				startActivity(rnIntent);
				// 参数
				WritableNativeMap params = new WritableNativeMap();
				params.putString("selectDay", toDayDate);
				params.putString("selectUser", "");
				params.putString("isPush", "0");
				RNCommonModel.sendMsgToRN("steps/stepsRankList", params);


			}
		});

	}

	private boolean isEmptyOrZero(String value) {
		// True for null, "" or "0"; used to reject missing parent and menu ids when collecting
		// child entries.
		return 	TextUtils.isEmpty(value)||"0".equals(value);
	}

	void buildServiceMenu(List<MenuModel> menuList) {
		try {
			// The array has one slot per entry in menuList, but only top-level entries (parentid
			// empty or "-1") are configured and added to serviceMenuLayout.
			LinearLayout[] linearLayout = new LinearLayout[menuList.size()];
			ImageView image;

			for (int i = 0; i < menuList.size(); i++) {
				MenuModel menuBean = menuList.get(i);
				linearLayout[i] = new LinearLayout(this);
				if (StringUtils.isEmpty(menuBean.getParentid())||"-1".equals(menuBean.getParentid())) {
					String menuid = menuBean.getMenuid();
					linearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
					linearLayout[i].setGravity(Gravity.CENTER);
					linearLayout[i].setBackgroundResource(R.drawable.item_im_server);
					// Tags carry everything handleMenuClick needs: tag_1 id, tag_2 lastmenutype,
					// tag_3 menuconn, tag_4 URL, tag_5 child list, tag_6 name, tag_7 menutype.
					linearLayout[i].setTag(R.id.tag_1, menuBean.getMenuid());
					linearLayout[i].setTag(R.id.tag_2, menuBean.getLastmenutype());
					linearLayout[i].setTag(R.id.tag_3, menuBean.getMenuconn());
					linearLayout[i].setTag(R.id.tag_4, menuBean.getUrladdress());
					List<MenuModel> list = new ArrayList<MenuModel>();
					// Children are gathered only for lastmenutype "2". For example, a top entry
					// with id "10" collects every entry whose parentid is "10" and whose own id is
					// neither empty nor "0", and clears each child's menusortone.
					if ("2".equals(menuBean.getLastmenutype())) {
						for (int j = 0; j < menuList.size(); j++) {
							MenuModel bean = menuList.get(j);
							if (!isEmptyOrZero(bean.getParentid()) && menuid.equals(bean.getParentid())) {
								if (!isEmptyOrZero(bean.getMenuid())) {
									bean.setMenusortone("");
									list.add(bean);
								}
							}
						}
					}
					linearLayout[i].setTag(R.id.tag_5, list);
					linearLayout[i].setTag(R.id.tag_6, menuBean.getMenuname());
					linearLayout[i].setTag(R.id.tag_7, menuBean.getMenutype());

					image = new ImageView(this);
					LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					image.setBackgroundResource(R.drawable.im_server_sign);
					params.setMargins(0, 0, 5, 0);

					// The marker icon appears only when the entry has children, signalling that a
					// tap opens a popup.
					if (list.size() > 0) {
						image.setVisibility(View.VISIBLE);
					} else {
						image.setVisibility(View.GONE);
					}
					linearLayout[i].addView(image, params);

					TextView textView = new TextView(this);
					textView.setPadding(5, 0, 5, 0);
					textView.setText(menuBean.getMenuname());
					textView.setTextColor(Color.parseColor("#2A2A2A"));
					linearLayout[i].addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					// Width 0 with weight 1 gives every top-level button an equal share of the
					// bar.
					final android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
					serviceMenuLayout.addView(linearLayout[i], lp);

					LinearLayout line = new LinearLayout(this);
					line.setBackgroundResource(R.drawable.line_info1);
					// A divider follows each top-level entry unless that entry sits at the last
					// position of menuList.
					if (i != linearLayout.length - 1)
						serviceMenuLayout.addView(line, new LayoutParams(DensityUtils.dp2px(this, 0.5f), LayoutParams.MATCH_PARENT));
				}
			}

			// item的单击监听
			for (int i = 0; i < linearLayout.length; i++) {
				// Every slot gets a listener after building; each one routes to handleMenuClick,
				// which reads the tags set above.
				linearLayout[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handleMenuClick(v);
					}
				});
			}

		} catch (Exception e) {
			// An exception stops building partway, leaving whatever buttons were already added in
			// the bar.
			e.printStackTrace();
		}
	}

	/**
	 * Id of the last lastmenutype "2" button tapped; a second tap on the same id closes an open
	 * popup instead of reopening it.
	 */
	String lastMenuId = "";

	void handleMenuClick(View view) {
		String menuid = "" + view.getTag(R.id.tag_1);
		String menuName = "" + view.getTag(R.id.tag_6);
		// First tap on a parent menu opens its popup. A repeat tap on the same parent toggles it,
		// and a tap on a different parent replaces it, since showSubMenu dismisses the old one.
		if ("2".equals(view.getTag(R.id.tag_2))) {// 如果有次级菜单，则浮现次级菜单
			if (StringUtils.isEmpty(lastMenuId)) {
				lastMenuId = menuid;
				showSubMenu(view);
			} else {
				if (lastMenuId.equals(menuid)) {
					if (popupWindow2 != null && popupWindow2.isShowing()) {
						popupWindow2.dismiss();
					} else {
						showSubMenu(view);
					}
				} else {
					showSubMenu(view);
				}
				lastMenuId = menuid;
			}
		} else {
			// Leaf menus have an empty tag_5 list, so this call only closes any open popup.
			showSubMenu(view);
			// 一级菜单H5处理，此处系统内跳转h5
			if ("1".equals(view.getTag(R.id.tag_7)) || "4".equals(view.getTag(R.id.tag_7))) {
				checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(this), "服务号", "3",
						requestType, chatId);
				Intent intent = new Intent(this, ServiceBrowserActivity.class);
				String url = "" + view.getTag(R.id.tag_4);
				// chatStatus is "0" after onResume when the chat info has no status or it is "H5"
				// or "APK"; any other value appends parameters built by ServiceNoUtil.
				if (!chatStatus.equals("0")) {
					url += ServiceNoUtil.buildUrlParams(this, chatStatus, url, chatId);
				}

				// For special enterprises, two menu names are redirected to fixed pages under the
				// system base URL, replacing the menu's own URL.
				if (VWeChatApplication.getInstance().isSpecialEnterprise(this)) {
					if (menuName.equals("新手帮助")) {
						url = URLConnect.getSysUrl(this) + "/h5/aboutv/aboutv_wisdom.html";
					} else if (menuName.equals("弹名片设置")) {
						url = URLConnect.getSysUrl(this) + "/h5/explain/explain.html";
					}
				}

				intent.putExtra("url", url);
				intent.putExtra("app_name", "" + view.getTag(R.id.tag_6));
				intent.putExtra("hideRight", true);
				intent.putExtra("sessionId", VWeChatApplication.getSessionId());
				startActivity(intent);
			} else {
				submitMenuClick(menuid);
			}

		}
	}

	void showSubMenu(View view) {
		@SuppressWarnings("unchecked")
		List<MenuModel> sontMenu = (List<MenuModel>) view.getTag(R.id.tag_5);
		if (popupWindow2 != null && popupWindow2.isShowing()) {
			popupWindow2.dismiss();
		}

		// Nothing is shown when there are no children, so leaf taps simply close any existing
		// popup.
		if (sontMenu.size() > 0) {
			showPopupMenu(sontMenu, view);
		}
	}

	/**
	 * Fills popupMenuLayout, which showPopupMenu must inflate first, with one row per child sorted
	 * by MenuModel's order. Returns the list size even if building stopped on an exception.
	 */
	int buildPopupMenu(List<MenuModel> list) {

		try {

			Collections.sort(list);
			TextView[] textView = new TextView[list.size()];

			for (int i = 0; i < list.size(); i++) {
				MenuModel menuBean = list.get(i);
				textView[i] = new TextView(this);
				textView[i].setGravity(Gravity.CENTER);
				textView[i].setBackgroundResource(R.drawable.item_im_server);
				// Popup rows use a different tag layout from the top bar: tag_2 is menutype, tag_3
				// the URL and tag_4 the name.
				textView[i].setTag(R.id.tag_1, menuBean.getMenuid());
				textView[i].setTag(R.id.tag_2, menuBean.getMenutype());
				textView[i].setTag(R.id.tag_3, menuBean.getUrladdress());
				textView[i].setTag(R.id.tag_4, menuBean.getMenuname());
				textView[i].setText(menuBean.getMenuname());
				textView[i].setSingleLine(true);
				textView[i].setEllipsize(TextUtils.TruncateAt.END);//文字超出部分以省略号显示

				textView[i].setTextColor(Color.parseColor("#2A2A2A"));
				textView[i].setPadding(10, 15, 10, 15);
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(5, 2, 5, 2);
				popupMenuLayout.addView(textView[i], lp);
				LinearLayout line = new LinearLayout(this);
				line.setBackgroundResource(R.drawable.line_info1);
				// Thin dividers go between rows, not after the last one.
				if (i != textView.length - 1) {
					LayoutParams lpline = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 0.5f));
					lpline.setMargins(10, 0, 10, 0);
					popupMenuLayout.addView(line, lpline);
				}

			}

			for (int i = 0; i < textView.length; i++) {
				textView[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String menuid = "" + v.getTag(R.id.tag_1);
						// 菜单服务器请求
						if ("1".equals(v.getTag(R.id.tag_2)) || "4".equals(v.getTag(R.id.tag_2))) {

							checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(ServiceNoIMActivity.this), "服务号", "3",
									requestType, chatId);
							Intent intent = new Intent(ServiceNoIMActivity.this, ServiceBrowserActivity.class);
							String url = "" + v.getTag(R.id.tag_3);
							if (!chatStatus.equals("0")) {
								url += ServiceNoUtil.buildUrlParams(ServiceNoIMActivity.this, chatStatus, url, chatId);
							}
							intent.putExtra("url", url);
							intent.putExtra("app_name", "" + v.getTag(R.id.tag_4));
							intent.putExtra("hideRight", true);
							intent.putExtra("sessionId", VWeChatApplication.getSessionId());
							startActivity(intent);
						} else {
							submitMenuClick(menuid);
						}

						// The popup closes after any row tap, whichever route was taken.
						dismissPopups();

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list.size();
	}

	/**
	 * Popup for the current submenu; replaced by a new instance on every showPopupMenu call and
	 * closed by dismissPopups.
	 */
	public PopupWindow popupWindow2;

	LinearLayout popupView;

	LinearLayout popupMenuLayout;

	public void showPopupMenu(List<MenuModel> list, View view) {
		// A fresh layout is inflated each time, so rows from a previous popup never accumulate.
		popupView = (LinearLayout) View.inflate(this, R.layout.im_serverno_popup, null);
		popupWindow2 = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Not focusable, so the activity keeps key input; outside touches close it.
		popupWindow2.setFocusable(false);
		popupWindow2.setOutsideTouchable(true);
		int[] location = new int[2];
		popupWindow2.setAnimationStyle(R.style.AnimationPreview_fade);
		popupWindow2.update();
		popupView.setFocusableInTouchMode(true);
		popupMenuLayout = (LinearLayout) popupView.findViewById(R.id.ll_server_no);

		buildPopupMenu(list);

		// Measuring with unspecified specs gives the popup's natural size before it is shown,
		// which the position below needs.
		popupView.measure(0, 0);
		int w = popupView.getMeasuredWidth();
		int h = popupView.getMeasuredHeight();
		view.getLocationOnScreen(location);

		// Centres the popup above the anchor. For an anchor at x=100 with width 200 and a popup
		// 160 wide, x = 100 + 100 - 80 = 120; for anchor top 1800 and popup height 300, y = 1500.
		popupWindow2.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - w / 2, location[1] - h);
	}

	/**
	 * Reports a menu tap to the server as request "1906" with clickType "0", showing
	 * loadingDialog3 until the response arrives. Success only logs operation "3"; nothing is added
	 * to the list here.
	 */
	private void submitMenuClick(final String menuid) {
		loadingDialog3 = new LoadingDialog(this, R.style.dialogNeed, "消息获取中");
		loadingDialog3.show();
		AsyncTask<Void, Void, String> mRegTask3 = new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("menuId", menuid);
				map.put("appId", chatId);
				map.put("corpId", LoginUtil.getEnterpriseCorpId());
				map.put("clickType", "0");
				map.put("userId", LoginUtil.getMemberId(ServiceNoIMActivity.this));
				return HttpUtil.getInstance().requestAes(map, "1906");
			}

			protected void onPostExecute(String json) {

				loadingDialog3.dismiss();
				// When detect returns false, the response is discarded without any message.
				boolean flage = detect(ServiceNoIMActivity.this);
				if (!flage) {

				} else {
					try {
						if (StringUtils.isEmpty(json)) {
							// An empty response is treated as a connection failure.
							UIHelper.showToast(ServiceNoIMActivity.this, "连接异常，请检查网络！");
						} else {
							JSONObject rjson = JSON.parseObject(json);
							if (rjson.getString("response_code").equals("0000")) {
								checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(ServiceNoIMActivity.this), "服务号", "3",
										requestType, chatId);
							} else {
								showToast("获取失败");
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
						showToast("获取失败");
					}

				}

			}
		};
		mRegTask3.execute();
	}

	@Override
	protected void dismissPopups() {
		// Extends the base dismissal so the service-menu popup also closes when the base class
		// closes its popups.
		super.dismissPopups();

		if (popupWindow2 != null && popupWindow2.isShowing()) {
			popupWindow2.dismiss();
		}

	}

	@Override
	protected void onMessageSent(final ChatEntity entity, final int position, final

		boolean isNew) {
		super.onMessageSent(entity, position, isNew);

		// reserve3 holds the message type, which selects both the send path on the worker thread
		// and the result handling below.
		final String type = entity.getReserve3();
		// Created with no looper argument, so the handler runs on the thread that called
		// onMessageSent and can touch views.
		final Handler pageRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				long sendDate = 0;
				try {
					// msg.obj is the raw server response from the worker; a success code of "0000"
					// is required before the response is decrypted and sendDate read.
					JSONObject tjson = JSON.parseObject(msg.obj.toString());
					if (tjson.getString("response_code").equals("0000")) {
						tjson = AllUtil.decryptResponse(ServiceNoIMActivity.this, tjson);
						checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(ServiceNoIMActivity.this), "服务号", "2",
								requestType, chatId);
						sendDate = Long.parseLong(tjson.getString("sendDate"));
						if (ChatType.TEXT.getValue().equals(type)) {
							// A text message whose showImage marker is "安全短信" is also forwarded to
							// contacts after a successful send.
							if (entity.getShowImage().equals("安全短信")) {
								forwardToContacts(entity.getContent());
							}

						}

						// The server path is stored where each type expects it: showImage for
						// images and videos, content for voice and files. File paths are
						// Base64-decoded when possible and kept raw otherwise.
						if (ChatType.IMAGE.getValue().equals(type)) {
							String path = tjson.getString("path");
							entity.setShowImage(path);
						} else if (ChatType.VOICE.getValue().equals(type)) {
							String path = tjson.getString("path");
							entity.setContent(path);
						} else if (ChatType.FILE.getValue().equals(type)) {
							String path = tjson.getString("path");
							try {
								path = new String(Base64.decode(path));
							} catch (Exception e) {

							}
							entity.setContent(path);
						} else if (ChatType.VIDEO.getValue().equals(type)) {
							String path = tjson.getString("path");
							entity.setShowImage(path);
						}

						if (StringUtils.isEmpty(entity.getTvInfoTime())) {
							entity.setTvInfoTime("0");
						}

						long storedTime;
						// New messages take the server sendDate as their time. For resent ones, a
						// stored time below 100 counts as an offset: tvInfoTime "3" with sendDate
						// 5000 becomes "5003", while larger stored times are kept.
						if (isNew) {
							entity.setTvInfoTime("" + sendDate);
							storedTime = sendDate;
						} else {
							if (Long.parseLong(entity.getTvInfoTime()) < 100) {
								entity.setTvInfoTime("" + (Long.parseLong(entity.getTvInfoTime()) + sendDate));
								storedTime = sendDate;
							} else {
								storedTime = Long.parseLong(entity.getTvInfoTime());
							}
						}
						try {
							// reserve1 "200" marks the entity as sent. The update is tried a
							// second time when the first reports zero rows changed.
							entity.setReserve1("200");
							if (messageManager3.updateChatEntity(entity) == 0) {
								messageManager3.updateChatEntity(entity);
							}
							notifyEntity(entity, sendDate);
						} catch (Exception e) {
							// a failure while saving reports the stored time instead of the send time
							sendDate = storedTime;
							throw e;
						}
					} else {

						// A non-success code marks the entity failed in the database, keeping its
						// current time.
						messageManager3.updateDetailReserve(entity.getId(), "false", entity.getTvInfoTime());
						notifyEntity(entity, sendDate);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageManager3.updateDetailReserve(entity.getId(), "false", entity.getTvInfoTime());
					notifyEntity(entity, sendDate);
				}

				// Reloads as many rows as are currently shown, so the update appears without
				// changing the page size; position 0 refreshes with true, anything else with
				// false.
				chatEntities = (ArrayList<ChatEntity>) messageManager3.getChatEntitiesByPage(chatId, currentUserId, 1, chatEntities.size());
				if (position == 0) {
					refreshMessages(true);
				} else {
					refreshMessages(false);
				}
			}

			void notifyEntity(ChatEntity entity, long sendDate) {

				// Notification text is the message content for text and a bracketed label for
				// other types; unknown types give an empty text.
				String tipText = "";
				String type = entity.getReserve3();
				if (ChatType.TEXT.getValue().equals(type)) {
					tipText = entity.getContent();
				} else if (ChatType.IMAGE.getValue().equals(type)) {
					tipText = "[图片]";
				} else if (ChatType.VOICE.getValue().equals(type)) {
					tipText = "[语音]";
				} else if (ChatType.LOCATION.getValue().equals(type)) {
					tipText = "[定位]";
				} else if (ChatType.VIDEO.getValue().equals(type)) {
					tipText = "[视频]";
				} else if (ChatType.FILE.getValue().equals(type)) {
					tipText = "[文件]";
				}

				// sendDate stays 0 when the response is not "0000" or cannot be parsed, so failed sends
				// never raise a notification.
				if (sendDate != 0) {
					// A sendDate below 100 is not treated as a real timestamp, so the current
					// clock is used for the notification instead.
					if (sendDate < 100) {
						UtilTest.notifyMessage(ServiceNoIMActivity.this, chatId, tipText, System.currentTimeMillis());
					} else {
						UtilTest.notifyMessage(ServiceNoIMActivity.this, chatId, tipText, sendDate);
					}
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				String flag = "";
				// Text and location go to request "1906" with clickType "1", using chatId as both
				// menuId and appId and the content as sendMessage. Any type not listed leaves flag
				// empty.
				if (ChatType.TEXT.getValue().equals(type) || ChatType.LOCATION.getValue().equals(type)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("menuId", chatId);
					map.put("appId", chatId);
					map.put("corpId", LoginUtil.getEnterpriseCorpId());
					map.put("clickType", "1");
					map.put("userId", LoginUtil.getMemberId(ServiceNoIMActivity.this));
					map.put("sendMessage", StringUtils.defaultIfEmpty(entity.getContent()));
					flag = HttpUtil.getInstance().requestAes(map, "1906");
				} else if (ChatType.IMAGE.getValue().equals(type)) {
					String fileName = null;
					fileName = entity.getContent();
					flag = uploadFile(new File(fileName), entity.getChatTime(), entity.getReserve3(), "", entity.getId(), isNew,
						entity.getUuid());
				} else if (ChatType.VOICE.getValue().equals(type)) {
					// Voice files are looked up by audioInfo under the user's root path in
					// ".voice/", while image and video use content and file uses audioInfo as the
					// full path.
					flag = uploadFile(new File(Constant.getUserRootPath() + ".voice/", entity.getAudioInfo()), entity.getChatTime(), entity
						.getReserve3(), entity.getShowImage(), entity.getId(), isNew, entity.getUuid());

				} else if (ChatType.VIDEO.getValue().equals(type)) {
					String fileName = entity.getContent();
					flag = uploadFile(new File(fileName), entity.getChatTime(), entity.getReserve3(), entity.getShowImage(), entity.getId
						(), isNew, entity.getUuid());
				} else if (ChatType.FILE.getValue().equals(type)) {
					String fileName = entity.getAudioInfo();
					flag = uploadFile(new File(fileName), entity.getChatTime(), entity.getReserve3(), entity.getShowImage(), entity.getId
						(), isNew, entity.getUuid());
				}
				// The result is always posted, even when empty, so the handler runs once for every
				// send attempt.
				Message msg = new Message();
				msg.obj = flag;
				pageRefreshHandler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void reloadMessages() {

	}

	@Override
	protected void onDestroy() {

		// Pairs with the registration in initExtras; it runs even when initExtras finished the
		// screen early.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra reads as 0, which matches no branch.
			int type = intent.getIntExtra("type", 0);

			// Type 2 closes this conversation unconditionally.
			if (type == 2) {
				finish();
			}
			if (type == 555) {
				String taskIds = intent.getStringExtra("taskId");
				if (taskIds.length() > 0) {
					// taskId is a comma-separated id list whose final character is dropped before
					// splitting: "a,b," gives "a" and "b". The screen closes if any id equals
					// chatId.
					String[] ids = taskIds.substring(0, taskIds.length() - 1).split(",");
					for (String id : ids) {
						if (id.equals(chatId)) {
							finish();
						}
					}
				}

			}

			// Type 3 means a new message: the first page is reloaded with one extra row, the chat
			// is marked read, and scrolling happens only when shouldLoadMore returns true.
			if (type == 3) {
				messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				chatEntities = messageManager3.getChatEntitiesByPage(chatId, currentUserId, 1, chatEntities
					.size() + 1);
				adapter.setChatList(chatEntities);
				messageListView.setNewItemCount();
				adapter.notifyDataSetChanged();
				if (shouldLoadMore()) {
					scrollToBottom();
				}
				messageManager3.markAllRead(ServiceNoIMActivity.this, chatId, currentUserId);

				// The unread count cached at key 2 is read, reset, and broadcast with type 3 to
				// the main screen so its badge can be adjusted.
				Map<Integer, Object> map = IMService.getChatCache(chatId, ServiceNoIMActivity.this);
				if (!(map == null || map.isEmpty())) {
					if (map.get(2) != null && !"".equals(map.get(2))) {
						int newCount = Integer.parseInt((String) map.get(2));

						IMService.resetChatCount(chatId, ServiceNoIMActivity.this);

						Intent intentCount = new Intent("com.calnolor.jttxl.V1");
						intentCount.putExtra("type", 3);
						intentCount.putExtra("nums", newCount);
						sendBroadcast(intentCount);
					}
				}

			}
			// Type 4 appends the next older page starting at the current list size and advances
			// pageNumber.
			if (type == 4) {
				messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				chatEntities.addAll(messageManager3.getChatEntitiesByOffset(chatId, currentUserId, chatEntities.size(), pageSize));
				pageNumber++;
				adapter.setChatList(chatEntities);
				messageListView.refreshOver("true");
				if (messageListView.getIsService()) {
					messageListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				}

				adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	protected void onResume() {

		// Chat info supplies chatStatus; without it the screen closes, and only the
		// communication-service app shows an error toast.
		ChatListInfo info = ((MessageManager) messageManager).getChatListInfo(chatId, currentUserId);
		if ("我的通信服务".equals(appName)) {
			// The detail image is hidden once the "im_msg_detail_image" preference is true.
			if (SPUtils.getBoolean2(this, "im_msg_detail_image")) {
				findViewById(R.id.im_msg_detail_image).setVisibility(View.GONE);
			} else {
				findViewById(R.id.im_msg_detail_image).setVisibility(View.VISIBLE);
			}
		}

		VWeChatApplication.startSessionTimer();

		if (info != null) {
			chatStatus = info.getBkField();
		} else {
			if ("我的通信服务".equals(appName)) {
				showToast("抱歉，出错了");
			}

			finish();
		}
		// Empty, "H5" and "APK" statuses all become "0", which tells the menu handlers not to
		// append URL parameters.
		if (StringUtils.isEmpty(chatStatus) || chatStatus.equals("H5") || chatStatus.equals("APK")) {
			chatStatus = "0";
		}
		refreshChatList(chatName);
		super.onResume();
	}

	/**
	 * Defaults to "" and is overwritten from the app_name extra in initExtras.
	 */
	String appName = "";

	/**
	 * Sets the adapter's restricted flag to true.
	 */
	public void refreshChatList(String appName) {

		adapter.setRestricted(true);
	}

	/**
	 * 0 while the menu bar or payroll panel shows, 1 while keyboard input shows; flipped by the
	 * serverLayout listener.
	 */
	int viewMode = 0;

	/**
	 * SN_TYPE extra: "1" opens the app through openApp, "2" through openCollectionApp; other
	 * values leave the footer hidden.
	 */
	String snType;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.footer_btn:
				// The app is looked up again at tap time, and a toast is shown if it has
				// disappeared since refreshBottomButton ran.
				CollectionAppDTO info = SNManage.getInstance().getCollectionApp(chatId);
				if(info==null){
					showToast("应用未找到，请稍候再试");
				}else {
					if("1".equals(snType)){
						SNManage.getInstance().openApp(ServiceNoIMActivity.this,info);
					}else if("2".equals(snType)){
						SNManage.getInstance().openCollectionApp(ServiceNoIMActivity.this,info);
					}
				}
				break;
		}

	}
}
