/*
 * Shows the detail page for one directory member, looked up by the "memberId" intent extra.
 * onCreate loads the member through WeixinService, binds the header fields and the "more" popup,
 * and builds three tab fragments in a ViewPager; it wires the click handlers and the collect state
 * only when a member was found. A relation type, computed from the member's corp id and auth
 * values and forced to 0 when the member is the logged-in user, decides which number rows and
 * popup entries are hidden and which number SMS invitations go to. Calls, SMS, add-to-contacts and
 * sharing are handed to system activities through intents. Collecting and uncollecting run
 * AsyncTasks that post through HttpUtil and keep the collected flag, the star icon and the
 * application's collect cache in step.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.mail.DailyContactsActivity;
import com.calnolor.jttxl.managecompany.utils.HelpHandler;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.IMUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.address.HttpRecentContacts;
import com.calnolor.jttxl.ui.address.model.ReserveField;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.fragment.PersonalDetailFragment;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.setting.subscribe.util.PinYinUtils;
import com.calnolor.jttxl.ui.setting.subscribe.util.ShareUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.HeadIconLoader;
import com.calnolor.jttxl.view.MarqueeForeverTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeixinDetailsActivity extends FragmentActivity implements OnClickListener, IWXAPIEventHandler {
	/**
	 * Found in loadDetails; popupLayout is the content view of morePopup and is assigned in
	 * initPopup, which must run before anything hides its children.
	 */
	LinearLayout phoneLayout, shortNumLayout, jobNumLayout, dutyLayout, emailLayout, sendCarteLayout,
			sendMessageLayout, sendSmsLayout, popupLayout;
	private ImageButton callPhoneButton, smsPhoneButton, callShortButton, smsShortButton;
	private LinearLayout editLayout;
	private TextView titleText, nameText, dutyText, emailText, phoneText, jobNumText, shortNumText;
	private MarqueeForeverTextView signText, deptNameText;
	private ImageView headImage, voipCallIcon;
	ImageView collectIcon;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
	 * activity.
	 */
	private Broad broadcastReceiver;
	/**
	 * Member being shown; null when the service lookup fails, in which case onCreate skips all
	 * click and collect wiring.
	 */
	private WeixinInfo info;
	LoadingDialog loadingDialog;
	private LoadingDialog deleteDialog;
	/**
	 * Mirrors whether the member is in the collect cache; updateCollectState sets it, and the add
	 * and remove tasks change it only after the server replies.
	 */
	private boolean collected;
	private View departmentLayout, otherDivider, sendSmsEntry, dailyHeadView;
	LinearLayout function1Layout, function2Layout, function3Layout;
	/**
	 * Last "type" extra seen by Broad, or -1 when the broadcast carried none.
	 */
	private int broadcastType;
	/**
	 * Single reused Toast, so a new message replaces the text of one still on screen instead of
	 * queueing behind it.
	 */
	private Toast toast;
	private ViewPager viewPager;
	private PersonalMes pagerAdapter;
	/**
	 * Index i here and in tabLines belongs to ViewPager page i; selectTab depends on both lists
	 * being filled in the same order.
	 */
	private List<TextView> tabTexts = new ArrayList<TextView>();// 页卡正文集合
	private List<TextView> tabLines = new ArrayList<TextView>();// 页卡Line集合
	/**
	 * Its length is both the number of fragments created in initTabs and the page count reported
	 * by PersonalMes.
	 */
	private int[] pageLayoutIds;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	PopupWindow morePopup;
	private String memberId;
	WeixinService weixinService = new WeixinService();
	/**
	 * Created in initClickListeners; every call handler posts recent contacts through it, so those
	 * handlers work only after that wiring has run.
	 */
	private HttpRecentContacts recentContacts;
	List<ReserveField>reserveFields = new ArrayList<ReserveField>();
	ACache cache;// 缓存
	/**
	 * Filled in onCreate from URLConnect.getShareUrl before any share action can run.
	 */
	String downloadUrl = "";

	// 判断两者的关系
	int relationType = 0;

	/**
	 * The order of steps matters: setContentView must come before loadDetails, which looks up
	 * views, and loadDetails sets info before initTabs hands it to the fragments and before the
	 * null check below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar bar = new TitleBar();
		bar.init(WeixinDetailsActivity.this);
		setContentView(R.layout.address_details_qy);
		// The share URL is read once here; the card text built in buildShareText takes its URL
		// from the caller instead.
		downloadUrl = URLConnect.getShareUrl(WeixinDetailsActivity.this);
		
		cache = ACache.get(this);
		broadcastReceiver = new Broad();
		// Any "com.bramero.sendCarte" broadcast with type 0 closes this page. The receiver is
		// unregistered in onDestroy.
		IntentFilter broadcastFilter = new IntentFilter("com.bramero.sendCarte");
		registerReceiver(broadcastReceiver, broadcastFilter);
		// 加载页面数据
		loadDetails();
		initTabs();
		if (info != null) {
			// 初始化点击事件
			initClickListeners();
			updateOperationBar();
			updateCollectState();
		}
	}

	/**
	 * Wires the three tab headers to this activity's onClick, builds one fragment per page layout,
	 * and keeps the header highlight in step with swipes through onPageSelected.
	 */
	private void initTabs() {
		TextView contactMsg = (TextView) findViewById(R.id.contact_msg);
		contactMsg.setOnClickListener(this);
		TextView deptMsg = (TextView) findViewById(R.id.dept_msg);
		deptMsg.setOnClickListener(this);
		TextView otherMsg = (TextView) findViewById(R.id.other_msg);
		otherMsg.setOnClickListener(this);

		TextView contactLine = (TextView) findViewById(R.id.contact_line);
		TextView deptLine = (TextView) findViewById(R.id.dept_line);
		TextView otherLine = (TextView) findViewById(R.id.other_line);

		tabTexts.add(contactMsg);
		tabTexts.add(deptMsg);
		tabTexts.add(otherMsg);

		tabLines.add(contactLine);
		tabLines.add(deptLine);
		tabLines.add(otherLine);

		// 创建3个页面
		pageLayoutIds = new int[] { R.layout.address_details_item1, R.layout.address_details_item2,
				R.layout.address_details_item3 };
		for (int i = 0; i < pageLayoutIds.length; i++) {
			// Each fragment gets its page layout id, the member and a source tag, so
			// fragments.get(i) always renders layout i.
			fragments.add(PersonalDetailFragment.newInstance(pageLayoutIds[i], info, "WeixinDetailActivity"));
		}
		viewPager = (ViewPager) findViewById(R.id.address_detail);

		// 设置viewPager的适配器和切换监听
		pagerAdapter = new PersonalMes(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Only onPageSelected does work; swiping to page 2, for example, highlights the third
		// header and underline.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	/**
	 * Requires info to be non-null. Membership is a String.contains test on the cache string, so a
	 * cache of "a1,b2" and an id of "b2" counts as collected. The result is written to the
	 * "istianjiaguole" preference and drives the star icon and the collected flag.
	 */
	public void updateCollectState() {
		String collectStr = VWeChatApplication.getInstance().getCollectCache().getGeneralContacts();
		memberId = info.getId();
		if (collectStr.contains(memberId)) {
			SPUtils.put(WeixinDetailsActivity.this, "istianjiaguole", true);
			this.collectIcon.setBackgroundResource(R.drawable.icon_collect_selected);
			collected = true;
		} else {
			SPUtils.put(WeixinDetailsActivity.this, "istianjiaguole", false);
			this.collectIcon.setBackgroundResource(R.drawable.icon_collect);
			collected = false;
		}
	}

	/**
	 * Colours the chosen tab with title_btn and shows its underline, resets every other tab to
	 * black with a hidden underline, then moves the pager. Calling setCurrentItem on the page
	 * already shown, as happens from onPageSelected, changes nothing.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabTexts.size(); i++) {
			if (i == position) {
				tabTexts.get(position).setTextColor(this.getResources().getColor(R.color.title_btn));
				tabLines.get(position).setVisibility(View.VISIBLE);
			} else {
				tabTexts.get(i).setTextColor(this.getResources().getColor(R.color.black));
				tabLines.get(i).setVisibility(View.INVISIBLE);
			}
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * Serves the fragments prebuilt in initTabs instead of creating them in getItem, so the pages
	 * share the member object passed at creation.
	 */
	class PersonalMes extends FragmentPagerAdapter {
		public PersonalMes(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return pageLayoutIds.length;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Callback for WeChat SDK share results; error codes other than the three below show no toast.
	 */
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				showToast("分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				showToast("取消分享");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				showToast("分享被拒绝");
				break;
		}
	}

	/**
	 * Before leaving, notifies the address list with type 1004 and the recent-contacts page with
	 * 1352, so both can refresh.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent tab = new Intent("com.bramero.WeixinAddressActivity");
		tab.putExtra("type", 1004);
		WeixinDetailsActivity.this.sendBroadcast(tab);
		Intent tab1 = new Intent("com.bramero.RecentContactsActivity");
		tab1.putExtra("RecentContacts", 1352);
		WeixinDetailsActivity.this.sendBroadcast(tab1);
		finish();
	}

	/**
	 * Sends a type 4 broadcast on the "com.calnolor.jttxl.V1" action, then opens the chat.
	 */
	public void openIm() {
		Intent tab = new Intent("com.calnolor.jttxl.V1");
		tab.putExtra("type", 4);
		WeixinDetailsActivity.this.sendBroadcast(tab);
		startImDetail();
	}

	/**
	 * Uses the IMUtil-prefixed member id as the chat task id and the plain id as taskPhone. This
	 * page is finished after the launch, and the push animation replaces the default transition.
	 */
	void startImDetail() {
		Intent intent = new Intent(this, IMDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("taskId", IMUtil.withPrefix(info.getId()));
		intent.putExtra("taskName", info.getMemberName());
		intent.putExtra("taskPhone", info.getId());
		intent.putExtra("type", "1");
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	/**
	 * Must run after loadDetails, because every handler here dereferences views found there and
	 * the popup built by initPopup.
	 */
	@SuppressLint("ShowToast")
	private void initClickListeners() {
		recentContacts = new HttpRecentContacts();

		// Tapping toggles the more popup: it is dismissed while showing and dropped down under the
		// tapped view otherwise.
		findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 根据状态显示popwindow
				if (morePopup != null && morePopup.isShowing()) {
					morePopup.dismiss();
				} else {
					morePopup.showAsDropDown(v);
				}
			}
		});
		// 为编辑的按钮添加点击事件
		editLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tab = new Intent("com.bramero.RecentContactsActivity");
				tab.putExtra("RecentContacts", 1352);
				WeixinDetailsActivity.this.sendBroadcast(tab);
				finish();
			}
		});

		// 为VOIP通话功能添加点击事件
		findViewById(R.id.voip_call_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The step flag is stored per login account in preferences named after
				// HelpHandler; while it is unset, a tap switches the icon to icon_ip.
				SharedPreferences sp = getSharedPreferences(HelpHandler.class.getName(), MODE_PRIVATE);

				boolean isStep1 = sp.getBoolean("TYPE_VOIPCALL_STEP_1" + LoginUtil.getLoginAccount(), false);
				if (!isStep1) {
					voipCallIcon.setBackgroundResource(R.drawable.icon_ip);
				}
			}
		});

		// 发送即时消息
		sendMessageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tab = new Intent("com.calnolor.jttxl.V1");
				tab.putExtra("type", 4);
				WeixinDetailsActivity.this.sendBroadcast(tab);
				// Disabling the button blocks a second tap from launching the chat twice before
				// this page finishes.
				sendMessageLayout.setEnabled(false);
				startImDetail();
			}
		});

		// 拨打长号
		callPhoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials whatever phoneText shows; a launch failure, such as a missing call
				// permission, is logged and does not stop the recent-contact step below.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneText.getText()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
				}
				// 保存最近联系人
				String memberId = info.getId();
				// A call to yourself is not recorded; for anyone else the contact is posted and
				// the recent-contacts page is asked to refresh.
				if (!memberId.equals(LoginUtil.getMemberId(WeixinDetailsActivity.this))) {
					recentContacts.postRecentContact(WeixinDetailsActivity.this, memberId);
					Intent tab = new Intent("com.bramero.RecentContactsActivity");
					tab.putExtra("RecentContacts", 1352);
					WeixinDetailsActivity.this.sendBroadcast(tab);
					Intent mFilter = new Intent();
					mFilter.putExtra("lastPhoneState", 0);
					sendBroadcast(mFilter);
				}
			}
		});

		// 短信长号
		smsPhoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:" + phoneText.getText());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
				}
			}
		});

		// 拨打短号
		callShortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the short number; no broadcasts are sent afterwards, unlike the
				// long-number button.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shortNumText.getText()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
				}

				// 保存最近联系人
				String memberId = info.getId();
				// Records the recent contact only when the member is not the logged-in user.
				if (!memberId.equals(LoginUtil.getMemberId(WeixinDetailsActivity.this))) {
					recentContacts.postRecentContact(WeixinDetailsActivity.this, memberId);
				}
			}
		});

		//短信短号
		smsShortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:" + shortNumText.getText());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
				}
			}
		});

		// Each long-press handler copies the field and returns false, so the long click is not
		// reported as consumed.
		jobNumText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(jobNumText.getText().toString());
				return false;
			}
		});

		phoneText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(phoneText.getText().toString());
				return false;
			}
		});
		shortNumText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(shortNumText.getText().toString());
				return false;
			}
		});
		departmentLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Copies the tag set in loadDetails, the department full name passed through
				// PinYinUtils.removeSlashPrefix, not the marquee text.
				copyToClipboard(departmentLayout.getTag().toString());
				return false;
			}
		});
		dutyText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(dutyText.getText().toString());
				return false;
			}
		});
		emailText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(emailText.getText().toString());
				return false;
			}
		});

		sendCarteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				sb.append("姓名：");
				sb.append(info.getMemberName());
				sb.append("，\n");
				sb.append("号码：");
				sb.append(info.getTelNum());
				sb.append("，\n");
				sb.append("公司：示例分公司，\n部门：");
				sb.append(info.getPartName());
				sb.append("，\n");
				sb.append("职位：");
				sb.append(info.getDuty());
				sb.append("，\n");
				sb.append("【");
				sb.append(WeixinDetailsActivity.this.getResources().getString(R.string.app_name));
				sb.append("下载地址：");
				sb.append(URLConnect.getShareUrl(WeixinDetailsActivity.this));
				sb.append("】");
			}
		});

		// Shares menuClickListener with the popup SMS entry; that listener branches on the view id
		// to choose the message.
		sendSmsEntry.setOnClickListener(menuClickListener);
	}

	/**
	 * Checks isShowing first, so a repeated request does not call showAtLocation on a popup
	 * already on screen.
	 */
	public void showSharePopup() {
		if (!sharePopup.isShowing()) {
			displaySharePopup();
		}
	}

	/**
	 * Builds the share popup before the member lookup, so sharePopup exists even when the page
	 * finishes early. It then fetches the member and binds every header view.
	 */
	private void loadDetails() {
		// 初始化分享窗口
		initSharePopup();
		Intent intent = this.getIntent();
		info = weixinService.getMemberDetailWithPart(intent.getStringExtra("memberId"), this);

		if (info == null) {
			// Finishing here does not stop onCreate, which checks info again before wiring
			// listeners.
			this.finish();
		} else {
			signText = (MarqueeForeverTextView) findViewById(R.id.sign_txt);
			signText.setText(info.getReserveField10());
			// 获取两者关系
			relationType = LoginUtil.getRelationType(info.getCorpId(), info.getRoleAuth(),
					info.getVisitAuth());
			// Runs before the relation branches below, which hide children of popupLayout and
			// function1Layout created here.
			initPopup();

			// 初始化常用联系人头部视图
			final DailyContactsActivity dailyContacts = new DailyContactsActivity();
			dailyHeadView = this.getLayoutInflater().inflate(R.layout.daily_contact_head_layout, null);
			dailyHeadView.findViewById(R.id.daily_search_ll).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dailyHeadView.findViewById(R.id.daily_search_ll).setVisibility(View.GONE);
					dailyContacts.showSearchPopup();
				}
			});

			sendCarteLayout = (LinearLayout) findViewById(R.id.send_im_carte_ll);
			sendMessageLayout = (LinearLayout) findViewById(R.id.send_im_message_ll);
			sendSmsLayout = (LinearLayout) findViewById(R.id.send_SMS_ll);
			editLayout = (LinearLayout) findViewById(R.id.btn_edit);
			titleText = (TextView) findViewById(R.id.detail_title);
			nameText = (TextView) findViewById(R.id.detail_name);
			deptNameText = (MarqueeForeverTextView) findViewById(R.id.detail_deptname);
			departmentLayout = findViewById(R.id.detail_bumen);
			dutyText = (TextView) findViewById(R.id.detail_zhiwu);
			emailText = (TextView) findViewById(R.id.detail_email);
			phoneText = (TextView) findViewById(R.id.detail_phone);
			jobNumText = (TextView) findViewById(R.id.detail_job_num);
			shortNumText = (TextView) findViewById(R.id.detail_short_num);
			sendSmsEntry = findViewById(R.id.send_SMS_ll);
			sendMessageLayout.setVisibility(View.VISIBLE);
			phoneLayout = (LinearLayout) findViewById(R.id.detail_linear_phone);
			shortNumLayout = (LinearLayout) findViewById(R.id.detail_linear_short_num);
			jobNumLayout = (LinearLayout) findViewById(R.id.detail_linear_job_num);
			dutyLayout = (LinearLayout) findViewById(R.id.detail_linear_zhiwu);
			emailLayout = (LinearLayout) findViewById(R.id.detail_linear_email);
			otherDivider = findViewById(R.id.detail_other_divider);

			String mycompanyCoporId = LoginUtil.getCorpId(ACache.getInstance());
			// Members of another corp get neither the card-share nor the chat entry.
			if (!info.getCorpId().equals(mycompanyCoporId)) {
				// 隐藏分享名片以及消息的按钮
				sendCarteLayout.setVisibility(View.GONE);
				sendMessageLayout.setVisibility(View.GONE);
			}
			titleText.setText("个人信息");
			titleText.setVisibility(View.VISIBLE);
			nameText.setText(StringUtils.defaultIfEmpty(info.getMemberName()));
			deptNameText.setText(StringUtils.defaultIfEmpty(info.getPartFullName()));
			dutyText.setText(StringUtils.defaultIfEmpty(info.getDuty()));
			callPhoneButton = (ImageButton) this.findViewById(R.id.changhao_phone);
			smsPhoneButton = (ImageButton) this.findViewById(R.id.changhao_msg);
			callShortButton = (ImageButton) this.findViewById(R.id.duanhao_phone);
			smsShortButton = (ImageButton) this.findViewById(R.id.duanhao_msg);
			// The department tag feeds both the long-press copy and the error-correction screen.
			String deptPinyin = PinYinUtils.removeSlashPrefix(info.getPartFullName());
			departmentLayout.setTag(deptPinyin);
			phoneText.setText(StringUtils.defaultIfEmpty(info.getTelNum()));
			jobNumText.setText(StringUtils.defaultIfEmpty(info.getJobNum()));
			shortNumText.setText(StringUtils.defaultIfEmpty(info.getShortNum()));
			emailText.setText(StringUtils.defaultIfEmpty(info.getEmail()));
			// 当短号码为空的时候，对拨打以及短信按钮进行隐藏
			if (StringUtils.isEmpty(info.getShortNum())) {
				callShortButton.setVisibility(View.GONE);
				smsShortButton.setVisibility(View.GONE);
			}
			// 查看的是自己的详情
			if (info.getId().equals(LoginUtil.getMemberId(this))) {
				relationType = 0;
				// 关闭聊天功能
				sendMessageLayout.setVisibility(View.GONE);
				function1Layout.setVisibility(View.GONE); // 短信
				popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
			}
			// 单方向关系
			else if (relationType == 1) {
				phoneLayout.setVisibility(View.GONE);
				//当短号为空的时候直接隐藏短信和加入通讯录功能
				if(StringUtils.isEmpty(info.getShortNum())){
					function1Layout.setVisibility(View.GONE); // 短信
					popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
					function2Layout.setVisibility(View.GONE); // 加入通讯录
					popupLayout.findViewById(R.id.line_2_3).setVisibility(View.GONE);
				}

			} else if (relationType == 2) {
				phoneLayout.setVisibility(View.GONE);
				jobNumLayout.setVisibility(View.GONE);
				shortNumLayout.setVisibility(View.GONE);
				emailLayout.setVisibility(View.GONE);
				otherDivider.setVisibility(View.GONE);

				function1Layout.setVisibility(View.GONE); // 短信
				popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
				function2Layout.setVisibility(View.GONE); // 加入通讯录
				popupLayout.findViewById(R.id.line_2_3).setVisibility(View.GONE);
			}
			headImage = (ImageView) this.findViewById(R.id.detail_touxiang_image);

			// The head icon is loaded from the member's phone number, name and avatar.
			HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(),info.getAvatar(),headImage);

			voipCallIcon = (ImageView) findViewById(R.id.voip_call);

			if (StringUtils.defaultIfEmpty(info.getTelNum()).equals("") || LoginUtil.getTelNum(this).equals(info.getTelNum())) {
				findViewById(R.id.voip_call_ll).setVisibility(View.GONE);
			}
			//隐藏VOIP通话功能
			findViewById(R.id.voip_call_ll).setVisibility(View.GONE);

			SharedPreferences sp = getSharedPreferences(HelpHandler.class.getName(), MODE_PRIVATE);
			// The same per-account step flag as in the VOIP click handler: once set the plain
			// icon_ip is shown, otherwise icon_ip_new.
			boolean isStep1 = sp.getBoolean("TYPE_VOIPCALL_STEP_1" + LoginUtil.getLoginAccount(), false);
			if (isStep1) {
				voipCallIcon.setBackgroundResource(R.drawable.icon_ip);
			} else {
				voipCallIcon.setBackgroundResource(R.drawable.icon_ip_new);
			}

			//获取当前单位信息
			EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
			if(enterpriseInfo != null){
				//该成员为未激活状态
				if(StringUtils.isEmpty(info.getActivation()) || "0".equals(info.getActivation())){
					//隐藏向内消息
					sendMessageLayout.setVisibility(View.GONE);
					//添加对单位是否有网信管理权限进行操作
					if(enterpriseInfo.getInternetManager()){
						sendSmsEntry.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Hides the whole operation bar for members of another corp; the corp id is read from the
	 * cache field set in onCreate.
	 */
	private void updateOperationBar() {
		String mycompanyCoporId = LoginUtil.getCorpId(cache);
		if (!info.getCorpId().equals(mycompanyCoporId)) {
			// 隐藏操作栏
			findViewById(R.id.operation_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the system insert-contact screen with the name always set, and each number only when
	 * non-empty, under the custom labels "手机" and "短号". For relation 1, for example, telNum
	 * arrives as "", so only the short number is filled in.
	 */
	private void addToContacts(String telNum, String shortNum, String name) {
		Intent intent = new Intent(Intent.ACTION_INSERT,
				Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		intent.putExtra(Intents.Insert.NAME, name);
		if (!StringUtils.isEmpty(telNum)) {
			intent.putExtra(Intents.Insert.PHONE, telNum);
			intent.putExtra(Intents.Insert.PHONE_TYPE, "手机");
		}

		if (!StringUtils.isEmpty(shortNum)) {
			intent.putExtra(Intents.Insert.SECONDARY_PHONE, shortNum);
			intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, "短号");
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
	}

	/**
	 * Uses the legacy android.text.ClipboardManager text API and confirms the copy with a toast.
	 */
	@SuppressWarnings("deprecation")
	void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(text);
		showToast("已复制");
	}

	/**
	 * Builds the more popup without focus and with outside touches enabled, and finds its three
	 * function rows. The collect star is looked up in the activity layout, not in the popup, and
	 * is hidden for members of another corp.
	 */
	public void initPopup() {
		// 设置popupwindow关联的视图
		popupLayout = (LinearLayout) View.inflate(WeixinDetailsActivity.this,
				R.layout.popuwindow_layout_address_detail, null);
		morePopup = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 在这里可以配置一些popupwindow弹出窗口的属性
		morePopup.setFocusable(false); // 不获取焦点
		morePopup.setOutsideTouchable(true);
		morePopup.update();
		popupLayout.setFocusableInTouchMode(true);
		function1Layout = (LinearLayout) popupLayout.findViewById(R.id.ll_function_1);
		function2Layout = (LinearLayout) popupLayout.findViewById(R.id.ll_function_2);
		function3Layout = (LinearLayout) popupLayout.findViewById(R.id.ll_function_3);
		//收藏按钮
		collectIcon = (ImageView) findViewById(R.id.ll_function_add_general_contact);
		String mycompanyCorpId = LoginUtil.getCorpId(ACache.getInstance());
		if (!info.getCorpId().equals(mycompanyCorpId)) {
			collectIcon.setVisibility(View.GONE);
		}

		if(LoginUtil.getCurrentCorpId().equals(info.getCorpId()) && !LoginUtil.getMemberId(this).equals(info.getId()) && !StringUtils.isEmpty(info.getActivation()) && !"0".equals(info.getActivation())
				&& VWeChatApplication.getInstance().getCollectCache().containsGeneralContact(info.getId())) {
		}

		function1Layout.setOnClickListener(menuClickListener);

		// Closes the popup first. Relation 0 adds both numbers, relation 1 only the short number,
		// and relation 2 adds nothing.
		function2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePopup != null && morePopup.isShowing()) {
					morePopup.dismiss();
				}

				String name = StringUtils.defaultIfEmpty(info.getMemberName());
				String telNum = StringUtils.defaultIfEmpty(info.getTelNum());
				String shortNum = StringUtils.defaultIfEmpty(info.getShortNum());
				if (relationType == 0) {
					addToContacts(telNum, shortNum, name);
				} else if (relationType == 1) {
					addToContacts("", shortNum, name);
				}
			}
		});

		// Passes the department tag (only when set), the displayed name and phone, and the member
		// id to the error-correction screen; result code 22 is set on this activity before it is
		// launched.
		function3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePopup != null && morePopup.isShowing()) {
					morePopup.dismiss();
				}
				Intent intent = new Intent(WeixinDetailsActivity.this, ErrorCorrectionActivity.class);
				if (departmentLayout.getTag() != null) {
					intent.putExtra("department", departmentLayout.getTag().toString());
				}
				intent.putExtra("name", nameText.getText());
				intent.putExtra("telephone", phoneText.getText());
				intent.putExtra("memberId", info.getId());
				WeixinDetailsActivity.this.setResult(22, intent);
				startActivity(intent);
			}
		});

		// The star is switched to selected at once. An already collected member gets a removal
		// confirmation; otherwise an add request starts.
		collectIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WeixinDetailsActivity.this.collectIcon.setBackgroundResource(R.drawable.icon_collect_selected);
				if (collected) {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("确定取消收藏吗?").setCancelable(false).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The icon is reset right away, but the collected flag changes
									// only when the removal request replies.
									removeFromFavorites(info.getId());
									WeixinDetailsActivity.this.collectIcon.setBackgroundResource(R.drawable.icon_collect);
									SPUtils.remove(WeixinDetailsActivity.this, "jinxingzhong");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancelling restores the selected icon and keeps the flag set.
						public void onClick(DialogInterface dialog, int id) {
							WeixinDetailsActivity.this.collectIcon.setBackgroundResource(R.drawable.icon_collect_selected);
							collected = true;
						}

					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// onPreExecute shows the loading dialog on the UI thread, doInBackground posts
					// toUserId through HttpUtil.requestAes with code "5007", and onPostExecute
					// dismisses the dialog and parses the reply.
					AsyncTask task = new AsyncTask() {

						@Override
						protected Object doInBackground(Object[] objs) {
							return requestAddMember((String[]) objs);
						}

						@Override
						protected void onPostExecute(Object result) {
							handleAddResponse((String) result);
						}

						protected String requestAddMember(String... memberIds) {
							HashMap<String, String> parameter = new HashMap<String, String>();
							parameter.put("toUserId", info.getId());
							return HttpUtil.getInstance().requestAes(parameter, "5007");
						}

						@Override
						protected void onPreExecute() {
							loadingDialog = new LoadingDialog(WeixinDetailsActivity.this, R.style.dialogNeed, "正在添加...");
							loadingDialog.show();
							super.onPreExecute();
						}

						protected void handleAddResponse(String string) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							try {
								JSONObject obj = JSON.parseObject(string);
								String code = obj.getString("response_code");
								// On "0000" the flag and icon end up collected, and the id is
								// added to the shared collect cache so that later
								// updateCollectState calls see it.
								if ("0000".equals(code)) {
									showToast("收藏成功");
									updateCollectState();
									WeixinDetailsActivity.this.collectIcon.setBackgroundResource(R.drawable.icon_collect_selected);
									collected = true;
									VWeChatApplication.getInstance().getCollectCache().addGeneralContact(info.getId());
								} else {
									showToast("添加失败");
									WeixinDetailsActivity.this.collectIcon.setBackgroundResource(R.drawable.icon_collect);
									updateCollectState();
									collected = false;
								}
							} catch (Exception e) {
								showToast("服务器响应异常");
								WeixinDetailsActivity.this.collectIcon.setBackgroundResource(R.drawable.icon_collect);
							}
						}
					};
					task.execute(new String[0]);
				}
			}
		});
	}

	/**
	 * Same AsyncTask pattern as adding, with code "5008" and the member id captured in the final
	 * parameter.
	 */
	private void removeFromFavorites(final String memberId) {
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] objs) {
				return requestDelete((Void[]) objs);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleDeleteResponse((String) result);
			}

			@Override
			protected void onPreExecute() {
				deleteDialog = new LoadingDialog(WeixinDetailsActivity.this, R.style.dialogNeed, "正在删除...");
				deleteDialog.show();
				super.onPreExecute();
			}

			protected String requestDelete(Void... ids) {
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("toUserId", memberId);
				return HttpUtil.getInstance().requestAes(parameter, "5008");
			}

			protected void handleDeleteResponse(String string) {
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
				try {
					JSONObject obj = JSON.parseObject(string);
					String code = obj.getString("response_code");
					// Only a "0000" reply clears the flag and removes the id from the collect
					// cache; any other code keeps the member collected.
					if ("0000".equals(code)) {
						WeixinDetailsActivity.this.collected = false;
						Toast.makeText(WeixinDetailsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						VWeChatApplication.getInstance().getCollectCache().removeGeneralContact(memberId);
					} else {
						collected = true;
						Toast.makeText(WeixinDetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(WeixinDetailsActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute(new Void[0]);
	}

	/**
	 * Shows a loading dialog while HttpUtil shortens the URL. On success the short URL is used; on
	 * failure the card share falls back to the full share URL and every other item to
	 * ShareUtil.getInviteUrl, so a message is still composed either way.
	 */
	public void fetchInviteLink(final int menuItemId, final String downloadUrl) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在生成邀请链接...");
		loadingDialog.show();
		HttpUtil.getInstance().shortenUrl(downloadUrl, new ChatUtil.ResultCallback() {
			@Override
			public void onSuccess(String t) {
				loadingDialog.dismiss();
				sendShareMessage(menuItemId, t);
			}

			@Override
			public void onFailure(int respCode, String error) {
				loadingDialog.dismiss();
				if (menuItemId == R.id.share_container) {
					sendShareMessage(menuItemId, URLConnect.getShareUrl(WeixinDetailsActivity.this));
				} else {
					sendShareMessage(menuItemId, ShareUtil.getInviteUrl());
				}
			}
		});
	}

	/**
	 * The share_container id builds the contact card and opens the SMS composer with no recipient.
	 * Any other id picks an invitation text by id and sends it to the long number for relation 0
	 * or the short number for relation 1; relation 2 sends nothing.
	 */
	public void sendShareMessage(int itemId, String urlToShorten) {
		if (itemId == R.id.share_container) {
			// 发短信分享
			String messageTxt = buildShareText(urlToShorten);
			shareViaSms(messageTxt);
		} else {
			WeixinService weixinService = new WeixinService();
			String message = "";
			// Only this invitation embeds the passed URL; the send_SMS_ll text below ignores it.
			if (itemId == R.id.ll_function_1) {
				message = "同事" + LoginUtil.getUserName(this) + "邀请您加入示例通信和助理，点击 " + urlToShorten + " 领取500M流量。【示例通信 " + this.getResources().getString(
						R.string.app_name) + "】";
			} else if (itemId == R.id.send_SMS_ll) {
				// 邀请好友加入的短信内容
				message =
						"您的好友【" + weixinService.getMemberName(LoginUtil.getMemberId(this), this) + "】在" + this.getResources().getString(
								R.string.app_name)
								+ "上创建了一个体验团队，邀请您的加入。http://203.0.113.10:10016/v/";
			}
			// 直接指定接收方和内容
			if (relationType == 0 || relationType == 1) {

				// Example: with relation 1 and short number 6123, the composer opens on smsto:6123
				// with the invitation as its body.
				String recipient = relationType == 0 ? info.getTelNum() : info.getShortNum();
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse("smsto:" + recipient));
				sendIntent.putExtra("sms_body", message);
				try {
					startActivity(sendIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }

	/**
	 * 拨打指定号码（名片页各号码的拨号按钮），并记录最近联系人
	 */
	public void callPhone(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		try {
			startActivity(intent);
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		// Same self-check as the call buttons: a call to yourself is not posted as a recent
		// contact.
		String memberId = info.getId();
		if (!memberId.equals(LoginUtil.getMemberId(WeixinDetailsActivity.this))) {
			recentContacts.postRecentContact(WeixinDetailsActivity.this, memberId);
		}
	}

	/**
	 * 给指定号码发短信
	 */
	public void sendMessage(String number) {
		Uri uri = Uri.parse("smsto:" + number);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		try {
			startActivity(it);
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
	}

	/**
	 * Opens the SMS app through ACTION_VIEW with the mms-sms type and a prefilled body; no
	 * recipient is set, and a launch failure is not caught here.
	 */
	public void shareViaSms(String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", text);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * The recent-contacts refresh broadcast is sent for every key, not only Back. A first Back
	 * press closes the more popup, then the share popup, and finishes the page only when neither
	 * is showing; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		Intent tab = new Intent("com.bramero.RecentContactsActivity");
		tab.putExtra("RecentContacts", 1352);
		WeixinDetailsActivity.this.sendBroadcast(tab);

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (morePopup != null && morePopup.isShowing()) {
				morePopup.dismiss();
				result = false;
			} else if (sharePopup != null && sharePopup.isShowing()) {
				sharePopup.dismiss();
				result = false;
			} else {
				finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Only type 0 has an effect, and it closes this page; any other value, including a missing
	 * extra read as -1, is ignored.
	 */
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastType = intent.getIntExtra("type", -1);
			switch (broadcastType) {
				case 0:
					finish();
					break;
			}
		}
	}

	/**
	 * Refuses an empty number with a toast; otherwise dials it, records the recent contact and
	 * broadcasts refreshes for any member other than oneself.
	 */
	public void callNumber(String telNum) {
		if (StringUtils.isEmpty(telNum)) {
			showToast("当前手机号为空，请确定后再拨打！");
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
			try {
				startActivity(intent);
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			} // 保存最近联系人
			String memberId = info.getId();
			if (!memberId.equals(LoginUtil.getMemberId(WeixinDetailsActivity.this))) {
				recentContacts.postRecentContact(WeixinDetailsActivity.this, memberId);
				Intent tab = new Intent("com.bramero.RecentContactsActivity");
				tab.putExtra("RecentContacts", 1352);
				WeixinDetailsActivity.this.sendBroadcast(tab);
				Intent mFilter = new Intent();
				mFilter.putExtra("lastPhoneState", 0);
				sendBroadcast(mFilter);
			}
		}
	}

	/**
	 * Same empty-number guard as callNumber, then opens the SMS composer addressed to the number.
	 */
	public void sendSms(String telNum) {
		if (StringUtils.isEmpty(telNum)) {
			showToast("当前手机号为空，请确定后再发送！");
		} else {
			Uri uri = Uri.parse("smsto:" + telNum);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			try {
				startActivity(it);
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}
		}
	}

	private PopupWindow sharePopup;

	/**
	 * Every share button routes to this activity's onClick; the popup spans the full width and
	 * wraps its height.
	 */
	private void initSharePopup() {
		View shareView = LayoutInflater.from(this).inflate(R.layout.share_personalcard, null);
		shareView.findViewById(R.id.share_sendmsg).setOnClickListener(this);
		shareView.findViewById(R.id.share_weixin).setOnClickListener(this);
		shareView.findViewById(R.id.share_qq).setOnClickListener(this);
		shareView.findViewById(R.id.cancel_layout).setOnClickListener(this);

		sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sharePopup.setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * Tab headers select their pages. Send-message passes share_container as the item id, so
	 * sendShareMessage takes the contact-card branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contact_msg:
				selectTab(0);
				break;
			case R.id.dept_msg:
				selectTab(1);
				break;
			case R.id.other_msg:
				selectTab(2);
				break;
			case R.id.share_sendmsg:
				fetchInviteLink(R.id.share_container, URLConnect.getShareUrl(this));
				break;
			case R.id.share_weixin:
				UIHelper.showToast(this, "暂未开通");
				break;
			case R.id.share_qq:
				UIHelper.showToast(this, "暂未开通");
				break;
			case R.id.cancel_layout:
				sharePopup.dismiss();
				break;
		}
	}

	/**
	 * StringBuilder writes null fields as "null". Lines come in a fixed order: name, number, a
	 * fixed company, part name, duty, then the app name and URL in brackets.
	 */
	public String buildShareText(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append("姓名：");
		sb.append(info.getMemberName());
		sb.append("，\n");
		sb.append("号码：");
		sb.append(info.getTelNum());
		sb.append("，\n");
		sb.append("公司：示例分公司，\n部门：");
		sb.append(info.getPartName());
		sb.append("，\n");
		sb.append("职位：");
		sb.append(info.getDuty());
		sb.append("，\n");
		sb.append("【");
		sb.append(WeixinDetailsActivity.this.getResources().getString(R.string.app_name));
		sb.append("下载地址：");
		sb.append(url);
		sb.append("】");
		return sb.toString();
	}

	private void displaySharePopup() {
		// Anchored to the window of rl_top11 and pinned to the bottom, full width; the window is
		// dimmed to alpha 0.5 while it shows.
		sharePopup.showAtLocation((View) findViewById(R.id.rl_top11), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		sharePopup.setFocusable(true);
		sharePopup.setTouchable(true);
		sharePopup.setOutsideTouchable(false);

		LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);

		// Restores full opacity however the popup is dismissed, by cancel, by Back or otherwise.
		sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}

	//菜单按钮点击事件
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		// A field initializer, so it exists before onCreate attaches it to both SMS entries.
		// Confirming calls fetchInviteLink with the same view id, and sendShareMessage later picks
		// the invitation text by that id.
		public void onClick(final View v) {
			if (morePopup != null && morePopup.isShowing()) {
				morePopup.dismiss();
			}
			final int viewId = v.getId();
			AlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
			builder.setTitle("温馨提示");
			String message = "";
			if (viewId == R.id.ll_function_1) {
				message = "本次短信要收取短信通讯费，请您确认是否发送？";
			} else if (viewId == R.id.send_SMS_ll) {
				message = "本次短信要收取短信通讯费，请您确认是否发送？";
			}
			builder.setMessage(message).setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					fetchInviteLink(viewId, ShareUtil.getInviteUrl());
					dialog.dismiss();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	/**
	 * Does nothing once the activity is finishing or has no window, so late AsyncTask or callback
	 * results do not show toasts for a page that is closing.
	 */
	private void showToast(CharSequence text) {
		if (getWindow() != null && !isFinishing()) {
			if (toast == null) {
				toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}
}
