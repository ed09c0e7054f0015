/*
 * Shows a person's profile from the local database. The "params" extra is taken as an 11-character
 * mobile number or else an employee id, and the mobile then selects the person's companies and the
 * first company's employee records. Three ViewPager pages, each with an info_list_view, are filled
 * by bindPage from empList, while tab clicks, page swipes and a sliding cursor keep currentPage,
 * highlightTab and the cursor animation in step. A company popup reloads empList for another
 * company, and the header offers favoriting, an SMS with the person's details and a chat.
 */
package com.calnolor.nim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.im.comm.CompanyList;
import com.calnolor.nim.activity.adapter.InfoAdapter;
import com.calnolor.im.activity.ViewPagerAdapter;
import com.calnolor.nim.config.PrivateSharedPreferences;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.model.DetailVo;
import com.calnolor.nim.model.Emp;
import com.calnolor.nim.utily.ResolutionUtily;
import com.calnolor.video.caller.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageLoader imageLoader;
	private String mobile;
	private String empId;
	private LinearLayout popupContentLayout;
	private ListView popupListView;
	PopupWindow companyPopup;
	/**
	 * Each map holds a CompanyList under the key "company"; a popup row index is used directly as
	 * an index into this list.
	 */
	List<HashMap<String, Object>> companyList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Built from companyList by buildNameList in the same order, one "name" map per company, so
	 * popup rows line up with companyList indexes.
	 */
	private List<HashMap<String, Object>> companyNameList = new ArrayList<HashMap<String, Object>>();
	private LinearLayout avatarLayout;
	private TextView tabFirst;
	private TextView tabSecond;
	private TextView tabThird;
	/**
	 * Left margin that centres the cursor bitmap within one third of the screen width; computed in
	 * onCreate.
	 */
	private int cursorOffset = 0;
	private int cursorWidth;
	/**
	 * Pixel distance between the cursor positions of neighbouring tabs, 2 * cursorOffset +
	 * cursorWidth.
	 */
	int cursorStep;
	
	/**
	 * Index 0 to 2 of the shown page; onPageSelected reads the old value as the start of the
	 * cursor slide before overwriting it.
	 */
	int currentPage = 0;
	private View pageOne;
	private View pageTwo;
	private View pageThree;
	private List<View> pageViews;
	private ViewPagerAdapter pagerAdapter;
	private LinearLayout headerLayout;
	private TextView nameText;
	TextView companyText;
	private TextView detailNameText;
	private TextView moodText;
	private ImageView avatarImage;
	private TextView smsButton;
	private TextView chatButton;
	private LinearLayout contactLayout;
	private ListView infoListView;
	private InfoAdapter infoAdapter;
	ImageView cursorImage;
	ViewPager viewPager;
	private Emp currentEmp;
	/**
	 * Records of the shown person in the selected company; the first one supplies the header and
	 * avatar.
	 */
	List<Emp> empList;
	private List<DetailVo> detailList = new ArrayList<DetailVo>();
	/**
	 * "1" when the mobile equals the signed-in user's id, else "0"; passed to InfoAdapter, and
	 * left null when params is empty.
	 */
	private String selfFlag;
	private ImageView indicatorImage;
	/**
	 * One of these four is picked at random in onCreate as the avatar area's background.
	 */
	private int avatarBackgrounds[] = { R.drawable.avatar_bg1,
			R.drawable.avatar_bg2, R.drawable.avatar_bg3, R.drawable.avatar_bg4 };
	private SystemManager systemManager;
	private ImageView favoriteIcon;
	DbHelper dbHelper;
	/**
	 * Set in onCreate from isExistInRecentCatacts and flipped by each favorite-icon click together
	 * with the insert or delete call.
	 */
	private boolean favorite;
	ImageView guideCloseButton;
	TextView guideText;

	/**
	 * Returns an empty list for a null or empty input; every entry is expected to carry a
	 * CompanyList under "company", whose name becomes the row text.
	 */
	private static List<HashMap<String, Object>> buildNameList(List<HashMap<String, Object>> companyList){
		List<HashMap<String, Object>> nameList = new ArrayList<HashMap<String,Object>>();
		if(companyList!=null && companyList.size()>0){
			for(HashMap<String, Object> companyMap: companyList){
				CompanyList company = (CompanyList)companyMap.get("company");
				HashMap<String, Object> nameMap = new HashMap<String, Object>();
				nameMap.put("name", company.name);
				nameList.add(nameMap);
			}
		}
		return nameList;
	}
	
	/**
	 * Only 0 hides and 1 shows the indicator; any other flag leaves it unchanged.
	 */
	public final void setIndicatorVisible(int flag) {
		if (flag == 0) {
			indicatorImage.setVisibility(View.GONE);
		}
		if (flag == 1) {
			indicatorImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the given page's list view, rebuilds detailList from empList and sets a fresh
	 * InfoAdapter with a one-based page number, so page 0 is passed as 1. A page outside 0 to 2
	 * reuses the list view chosen last.
	 */
	public final void bindPage(int page, List<Emp> empList) {
		if (page == 0)
			infoListView = (ListView) pageOne
					.findViewById(R.id.info_list_view);
		if (page == 1)
			infoListView = (ListView) pageTwo
					.findViewById(R.id.info_list_view);
		if (page == 2)
			infoListView = (ListView) pageThree
					.findViewById(R.id.info_list_view);

		detailList.clear();
		// An empty empList leaves the page with an empty list.
		if ((page == 0 || page == 2) && empList != null && empList.size() > 0) {
			// Pages 0 and 2 read only the first record and replace detailList with the list
			// parseVo returns, rather than filling the cleared one.
			detailList = Emp.parseVo(page + 1, empList.get(0));
		}
		// Page 1 uses parseVo for exactly one record; any other non-null list, an empty one
		// included, goes to parseVoForDW, and a null list leaves the page empty.
		if (page == 1 && empList != null) {
			if (empList.size() == 1) {
				List<DetailVo> detailItemList = Emp.parseVo(page + 1,
						empList.get(0));
				detailList.addAll(detailItemList);
			} else {
				List<DetailVo> detailItemList = Emp.parseVoForDW(empList);
				detailList.addAll(detailItemList);
			}
		}

		infoAdapter = new InfoAdapter(PersonalInfoActivity.this, detailList,
				page + 1, selfFlag);
		infoListView.setAdapter(infoAdapter);
	}

	/**
	 * Builds the download URL by appending the employee's image path to a fixed file-server
	 * prefix, and tags the view with it before loading.
	 */
	public final void loadAvatar(Emp emp) {
		String url = new StringBuilder()
				.append("http://203.0.113.10:8089/fileser/manager/dwn/11111?file=")
				.append(emp.getImgUrl()).toString();
		avatarImage.setTag(url);
		imageLoader.displayImage(url, avatarImage, ImgCacheManager.getDisplayOptions(), new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// If the view's tag has since changed to a newer URL, the default image is set
				// instead of this bitmap, so a stale load does not replace the current avatar.
				Object tag = view.getTag();
				if (imageUri!= null && imageUri.equals(tag)) {
					((ImageView) view).setImageBitmap(loadedImage);
				} else {
					((ImageView) view)
							.setImageResource(R.drawable.company_default);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				((ImageView) view).setImageResource(R.drawable.company_default);
			}
			
		});
	}

	/**
	 * page runs 0 to 2; a value outside that range colors every tab as unselected.
	 */
	public final void highlightTab(int page) {
		TextView[] tabList = { this.tabFirst, this.tabSecond, this.tabThird };
		for (int i = 0; i < tabList.length; i++) {
			TextView tab = tabList[i];
			if (i == page)
				tab.setTextColor(getResources().getColor(
						R.color.detail_tag_blue));
			else
				tab.setTextColor(getResources()
						.getColor(R.color.contact_filter));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			break;
		case R.id.company_info_text:
			// The popup is only offered with at least two companies to choose from, matching the
			// down arrow drawn in onCreate.
			if (companyList==null||companyList.size() < 2)
				return;
			LinearLayout parent = headerLayout;
			// Copied into a final local so the item listener below can use it.
			final String currentMobile = mobile;
			LayoutInflater inflater = LayoutInflater.from(this);
			popupContentLayout = (LinearLayout) inflater.inflate(
					R.layout.popup_layout, null);
			popupListView = (ListView) popupContentLayout
					.findViewById(R.id.popup_list);
			SimpleAdapter companyListAdapter = new SimpleAdapter(this,
					companyNameList, R.layout.popup_item,
					new String[] { "name" },
					new int[] { R.id.popup_item });
			popupListView.setAdapter(companyListAdapter);
			companyPopup = new PopupWindow(parent);
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			// Width is two fifths of the screen and the x offset three fifths: on a 1080-pixel
			// screen the popup is 432 pixels wide and starts 648 pixels from the header's left
			// edge.
			companyPopup.setWidth(screenWidth * 2 / 5);
			companyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			Drawable drawable = getResources()
					.getDrawable(R.drawable.popup_list_bg);
			companyPopup.setBackgroundDrawable(drawable);
			companyPopup.setOutsideTouchable(true);
			companyPopup.setFocusable(true);
			companyPopup.setContentView(popupContentLayout);
			companyPopup.showAsDropDown(parent, screenWidth * 3 / 5, 0);
			// The indicator shows while the popup is open; the dismiss listener below hides it
			// again, including after an item is picked.
			setIndicatorVisible(1);
			popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int index, long rowId) {
					// Using index here works because companyNameList holds the names in
					// companyList's order.
					CompanyList company = (CompanyList) companyList.get(index).get("company");
					companyText.setText(company.name);
					String currentCompanyId = company.id;
					// This reloads the person's records for the chosen company, then refreshes the
					// avatar and the current page. An empty result leaves the avatar as it is.
					empList = dbHelper.getEmpInfoList(currentCompanyId,
							currentMobile);
					if (empList != null && empList.size() > 0)
						loadAvatar(empList.get(0));
					bindPage(currentPage, empList);
					viewPager.setCurrentItem(currentPage);
					companyPopup.dismiss();
					// Cleared so the next click builds a new popup.
					companyPopup = null;
				}
			});
			companyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setIndicatorVisible(0);
				}
			});

			break;
		case R.id.favorite_icon:
			// Each click removes or adds the favorite row for this mobile, inserting with empId as
			// well, and updates the icon and flag to match.
			if (this.favorite) {
				dbHelper.deleteTopCatact(mobile);
				this.favoriteIcon.setBackgroundResource(R.drawable.favorite_off);
				this.favorite = false;
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_LONG).show();
			} else {
				dbHelper.insertTopCatact(this.empId, this.mobile);
				this.favoriteIcon.setBackgroundResource(R.drawable.favorite_on);
				this.favorite = true;
				Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.sms_button:
			// Nothing is sent when no employee record was found.
			if (this.currentEmp == null)
				break;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			StringBuffer body = new StringBuffer();
			// The body is a comma-separated run of name, number, company, department and position,
			// followed by a fixed closing text.
			body.append("姓名：" + this.currentEmp.getName() + ",")
					.append("号码：" + this.currentEmp.getMobile() + ",")
					.append("公司：" + this.currentEmp.getCompany() + ",")
					.append("部门：" + this.currentEmp.getParentDept() + ",")
					.append("职位：" + this.currentEmp.getHeadship() + ",")
					.append("来自和信。（http://t.cn/z8G8Nho）");
			intent.putExtra("sms_body", body.toString());
			// This MIME type asks the system for its SMS app, which is prefilled through the
			// sms_body extra.
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
			break;
		case R.id.chat_button:
			Intent intent2 = new Intent(this, ChattingActivity.class);
			// The chat target is the mobile number with a fixed host suffix, and reload is set to
			// true.
			intent2.putExtra("params", this.mobile+"@127.0.0.1");
			intent2.putExtra("reload", true);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// nameText is the detail_back view, so a click on it finishes the activity, and it also
		// shows the person's name.
		nameText = (TextView) findViewById(R.id.detail_back);
		nameText.setOnClickListener(this);
		companyText = (TextView) findViewById(R.id.company_info_text);
		companyText.setOnClickListener(this);
		avatarImage = (ImageView) findViewById(R.id.detail_avatar);
		detailNameText = (TextView) findViewById(R.id.detail_name);
		moodText = (TextView) findViewById(R.id.detail_mood);

		smsButton = (TextView) findViewById(R.id.sms_button);
		chatButton = (TextView) findViewById(R.id.chat_button);
		smsButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);

		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		int header_height = getResources().getDimensionPixelSize(
				R.dimen.header_height);
		// The header height from resources is passed through ResolutionUtily.scaleSize before it
		// is applied.
		header_height = ResolutionUtily.scaleSize(this, header_height);
		headerLayout.getLayoutParams().height = header_height;
		contactLayout = (LinearLayout) findViewById(R.id.contact_bar);
		indicatorImage = (ImageView) findViewById(R.id.indicator_image);
		avatarLayout = (LinearLayout) findViewById(R.id.avatar_layout);
		favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
		favoriteIcon.setOnClickListener(this);

		this.tabFirst = ((TextView) findViewById(R.id.tab_first));
		this.tabSecond = ((TextView) findViewById(R.id.tab_second));
		this.tabThird = ((TextView) findViewById(R.id.tab_third));
		// Each tab shows its page, stores it in currentPage, then recolors the tabs and rebinds
		// that page from empList.
		this.tabFirst.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				PersonalInfoActivity.this.viewPager.setCurrentItem(0);
				PersonalInfoActivity.this.currentPage = 0;
				PersonalInfoActivity.this
						.highlightTab(PersonalInfoActivity.this.currentPage);
				PersonalInfoActivity.this
						.bindPage(PersonalInfoActivity.this.currentPage,
								PersonalInfoActivity.this.empList);
			}
		});

		this.tabSecond.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				PersonalInfoActivity.this.viewPager.setCurrentItem(1);
				PersonalInfoActivity.this.currentPage = 1;
				PersonalInfoActivity.this
						.highlightTab(PersonalInfoActivity.this.currentPage);
				PersonalInfoActivity.this
						.bindPage(PersonalInfoActivity.this.currentPage,
								PersonalInfoActivity.this.empList);
			}
		});

		this.tabThird.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				PersonalInfoActivity.this.viewPager.setCurrentItem(2);
				PersonalInfoActivity.this.currentPage = 2;
				PersonalInfoActivity.this
						.highlightTab(PersonalInfoActivity.this.currentPage);
				PersonalInfoActivity.this
						.bindPage(PersonalInfoActivity.this.currentPage,
								PersonalInfoActivity.this.empList);
			}
		});

		// The remainder of the random value picks one of the avatarBackgrounds entries.
		int index = Math.abs(new Random().nextInt())
				% this.avatarBackgrounds.length;
		this.avatarLayout.setBackgroundResource(this.avatarBackgrounds[index]);

		this.cursorImage = ((ImageView) findViewById(R.id.cursor_image));
		this.cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_cursor).getWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// Example: a 1080-pixel screen and a 101-pixel cursor bitmap give a third of 360, an
		// offset of (360 - 101) / 2 = 129 and a step of 2 * 129 + 101 = 359, so integer division
		// can leave the step a pixel short of a third.
		this.cursorOffset = (screenWidth / 3 - this.cursorWidth) / 2;
		ViewGroup.LayoutParams cursorLayoutParams = cursorImage
				.getLayoutParams();
		// The cursor view spans one third of the screen, and the matrix below shifts the bitmap
		// right by cursorOffset to centre it under the first tab.
		cursorLayoutParams.width = (screenWidth / 3);
		cursorImage.setLayoutParams(cursorLayoutParams);
		this.cursorStep = (2 * (this.cursorOffset) + (this.cursorWidth));

		Matrix matrix = new Matrix();
		matrix.postTranslate(this.cursorOffset, 0.0F);
		this.cursorImage.setImageMatrix(matrix);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// All three pages inflate the same layout; bindPage tells them apart only by which view it
		// reads info_list_view from.
		this.pageOne = inflater.inflate(R.layout.activity_info_page, null);
		this.pageTwo = inflater.inflate(R.layout.activity_info_page, null);
		this.pageThree = inflater.inflate(R.layout.activity_info_page, null);
		pageViews.add(this.pageOne);
		pageViews.add(this.pageTwo);
		pageViews.add(this.pageThree);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Slides from the old page's position to the new one, e.g. from 0 to 2 *
				// cursorStep when moving from page 0 to page 2; currentPage must still hold the
				// old page here, so it is updated afterwards.
				Animation cursor = new TranslateAnimation(cursorStep
						* PersonalInfoActivity.this.currentPage, cursorStep * position, 0.0F, 0.0F);
				// Fill-after keeps the cursor drawn at its end position, because a view animation
				// does not move the view itself.
				cursor.setFillAfter(true);
				cursor.setDuration(300L);
				PersonalInfoActivity.this.cursorImage.startAnimation(cursor);
				PersonalInfoActivity.this.currentPage = position;
				PersonalInfoActivity.this.highlightTab(PersonalInfoActivity.this.currentPage);
				PersonalInfoActivity.this.bindPage(PersonalInfoActivity.this.currentPage,
						PersonalInfoActivity.this.empList);
			}
		});
		
		this.systemManager = SystemManager.getInstance();
		this.imageLoader = this.systemManager.imgCacheManager.getImageLoader();
		this.dbHelper = new DbHelper(this);
		String params = getIntent().getStringExtra("params");
		// With empty params nothing is loaded, selfFlag stays null, and the favorite check below
		// is skipped because mobile is still null.
		if (!TextUtils.isEmpty(params)) {
			// 11 位视为手机号，否则为员工 id
			if (params.length() == 11) {
				this.mobile = params;
			} else {
				this.empId = params;
				// In the id case the mobile is read from the employee record found by that id.
				Emp emp = dbHelper.getEmployeeById(this.empId);
				this.mobile = emp.getMobile();
			}

			// On one's own profile selfFlag becomes "1", and the favorite icon and contact bar are
			// hidden.
			if (this.mobile != null
					&& this.mobile.equals(SystemManager.getInstance().chatUserManager
						.getUserId())) {
				this.selfFlag = "1";
				this.favoriteIcon.setVisibility(View.GONE);
				this.contactLayout.setVisibility(View.GONE);
			} else {
				this.selfFlag = "0";
			}

			this.companyList = dbHelper.getCompanyListByMobile(this.mobile);
			this.companyNameList = buildNameList(this.companyList);
			// The first company is shown by default, and its records fill the header, the first
			// page and the avatar; the down arrow appears only when a second company exists.
			if (companyList != null && companyList.size() > 0) {
				if (this.companyList.size() > 1) {
					Drawable companyDrawable = getResources().getDrawable(
							R.drawable.company_down_arrow);
					companyDrawable.setBounds(0, 0,
							companyDrawable.getMinimumWidth(),
							companyDrawable.getMinimumHeight());
					companyText.setCompoundDrawables(null, null, companyDrawable,
							null);
				}
				CompanyList company = (CompanyList) companyList.get(0).get("company");
				companyText.setText(company.name);

				String emp_company = company.id;
				this.empList = dbHelper.getEmpInfoList(emp_company,
						this.mobile);
				// With no matching record the header and pages stay unfilled and currentEmp stays
				// null, so the SMS button later does nothing.
				if (empList != null && empList.size() > 0) {
					this.currentEmp = empList.get(0);
					this.empId = currentEmp.getId();
					nameText.setText(currentEmp.getName());
					detailNameText.setText(currentEmp.getName());
					moodText.setText(currentEmp.getMood());
					bindPage(currentPage, empList);
					loadAvatar(currentEmp);
				}
			} else {
				// With no company at all, the contact bar and company label are hidden and a toast
				// is shown.
				contactLayout.setVisibility(View.GONE);
				companyText.setVisibility(View.GONE);
				Toast.makeText(this, "该人员信息不存在", Toast.LENGTH_LONG).show();
			}
		}

		if (!TextUtils.isEmpty(this.mobile)) {
			// The starting favorite state comes from isExistInRecentCatacts, while clicks write
			// through insertTopCatact and deleteTopCatact.
			boolean isExist = dbHelper.isExistInRecentCatacts(this.mobile);
			if (isExist) {
				this.favoriteIcon.setBackgroundResource(R.drawable.favorite_on);
				this.favorite = true;
			} else {
				this.favoriteIcon
						.setBackgroundResource(R.drawable.favorite_off);
				this.favorite = false;
			}
		}
		
		guideText = (TextView)findViewById(R.id.guide_image);
		guideCloseButton = (ImageView)findViewById(R.id.guide_close);
		// The guide appears once: the first time another person's profile opens while
		// IS_FIRST_OPEN is unset, the flag is stored as "OK" so later visits hide it; one's own
		// profile or a null mobile leaves the flag unset.
		String isOpen = PrivateSharedPreferences.getValue("IS_FIRST_OPEN");
		String ownMobile = SystemManager.getInstance().chatUserManager.getUserId();
		if(TextUtils.isEmpty(isOpen) && mobile != null && !mobile.equals(ownMobile)){
			PrivateSharedPreferences.putValue("IS_FIRST_OPEN","OK");
			guideText.setVisibility(View.VISIBLE);
			guideCloseButton.setVisibility(View.VISIBLE);
			guideCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guideText.setVisibility(View.GONE);
					guideCloseButton.setVisibility(View.GONE);
				}
			});
		}else{
			guideText.setVisibility(View.GONE);
			guideCloseButton.setVisibility(View.GONE);
		}
		// Tapping the guide text hides it just as the close button does; this listener is attached
		// even when the guide starts hidden.
		guideText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideText.setVisibility(View.GONE);
				guideCloseButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Left empty: nothing in this class acts on request results.
	 */
	@Override
	public void onPostExecute(int requestCode, Map<String, Object> resultMap) {
	}

}
